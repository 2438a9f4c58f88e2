/*
 * A Runnable that lets CountService send one install report off the main thread, using the extras
 * taken out of its pending map.
 */
package ads.controller.service;

import android.os.Bundle;

final class InstallCountTask implements Runnable {

	private CountService service;
	private Bundle extras;

	InstallCountTask(CountService service, Bundle extras) {
		super();
		this.service = service;
		this.extras = extras;
	}

	@Override
	public final void run() {
		service.sendInstallCount(extras);
	}
}
