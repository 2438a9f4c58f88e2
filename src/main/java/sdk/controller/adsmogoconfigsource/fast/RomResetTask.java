/*
 * Timer task that clears XUtil.splashPending once and cancels the timer of its RomConfigSource.
 */
package sdk.controller.adsmogoconfigsource.fast;

import ads.util.XUtil;

import java.util.TimerTask;

final class RomResetTask extends TimerTask {
	private RomConfigSource romSource;
	RomResetTask(RomConfigSource romSource) {
		super();
		this.romSource = romSource;
	}

	@Override
	public final void run() {
		XUtil.splashPending = false;
		romSource.timer.cancel();
	}
}
