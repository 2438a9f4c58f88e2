package ads.splash;

import android.content.Context;

/**
 * Sends the request count of the core's counter, on its own thread.
 */
final class CountExrequestTask implements Runnable {

	private XSplashCore core;
	private Context context;

	CountExrequestTask(XSplashCore core, Context context) {
		this.core = core;
		this.context = context;
	}

	@Override
	public final void run() {
		SplashCounter splashCounter = new SplashCounter();
		splashCounter.countExrequest(core.adsCount.clone(), context);
	}

}
