/*
 * Runs the banner request: the ration's JSON key, the package name, the device id and the
 * adapter's format and size fill requestUrlTemplate. The answer is parsed into adapter.response
 * and turned into markup by buildHtml, which the interstitial task reuses with other size
 * attributes. Every failure ends with finishRequest(false, null), and the posted second pass only
 * calls loadAdHtml.
 */
package c.r.x.adp.a2;

import android.os.Handler;
import android.text.TextUtils;

import ads.controller.XNetWorkHelper;
import ads.util.GetUserInfo;
import ads.util.L;
import c.r.x.model.obj.LmMobAdResponse;
import c.r.x.model.obj.Ration;

import org.json.JSONObject;

// Request task of LXmXMXoXbAPIAdapter. The ration's key is JSON holding accountId and adunit. It
// runs twice: on the scheduler it fetches and parses the ad and builds its HTML, then posts itself
// to the UI thread, where it hands the HTML to the adapter's web view.
final class LmMobLoadTask implements Runnable {
	private LXmXMXoXbAPIAdapter adapter;
	private Ration ration;
	/**
	 * Null on the first pass and set to the rendered page just before posting, so a non-null value
	 * means the UI-thread pass.
	 */
	private String html;

	LmMobLoadTask(LXmXMXoXbAPIAdapter adapter, Ration ration) {
		this.adapter = adapter;
		this.ration = ration;
	}

	@Override
	public final void run() {
		if (html != null) {
			LXmXMXoXbAPIAdapter.loadAdHtml(adapter, html);
			return;
		}
		try {
			JSONObject key = new JSONObject(ration.key);
			String url = String.format(LXmXMXoXbAPIAdapter.requestUrlTemplate,
					LXmXMXoXbAPIAdapter.urlEncode(key.getString("accountId")),
					LXmXMXoXbAPIAdapter.urlEncode(key.getString("adunit")),
					LXmXMXoXbAPIAdapter.urlEncode(GetUserInfo.getPackageName(adapter.activity)),
					LXmXMXoXbAPIAdapter.urlEncode(GetUserInfo.getDeviceID(adapter.activity)), "0",
					"" + adapter.adFormat, LXmXMXoXbAPIAdapter.getUserAgent(), "" + adapter.adHeight,
					"" + adapter.adWidth);
			L.d("AdKit SDK", "LmMob request url:" + url);
			String json = new XNetWorkHelper(LXmXMXoXbAPIAdapter.TIMEOUT_TIME).getContentByGetType(url);
			adapter.response = null;
			LXmXMXoXbAPIAdapter.parseResponse(adapter, json);
			// The image is sized in the adapter's pixels; for example, adWidth 320 and adHeight 50
			// give width='320' height='50'.
			html = buildHtml(adapter.response, "width='" + adapter.adWidth + "' height='" + adapter.adHeight + "'");
			Handler handler = adapter.configInterface.getHandler();
			// A null html covers a refused status, an unknown type and a missing image or text.
			// Without a handler the second pass can't run either.
			if (html == null || handler == null) {
				html = null;
				adapter.finishRequest(false, null);
				return;
			}
			handler.post(this);
		} catch (Exception e) {
			L.w("AdKit SDK", "LmMob request Fail :" + e);
			html = null;
			adapter.finishRequest(false, null);
		}
	}

	// The ad's HTML: its image (types 2, 5, 8) or its text (type 3) linked to its click URL; null
	// when the answer was refused or lacks that part.
	static String buildHtml(LmMobAdResponse response, String imageSize) {
		// Only status 200 yields an ad; any other status code, or no parsed answer, is no ad.
		if (response == null || response.getStatuscode() != 200) {
			return null;
		}
		// Zero padding and margin let the image or text sit flush in the view, and links show
		// without an underline.
		String head = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>";
		// String.valueOf turns a missing click URL into the text "null" instead of failing. The
		// value is HTML-escaped, so a quote in it can't close the single-quoted href.
		String link = TextUtils.htmlEncode(String.valueOf(response.getClickurl()));
		switch (response.getType()) {
		case 2:
		case 5:
		case 8:
			if (TextUtils.isEmpty(response.getImgurl())) {
				return null;
			}
			// For the image types the image URL is escaped the same way, and an empty URL was
			// already refused above.
			return head + String.format("<a href='%s'><img %s src='%s'></img></a>", link, imageSize,
					TextUtils.htmlEncode(response.getImgurl()));
		case 3:
			if (TextUtils.isEmpty(response.getTxt())) {
				return null;
			}
			// In the format, %% gives a literal %, so the div is 100% wide. A 50px line height
			// places one line of text mid-height in a 50-pixel banner.
			return head + String.format("<a href='%s'><div style='width:100%%;line-height:50px;background-color:#FFF;color:#000'>%s</div></a>",
					link, TextUtils.htmlEncode(response.getTxt()));
		default:
			return null;
		}
	}
}
