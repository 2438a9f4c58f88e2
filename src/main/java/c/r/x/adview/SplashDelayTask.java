/*
 * The message is posted from the timer thread and handled on SplashHandler's looper. Cancelling
 * its own timer lets that timer's thread end after the single run.
 */
package c.r.x.adview;

import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

// Sends the jump message once the post-click delay has elapsed, then stops its timer.
final class SplashDelayTask extends TimerTask {
	private SplashAd2 splashAd;
	private Timer timer;

	SplashDelayTask(SplashAd2 splashAd, Timer timer) {
		super();
		this.splashAd = splashAd;
		this.timer = timer;
	}

	@Override
	public final void run() {
		Message msg = new Message();
		msg.what = 5;
		splashAd.handler.sendMessage(msg);
		timer.cancel();
	}
}
