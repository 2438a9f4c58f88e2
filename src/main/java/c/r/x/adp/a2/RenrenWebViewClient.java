/*
 * Reports RenrenApiAdapter's banner with notifyRequestResult(true, view) on each finished page.
 * Every navigation is blocked and handed to ClickLinkOpener, and reportClick runs only when open
 * returns false.
 */
package c.r.x.adp.a2;

import android.webkit.WebView;
import android.webkit.WebViewClient;

// Web view client of RenrenApiAdapter: the banner is ready when its page has loaded; a link in it
// is the ad's click, opened in the in-app browser (which reports the click through
// onPageComplete), else in an external one.
final class RenrenWebViewClient extends WebViewClient {
	private RenrenApiAdapter adapter;

	RenrenWebViewClient(RenrenApiAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		adapter.notifyRequestResult(true, view);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (!ClickLinkOpener.open(adapter, view.getContext(), url)) {
			adapter.reportClick();
		}
		// Returning true keeps the ad page in the view whichever way the link opens.
		return true;
	}
}
