/*
 * Scheduled by BaiDuInterstitialApiAdapter.handle, it runs requestAd on the scheduler thread.
 */
package c.r.x.adp.a2;

final class BaiDuRequestTask implements Runnable {
	private BaiDuInterstitialApiAdapter adapter;

	BaiDuRequestTask(BaiDuInterstitialApiAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public final void run() {
		BaiDuInterstitialApiAdapter.requestAd(adapter);
	}

}
