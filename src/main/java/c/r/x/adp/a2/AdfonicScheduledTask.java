/*
 * The html field carries the state between the two runs: null means fetch, non-null means load.
 * Every failure during the fetch run clears it and reports no ad, so the task never posts itself
 * without HTML.
 */
package c.r.x.adp.a2;

import android.os.Handler;
import android.text.TextUtils;

import ads.controller.XNetWorkHelper;
import ads.util.L;

import java.net.URLEncoder;

// Request task of AXdXfXoXnXiXcAdapter. It runs twice: on the scheduler it fetches the banner's
// HTML for the ration's slot, then posts itself to the UI thread, where it hands the HTML to the
// adapter's web view. The answer is the ad's HTML as it is; an empty answer is no ad.
final class AdfonicScheduledTask implements Runnable {
	// slot (the ration's key), width, height (dp), user agent (already URL-encoded)
	static String adUrlTemplate = "http://api.htmlbanner.example/ad?slot=%s&w=%s&h=%s&ua=%s";

	private AXdXfXoXnXiXcAdapter adapter;
	private String html;

	AdfonicScheduledTask(AXdXfXoXnXiXcAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		// This is the second run, on the handler's thread, where the HTML fetched earlier goes to
		// the adapter's web view.
		if (html != null) {
			adapter.loadHtml(html);
			return;
		}
		try {
			// The key is URL-encoded here, while the user agent is used as given; the size is
			// fixed at 320 x 50.
			String url = String.format(adUrlTemplate,
					URLEncoder.encode(adapter.getRation().key, "UTF-8"), "320", "50", adapter.userAgent);
			html = new XNetWorkHelper(AXdXfXoXnXiXcAdapter.TIMEOUT_TIME).getContentByGetType(url);
			Handler handler = adapter.configInterface.getHandler();
			// Without a handler the HTML cannot reach the UI thread, so this case also counts as
			// no ad.
			if (TextUtils.isEmpty(html) || handler == null) {
				L.w("AdKit SDK", "adfonic request Fail, no ad");
				html = null;
				adapter.notifyAdResult(false, null);
				return;
			}
			// Posting this same object makes its next run take the html branch.
			handler.post(this);
		} catch (Exception e) {
			L.w("AdKit SDK", "adfonic request Fail :" + e);
			html = null;
			adapter.notifyAdResult(false, null);
		}
	}
}
