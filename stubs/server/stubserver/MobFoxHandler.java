/*
 * Stand-in for the ad server of c.r.x.adp.a2.MobFoxBannerApiAdapter (ration type 90): the host of
 * its requestUrlFormat. Routed by that host, every path:
 *   /request.php?rt=api&s=...&adspace.width=...&adspace.height=...  one ad in the XML the adapter's
 *                     parseXml reads: <request type="imageAd"> with <htmlString> (an image of that
 *                     size, linked, with a line naming the site id s it was asked for),
 *                     <clicktype> and <clickurl> (a landing page). When s contains "noad" the
 *                     answer is <request type="noAd"><error>...</error></request> (refused);
 *   /img/<w>x<h>/... (placeholder PNGs) and /land/... (landing pages) are AdServer's shared routes.
 */
package stubserver;

import java.io.IOException;
import java.util.List;

final class MobFoxHandler implements StubHandler {

	static final String HOST = "my.mobfox.com";

	/** Every path of that host. */
	static final String PATH = "/";

	@Override
	public Answer handle(AdServer.Request request) throws IOException {
		List<String> parts = request.segments();
		if (parts.isEmpty() || !parts.get(0).equals("request.php")) {
			return null;
		}
		String site = request.param("s") == null ? "" : request.param("s");
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		if (site.contains("noad")) {
			xml += "<request type=\"noAd\"><error>No Ad Available</error></request>";
			return Answer.text(200, "text/xml; charset=utf-8", xml);
		}
		String host = "http://" + request.host();
		String w = request.param("adspace.width");
		String h = request.param("adspace.height");
		String land = host + "/land/" + site;
		String html = "<a href='" + land + "'><img width='" + w + "' height='" + h + "' src='" + host + "/img/" + w + "x" + h
				+ "/" + site + ".png'></img></a><p>XML banner for site " + site + "</p>";
		xml += "<request type=\"imageAd\"><htmlString>" + escape(html) + "</htmlString><clicktype>inapp</clicktype>"
				+ "<clickurl>" + escape(land) + "</clickurl></request>";
		return Answer.text(200, "text/xml; charset=utf-8", xml);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
