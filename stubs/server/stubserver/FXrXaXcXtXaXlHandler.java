/*
 * Stand-in for the ad server of c.r.x.adp.a2.FXrXaXcXtXaXlAdapter (ration type 50), at the host of
 * its adUrlTemplate. Routed by that host, every path:
 *   /ad?key=...&w=...&h=...  the ad content (HTML) the adapter shows: an image of w x h linked to a
 *                     landing page, with a line naming the key it was asked for; an empty answer
 *                     (no ad: refused) when the key contains "noad";
 *   /img/<w>x<h>/... (placeholder PNGs) and /land/... (landing pages) are AdServer's shared routes.
 */
package stubserver;

import java.io.IOException;
import java.util.List;

final class FXrXaXcXtXaXlHandler implements StubHandler {

	static final String HOST = "api.adcontent.example";

	/** Every path of that host. */
	static final String PATH = "/";

	@Override
	public Answer handle(AdServer.Request request) throws IOException {
		List<String> parts = request.segments();
		if (parts.isEmpty() || !parts.get(0).equals("ad")) {
			return null;
		}
		String key = request.param("key") == null ? "" : request.param("key");
		if (key.contains("noad")) {
			return Answer.text(200, "text/html; charset=utf-8", "");
		}
		String host = "http://" + request.host();
		String w = request.param("w");
		String h = request.param("h");
		String html = "<a href='" + host + "/land/" + key + "'><img width='" + w + "' height='" + h + "' src='" + host
				+ "/img/" + w + "x" + h + "/" + key + ".png'></img></a><p>Content banner for " + key + "</p>";
		return Answer.text(200, "text/html; charset=utf-8", html);
	}
}
