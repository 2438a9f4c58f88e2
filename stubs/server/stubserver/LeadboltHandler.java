/*
 * Stand-in for the ad server of c.r.x.adp.a2.LeadboltAdapter (ration type 89): the host of its
 * requestUrlTemplate. Routed by that host, every path:
 *   /api/ad_feed?section_id=...&secret_key=...&width=...&height=...&format=html...  the banner's
 *                     HTML as the adapter loads it (LeadboltLoadTask): an image of width x height
 *                     linked to a landing page, with a line naming the section it was asked for;
 *                     an empty answer (no ad: refused) when the section contains "noad";
 *   /img/<w>x<h>/... (placeholder PNGs) and /land/... (landing pages) are AdServer's shared routes.
 */
package stubserver;

import java.io.IOException;

final class LeadboltHandler implements StubHandler {

	static final String HOST = "api.leadbolt.net";

	/** Every path of that host. */
	static final String PATH = "/";

	@Override
	public Answer handle(AdServer.Request request) throws IOException {
		if (!request.path().equals("/api/ad_feed")) {
			return null;
		}
		String section = request.param("section_id") == null ? "" : request.param("section_id");
		if (section.contains("noad")) {
			return Answer.text(200, "text/html; charset=utf-8", "");
		}
		String host = "http://" + request.host();
		String w = request.param("width");
		String h = request.param("height");
		String html = "<a href='" + host + "/land/" + section + "'><img width='" + w + "' height='" + h + "' src='" + host
				+ "/img/" + w + "x" + h + "/" + section + ".png'></img></a><p>Feed banner for section " + section + "</p>";
		return Answer.text(200, "text/html; charset=utf-8", html);
	}
}
