/*
 * Stand-in for the ad server of c.r.x.adp.a2.AXdXuXuAdapter (ration type 60): its host
 * (AXdXuXuAdapter.adListUrl, eventUrl). Routed by that host, every path:
 *   POST /v1/adlist   form fields sourceid, token, uuid, timestamp, count, adpos, ..., appid: one ad
 *                     in the JSON AXdXuXuAdapter.requestAd reads (reqid, ads[0] with showtype,
 *                     adid, feecode, feetype, clicktype, clickcontent and the show type's parts),
 *                     built from the request: it names the appid field it was asked for; an image
 *                     (showtype 2), icon and text on a background (showtype 1) when the appid
 *                     contains "icon", text (showtype 4) when it contains "text"; an error answer
 *                     {"result":..., "msg":...} (refused) when it contains "noad";
 *   POST /v1/evt      an event: {"result":0};
 *   /img/<w>x<h>/... (placeholder PNGs) and /land/... (landing pages) are AdServer's shared routes.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

final class AXdXuXuHandler implements StubHandler {

	static final String HOST = "api.adcome.cn";

	/** Every path of that host. */
	static final String PATH = "/";

	@Override
	public Answer handle(AdServer.Request request) throws IOException {
		List<String> parts = request.segments();
		if (parts.size() != 2 || !parts.get(0).equals("v1") || !request.method().equals("POST")) {
			return null;
		}
		try {
			if (parts.get(1).equals("evt")) {
				return Answer.json(new JSONObject().put("result", 0).toString());
			}
			if (!parts.get(1).equals("adlist")) {
				return null;
			}
			String appid = S2sAdHandler.formField(request.body(), "appid");
			if (appid == null || appid.contains("noad")) {
				return Answer.json(new JSONObject().put("result", 1).put("msg", "no ad for " + appid).toString());
			}
			String host = "http://" + request.host();
			JSONObject ad = new JSONObject();
			ad.put("adid", "ad-" + appid);
			ad.put("feecode", "0");
			ad.put("feetype", "0");
			ad.put("clicktype", "1");
			ad.put("clickcontent", host + "/land/" + appid);
			if (appid.contains("icon")) {
				ad.put("showtype", "1");
				ad.put("text", "Icon ad for " + appid);
				ad.put("subtext", appid);
				ad.put("icon", host + "/img/44x44/" + appid + ".png");
				ad.put("bg", host + "/img/320x50/" + appid + "-bg.png");
			} else if (appid.contains("text")) {
				ad.put("showtype", "4");
				ad.put("text", "Text ad for " + appid);
				ad.put("subtext", appid);
			} else {
				ad.put("showtype", "2");
				ad.put("pic", host + "/img/320x50/" + appid + ".png");
			}
			JSONObject answer = new JSONObject();
			answer.put("reqid", "req-" + appid);
			answer.put("ads", new JSONArray().put(ad));
			return Answer.json(answer.toString());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
