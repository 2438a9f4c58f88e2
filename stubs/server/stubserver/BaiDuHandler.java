/*
 * Stand-in for the ad server of c.r.x.adp.a2.BaiDuInterstitialApiAdapter (ration type 44), at the
 * host of its adUrlTemplate. Routed by that host, every path:
 *   /ad?id=...&w=...&h=...&pkg=...  one ad in the JSON the adapter reads: {"status":0, "act":1
 *                     (open), "appname", "w", "h", "html": an image of w x h naming the id it was
 *                     asked for, linked to this host's click URL}; {"status":1} (no ad: refused)
 *                     when the id contains "noad";
 *   /click/<id>       the click: answers with the landing page's URL (plain text);
 *   /img/<w>x<h>/... (placeholder PNGs) and /land/... (landing pages) are AdServer's shared routes.
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

final class BaiDuHandler implements StubHandler {

	static final String HOST = "api.itlad.example";

	/** Every path of that host. */
	static final String PATH = "/";

	@Override
	public Answer handle(AdServer.Request request) throws IOException {
		List<String> parts = request.segments();
		if (parts.isEmpty()) {
			return null;
		}
		String host = "http://" + request.host();
		switch (parts.get(0)) {
		case "click":
			return parts.size() < 2 ? null : Answer.text(host + "/land/" + parts.get(1));
		case "ad":
			break;
		default:
			return null;
		}
		String id = request.param("id") == null ? "" : request.param("id");
		try {
			if (id.contains("noad")) {
				return Answer.json(new JSONObject().put("status", 1).toString());
			}
			String w = request.param("w");
			String h = request.param("h");
			String html = "<a href='" + host + "/click/" + id + "'><img width='100%' height='100%' src='" + host + "/img/"
					+ w + "x" + h + "/" + id + ".png'></img></a>";
			return Answer.json(new JSONObject().put("status", 0).put("act", 1).put("appname", "App " + id)
					.put("w", Integer.parseInt(w)).put("h", Integer.parseInt(h)).put("html", html).toString());
		} catch (JSONException | NumberFormatException e) {
			throw new IOException(e);
		}
	}
}
