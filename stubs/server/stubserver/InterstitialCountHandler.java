/*
 * Stand-in for the ad service's interstitial count server: the reports of c.r.x.itl.XInterstitialCount
 * (GET http://imp.<second><third>/itl/{ok|fail|show|imp|click}?aid=..&nt=..&nid=..&type=..): a batch
 * of requested rations that succeeded or failed, a show the app asked for, an impression and a
 * click. AdServer records each request; the answer names what was counted, e.g. "show leoappkey".
 */
package stubserver;

import java.util.List;

final class InterstitialCountHandler implements StubHandler {

	/** Path prefix of XInterstitialCount.COUNT_URL. */
	static final String PATH = "/itl/";

	private static final List<String> KINDS = List.of("ok", "fail", "show", "imp", "click");

	@Override
	public Answer handle(AdServer.Request request) {
		String kind = request.path().substring(PATH.length());
		if (!KINDS.contains(kind)) {
			return null;
		}
		String aid = request.param("aid");
		return aid == null ? Answer.text(400, "text/plain", "no app key") : Answer.text(kind + " " + aid);
	}
}
