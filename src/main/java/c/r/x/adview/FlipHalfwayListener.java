/*
 * Removes the outgoing ad view from XLayout once a flip animation passes its midpoint, after
 * telling that ad's bridge through reportHalfOut. layout.animating makes this happen once per
 * animation, because the first progress above 0.5 clears it.
 */
package c.r.x.adview;

import android.view.View;
import android.view.ViewGroup;

import c.r.x.animation.ProgressListener;

final class FlipHalfwayListener implements ProgressListener {
    private XLayout	layout;
    private ViewGroup	container;

    FlipHalfwayListener(XLayout layout, ViewGroup viewGroup) {
        this.layout = layout;
        this.container = viewGroup;
    }

    @Override
    public final void onProgress(float progress) {
        // Example: progress 0.4 does nothing; 0.51 with animating true acts and clears the flag,
        // so a later 0.6 does nothing.
        if (progress > 0.5F & layout.animating) {
            layout.animating = false;
            if (container != null) {
                // The container is either the AdWebView2 itself or a group that holds one; only
                // the first AdWebView2 child is told.
                if (!(container instanceof AdWebView2)) {
                    int childCount = container.getChildCount();
                    for (int i=0; i<childCount; i++) {
                        View view = container.getChildAt(i);
                        if (view instanceof AdWebView2) {
                            ((AdWebView2)view).adsBridge.reportHalfOut();
                            break;
                        }
                    }
                } else {
                    ((AdWebView2)container).adsBridge.reportHalfOut();
                }
                // The container is removed even when no AdWebView2 was found in it.
                layout.removeView(container);
            }
        }
    }
}
