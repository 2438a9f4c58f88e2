/*
 * Each callback works on the XItlAdapter given at construction: it reads its configCenter and
 * writes its loadScriptFlag.
 */
package c.r.x.adp.a2;

import ads.mriad.util.XRMWebViewListener;

/**
 * Listener of the S2S interstitial's rich-media web view (ads.mriad.view.XRMWebView): the ad is
 * ready (the counting JS is run when the configuration counts by JS) or failed; its links are
 * its clicks; its own close works like the dialog's close button.
 */
final class RmWebViewListener implements XRMWebViewListener {

    private XItlAdapter adapter;

    RmWebViewListener(XItlAdapter adapter) {
        this.adapter = adapter;
    }

    public final void onReady() {
        // loadScriptFlag is set before any result is sent. The handshake runs only when
        // configCenter exists and counts by JS, and the success result is sent in either case.
        adapter.loadScriptFlag = -1;
        if (adapter.configCenter != null && adapter.configCenter.getIsJsCount()) {
            adapter.handshake();
        }
        adapter.sendInterstitialRequestResult(true);
    }

    public final void onFailure() {
        adapter.sendInterstitialRequestResult(false);
    }

    public final void onOpenUrl(String url) {
        XItlAdapter.onAdClick(adapter, url);
    }

    public final void onClose() {
        // When onClickCloseButton returns true, the adapter keeps the ad and nothing is closed.
        if (!adapter.onClickCloseButton()) {
            adapter.closeInterstitialAD();
        }
    }
}
