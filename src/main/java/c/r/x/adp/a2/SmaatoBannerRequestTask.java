/*
 * The html field carries state between the two runs: null means fetch and non-null means load.
 * Every failure path sets it back to null before reporting, so a later run fetches again.
 */
package c.r.x.adp.a2;

import android.os.Handler;

import ads.controller.XNetWorkHelper;
import ads.util.GetUserInfo;
import ads.util.Logger;
import c.r.x.model.obj.Ration;

import java.net.URLEncoder;

import org.json.JSONObject;

// Request task of SXmXaXaXtXoAdapter. The ration's key is JSON holding adspace and pub. It runs
// twice: on the scheduler it fetches the banner's HTML, then posts itself to the UI thread, where
// it hands the HTML to the adapter's web view. An empty answer is no ad.
final class SmaatoBannerRequestTask implements Runnable {
	private SXmXaXaXtXoAdapter adapter;
	private Ration ration;
	private String html;

	SmaatoBannerRequestTask(SXmXaXaXtXoAdapter adapter, Ration ration) {
		this.adapter = adapter;
		this.ration = ration;
	}

	@Override
	public final void run() {
		if (html != null) {
			adapter.loadBannerHtml(html);
			return;
		}
		try {
			JSONObject key = new JSONObject(ration.key);
			// The template's four slots take, in order, adspace, pub, the adapter's userAgent and
			// the device ID. The key values and the device ID are URL-encoded; the user agent is
			// inserted as it is.
			String url = String.format(SXmXaXaXtXoAdapter.requestUrlTemplate,
					URLEncoder.encode(key.getString("adspace"), "UTF-8"),
					URLEncoder.encode(key.getString("pub"), "UTF-8"), adapter.userAgent,
					URLEncoder.encode(GetUserInfo.getDeviceID(adapter.activity), "UTF-8"));
			Logger.d("AdKit SDK", "smaato request url:" + url);
			html = new XNetWorkHelper(SXmXaXaXtXoAdapter.TIMEOUT_TIME).getContentByGetType(url);
			Handler handler = adapter.configInterface.getHandler();
			// Without a UI handler the HTML could not be shown, so that case is reported as no ad,
			// like an empty or blank answer.
			if (html == null || html.trim().length() == 0 || handler == null) {
				Logger.w("AdKit SDK", "smaato request Fail, no ad");
				html = null;
				adapter.notifyRequestResult(false, null);
				return;
			}
			handler.post(this);
		} catch (Exception e) {
			Logger.w("AdKit SDK", "smaato request Fail :" + e);
			html = null;
			adapter.notifyRequestResult(false, null);
		}
	}
}
