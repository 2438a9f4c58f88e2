/*
 * Logs each JavaScript alert message at debug level; the constructor ignores its web view
 * argument.
 */
package ads.mriad.view;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import ads.util.L;

/**
 * The Class AlertChromeClient logs JS alert messages to LogCat.
 */
final class AlertChromeClient extends WebChromeClient {

	AlertChromeClient(final XRMWebView webview) {
		super();
	}

	@Override
	public boolean onJsAlert(final WebView view, final String url,
			final String message, final JsResult result) {
		L.d("Quillon SDK", "RMWebView onJsAlert:" + message);
		// False hands the alert on to the WebView's default handling.
		return false;
	}
}
