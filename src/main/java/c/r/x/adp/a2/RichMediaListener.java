/*
 * Routes the house ad web view's callbacks to PublicCustomAdapter, whose webView is passed back
 * with every result.
 */
package c.r.x.adp.a2;

import ads.mriad.util.XRMWebViewListener;

// Listener of the rich-media web view (ads.mriad.view.XRMWebView) for the house ad: the ad is
// ready or failed, or it opens a link.
final class RichMediaListener implements XRMWebViewListener {
	private PublicCustomAdapter adapter;

	RichMediaListener(PublicCustomAdapter adapter) {
		this.adapter = adapter;
	}

	public final void onReady() {
		// Ready and failure both go through notifyAdResult and differ only in the flag.
		adapter.notifyAdResult(true, adapter.webView);
	}

	public final void onFailure() {
		adapter.notifyAdResult(false, adapter.webView);
	}

	public final void onOpenUrl(String url) {
		// The URL is not passed on; only handleClick runs.
		adapter.handleClick();
	}

	// The banner's rich-media ad has hidden itself; the banner's rotation goes on.
	public final void onClose() {
	}
}
