/*
 * A WebView that exposes a native object to page scripts under a fixed name and keeps an event
 * reporter bound to itself.
 */
package c.r.x.adview;

import android.content.Context;
import android.webkit.WebView;

import ads.util.WebViewEventReporter;
import ads.util.XJavascriptInterface;

public final class AdWebView2 extends WebView {

	public AdWebView2(Context context, boolean isGet) {
		super(context);
		addJavascriptInterface(new XJavascriptInterface(context), "adsMogoViewNative");
		adsBridge = new WebViewEventReporter(this, isGet);
	}

	public WebViewEventReporter adsBridge;
}
