package ads.mriad.view;

import android.view.View;

/**
 * Listener that closes the web view when clicked.
 */
final class CloseClickListener implements View.OnClickListener {

    /** The webview. */
    private XRMWebView webView;

    /**
     * Holds the web view so a click can close it.
     */
    CloseClickListener(final XRMWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onClick(final View v) {
        webView.close();
    }
}
