/*
 * A Runnable that wraps one call to CountSender.sendRound, so the core can start it on a new
 * thread and keep the network send off its own thread.
 */
package ads.controller;

import android.content.Context;

import app.ads.controller.count.AdsCount;
import app.ads.controller.count.CountSender;

/**
 * Runs on its own thread: sends the round's counts (the rations requested, and whether the round
 * ended with an ad shown or with none, bk) that the core collected.
 */
final class CountContextTask implements Runnable {

	private AdsCount adsCount;
	private Context context;

	CountContextTask(XCore core, AdsCount adsCount, Context context) {
		this.adsCount = adsCount;
		this.context = context;
	}

	@Override
	public final void run() {
		CountSender.sendRound(adsCount, context);
	}
}
