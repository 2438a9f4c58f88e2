/*
 * Stand-in for the ad services' servers (configuration, browser list, counts, audience,
 * house ads, the server-to-server interstitial and the HTTP ad networks' APIs).
 * An HTTP server on loopback, and the same server over HTTPS on -Dstubserver.tlsport (default
 * 443) for the hosts the code calls with https:// (configuration, house ads, the form-post network),
 * with the key and certificate of -Djavax.net.ssl.keyStore, which the build makes and which the
 * code trusts as -Djavax.net.ssl.trustStore. The code's hosts reach it through a hosts file
 * (-Djdk.net.hosts.file=stubs/hosts maps them to 127.0.0.1), never through a changed URL.
 *
 * Each area is one StubHandler class in this package plus one route(...) line in routes():
 * a request goes to the routes whose host prefix and path prefix it matches, in order, until one
 * answers (non-null); none gives 404.
 * Every request is recorded (requests(), awaitRequest(...)) so tests can check what the code sent.
 *
 * Run: java stubserver.AdServer [port]   (or -Dstubserver.port=N; default 80). Data files are read
 * from -Dstubserver.dir (default "stubs", relative to the working directory).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AdServer {

	/** One request as the server received it. */
	public record Request(String scheme, String method, String host, String path, String query, String body) {

		/** A query parameter, URL-decoded; null when absent. */
		public String param(String name) {
			if (query == null) {
				return null;
			}
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				if (key.equals(name)) {
					return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
				}
			}
			return null;
		}

		/** The path's parts between slashes, without empty ones. */
		public List<String> segments() {
			List<String> parts = new ArrayList<>();
			for (String part : path.split("/")) {
				if (!part.isEmpty()) {
					parts.add(part);
				}
			}
			return parts;
		}

		@Override
		public String toString() {
			return method + " " + scheme + "://" + host + path + (query == null ? "" : "?" + query)
					+ (body.isEmpty() ? "" : " body=" + body);
		}
	}

	private record Route(String hostPrefix, String pathPrefix, StubHandler handler) {
	}

	private final List<Route> routes = new ArrayList<>();
	private final List<Request> requests = new ArrayList<>();
	private final File dataDir;
	private HttpServer server;
	private HttpsServer tlsServer;
	private ExecutorService executor;
	private volatile boolean printRequests;

	private AdServer(File dataDir) {
		this.dataDir = dataDir;
		routes();
	}

	/** The areas of the stand-in: one line each. */
	private void routes() {
		route("cfg.", ConfigHandler.PATH, new ConfigHandler(dataDir));
		route("cfg.", BrowserListHandler.PATH, new BrowserListHandler(dataDir));
		route("cfg.", AudienceHandler.PATH, new AudienceHandler());
		route(GeocodeHandler.HOST, GeocodeHandler.PATH, new GeocodeHandler());
		route("land.", LandingHandler.PATH, new LandingHandler());
		route("cus.", HouseAdHandler.PATH, new HouseAdHandler());
		route("imp.", CountHandler.PATH, new CountHandler());
		route("imp.", SplashCountHandler.PATH, new SplashCountHandler());
		route("api2.", S2sAdHandler.PATH, new S2sAdHandler());
		route("api2.", VideoFileHandler.PATH, new VideoFileHandler());
		route("imp.", InterstitialCountHandler.PATH, new InterstitialCountHandler());
		route(ApiAdapterHandler.HOST, ApiAdapterHandler.PATH, new ApiAdapterHandler());
		route(AXdXfXoXnXiXcHandler.HOST, AXdXfXoXnXiXcHandler.PATH, new AXdXfXoXnXiXcHandler());
		route(AXdXuXuHandler.HOST, AXdXuXuHandler.PATH, new AXdXuXuHandler());
		route(BeiJingMobileHandler.HOST, BeiJingMobileHandler.PATH, new BeiJingMobileHandler());
		route(LXmXMXoXbHandler.HOST, LXmXMXoXbHandler.PATH, new LXmXMXoXbHandler());
		route(LeadboltHandler.HOST, LeadboltHandler.PATH, new LeadboltHandler());
		route(MobFoxHandler.HOST, MobFoxHandler.PATH, new MobFoxHandler());
		route(MojivaHandler.HOST, MojivaHandler.PATH, new MojivaHandler());
		route(SXmXaXaXtXoHandler.HOST, SXmXaXaXtXoHandler.PATH, new SXmXaXaXtXoHandler());
		route(RenrenHandler.HOST, RenrenHandler.PATH, new RenrenHandler());
		route(FXrXaXcXtXaXlHandler.HOST, FXrXaXcXtXaXlHandler.PATH, new FXrXaXcXtXaXlHandler());
		route(AnMobHandler.HOST, AnMobHandler.PATH, new AnMobHandler());
		route(BaiDuHandler.HOST, BaiDuHandler.PATH, new BaiDuHandler());
		// Every ad network's host: its ads' placeholder images and landing pages.
		route("", "/img/", HouseAdHandler::image);
		route("", "/land/", new LandingHandler());
	}

	private void route(String hostPrefix, String pathPrefix, StubHandler handler) {
		routes.add(new Route(hostPrefix, pathPrefix, handler));
	}

	/**
	 * Starts the server on the address -Dstubserver.address names (default 127.0.0.1), at port, and
	 * over HTTPS at -Dstubserver.tlsport.
	 */
	public static AdServer start(int port) throws IOException {
		AdServer adServer = new AdServer(new File(System.getProperty("stubserver.dir", "stubs")));
		adServer.executor = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "stubserver");
			thread.setDaemon(true);
			return thread;
		});
		InetAddress address = InetAddress.getByName(System.getProperty("stubserver.address", "127.0.0.1"));
		adServer.server = HttpServer.create(new InetSocketAddress(address, port), 0);
		adServer.tlsServer = HttpsServer.create(new InetSocketAddress(address, Integer.getInteger("stubserver.tlsport", 443)), 0);
		adServer.tlsServer.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
		for (HttpServer each : new HttpServer[] {adServer.server, adServer.tlsServer}) {
			each.setExecutor(adServer.executor);
			each.createContext("/", adServer::serve);
			each.start();
		}
		return adServer;
	}

	/** The TLS context with the key and certificate of -Djavax.net.ssl.keyStore. */
	private static SSLContext tlsContext() throws IOException {
		char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray();
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(in, password);
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(keyStore, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	public void stop() {
		server.stop(0);
		tlsServer.stop(0);
		executor.shutdownNow();
	}

	/** Prints every request and its status to stdout. */
	public AdServer setPrintRequests(boolean print) {
		printRequests = print;
		return this;
	}

	/** Every request received so far, oldest first. */
	public List<Request> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	public void clearRequests() {
		synchronized (requests) {
			requests.clear();
		}
	}

	/** Waits up to timeoutMs for a recorded request that matches; null if none arrived. */
	public Request awaitRequest(Predicate<Request> match, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (requests) {
			while (true) {
				for (Request request : requests) {
					if (match.test(request)) {
						return request;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return null;
				}
				requests.wait(left);
			}
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		try (exchange) {
			String host = exchange.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
			String body;
			try (InputStream in = exchange.getRequestBody()) {
				body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			Request request = new Request(exchange instanceof HttpsExchange ? "https" : "http",
					exchange.getRequestMethod(), host,
					exchange.getRequestURI().getRawPath(), exchange.getRequestURI().getRawQuery(), body);
			synchronized (requests) {
				requests.add(request);
				requests.notifyAll();
			}

			StubHandler.Answer answer = null;
			try {
				for (Route route : routes) {
					if (host.startsWith(route.hostPrefix()) && request.path().startsWith(route.pathPrefix())) {
						answer = route.handler().handle(request);
						if (answer != null) {
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				answer = StubHandler.Answer.status(500);
			}
			if (answer == null) {
				answer = StubHandler.Answer.status(404);
			}
			if (printRequests) {
				System.out.println("stubserver: " + request + " -> " + answer.status());
			}
			exchange.getResponseHeaders().set("Content-Type", answer.contentType());
			exchange.sendResponseHeaders(answer.status(), answer.body().length == 0 ? -1 : answer.body().length);
			if (answer.body().length > 0) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(answer.body());
				}
			}
		}
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stubserver.port", "80"));
		AdServer adServer = start(port).setPrintRequests(true);
		Runtime.getRuntime().addShutdownHook(new Thread(adServer::stop));
		System.out.println("stubserver: listening on " + adServer.server.getAddress().getHostString() + ":" + port
				+ " and " + adServer.tlsServer.getAddress().getPort() + " (https)");
		new CountDownLatch(1).await();
	}
}
