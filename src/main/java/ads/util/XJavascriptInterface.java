/*
 * An empty native object for a web ad's page to hold. It exposes no methods, so the page can reach
 * no native code through it.
 */
package ads.util;

import android.content.Context;

/**
 * The native object a web ad (AdWebView2) gets under its bridge name. The SDK talks to the page
 * through {@link WebViewEventReporter} and the handshake ({@link XUtil#buildHandshakeJs}); no
 * page script in this project calls a native method, so the object offers none.
 */
public final class XJavascriptInterface {

	public XJavascriptInterface(Context context) {
	}
}
