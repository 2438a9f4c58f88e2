package ads.splash;

import android.content.Context;

/**
 * Sends the block count of the core's counter, on its own thread.
 */
final class CountBlkTask implements Runnable {

	private XSplashCore core;
	private Context context;

	CountBlkTask(XSplashCore core, Context context) {
		this.core = core;
		this.context = context;
	}

	@Override
	public final void run() {
		SplashCounter splashCounter = new SplashCounter();
		splashCounter.countBlk(core.adsCount.clone(), context);
	}

}
