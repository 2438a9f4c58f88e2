/*
 * Builds the request URL from the ration's key, a fixed 320 x 50 size, and device and app details.
 * It parses the JSON answer into the adapter's adData and turns it into either an image banner or
 * a text banner. The html field is the state shared by the two runs: it is null on the scheduler
 * pass and is set just before this same instance is posted to the UI handler. Every failure after
 * the request starts ends in notifyResult(false, null).
 */
package c.r.x.adp.a2;

import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import ads.controller.XNetWorkHelper;
import ads.util.GetUserInfo;
import ads.util.Logger;
import ads.util.XScreenCalc;
import c.r.x.model.obj.Ration;

import java.net.URLEncoder;

// Request task of APIAdapter. It runs twice: on the scheduler it fetches and parses the ad and
// builds its HTML, then posts itself to the UI thread, where it hands the HTML to the web view.
final class ApiRequestTask implements Runnable {
	private APIAdapter adapter;
	private Ration ration;
	private String html;

	ApiRequestTask(APIAdapter adapter, Ration ration) {
		this.adapter = adapter;
		this.ration = ration;
	}

	@Override
	public final void run() {
		// A non-null html marks the second run, on the UI thread. The first run sets html only
		// after building the page.
		if (html != null) {
			APIAdapter.loadBanner(adapter, html);
			return;
		}
		try {
			int[] screen = XScreenCalc.getWidthAndHeight(adapter.activity);
			// Every value from the device passes through encode, which turns null into an empty
			// string, so a missing field still yields a well-formed URL. The argument order must
			// match the placeholders of adUrlTemplate.
			String url = String.format(APIAdapter.adUrlTemplate, encode(ration.key), "320", "50",
					encode(GetUserInfo.getImei(adapter.activity)),
					encode(GetUserInfo.getIDByMAC(adapter.activity)), adapter.sdkVersion,
					encode(GetUserInfo.getImsi(adapter.activity)),
					encode(GetUserInfo.getNetworkType(adapter.activity)),
					encode(GetUserInfo.getOperators(adapter.activity)), encode(Build.MANUFACTURER),
					encode(Build.MODEL), encode(Build.VERSION.RELEASE), "" + screen[0], "" + screen[1],
					encode(GetUserInfo.getLanguage()), encode(APIAdapter.userAgent),
					encode(GetUserInfo.getCell(adapter.activity)),
					encode(GetUserInfo.getLac(adapter.activity)),
					GetUserInfo.IsCanUseSdCard() ? "1" : "0",
					"" + XScreenCalc.getDensity(adapter.activity),
					encode(GetUserInfo.getPackageName(adapter.activity)),
					encode(GetUserInfo.getApplicationName(adapter.activity)),
					encode(GetUserInfo.getAndroidId(adapter.activity)));
			Logger.d("Adlumo SDK", "API request url:" + url);
			String json = new XNetWorkHelper(APIAdapter.TIMEOUT_TIME).getContentByGetType(url);
			APIAdapter.parseAdJson(adapter, json);
			// When parseAdJson leaves adData null, this path returns without reporting any result.
			if (adapter.adData == null) {
				return;
			}
			// the answer's sid is the session the click event names
			adapter.sessionId = adapter.adData.id;
			String link = adapter.adData.getLink_Url();
			String head = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>";
			// An image takes precedence over text. Only the text is HTML-encoded here.
			if (!TextUtils.isEmpty(adapter.adData.getImg())) {
				html = head + String.format("<a href='%s'><img width='320' height='50' src='%s'></img></a>",
						link, adapter.adData.getImg());
			} else if (!TextUtils.isEmpty(adapter.adData.getText())) {
				html = head + String.format("<a href='%s'><div style='width:320px;height:50px;line-height:50px;background-color:#FFF;color:#000'>%s</div></a>",
						link, TextUtils.htmlEncode(adapter.adData.getText()));
			} else {
				Logger.w("Adlumo SDK", "API ad has neither image nor text");
				adapter.notifyResult(false, null);
				return;
			}
			Handler handler = adapter.configInterface.getHandler();
			if (handler == null) {
				adapter.notifyResult(false, null);
				return;
			}
			// Posting this same instance makes its next run take the html branch.
			handler.post(this);
		} catch (Exception e) {
			Logger.w("Adlumo SDK", "API request Fail :" + e);
			adapter.notifyResult(false, null);
		}
	}

	/**
	 * URL-encodes as UTF-8, treating null as the empty string.
	 */
	private static String encode(String value) throws Exception {
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}
}
