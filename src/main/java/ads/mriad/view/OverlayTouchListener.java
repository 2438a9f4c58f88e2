/*
 * Consumes every touch on the view it is attached to, logging the same message as the background
 * listener, and keeps no state.
 */
package ads.mriad.view;

import android.view.MotionEvent;
import android.view.View;

import ads.util.L;

final class OverlayTouchListener implements View.OnTouchListener {


    OverlayTouchListener(final XRMWebView webView) {
    }


    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        L.i("Quillon SDK", "background touch called");
        return true;
    }
}
