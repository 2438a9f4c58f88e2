/*
 * Stand-in for the server-to-server interstitial ad server (what c.r.x.adp.a2.XItlAdapter POSTs to:
 * http://api2.<second><third>/ad/<sdk>/<appid>/<type>, form fields P01 (the ration's key) to P37).
 * The answer is the XML XItlAdapter.parseS2sXml reads, built from the request: an HTML ad of
 * 320x480 that names the app key, the ration type and the key, whose link opens the landing host
 * (land.<domain>/itl/<appid>) in the in-app browser (la_type 3), with one impression and one
 * click tracker on this host (/track/imp, /track/clk, answered "ok"). Its root element is ROOT,
 * the one XItlAdapter parses for.
 * A key containing "richmedia" gives a rich-media ad (rm 1): the same page, which loads "mraid.js".
 * A key containing "video" gives a video ad: the same page plus <ad_res> (video type 8, closable,
 * mp4) naming the video file http://api2.<domain>/video/<appid>.mp4 (VideoFileHandler).
 * A key containing "openapp" gives an ad that opens an app by its link (la_type 11).
 * A key containing "rmunfetched" gives a rich-media ad named by its page's URL (ad_url), a page
 * this host does not have (404).
 * A request without the form's key gets status 0 and no ad.
 */
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

final class S2sAdHandler implements StubHandler {

	/** Every path of the api2 host: /ad/... and /track/... */
	static final String PATH = "/";

	/** The answer's root element. */
	static final String ROOT = "MogoADJson";

	@Override
	public Answer handle(AdServer.Request request) {
		List<String> parts = request.segments();
		if (parts.size() >= 1 && parts.get(0).equals("track")) {
			return Answer.text("ok");
		}
		if (parts.size() != 4 || !parts.get(0).equals("ad") || !request.method().equals("POST")) {
			return null;
		}
		String appid = parts.get(2);
		String type = parts.get(3);
		String key = formField(request.body(), "P01");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><").append(ROOT).append('>');
		if (key == null || key.isEmpty()) {
			xml.append("<status>0</status>");
		} else {
			String domain = request.host().substring(request.host().indexOf('.') + 1);
			String sid = "s2s-" + appid + "-" + type;
			String landing = "http://land." + domain + "/itl/" + appid;
			String html = "<html><body style=\"margin:0;background:#1e5aa0;color:#fff;font-family:sans-serif\">"
					+ "<a id=\"ad\" href=\"" + landing + "\" style=\"display:block;height:480px;color:#fff;text-align:center\">"
					+ "<h1 style=\"padding-top:140px\">Interstitial ad</h1>"
					+ "<p id=\"appkey\">" + escape(appid) + "</p>"
					+ "<p id=\"ration\">type " + escape(type) + ", key " + escape(key) + "</p></a></body></html>";
			if (key.contains("richmedia")) {
				html = html.replace("<html>", "<html><head><script type=\"text/javascript\" src=\"mraid.js\"></script></head>");
			}
			String tracker = "http://" + request.host() + "/track/";
			xml.append("<status>1</status>")
					.append("<type>").append(escape(type)).append("</type>")
					.append("<sid>").append(escape(sid)).append("</sid>")
					.append("<adid>").append(escape(sid)).append("</adid>")
					.append("<title>").append(escape(appid)).append("</title>")
					.append("<wh>320,480</wh>")
					.append("<la_type>").append(key.contains("openapp") ? 11 : 3).append("</la_type>")
					.append("<ad_html>").append(escape(html)).append("</ad_html>")
					.append("<imp_url><url>").append(escape(tracker + "imp?sid=" + sid)).append("</url></imp_url>")
					.append("<clk_url><url>").append(escape(tracker + "clk?sid=" + sid)).append("</url></clk_url>");
			if (key.contains("richmedia")) {
				xml.append("<rm>1</rm>");
			}
			if (key.contains("rmunfetched")) {
				xml.append("<rm>1</rm><ad_url>").append(escape("http://" + request.host() + "/rm/" + appid)).append("</ad_url>");
			}
			if (key.contains("video")) {
				xml.append("<ad_res><type>8</type>")
						.append("<url>").append(escape("http://" + request.host() + VideoFileHandler.PATH + appid + ".mp4")).append("</url>")
						.append("<closable>1</closable><ext>mp4</ext>")
						.append("<clkUrl>").append(escape(landing)).append("</clkUrl></ad_res>");
			}
		}
		xml.append("</").append(ROOT).append('>');
		return Answer.text(200, "text/xml; charset=utf-8", xml.toString());
	}

	/** A field of a form-urlencoded body; null when absent. */
	static String formField(String body, String name) {
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(name)) {
				return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
