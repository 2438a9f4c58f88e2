/*
 * Sends page progress to XWebView's progressBar, like AdChromeClient but without full-screen views
 * or prompts; the base class is called in every case.
 */
package c.r.x.adview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class DownloadChromeClient extends WebChromeClient {

	private XWebView webView;

	DownloadChromeClient(XWebView webView) {
		super();
		this.webView = webView;
	}

	/**
	 * Shows the page's load progress in the browser's progress bar.
	 */
	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		if (webView.progressBar != null) {
			webView.progressBar.setProgress(newProgress);
		}
		super.onProgressChanged(view, newProgress);
	}
}
