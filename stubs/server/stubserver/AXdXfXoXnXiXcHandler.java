/*
 * Stand-in for the ad server of c.r.x.adp.a2.AXdXfXoXnXiXcAdapter (ration type 70), at the host of
 * AdfonicScheduledTask.adUrlTemplate. Routed by that host, every path:
 *   /ad?slot=...&w=...&h=...&ua=...  the ad's HTML as the adapter shows it: an image of w x h
 *                     linked to a landing page, with a line naming the slot (the ration's key) it
 *                     was asked for; an empty answer (no ad: refused) when the slot contains "noad";
 *   /img/<w>x<h>/... (placeholder PNGs) and /land/... (landing pages) are AdServer's shared routes.
 */
package stubserver;

import java.io.IOException;
import java.util.List;

final class AXdXfXoXnXiXcHandler implements StubHandler {

	static final String HOST = "api.htmlbanner.example";

	/** Every path of that host. */
	static final String PATH = "/";

	@Override
	public Answer handle(AdServer.Request request) throws IOException {
		List<String> parts = request.segments();
		if (parts.isEmpty() || !parts.get(0).equals("ad")) {
			return null;
		}
		String slot = request.param("slot") == null ? "" : request.param("slot");
		if (slot.contains("noad")) {
			return Answer.text(200, "text/html; charset=utf-8", "");
		}
		String host = "http://" + request.host();
		String w = request.param("w");
		String h = request.param("h");
		String html = "<a href='" + host + "/land/" + slot + "'><img width='" + w + "' height='" + h + "' src='" + host
				+ "/img/" + w + "x" + h + "/" + slot + ".png'></img></a><p>HTML banner for " + slot + "</p>";
		return Answer.text(200, "text/html; charset=utf-8", html);
	}
}
