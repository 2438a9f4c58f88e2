/*
 * Sends the block count from a clone of the core's counter taken in the constructor, so later
 * changes on the core do not reach this report.
 */
package ads.splash;

import android.content.Context;

import app.ads.controller.count.AdsCount;

/**
 * Sends the block count of the core's counter, on its own thread.
 */
final class CountBlkTask implements Runnable {

	private AdsCount adsCount;
	private Context context;

	CountBlkTask(XSplashCore core, Context context) {
		this.adsCount = core.adsCount.clone();
		this.context = context;
	}

	@Override
	public final void run() {
		SplashCounter splashCounter = new SplashCounter();
		splashCounter.countBlk(adsCount, context);
	}

}
