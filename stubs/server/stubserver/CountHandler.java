/*
 * Stand-in for the ad service's count server: the banner's count reports (app.ads.controller.count
 * .CountSender: GET http://imp.<second><third>/count/{round|click}?...) and the install reports of
 * ads.controller.service.CountService (GET .../count/install?...).
 * It records what it gets, per app key: a round report adds one request per "nid|type" in nt and,
 * with bk=0, one impression (bk=1: one block); a click report adds a click; an install report an
 * install. The answer is the app key's tally so far as JSON, e.g.
 * {"aid":"leoappkey","requests":2,"impressions":1,"blocks":0,"clicks":0,"installs":0}.
 */
package stubserver;

import java.util.HashMap;
import java.util.Map;

final class CountHandler implements StubHandler {

	/** Path prefix of CountSender.COUNT_URL and of CountService's report. */
	static final String PATH = "/count/";

	private static final String[] KINDS = {"requests", "impressions", "blocks", "clicks", "installs"};

	private final Map<String, Map<String, Integer>> tallies = new HashMap<>();

	@Override
	public Answer handle(AdServer.Request request) {
		String kind = request.path().substring(PATH.length());
		String aid = request.param("aid");
		if (aid == null) {
			aid = request.param("appid");
		}
		if (aid == null) {
			return Answer.text(400, "text/plain", "no app key");
		}
		synchronized (tallies) {
			Map<String, Integer> tally = tallies.computeIfAbsent(aid, key -> new HashMap<>());
			switch (kind) {
			case "round":
				String nt = request.param("nt");
				int requests = nt == null || nt.isEmpty() ? 0 : nt.split(",").length;
				tally.merge("requests", requests, Integer::sum);
				tally.merge("1".equals(request.param("bk")) ? "blocks" : "impressions", 1, Integer::sum);
				break;
			case "click":
				tally.merge("clicks", 1, Integer::sum);
				break;
			case "install":
				tally.merge("installs", 1, Integer::sum);
				break;
			default:
				return null;
			}
			StringBuilder json = new StringBuilder("{\"aid\":\"").append(aid.replace("\"", "")).append('"');
			for (String name : KINDS) {
				json.append(",\"").append(name).append("\":").append(tally.getOrDefault(name, 0));
			}
			return Answer.json(json.append('}').toString());
		}
	}
}
