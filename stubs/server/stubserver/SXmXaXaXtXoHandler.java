/*
 * Stand-in for the ad server of c.r.x.adp.a2.SXmXaXaXtXoAdapter and SXmXaXaXtXoInterstitialAdapter
 * (ration type 35): the host of their requestUrlTemplate. Routed by that host, every path:
 *   /oapi/reqAd.jsp?adspace=...&pub=...&dimension=...&response=HTML...  the ad's HTML as the
 *                     adapters load it: an image linked to a landing page, 320x50 for dimension
 *                     xxlarge (the banner), 300x250 for medrect (the interstitial), with a line
 *                     naming the publisher and ad space it was asked for. When the ad space contains
 *                     "noad" the answer is empty (no ad: refused); when it contains "noimg" the
 *                     HTML has no image (the adapters' script then reports a failure);
 *   /img/<w>x<h>/... (placeholder PNGs) and /land/... (landing pages) are AdServer's shared routes.
 */
package stubserver;

import java.io.IOException;

final class SXmXaXaXtXoHandler implements StubHandler {

	static final String HOST = "soma.smaato.net";

	/** Every path of that host. */
	static final String PATH = "/";

	@Override
	public Answer handle(AdServer.Request request) throws IOException {
		if (!request.path().equals("/oapi/reqAd.jsp")) {
			return null;
		}
		String adspace = request.param("adspace") == null ? "" : request.param("adspace");
		String name = request.param("pub") + "-" + adspace;
		if (adspace.contains("noad")) {
			return Answer.text(200, "text/html; charset=utf-8", "");
		}
		if (adspace.contains("noimg")) {
			return Answer.text(200, "text/html; charset=utf-8", "<p>Text only for " + name + "</p>");
		}
		boolean medrect = "medrect".equals(request.param("dimension"));
		String w = medrect ? "300" : "320";
		String h = medrect ? "250" : "50";
		String host = "http://" + request.host();
		String html = "<a href='" + host + "/land/" + name + "'><img width=\"" + w + "\" height=\"" + h + "\" src='" + host
				+ "/img/" + w + "x" + h + "/" + name + ".png'></img></a><p>Ad space banner for " + name + "</p>";
		return Answer.text(200, "text/html; charset=utf-8", html);
	}
}
