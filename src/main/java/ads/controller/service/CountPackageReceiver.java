/*
 * CountService registers this for package-added broadcasts with the package scheme. The data URI's
 * scheme-specific part is the bare package name, and broadcasts without data are ignored.
 */
package ads.controller.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells the count service which package was installed.
 */
final class CountPackageReceiver extends BroadcastReceiver {

	private CountService service;

	CountPackageReceiver(CountService service) {
		super();
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getData() != null) {
			service.onPackageAdded(intent.getData().getSchemeSpecificPart());
		}
	}
}
