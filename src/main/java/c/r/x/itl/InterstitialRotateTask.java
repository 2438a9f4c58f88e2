/*
 * Timer task that asks the core for a new ration of its fixed type each time the timer fires.
 */
package c.r.x.itl;

import java.util.TimerTask;

final class InterstitialRotateTask extends TimerTask {

	private XInterstitialCore core;
	private int type;

	InterstitialRotateTask(XInterstitialCore core, int type) {
		this.core = core;
		this.type = type;
	}

	@Override
	public final void run() {
		core.requestRation(type);
	}
}
