/*
 * Stand-in for the ad server of c.r.x.adp.a2.MojivaAdapter (ration type 91): the host of its
 * urlFormat. Routed by that host, every path:
 *   /ad?zone=...&size_x=...&size_y=...  the banner's HTML, which the adapter loads as it is: an
 *                     image of size_x x size_y linked to a landing page, with a line naming the zone
 *                     it was asked for; an empty answer (no ad: refused) when the zone contains
 *                     "noad";
 *   /img/<w>x<h>/... (placeholder PNGs) and /land/... (landing pages) are AdServer's shared routes.
 */
package stubserver;

import java.io.IOException;
import java.util.List;

final class MojivaHandler implements StubHandler {

	static final String HOST = "ads.mojiva.com";

	/** Every path of that host. */
	static final String PATH = "/";

	@Override
	public Answer handle(AdServer.Request request) throws IOException {
		List<String> parts = request.segments();
		if (parts.isEmpty() || !parts.get(0).equals("ad")) {
			return null;
		}
		String zone = request.param("zone") == null ? "" : request.param("zone");
		if (zone.contains("noad")) {
			return Answer.text(200, "text/html; charset=utf-8", "");
		}
		String host = "http://" + request.host();
		String w = request.param("size_x");
		String h = request.param("size_y");
		String html = "<a href='" + host + "/land/" + zone + "'><img width='" + w + "' height='" + h + "' src='" + host
				+ "/img/" + w + "x" + h + "/" + zone + ".png'></img></a><p>Zone banner for " + zone + "</p>";
		return Answer.text(200, "text/html; charset=utf-8", html);
	}
}
