/*
 * Defers buildAndRequestAdapter to the handler's thread; the task only holds the core and the
 * ration, and all the work happens in the core.
 */
package ads.splash;

import c.r.x.model.obj.Ration;

/**
 * Posted on the splash's handler by requestRation: builds and requests the ration's adapter.
 */
final class RationTask implements Runnable {

	private XSplashCore core;
	private Ration ration;

	RationTask(XSplashCore core, Ration ration) {
		this.core = core;
		this.ration = ration;
	}

	@Override
	public final void run() {
		core.buildAndRequestAdapter(ration);
	}

}
