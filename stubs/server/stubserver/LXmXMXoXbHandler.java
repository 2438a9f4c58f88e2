/*
 * Stand-in for the ad server of c.r.x.adp.a2.LXmXMXoXbAPIAdapter and
 * LXmXMXoXbInterstitialAPIAdapter (ration type 46): the host of their requestUrlTemplate. Routed by
 * that host, every path:
 *   /squeryad?accountId=...&adunit=...&adformat=...&height=...&width=...  one ad in the JSON both
 *                     adapters' parseResponse reads (statuscode 200, type, data.camp1 with clickurl,
 *                     beacon and content), built from the request: it names the account and ad unit
 *                     it was asked for; an image of width x height (type 2), a text (type 3) when
 *                     the ad unit contains "text"; one beacon on this host; the click URL opens a
 *                     landing page. When the ad unit contains "noad" the statuscode is 204 (refused);
 *   /track/...        a beacon: "ok";
 *   /img/<w>x<h>/... (placeholder PNGs) and /land/... (landing pages) are AdServer's shared routes.
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

final class LXmXMXoXbHandler implements StubHandler {

	static final String HOST = "adserving.immob.cn";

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
		case "squeryad":
			break;
		default:
			return null;
		}
		String account = request.param("accountId") == null ? "" : request.param("accountId");
		String adunit = request.param("adunit") == null ? "" : request.param("adunit");
		try {
			if (adunit.contains("noad")) {
				return Answer.json(new JSONObject().put("statuscode", 204).toString());
			}
			String host = "http://" + request.host();
			String name = account + "-" + adunit;
			JSONObject campaign = new JSONObject();
			campaign.put("clickurl", host + "/land/" + name);
			campaign.put("beacon", new JSONObject().put("beaconnum", 1)
					.put("beacon1", host + "/track/beacon?adunit=" + URLEncoder.encode(adunit, StandardCharsets.UTF_8)));
			int type;
			if (adunit.contains("text")) {
				type = 3;
				campaign.put("content", new JSONObject().put("txt", "Text ad for " + name));
			} else {
				type = 2;
				campaign.put("content", new JSONObject().put("imgurl",
						host + "/img/" + request.param("width") + "x" + request.param("height") + "/" + name + ".png"));
			}
			JSONObject answer = new JSONObject();
			answer.put("statuscode", 200);
			answer.put("type", type);
			answer.put("data", new JSONObject().put("camp1", campaign));
			return Answer.json(answer.toString());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
