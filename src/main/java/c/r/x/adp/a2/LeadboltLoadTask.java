/*
 * Builds a GET request from the ration's JSON key and device data, fetches the banner on the
 * calling thread, and ends every failure with finishRequest(false, null). The same instance is
 * then posted to the adapter's handler, and its html field carries the page from the first pass to
 * the second.
 */
package c.r.x.adp.a2;

import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import ads.controller.XNetWorkHelper;
import ads.util.GetUserInfo;
import ads.util.L;
import ads.util.XScreenCalc;

import org.json.JSONObject;

// Request task of LeadboltAdapter. The ration's key is JSON holding section_id and secret_key. It
// runs twice: on the scheduler it fetches the banner's HTML, then posts itself to the UI thread,
// where it hands the HTML to the adapter's web view. An empty answer is no ad.
final class LeadboltLoadTask implements Runnable {
	private LeadboltAdapter adapter;
	/**
	 * Null during the first pass; it is left non-null only after a fetched page passes the checks,
	 * and run() uses that to tell the two passes apart.
	 */
	private String html;

	LeadboltLoadTask(LeadboltAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		if (html != null) {
			LeadboltAdapter.loadAdHtml(adapter, html);
			return;
		}
		try {
			JSONObject key = new JSONObject(adapter.getRation().key);
			int[] screen = XScreenCalc.getWidthAndHeight(adapter.activity);
			String mac = LeadboltAdapter.urlEncode(GetUserInfo.getIDByMAC(adapter.activity));
			String model = LeadboltAdapter.urlEncode(Build.MODEL);
			// The arguments fill the template's slots in order: the key's two values, the IP, the
			// user agent, a fixed 320x50 size, the screen's width and height, then device fields.
			// The MAC and the model each fill two slots.
			String url = String.format(adapter.requestUrlTemplate,
					LeadboltAdapter.urlEncode(key.getString("section_id")),
					LeadboltAdapter.urlEncode(key.getString("secret_key")),
					LeadboltAdapter.urlEncode(GetUserInfo.getIpAddress()), adapter.userAgent, "320", "50",
					"html", "" + screen[0], "" + screen[1], "banner", "android", mac, mac, model,
					LeadboltAdapter.urlEncode(GetUserInfo.getNetworkType(adapter.activity)),
					LeadboltAdapter.urlEncode(Build.MANUFACTURER), model,
					LeadboltAdapter.urlEncode(GetUserInfo.getImei(adapter.activity)));
			L.d("AdKit SDK", "Leadbolt request url:" + url);
			html = new XNetWorkHelper(LeadboltAdapter.TIMEOUT_TIME).getContentByGetType(url);
			Handler handler = adapter.configInterface.getHandler();
			// An empty page and a missing handler both end as no ad, and html is cleared so the
			// field never holds a page that was not posted.
			if (TextUtils.isEmpty(html) || handler == null) {
				L.w("AdKit SDK", "Leadbolt request Fail, no ad");
				html = null;
				adapter.finishRequest(false, null);
				return;
			}
			handler.post(this);
		} catch (Exception e) {
			L.w("AdKit SDK", "Leadbolt request Fail :" + e);
			html = null;
			adapter.finishRequest(false, null);
		}
	}
}
