/*
 * Posted by the core to show a ready adapter's ad. The ad type is read when the task runs, not
 * when it is built.
 */
package c.r.x.itl;

import ads.adapter.XAdapter;

final class InterstitialShowTask implements Runnable {

	private XInterstitialCore core;
	private XAdapter adapter;

	InterstitialShowTask(XInterstitialCore core, XAdapter adapter) {
		this.core = core;
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		// The video interstitial (ad type 8) plays its ad; its adapters show nothing otherwise.
		if (core.interstitial.getXConfigCenter().getAdType() == 8) {
			adapter.startVideo();
		} else {
			adapter.showInterstitialAd();
		}
	}
}
