/*
 * The html field carries state between the two runs: null means fetch and non-null means load.
 * Every failure path sets it back to null first, and failures are reported through
 * sendInterstitialRequestResult with no view, unlike the banner task.
 */
package c.r.x.adp.a2;

import android.os.Handler;

import ads.controller.XNetWorkHelper;
import ads.util.GetUserInfo;
import ads.util.Logger;
import c.r.x.model.obj.Ration;

import java.net.URLEncoder;

import org.json.JSONObject;

// Request task of SXmXaXaXtXoInterstitialAdapter, run on a thread of its own. The ration's key is
// JSON holding adspace and pub; the ad asked for is a medium rectangle. It runs twice: on that
// thread it fetches the ad's HTML, then posts itself to the UI thread, where it hands the HTML to
// the adapter's web view. An empty answer is no ad.
final class SmaatoInterstitialRequestTask implements Runnable {
	private SXmXaXaXtXoInterstitialAdapter adapter;
	private Ration ration;
	private String html;

	SmaatoInterstitialRequestTask(SXmXaXaXtXoInterstitialAdapter adapter, Ration ration) {
		this.adapter = adapter;
		this.ration = ration;
	}

	@Override
	public final void run() {
		// A non-null html marks the posted run on the UI thread; loading it ends the task without
		// another fetch.
		if (html != null) {
			adapter.loadInterstitialHtml(html);
			return;
		}
		try {
			JSONObject key = new JSONObject(ration.key);
			// The five slots take, in order, adspace, pub, the adapter's userAgent as it is, the
			// fixed size "medrect" and the device ID. Only the key values and the device ID are
			// URL-encoded.
			String url = String.format(SXmXaXaXtXoInterstitialAdapter.requestUrlTemplate,
					URLEncoder.encode(key.getString("adspace"), "UTF-8"),
					URLEncoder.encode(key.getString("pub"), "UTF-8"), adapter.userAgent, "medrect",
					URLEncoder.encode(GetUserInfo.getDeviceID(adapter.activity), "UTF-8"));
			Logger.d("AdKit SDK", "smaato interstitial request url:" + url);
			html = new XNetWorkHelper(SXmXaXaXtXoInterstitialAdapter.TIMEOUT_TIME).getContentByGetType(url);
			Handler handler = adapter.configInterface.getHandler();
			// A null, empty or whitespace-only answer, or a missing UI handler, counts as no ad,
			// because nothing could be shown.
			if (html == null || html.trim().length() == 0 || handler == null) {
				Logger.w("AdKit SDK", "smaato interstitial request Fail, no ad");
				html = null;
				adapter.sendInterstitialRequestResult(false);
				return;
			}
			handler.post(this);
		} catch (Exception e) {
			Logger.w("AdKit SDK", "smaato interstitial request Fail :" + e);
			html = null;
			adapter.sendInterstitialRequestResult(false);
		}
	}
}
