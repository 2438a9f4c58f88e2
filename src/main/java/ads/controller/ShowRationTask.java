/*
 * Carries one ration from the thread that chose it to the handler's thread; run only passes it to
 * the core's build method.
 */
package ads.controller;

import c.r.x.model.obj.Ration;

/**
 * Posted to the layout's handler, so the adapter for the chosen ration is built and asked for an
 * ad on the main thread.
 */
final class ShowRationTask implements Runnable {

	private XCore core;
	private Ration ration;

	ShowRationTask(XCore core, Ration ration) {
		this.core = core;
		this.ration = ration;
	}

	@Override
	public final void run() {
		core.buildAndRequestAdapter(ration);
	}
}
