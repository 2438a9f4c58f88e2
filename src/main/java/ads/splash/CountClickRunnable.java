package ads.splash;

import android.content.Context;

import app.ads.controller.count.AdsCount;

final class CountClickRunnable implements Runnable {

	private AdsCount adsCount;
    private Context context;

	CountClickRunnable(XSplashCore core, Context context) {
    	this.adsCount = core.adsCount.clone();
    	this.context = context;
    }

    @Override
	public final void run() {
    	SplashCounter splashCounter = new SplashCounter();
		// The clone was taken when the task was made, so it holds the fields set for this click.
		splashCounter.countClick(adsCount, context);
    }

}
