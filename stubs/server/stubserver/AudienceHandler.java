/*
 * Stand-in for the ad service's audience server: the report of c.r.x.controller.audience
 * .AudienceSender (GET http://cfg.<second><third>/Audiance.ashx?aid=...&uid=...&...&new=<mark>) and
 * of app.audience.AudienceReporter (same path, fewer fields).
 * The request itself is the record (AdServer.requests()); the handler counts the reports per app
 * key and answers 200 with a line naming the app key and its count, e.g. "audience leoappkey 1".
 * A report without an app key (aid) is refused with 400. The sender reads only the status code.
 */
package stubserver;

import java.util.HashMap;
import java.util.Map;

final class AudienceHandler implements StubHandler {

	/** The path of AudienceSender's and AudienceReporter's report. */
	static final String PATH = "/Audiance.ashx";

	private final Map<String, Integer> reports = new HashMap<>();

	@Override
	public Answer handle(AdServer.Request request) {
		if (!request.path().equals(PATH)) {
			return null;
		}
		String aid = request.param("aid");
		if (aid == null || aid.isEmpty()) {
			return Answer.text(400, "text/plain", "no app key");
		}
		synchronized (reports) {
			int count = reports.merge(aid, 1, Integer::sum);
			return Answer.text("audience " + aid + " " + count);
		}
	}
}
