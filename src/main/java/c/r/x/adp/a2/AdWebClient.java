/*
 * Reports readiness after each page load and takes over every navigation, so the banner's web view
 * never leaves the page it was given.
 */
package c.r.x.adp.a2;

import android.webkit.WebView;
import android.webkit.WebViewClient;

// Web view client of AXdXuXuAdapter: the banner is ready when its page has loaded. Its link is a
// placeholder: a click opens the ad's click content in the in-app browser (which reports the click
// through onPageComplete), else in an external one.
final class AdWebClient extends WebViewClient {
	private AXdXuXuAdapter adapter;

	AdWebClient(AXdXuXuAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Runs on every finished load, and the adapter gets the web view itself as the ad view.
		adapter.finishRequest(true, view);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Before an ad response exists, a link is swallowed and nothing is opened or counted.
		if (adapter.adResponse == null) {
			return true;
		}
		String link = adapter.adResponse.getClickcontent();
		// The tapped URL is ignored: the target is always the response's click content.
		// reportClick runs only when open returns false, so the click is reported once, by the
		// in-app browser or here.
		if (!ClickLinkOpener.open(adapter, view.getContext(), link)) {
			adapter.reportClick();
		}
		// Returning true on every path stops the web view from loading the link itself.
		return true;
	}
}
