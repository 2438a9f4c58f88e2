/*
 * Both public calls open a connection through the same private setup, then either read the body or
 * only the status, and always disconnect in finally. Failures are logged and turned into null or
 * -1 instead of being thrown, so callers only test the return value.
 */
package ads.controller;

import ads.util.L;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET for config, JS, audience and tracking URLs. The timeout, in milliseconds, is used
 * for both connecting and reading.
 */
public class XNetWorkHelper {
	/**
	 * 15 seconds, used when no timeout is given.
	 */
	private static final int DEFAULT_TIMEOUT = 15000;
	private final int timeout;

	public XNetWorkHelper() {
		this(DEFAULT_TIMEOUT);
	}

	public XNetWorkHelper(int timeoutMs) {
		this.timeout = timeoutMs;
	}

	/**
	 * Returns the body of a 2xx answer, decoded with the charset the server names (UTF-8 when it
	 * names none), or null when the request fails or the status is not 2xx.
	 */
	public String getContentByGetType(String url) {
		HttpURLConnection connection = null;
		try {
			connection = open(url);
			int code = connection.getResponseCode();
			// Example: a 204 passes and yields an empty string, while a 304 or 404 yields null.
			if (code < 200 || code > 299) {
				L.e("AdKit SDK", "GET " + url + " status code:" + code);
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				// A charset name the JVM does not know makes toString throw, which the catch below
				// turns into null.
				return out.toString(charsetOf(connection.getContentType()));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			L.e("AdKit SDK", "GET " + url + " failed:" + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Returns the HTTP status of a GET, or -1 when no answer came.
	 */
	public int getStatusCodeByGetType(String url) {
		HttpURLConnection connection = null;
		try {
			connection = open(url);
			// Any status is returned as it is, 404 and 500 included; only a connection or I/O
			// failure gives -1.
			return connection.getResponseCode();
		} catch (Exception e) {
			L.e("AdKit SDK", "GET " + url + " failed:" + e);
			return -1;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("GET");
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		// Caches are off so that every request reaches the server.
		connection.setUseCaches(false);
		return connection;
	}

	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				// Example: text/html; Charset="UTF-8" gives UTF-8. The match ignores case, the
				// substring skips the 8 characters of charset=, and the quotes are stripped.
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).replace("\"", "").trim();
				}
			}
		}
		return "UTF-8";
	}
}
