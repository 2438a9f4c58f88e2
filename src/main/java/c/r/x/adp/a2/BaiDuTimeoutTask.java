package c.r.x.adp.a2;

final class BaiDuTimeoutTask implements Runnable {
	private BaiDuInterstitialApiAdapter adapter;

	BaiDuTimeoutTask(BaiDuInterstitialApiAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public final void run() {
		BaiDuInterstitialApiAdapter.access$2900(adapter);
	}

}
