/*
 * A Timer callback: on the timer's thread it asks the core for another ration of the type given
 * when it was scheduled.
 */
package ads.splash;

import java.util.TimerTask;

/**
 * Scheduled by requestAdFail: asks the core for the next ration of the given type.
 */
final class RotateTimerTask extends TimerTask {

	private XSplashCore core;
	private int type;

	RotateTimerTask(XSplashCore core, int type) {
		this.core = core;
		this.type = type;
	}

	@Override
	public final void run() {
		core.requestRation(type);
	}

}
