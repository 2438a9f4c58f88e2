/*
 * Stand-in for the ad server of c.r.x.adp.a2.APIAdapter (ration type 66): its placeholder host
 * (APIAdapter.adUrlTemplate, eventUrlTemplate). Routed by that host, every path:
 *   /ad.mh?appid=...  one ad in the JSON APIAdapter.parseAdJson reads (sid, ad_text, ad_img,
 *                     link_url, apk, ad_type, link_type), built from the request: it names the app
 *                     id (the ration's key) it was asked for; an image ad of the requested size,
 *                     a text ad when the key contains "text"; "{}" (no image, no text: refused)
 *                     when the key contains "noad";
 *   /Event.mh?...     the click event: "ok";
 *   /img/<w>x<h>/... (placeholder PNGs) and /land/... (landing pages) are AdServer's shared routes.
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

final class ApiAdapterHandler implements StubHandler {

	/** The placeholder host of both URL templates. */
	static final String HOST = "api.adlumo.example";

	/** Every path of that host. */
	static final String PATH = "/";

	@Override
	public Answer handle(AdServer.Request request) throws IOException {
		List<String> parts = request.segments();
		if (parts.isEmpty()) {
			return null;
		}
		switch (parts.get(0)) {
		case "Event.mh":
			return Answer.text("ok");
		case "ad.mh":
			break;
		default:
			return null;
		}
		String appid = request.param("appid") == null ? "" : request.param("appid");
		if (appid.contains("noad")) {
			return Answer.json("{}");
		}
		String host = "http://" + request.host();
		try {
			JSONObject ad = new JSONObject();
			ad.put("sid", "api-session-" + appid);
			ad.put("ad_text", "API ad for " + appid);
			if (!appid.contains("text")) {
				ad.put("ad_img", host + "/img/" + request.param("width") + "x" + request.param("height") + "/" + appid + ".png");
			}
			ad.put("link_url", host + "/land/" + appid);
			ad.put("apk", "");
			ad.put("ad_type", appid.contains("text") ? 2 : 1);
			ad.put("link_type", 1);
			return Answer.json(ad.toString());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
