/*
 * Hands ration and context to the core's countClickAsync; unlike the count tasks it holds the core
 * itself, not a clone, so run() sees the core's current state.
 */
package ads.splash;

import android.content.Context;

import c.r.x.model.obj.Ration;

/**
 * Started by countClick on its own thread: counts the click on the ration.
 */
final class RationContextTask implements Runnable {

	private XSplashCore core;
	private Ration ration;
	private Context context;

	RationContextTask(XSplashCore core, Ration ration, Context context) {
		this.core = core;
		this.ration = ration;
		this.context = context;
	}

	@Override
	public final void run() {
		core.countClickAsync(ration, context);
	}

}
