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
		adapter.showInterstitialAd();
	}
}
