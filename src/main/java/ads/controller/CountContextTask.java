package ads.controller;

import android.content.Context;

import app.ads.controller.count.AdsCount;
import app.ads.controller.count.CountSender;

/**
 * Runs on its own thread: sends the round's counts (the rations requested, and whether the round
 * ended with an ad shown or with none, bk) that the core collected, then starts a new batch.
 */
final class CountContextTask implements Runnable {

	private XCore core;
	private AdsCount adsCount;
	private Context context;

	CountContextTask(XCore core, AdsCount adsCount, Context context) {
		this.core = core;
		this.adsCount = adsCount;
		this.context = context;
	}

	@Override
	public final void run() {
		CountSender.sendRound(adsCount, context);
	}
}
