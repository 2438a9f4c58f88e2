/*
 * UpdateService registers this for package-added broadcasts. It passes the bare package name from
 * the data URI, so the service can send the matching install report.
 */
package ads.controller.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PackageAddedReceiver extends BroadcastReceiver {

	private UpdateService service;

	PackageAddedReceiver(UpdateService service) {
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
