/*
 * Acts only when a finger first goes down; moves and lifts pass through unhandled.
 */
package c.r.x.adp.a2;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of two adapters' web ads; one of the two owners is set.
 * BeiJingMobileApiAdapter (HTML ads): a touch is the ad's click.
 * XItlAdapter: the ad's links are its clicks (AdWebViewClient); a touch gives the web view the
 * focus, so that the page gets the keys and its inputs work inside the dialog.
 */
final class AdTouchListener implements View.OnTouchListener {

    private BeiJingMobileApiAdapter beiJingAdapter;
    private XItlAdapter itlAdapter;

    AdTouchListener(BeiJingMobileApiAdapter adapter) {
        this.beiJingAdapter = adapter;
    }

    AdTouchListener(XItlAdapter adapter) {
        this.itlAdapter = adapter;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent motionEvent) {
        // Only ACTION_DOWN acts, so one tap is one click for the HTML ad rather than one per move
        // or lift.
        switch (motionEvent.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (beiJingAdapter != null) {
                beiJingAdapter.handleClick();
            } else if (!v.hasFocus()) {
                v.requestFocus();
            }
            break;
        }
        // Returning false leaves the event unconsumed, so the web view still scrolls, follows
        // links and handles the tap itself.
        return false;
    }
}
