/*
 * Dispatches web-view messages by their what value: 0 adds the bottom bar, 1 loads sensor support
 * and 2 loads SDK info. The last two run only while adWebView is set, and any other value is
 * ignored.
 */
package c.r.x.adview;

import android.os.Handler;
import android.os.Message;

final class WebViewHandler extends Handler {

	private XWebView webView;

	WebViewHandler(XWebView webView) {
		this.webView = webView;
	}

	public final void handleMessage(Message paramMessage) {
		if (paramMessage.what == 0) {
			this.webView.addBottomBar();
		} else if (paramMessage.what == 1) {
			if (this.webView.adWebView != null) {
				this.webView.adWebView.loadSupportSensor();
			}
		} else if (paramMessage.what == 2) {
			if (this.webView.adWebView != null) {
				this.webView.adWebView.loadSdkInfo();
			}
		}
	}
}
