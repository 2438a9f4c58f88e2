/*
 * Stand-in for the ad service's splash count server: the reports of ads.splash.SplashCounter
 * (GET http://imp.<second><third>/splash/{exrequest|exmet|click|blk}?aid=..&nid=..&type=..): a
 * request, an exposure, a click and a block of the splash ration named by nid and type.
 * AdServer records each request; the answer names what was counted, e.g. "exmet leoappkey".
 */
package stubserver;

import java.util.List;

final class SplashCountHandler implements StubHandler {

	/** Path prefix of SplashCounter.COUNT_URL. */
	static final String PATH = "/splash/";

	private static final List<String> KINDS = List.of("exrequest", "exmet", "click", "blk");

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
