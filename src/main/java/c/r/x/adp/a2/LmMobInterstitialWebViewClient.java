/*
 * Drives the interstitial from its page. The first finished load pings the beacons and reports the
 * request as successful. Any navigation closes the ad and opens the answer's click URL, whatever
 * link the page asked for.
 */
package c.r.x.adp.a2;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;

// Web view client of LXmXMXoXbInterstitialAPIAdapter: the interstitial is ready when its page has
// loaded, and its beacons are then pinged once. A link in it is the ad's click: the interstitial
// closes and the click URL opens in the in-app browser (which reports the click through
// onPageComplete), else in an external one.
final class LmMobInterstitialWebViewClient extends WebViewClient {
	private LXmXMXoXbInterstitialAPIAdapter adapter;
	/**
	 * Set by the first onPageFinished, so later calls neither ping the beacons again nor report
	 * the result again.
	 */
	private boolean loaded;

	LmMobInterstitialWebViewClient(LXmXMXoXbInterstitialAPIAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (loaded) {
			return;
		}
		loaded = true;
		if (adapter.response != null && adapter.response.getBeacon() != null) {
			// The beacon list is copied, so the ping thread iterates its own list.
			new UrlPingThread(adapter, new ArrayList<String>(adapter.response.getBeacon())).start();
		}
		adapter.sendInterstitialRequestResult(true);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// With no parsed answer there is no click URL, and the navigation is only swallowed.
		if (adapter.response == null) {
			return true;
		}
		// The interstitial closes before the link opens, and it closes even when ClickLinkOpener
		// falls back to an external browser.
		adapter.closeInterstitialAD();
		String link = adapter.response.getClickurl();
		if (!ClickLinkOpener.open(adapter, view.getContext(), link)) {
			adapter.reportClick();
		}
		return true;
	}
}
