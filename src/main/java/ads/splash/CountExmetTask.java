/*
 * Sends the exposure count, with its impression trackers, from a clone of the core's counter taken
 * when the task is built, so the report keeps the values of that moment.
 */
package ads.splash;

import android.content.Context;

import app.ads.controller.count.AdsCount;

/**
 * Sends the exposure count of the core's counter, on its own thread.
 */
final class CountExmetTask implements Runnable {

	private AdsCount adsCount;
	private Context context;

	CountExmetTask(XSplashCore core, Context context) {
		this.adsCount = core.adsCount.clone();
		this.context = context;
	}

	@Override
	public final void run() {
		SplashCounter splashCounter = new SplashCounter();
		splashCounter.countExmet(adsCount, context);
	}

}
