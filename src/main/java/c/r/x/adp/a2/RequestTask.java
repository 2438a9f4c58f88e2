/*
 * The steps run strictly in order on the worker thread: build the URL, post, parse into
 * adapter.adEntity, load the JS resources, then s2sShowApiAd. This task reports only failure
 * itself; the result of a successful request comes after the handoff.
 */
package c.r.x.adp.a2;

import android.text.TextUtils;

import ads.util.Logger;

/**
 * The S2S interstitial request, on its own thread: POST to the ad server, parse its XML answer,
 * fetch the ad's counting JS, then hand the ad to the main thread to load its view. Any failure
 * fails the request.
 */
final class RequestTask implements Runnable {

    private XItlAdapter adapter;

    RequestTask(XItlAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        try {
            String url = adapter.buildRequestUrl();
            // A null URL skips the post, and the check below then decides from adEntity alone.
            String xml = url != null ? adapter.postS2sRequest(url) : null;
            if (!TextUtils.isEmpty(xml)) {
                adapter.adEntity = adapter.parseS2sXml(xml);
            }
            // No entity after parsing means no ad, and the request fails before any JS is fetched.
            if (adapter.adEntity == null) {
                Logger.e("Sample SDK", "s2s request got no ad");
                adapter.sendInterstitialRequestResult(false);
                return;
            }
            // The JS resources are fetched on this thread, before s2sShowApiAd hands the ad on.
            adapter.loadJsResources();
            XItlAdapter.s2sShowApiAd(adapter);
        } catch (Exception e) {
            Logger.e("Sample SDK", "s2s request err:" + e);
            adapter.sendInterstitialRequestResult(false);
        }
    }
}
