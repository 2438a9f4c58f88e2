/*
 * The request state is fixed when the task is built, so each scheduled rotation hands the core the
 * outcome that scheduled it, on the timer's thread.
 */
package ads.controller;

import java.util.TimerTask;

/**
 * Fires on the core's rotate timer and asks for the next ration with the state of the request
 * that scheduled it (0 failed, 1 succeeded).
 */
final class RotateTimerTask extends TimerTask {

	private XCore core;
	private int requestState;

	RotateTimerTask(XCore core, int requestState) {
		this.core = core;
		this.requestState = requestState;
	}

	@Override
	public final void run() {
		core.requestNextRation(requestState);
	}
}
