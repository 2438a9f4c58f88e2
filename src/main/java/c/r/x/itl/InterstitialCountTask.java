/*
 * Sends one stats report, so that XInterstitialCount.send's blocking GET runs off the caller's
 * thread.
 */
package c.r.x.itl;

import android.content.Context;

final class InterstitialCountTask implements Runnable {

	private XInterstitialCore core;
	private XInterstitialCount count;
	private Context context;

	InterstitialCountTask(XInterstitialCore core, XInterstitialCount count, Context context) {
		this.core = core;
		this.count = count;
		this.context = context;
	}

	@Override
	public final void run() {
		// context may be null; send then falls back to the report's own context.
		count.send(context);
	}
}
