/*
 * Builds the interstitial's request from the ration's JSON key, the package name, the device id
 * and the adapter's format and size. It parses the answer into adapter.response and renders it
 * with LmMobLoadTask.buildHtml. Every failure reports sendInterstitialRequestResult(false), and
 * the task never reports success itself. The posted second pass only forwards html to loadAdHtml.
 */
package c.r.x.adp.a2;

import android.content.Context;
import android.os.Handler;

import ads.controller.XNetWorkHelper;
import ads.util.GetUserInfo;
import ads.util.L;
import c.r.x.model.obj.Ration;

import org.json.JSONObject;

// Request task of LXmXMXoXbInterstitialAPIAdapter, the same request as LmMobLoadTask's with the
// interstitial's format and the screen's size. It runs twice: on the scheduler it fetches and
// parses the ad and builds its HTML, then posts itself to the UI thread, where it hands the HTML
// to the adapter's web view.
final class LmMobInterstitialLoadTask implements Runnable {
	private LXmXMXoXbInterstitialAPIAdapter adapter;
	private Ration ration;
	/**
	 * Non-null only between a rendered answer and the posted UI pass, so it also selects which
	 * branch run() takes.
	 */
	private String html;

	LmMobInterstitialLoadTask(LXmXMXoXbInterstitialAPIAdapter adapter, Ration ration) {
		this.adapter = adapter;
		this.ration = ration;
	}

	@Override
	public final void run() {
		if (html != null) {
			LXmXMXoXbInterstitialAPIAdapter.loadAdHtml(adapter, html);
			return;
		}
		try {
			// The activity comes from a reference that may have been cleared; if it is gone, the
			// request fails before any network call.
			Context activity = (Context) adapter.configInterface.getActivityReference().get();
			if (activity == null) {
				adapter.sendInterstitialRequestResult(false);
				return;
			}
			JSONObject key = new JSONObject(ration.key);
			String url = String.format(LXmXMXoXbInterstitialAPIAdapter.requestUrlTemplate,
					LXmXMXoXbInterstitialAPIAdapter.urlEncode(key.getString("accountId")),
					LXmXMXoXbInterstitialAPIAdapter.urlEncode(key.getString("adunit")),
					LXmXMXoXbInterstitialAPIAdapter.urlEncode(GetUserInfo.getPackageName(activity)),
					LXmXMXoXbInterstitialAPIAdapter.urlEncode(GetUserInfo.getDeviceID(activity)), "0",
					"" + adapter.adFormat, LXmXMXoXbInterstitialAPIAdapter.getUserAgent(),
					"" + adapter.adHeight, "" + adapter.adWidth);
			L.d("AdKit SDK", "LmMob interstitial request url:" + url);
			String json = new XNetWorkHelper(LXmXMXoXbInterstitialAPIAdapter.TIMEOUT_TIME)
					.getContentByGetType(url);
			// Clearing response first means a parse that sets nothing leaves null. buildHtml then
			// returns null instead of rendering the previous ad.
			adapter.response = null;
			LXmXMXoXbInterstitialAPIAdapter.parseResponse(adapter, json);
			// Full-size attributes make the image fill the interstitial, while the banner task
			// passes its pixel size.
			html = LmMobLoadTask.buildHtml(adapter.response, "width='100%' height='100%'");
			if (html == null) {
				adapter.sendInterstitialRequestResult(false);
				return;
			}
			Handler handler = adapter.configInterface.getHandler();
			// Without a handler the second pass can't be posted, so html is cleared and the
			// request fails.
			if (handler == null) {
				html = null;
				adapter.sendInterstitialRequestResult(false);
				return;
			}
			handler.post(this);
		} catch (Exception e) {
			L.w("AdKit SDK", "LmMob interstitial request Fail :" + e);
			html = null;
			adapter.sendInterstitialRequestResult(false);
		}
	}
}
