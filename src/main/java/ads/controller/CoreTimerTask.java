/*
 * The core schedules this on a java.util.Timer, so run calls back into the core on that timer's
 * thread, not the main thread.
 */
package ads.controller;

import java.util.TimerTask;

/**
 * Fires when the core's refresh period is over and lets the core reload the layout's config.
 */
final class CoreTimerTask extends TimerTask {

	private XCore core;

	CoreTimerTask(XCore core) {
		this.core = core;
	}

	@Override
	public final void run() {
		core.thirtyMinutesRefreshTimeOut();
	}
}
