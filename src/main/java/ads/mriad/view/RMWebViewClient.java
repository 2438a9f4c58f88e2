/*
 * Forwards the WebView's load events and link loads to XRMWebView, which owns the MRAID state;
 * this class keeps no state of its own.
 */
package ads.mriad.view;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view client of the rich-media web view: the page has loaded or failed; an "mraid://" URL is
 * a call of the page to the view, any other link is the ad's click.
 */
final class RMWebViewClient extends WebViewClient {

    private XRMWebView webView;

    RMWebViewClient(final XRMWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        super.onPageFinished(view, url);
        webView.onPageLoaded();
    }

    @Override
    public void onReceivedError(final WebView view, final int errorCode,
            final String description, final String failingUrl) {
        // Every reported error is passed on; XRMWebView acts on it only while the page is still
        // loading.
        webView.onLoadError();
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        if (url != null && url.startsWith("mraid://")) {
            webView.runCommand(Uri.parse(url));
        } else if (url != null) {
            webView.openUrl(url);
        }
        // Returning true keeps every link out of the web view itself, so the ad page is never
        // replaced by a link's target.
        return true;
    }
}
