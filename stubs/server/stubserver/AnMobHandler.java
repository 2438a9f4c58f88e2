/*
 * Stand-in for the ad server of c.r.x.adp.a2.AnMobAPIAdapter (ration type 39), at the host of its
 * adUrlTemplate. Routed by that host, every path:
 *   /ad?key=...&w=...&h=...  one ad in the JSON the adapter's requestAd reads: {"status":"0",
 *                     "img": an image of w x h naming the key it was asked for, "link": a landing
 *                     page}; {"status":"1"} (no ad: refused) when the key contains "noad";
 *   /img/<w>x<h>/... (placeholder PNGs) and /land/... (landing pages) are AdServer's shared routes.
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

final class AnMobHandler implements StubHandler {

	static final String HOST = "api.statusad.example";

	/** Every path of that host. */
	static final String PATH = "/";

	@Override
	public Answer handle(AdServer.Request request) throws IOException {
		List<String> parts = request.segments();
		if (parts.isEmpty() || !parts.get(0).equals("ad")) {
			return null;
		}
		String key = request.param("key") == null ? "" : request.param("key");
		try {
			if (key.contains("noad")) {
				return Answer.json(new JSONObject().put("status", "1").toString());
			}
			String host = "http://" + request.host();
			String size = request.param("w") + "x" + request.param("h");
			return Answer.json(new JSONObject().put("status", "0")
					.put("img", host + "/img/" + size + "/" + key + ".png")
					.put("link", host + "/land/" + key).toString());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
