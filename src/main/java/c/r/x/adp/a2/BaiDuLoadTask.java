/*
 * Runnable that, when run, passes the adapter's current adContent to loadAdHtml so the loading can
 * be scheduled as a task.
 */
package c.r.x.adp.a2;

final class BaiDuLoadTask implements Runnable {
	private BaiDuInterstitialApiAdapter adapter;

	BaiDuLoadTask(BaiDuInterstitialApiAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public final void run() {
		BaiDuInterstitialApiAdapter.loadAdHtml(adapter, adapter.adContent);
	}

}
