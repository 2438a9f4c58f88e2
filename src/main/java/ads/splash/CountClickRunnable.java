package ads.splash;

import android.content.Context;

final class CountClickRunnable implements Runnable {

	private XSplashCore core;
    private Context context;

	CountClickRunnable(XSplashCore core, Context context) {
    	this.core = core;
    	this.context = context;
    }

    @Override
	public final void run() {
    	SplashCounter splashCounter = new SplashCounter();
		// The clone is taken when the thread runs, so it reflects the counter's fields at that
		// moment.
		splashCounter.countClick(core.adsCount.clone(), context);
    }

}
