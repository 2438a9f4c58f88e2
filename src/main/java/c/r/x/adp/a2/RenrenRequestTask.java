/*
 * The worker pass builds a one-field form, posts it, and checks status and html. A usable answer
 * is kept in html, and the same instance is posted to the handler. The UI pass creates a fresh,
 * invisible, JavaScript-enabled web view with RenrenWebViewClient and loads the page, so success
 * comes only from that client. Failures call notifyRequestResult(false, null).
 */
package c.r.x.adp.a2;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import ads.util.L;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

// Request task of RenrenApiAdapter, run on a thread of its own. It posts the device's parameters,
// encrypted (RenrenSuperAdapter.getRequestParams), as the form field "data" and reads the
// decrypted answer: JSON with status (0 = an ad) and the ad's html. Then it posts itself to the UI
// thread, where it loads the HTML into the adapter's web view, hidden until the request succeeds.
final class RenrenRequestTask implements Runnable {
	// The ad request of both type-110 adapters (POST, form field "data").
	static String requestUrl = "http://api.desad.example/ad";

	private RenrenApiAdapter adapter;
	private String publisherId;
	private String adzoneId;
	/**
	 * Non-null only after every check passes; run() uses it to choose the UI branch.
	 */
	private String html;

	RenrenRequestTask(RenrenApiAdapter adapter, String publisherId, String adzoneId) {
		this.adapter = adapter;
		this.publisherId = publisherId;
		this.adzoneId = adzoneId;
	}

	@Override
	public final void run() {
		if (html != null) {
			// Each UI pass replaces adapter.webView with a new view, built from adapter.activity
			// on the handler's thread.
			adapter.webView = new WebView(adapter.activity);
			adapter.webView.setVisibility(View.INVISIBLE);
			adapter.webView.getSettings().setJavaScriptEnabled(true);
			adapter.webView.setHorizontalScrollBarEnabled(false);
			adapter.webView.setVerticalScrollBarEnabled(false);
			adapter.webView.setWebViewClient(new RenrenWebViewClient(adapter));
			// A null base URL gives the page no origin of its own, so relative links in the HTML
			// don't resolve against any site.
			adapter.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			return;
		}
		try {
			ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("data", adapter.getRequestParams(publisherId, adzoneId)));
			String answer = adapter.postRequest(requestUrl, pairs);
			L.d("AdKit SDK", "renren api answer:" + answer);
			// A non-JSON answer throws here and ends in the catch below as no ad.
			JSONObject json = new JSONObject(answer);
			String adHtml = json.optString("html");
			Handler handler = adapter.configInterface.getHandler();
			// Status must be exactly 0 and html non-empty. A missing status reads as -1 and a
			// missing html as an empty string, so both are no ad.
			if (json.optInt("status", -1) != 0 || TextUtils.isEmpty(adHtml) || handler == null) {
				L.w("AdKit SDK", "renren api no ad:" + json.optString("msg"));
				adapter.notifyRequestResult(false, null);
				return;
			}
			// html is set only after every check passes, so the posted run always has a page to
			// load.
			html = adHtml;
			handler.post(this);
		} catch (Exception e) {
			L.w("AdKit SDK", "renren api request Fail :" + e);
			adapter.notifyRequestResult(false, null);
		}
	}
}
