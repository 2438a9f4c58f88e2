/*
 * Acts on a touch only when a finger goes down on a view that does not yet have the focus.
 */
package c.r.x.adp.a2;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the S2S interstitial's rich-media web view: the ad's links are its clicks
 * (RmWebViewListener); a touch gives the web view the focus, so that the page gets the keys
 * inside the dialog.
 */
final class RmTouchListener implements View.OnTouchListener {

    private XItlAdapter adapter;

    RmTouchListener(XItlAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent motionEvent) {
        // A view that already has the focus is left alone, so repeated taps do not request it
        // again.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && !v.hasFocus()) {
            v.requestFocus();
        }
        // Returning false leaves the touch to the web view, so taps still reach the page.
        return false;
    }
}
