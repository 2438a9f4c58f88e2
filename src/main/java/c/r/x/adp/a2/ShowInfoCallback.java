/*
 * Pairs an XItlAdapter with the XInterstitialCore that counts its clicks; a cancelled dialog
 * counts nothing.
 */
package c.r.x.adp.a2;

import c.r.x.adview.InfoDialogCallback;
import c.r.x.itl.XInterstitialCore;

/**
 * The app-info dialog's answer for an S2S interstitial download ad: a confirmed download is the
 * ad's click, counted by the core unless the ad counts through its JS.
 */
final class ShowInfoCallback implements InfoDialogCallback {

    private XItlAdapter adapter;
    private XInterstitialCore core;

    ShowInfoCallback(XItlAdapter adapter, XInterstitialCore core) {
        this.adapter = adapter;
        this.core = core;
    }

    @Override
    public final void onConfirm() {
        // With no core, no click is counted. configCenter is read without a null check, so it has
        // to be set before the dialog answers.
        if (core != null && !adapter.configCenter.getIsJsCount()) {
            core.countClick(adapter.getRation());
        }
    }

    @Override
    public final void onCancel() {
    }
}
