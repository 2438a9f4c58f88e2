/*
 * Touch listener that logs each touch and consumes it; the web view passed to the constructor is
 * not kept.
 */
package ads.mriad.view;

import android.view.MotionEvent;
import android.view.View;

import ads.util.L;

final class BackgroundTouchListener implements View.OnTouchListener {

    BackgroundTouchListener(final XRMWebView webView) {
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        L.i("Quillon SDK", "background touch called");
        return true;
    }

}
