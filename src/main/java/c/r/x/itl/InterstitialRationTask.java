/*
 * Hands one ration to XInterstitialCore.buildAndRequestAdapter on the thread this task is posted
 * to.
 */
package c.r.x.itl;

import c.r.x.model.obj.Ration;

final class InterstitialRationTask implements Runnable {

	private XInterstitialCore core;
	private Ration ration;

	InterstitialRationTask(XInterstitialCore core, Ration ration) {
		this.core = core;
		this.ration = ration;
	}

	@Override
	public final void run() {
		XInterstitialCore.buildAndRequestAdapter(core, ration);
	}
}
