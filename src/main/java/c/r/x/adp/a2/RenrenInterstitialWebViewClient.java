/*
 * Turns the first usable page load into the show: the dialog displays the view at dialogWidth by
 * dialogHeight, then sendInterstitialShowSucceed follows. Clicks go through ClickLinkOpener and
 * are counted with sendInterstitialClickCount only when open returns false.
 */
package c.r.x.adp.a2;

import android.webkit.WebView;
import android.webkit.WebViewClient;

// Web view client of RenrenInterstitialApiAdapter. showInterstitialAd loads the ad into the web
// view; once that page has loaded, the ad goes on screen in the adapter's dialog at its size and
// the show is reported (once). A link in it is the ad's click, opened in the in-app browser
// (which reports the click through onPageComplete), else in an external one.
final class RenrenInterstitialWebViewClient extends WebViewClient {
	private RenrenInterstitialApiAdapter adapter;
	/**
	 * Guards the show so that later finished loads of the same view neither reopen the dialog nor
	 * report the show again.
	 */
	private boolean shown;

	RenrenInterstitialWebViewClient(RenrenInterstitialApiAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// With no dialog nothing is shown and shown stays false, so a later finished load can
		// still show the ad once a dialog exists.
		if (shown || adapter.dialog == null) {
			return;
		}
		shown = true;
		adapter.dialog.showFullAdDialog(view, true, adapter.dialogWidth, adapter.dialogHeight);
		adapter.sendInterstitialShowSucceed();
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (!ClickLinkOpener.open(adapter, view.getContext(), url)) {
			adapter.sendInterstitialClickCount();
		}
		return true;
	}
}
