/*
 * Connects XWebView's in-app browser to page events: links go through dispatchUrl, a page start
 * shows the pause button, and a page finish refreshes the navigation buttons and reports the page
 * as complete.
 */
package c.r.x.adview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class OpenWebViewClient extends WebViewClient {

	private XWebView webView;

	OpenWebViewClient(XWebView webView) {
		super();
		this.webView = webView;
	}

	/**
	 * tel:, market:// and mp3/mp4 links go to the system (XWebView.dispatchUrl gives 0); every
	 * other link is loaded in the page.
	 */
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Any result other than -1 means dispatchUrl has handled the link, so the web view does
		// not load it.
		return webView.dispatchUrl(url) != -1;
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		webView.showPauseButton();
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// The navigation buttons are refreshed on every finished page; reportPageComplete reports
		// only once, so later pages only refresh the buttons.
		webView.refreshNavButtons();
		webView.reportPageComplete();
	}
}
