/*
 * On a worker thread, asks AnMobAPIAdapter.requestAd for the ration's key and, when the result's
 * status is "0", posts AnMobShowRunnable to the handler of the adapter's view so the ad is shown
 * on that view's thread.
 */
package c.r.x.adp.a2;

import android.os.Handler;

import c.r.x.model.obj.Ration;

final class AnMobRequestTask implements Runnable {
	private AnMobAPIAdapter apiAdapter;
	private Ration ration;

	public AnMobRequestTask(final AnMobAPIAdapter apiAdapter, final Ration ration) {
		this.apiAdapter = apiAdapter;
		this.ration = ration;
	}

	public final void run() {
		AnMobAPIAdapter.requestAd(this.apiAdapter, this.ration.key);
		if (this.apiAdapter.adData.status.equals("0")) {
			if (this.apiAdapter.adView != null) {
				Handler handler = this.apiAdapter.adView.getHandler();
				if (handler != null) {
					handler.post(new AnMobShowRunnable(this.apiAdapter));
				}
			}
		}
	}
}
