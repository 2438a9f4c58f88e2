/*
 * Reports the request count from a clone of the core's counter taken at construction; run() builds
 * a fresh SplashCounter, whose blocking call belongs on a worker thread.
 */
package ads.splash;

import android.content.Context;

import app.ads.controller.count.AdsCount;

/**
 * Sends the request count of the core's counter, on its own thread.
 */
final class CountExrequestTask implements Runnable {

	private AdsCount adsCount;
	private Context context;

	CountExrequestTask(XSplashCore core, Context context) {
		this.adsCount = core.adsCount.clone();
		this.context = context;
	}

	@Override
	public final void run() {
		SplashCounter splashCounter = new SplashCounter();
		splashCounter.countExrequest(adsCount, context);
	}

}
