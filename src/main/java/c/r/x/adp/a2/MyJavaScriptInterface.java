/*
 * Carries the image onload and onerror callbacks, which the ad HTML built by PublicCustomAdapter
 * fires through window.javaScriptInterface, back into that adapter.
 */
package c.r.x.adp.a2;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import ads.util.Logger;

public final class MyJavaScriptInterface {
    final PublicCustomAdapter adapter;

    public MyJavaScriptInterface(PublicCustomAdapter publicCustomAdapter) {
        adapter = publicCustomAdapter;
    }

    /**
     * adsmogoImageOnload
     */
    @JavascriptInterface
    public final void adsmogoImageOnload() {
        // Bridge calls arrive off the UI thread, so success is posted to the adapter's handler;
        // with no handler the event is dropped.
        Handler handler = adapter.configInterface2.getHandler();
        if (handler != null) {
            handler.post(new ImageLoadedRunnable(adapter));
        }
    }

    /**
     * adsmogoImageOnError
     */
    @JavascriptInterface
    public final void adsmogoImageOnError() {
        Logger.e("AdsMOGO SDK", "image err");
        adapter.notifyAdResult(false, adapter.webView);
    }
}
