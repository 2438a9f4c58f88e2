/*
 * Maps the three pop-up callbacks onto XItlAdapter's reports: a successful show, a click followed
 * by a close, or a close alone.
 */
package c.r.x.adp.a2;

import c.r.x.itl.InterstitialHelper;

/**
 * The pop-up form of an S2S interstitial: its show is the ad's show; confirm is the ad's click
 * (on the ad's clk link) and closes it; cancel closes it.
 */
final class PopAdListener implements InterstitialHelper.PopListener {

    private XItlAdapter adapter;

    PopAdListener(XItlAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onPopShow() {
        adapter.sendInterstitialShowSucceed();
    }

    @Override
    public final void onPopConfirm() {
        // The click is handled before the close is reported, and confirm and cancel both end with
        // the same sendInterstitialCloseed(false).
        XItlAdapter.onAdClick(adapter, adapter.adEntity.getClk());
        adapter.sendInterstitialCloseed(false);
    }

    @Override
    public final void onPopCancel() {
        adapter.sendInterstitialCloseed(false);
    }
}
