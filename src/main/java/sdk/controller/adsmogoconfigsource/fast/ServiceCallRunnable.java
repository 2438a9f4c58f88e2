/*
 * Runnable queued by RomConfigSource after a prefs hit. It starts that source's next source, if
 * one is set.
 */
package sdk.controller.adsmogoconfigsource.fast;

import ads.util.Logger;

final class ServiceCallRunnable implements Runnable {
	private RomConfigSource romSource;
	ServiceCallRunnable(RomConfigSource romSource) {
		this.romSource = romSource;
	}

	@Override
	public final void run() {
		Logger.i("AdsMOGO SDK", "Runnable call service");
		if (romSource.next != null) {
			romSource.next.start();
		}
	}
}
