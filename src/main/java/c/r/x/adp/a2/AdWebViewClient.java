/*
 * Serves whichever adapter built it: each callback checks beiJingAdapter first and otherwise uses
 * itlAdapter, so exactly one owner must be non-null. For XItlAdapter, loadScriptFlag picks the
 * ready signal. 0 waits for the page to finish, and 1 waits for the marker URL. -1 is set once
 * loaded() runs and ignores both, so the result is reported once.
 */
package c.r.x.adp.a2;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view client of two adapters' web ads; one of the two owners is set.
 * BeiJingMobileApiAdapter: an HTML ad (ad type 3) is ready when its page has loaded; in the other
 * ad types a link is the ad's click.
 * XItlAdapter: the ad is ready when its page has loaded, or, for an HTML ad that carries the load
 * marker, when the page opens the marker URL; the counting JS is then run (handshake) when the
 * configuration counts by JS. Any other link is the ad's click.
 */
final class AdWebViewClient extends WebViewClient {

    private BeiJingMobileApiAdapter beiJingAdapter;
    private XItlAdapter itlAdapter;

    AdWebViewClient(BeiJingMobileApiAdapter adapter) {
        this.beiJingAdapter = adapter;
    }

    AdWebViewClient(XItlAdapter adapter) {
        this.itlAdapter = adapter;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // For the other Beijing ad types, a finished page reports nothing.
        if (beiJingAdapter != null) {
            if (beiJingAdapter.mobileAd != null && beiJingAdapter.mobileAd.getAd_type() == 3) {
                beiJingAdapter.notifyResult(true, beiJingAdapter.webView);
            }
        } else if (itlAdapter.loadScriptFlag == 0) {
            loaded();
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (beiJingAdapter != null) {
            // An HTML ad (type 3) swallows its links without a click, and with no mobileAd yet
            // nothing happens.
            if (beiJingAdapter.mobileAd != null && beiJingAdapter.mobileAd.getAd_type() != 3) {
                beiJingAdapter.handleClick();
            }
        } else if (itlAdapter.loadScriptFlag == 1 && url != null
                && url.startsWith(String.format(itlAdapter.urlFormat, "sample", "www", "sample") + "?action=load")) {
            loaded();
        } else {
            // Any URL not taken as the marker is a click, including one that arrives while the
            // flag is 0 or -1.
            XItlAdapter.onAdClick(itlAdapter, url);
        }
        // Always true, so the web view never loads the link itself.
        return true;
    }

    /** The S2S ad has loaded: reported once (loadScriptFlag goes back to -1). */
    private void loaded() {
        // Set first, so that later finishes or marker loads find -1 and do nothing.
        itlAdapter.loadScriptFlag = -1;
        // The handshake runs before the success report, and only when the configuration counts by
        // JS.
        if (itlAdapter.configCenter != null && itlAdapter.configCenter.getIsJsCount()) {
            itlAdapter.handshake();
        }
        itlAdapter.sendInterstitialRequestResult(true);
    }
}
