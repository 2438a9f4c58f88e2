package ads.splash;

import android.content.Context;

/**
 * Sends the exposure count of the core's counter, on its own thread.
 */
final class CountExmetTask implements Runnable {

	private XSplashCore core;
	private Context context;

	CountExmetTask(XSplashCore core, Context context) {
		this.core = core;
		this.context = context;
	}

	@Override
	public final void run() {
		SplashCounter splashCounter = new SplashCounter();
		splashCounter.countExmet(core.adsCount.clone(), context);
	}

}
