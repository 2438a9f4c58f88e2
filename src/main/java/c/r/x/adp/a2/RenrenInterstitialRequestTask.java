/*
 * Two passes share this instance, and loaded tells them apart. The worker pass posts the request,
 * checks status and html, and stores the ad and its pixel size in the adapter. The UI pass builds
 * a JavaScript-enabled web view with RenrenInterstitialWebViewClient and reports success. Every
 * failure reports sendInterstitialRequestResult(false) and leaves loaded false.
 */
package c.r.x.adp.a2;

import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import ads.util.L;
import ads.util.XScreenCalc;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

// Request task of RenrenInterstitialApiAdapter, run on a thread of its own. The same request as the
// banner's (RenrenRequestTask); the answer also gives the ad's width and height (dp). The ad's
// HTML is kept in adHtml and its size, in pixels, in dialogWidth/dialogHeight; then the task
// posts itself to the UI thread, where it makes the web view that showInterstitialAd loads, and
// reports the ad ready.
final class RenrenInterstitialRequestTask implements Runnable {
	private RenrenInterstitialApiAdapter adapter;
	private String publisherId;
	private String adzoneId;
	/**
	 * Becomes true only after the ad and its size are stored, right before posting.
	 */
	private boolean loaded;

	RenrenInterstitialRequestTask(RenrenInterstitialApiAdapter adapter, String publisherId, String adzoneId) {
		this.adapter = adapter;
		this.publisherId = publisherId;
		this.adzoneId = adzoneId;
	}

	@Override
	public final void run() {
		if (loaded) {
			// Nothing is loaded here: adHtml and the dialog size wait in the adapter until the
			// show, and the view without a page is what success reports.
			adapter.webView = new WebView(adapter.activity);
			adapter.webView.getSettings().setJavaScriptEnabled(true);
			adapter.webView.setHorizontalScrollBarEnabled(false);
			adapter.webView.setVerticalScrollBarEnabled(false);
			adapter.webView.setWebViewClient(new RenrenInterstitialWebViewClient(adapter));
			adapter.sendInterstitialRequestResult(true);
			return;
		}
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("data", adapter.getRequestParams(publisherId, adzoneId)));
		String answer = adapter.postRequest(RenrenRequestTask.requestUrl, pairs);
		L.d("AdKit SDK", "renren api answer:" + answer);
		// A null answer fails before parsing, so only a non-null string reaches the JSON parser.
		if (answer == null) {
			adapter.sendInterstitialRequestResult(false);
			return;
		}
		JSONObject json;
		try {
			json = new JSONObject(answer);
		} catch (Exception e) {
			L.w("AdKit SDK", "renren api answer err:" + e);
			adapter.sendInterstitialRequestResult(false);
			return;
		}
		// optString gives an empty string for a missing html, and optInt gives -1 for a missing
		// status, so both count as no ad.
		String html = json.optString("html");
		if (json.optInt("status", -1) != 0 || TextUtils.isEmpty(html)) {
			L.w("AdKit SDK", "renren api no ad:" + json.optString("msg"));
			adapter.sendInterstitialRequestResult(false);
			return;
		}
		// The request fails before anything is stored when the UI pass can't be posted, so adHtml
		// and the size keep their earlier values.
		Handler handler = adapter.configInterface.getHandler();
		if (handler == null) {
			adapter.sendInterstitialRequestResult(false);
			return;
		}
		adapter.adHtml = html;
		// The sizes arrive in dp and default to 300x250 when absent; both are converted with
		// adapter.screenScale.
		adapter.dialogWidth = XScreenCalc.convertToScreenPixels(json.optInt("width", 300), adapter.screenScale);
		adapter.dialogHeight = XScreenCalc.convertToScreenPixels(json.optInt("height", 250), adapter.screenScale);
		// loaded is set before posting, so the posted run takes the UI branch.
		loaded = true;
		handler.post(this);
	}
}
