/*
 * Runs once on the shared timer thread after the ad's display time and posts message 5 to end the
 * splash.
 */
package c.r.x.adview;

import android.os.Message;

import java.util.TimerTask;

final class SplashTimeoutTask extends TimerTask {
	private SplashAd2 splashAd;

	SplashTimeoutTask(SplashAd2 splashAd) {
		super();
		this.splashAd = splashAd;
	}

	@Override
	public final void run() {
		Message msg = new Message();
		msg.what = 5;
		splashAd.handler.sendMessage(msg);
	}
}
