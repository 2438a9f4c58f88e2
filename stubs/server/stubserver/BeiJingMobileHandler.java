/*
 * Stand-in for the ad server of c.r.x.adp.a2.BeiJingMobileApiAdapter and
 * BeiJingMobileInterstitialApiAdapter (ration type 115): the host of their dispatch URL. Routed by
 * that host, every path:
 *   /dispatch?...&appid=...&aw=...&ah=...  one ad in the JSON both adapters parse (status "100",
 *                     data.ad[0].creative with displayinfo, trackers and clkinfos), built from the
 *                     request: it names the appid (the ration's key) it was asked for; an image of
 *                     aw x ah (display type 1), icon and text (type 2) when the appid contains
 *                     "text", an HTML body (type 3) when it contains "html"; the click opens a
 *                     landing page (click type 1); one display and one click tracker on this host.
 *                     When the appid contains "noad" the status is "204" (refused);
 *   /track/...        a tracker: "ok";
 *   /img/<w>x<h>/... (placeholder PNGs) and /land/... (landing pages) are AdServer's shared routes.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

final class BeiJingMobileHandler implements StubHandler {

	static final String HOST = "app.4mp.cn";

	/** Every path of that host. */
	static final String PATH = "/";

	@Override
	public Answer handle(AdServer.Request request) throws IOException {
		List<String> parts = request.segments();
		if (parts.isEmpty()) {
			return null;
		}
		switch (parts.get(0)) {
		case "track":
			return Answer.text("ok");
		case "dispatch":
			break;
		default:
			return null;
		}
		String appid = request.param("appid") == null ? "" : request.param("appid");
		try {
			if (appid.contains("noad")) {
				return Answer.json(new JSONObject().put("status", "204").toString());
			}
			String host = "http://" + request.host();
			String query = "?appid=" + URLEncoder.encode(appid, StandardCharsets.UTF_8);
			JSONObject display = new JSONObject();
			if (appid.contains("html")) {
				display.put("type", 3);
				display.put("body", "<html><body style='margin:0'><a href='" + host + "/land/" + appid
						+ "'><div style='width:320px;height:50px;background:#2a6f97;color:#ffffff'>HTML ad for " + appid
						+ "</div></a></body></html>");
			} else if (appid.contains("text")) {
				display.put("type", 2);
				display.put("text", new JSONObject().put("adtext", "Text ad for " + appid));
				display.put("icon", new JSONObject().put("iconurl", host + "/img/44x44/" + appid + ".png"));
				display.put("backgroundcolor", "FFFFFF");
			} else {
				display.put("type", 1);
				display.put("img", host + "/img/" + request.param("aw") + "x" + request.param("ah") + "/" + appid + ".png");
			}
			JSONObject trackers = new JSONObject();
			trackers.put("clicks", new JSONArray().put(new JSONObject().put("urls", new JSONArray().put(host + "/track/click" + query))));
			trackers.put("display", new JSONObject().put("urls", new JSONArray().put(host + "/track/display" + query)));
			JSONObject creative = new JSONObject();
			creative.put("displayinfo", display);
			creative.put("trackers", trackers);
			creative.put("clkinfos", new JSONArray().put(new JSONObject().put("type", 1).put("url", host + "/land/" + appid)));
			JSONObject data = new JSONObject().put("ad", new JSONArray().put(new JSONObject().put("creative", creative)));
			return Answer.json(new JSONObject().put("status", "100").put("data", data).toString());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
