/*
 * An AdWebOldSdkListener bound to an XWebView that adds no behaviour of its own.
 */
package c.r.x.adview;

import c.r.x.ycm.android.ads.listener.AdWebOldSdkListener;

final class WebOldSdkListener implements AdWebOldSdkListener {

	private XWebView webView;

	WebOldSdkListener(XWebView webView) {
		super();
		this.webView = webView;
	}
}
