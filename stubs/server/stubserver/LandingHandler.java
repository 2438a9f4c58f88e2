/*
 * Stand-in for the ad landing sites (the pages an ad's link opens in the in-app browser
 * c.r.x.adview.XWebView), the icon a bookmark shortcut fetches (AddBookmarkThread) and an app
 * download (an APK link, fetched by ads.controller.service.UpdateService). Host land.<domain>.
 * Each answer is built from the request:
 *   /<anything>.apk  an "APK": a zip holding request.txt (the requested URL);
 *   /<anything>.png  a 48x48 icon of one colour (the house ads' placeholder PNG);
 *   any other path   an HTML page naming the requested path and query, with a download link
 *                    (<path>.apk), a bookmark icon (<path>.png), a tel: and a market: link.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class LandingHandler implements StubHandler {

	/** Every path of the landing host. */
	static final String PATH = "/";

	static final String APK_TYPE = "application/vnd.android.package-archive";

	@Override
	public Answer handle(AdServer.Request request) throws IOException {
		String path = request.path();
		String url = "http://" + request.host() + path + (request.query() == null ? "" : "?" + request.query());
		// The body is a zip with one text entry and no manifest or code, unlike a real Android
		// package, so it can be downloaded and unpacked, but the Android package installer cannot
		// install it.
		if (path.endsWith(".apk")) {
			return new Answer(200, APK_TYPE, apk(url));
		}
		if (path.endsWith(".png")) {
			return new Answer(200, "image/png", HouseAdHandler.png(48, 48));
		}
		String base = path.endsWith("/") ? path + "index" : path;
		String name = base.substring(base.lastIndexOf('/') + 1);
		String html = "<html><head><title>Landing page " + escape(name) + "</title></head><body>"
				+ "<h1>Landing page</h1>"
				+ "<p id=\"request\">" + escape(url) + "</p>"
				+ "<p><a id=\"download\" href=\"" + escape(base) + ".apk\">Download " + escape(name) + ".apk</a></p>"
				+ "<p><img id=\"icon\" src=\"" + escape(base) + ".png\"></p>"
				+ "<p><a id=\"call\" href=\"tel:10086\">Call</a></p>"
				+ "<p><a id=\"market\" href=\"market://details?id=org.example." + escape(name) + "\">Market</a></p>"
				+ "</body></html>";
		return Answer.text(200, "text/html; charset=utf-8", html);
	}

	/** A zip (the APK format) with one entry naming the request. */
	static byte[] apk(String url) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("request.txt"));
			zip.write(url.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
