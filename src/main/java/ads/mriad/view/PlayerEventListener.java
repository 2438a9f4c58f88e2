/*
 * When playback completes or fails, finds the player layout under the web view's root by a fixed
 * id, detaches it from its parent, makes the web view visible again and reports the end of play;
 * preparation is ignored.
 */
package ads.mriad.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ads.mriad.util.XPlayerListener;

/**
 * Listener that removes the player layout and shows the web view again when
 * playback completes or fails.
 */
final class PlayerEventListener implements XPlayerListener {

    /** The webview. */
    private XRMWebView webView;

    PlayerEventListener(final XRMWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onComplete() {
        // The whole cleanup is wrapped so a failed cast or lookup is printed rather than thrown
        // back to the player.
        try {
            RelativeLayout rl = (RelativeLayout) webView.getRootView().findViewById(XRMWebView.PLAYER_LAYOUT_ID);
            if (null != rl) {
                ViewGroup vg = (ViewGroup) rl.getParent();
                vg.removeView(rl);
            }
            webView.setVisibility(View.VISIBLE);
            webView.onPlayEnd(false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError() {
        onComplete();
    }

    @Override
    public void onPrepared() {
    }

}
