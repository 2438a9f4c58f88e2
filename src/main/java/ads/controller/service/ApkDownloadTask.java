/*
 * One Runnable for the update service's two background jobs. When an intent was given, run
 * downloads what it names; otherwise run only requests the report URL, which the service skips
 * when it is empty.
 */
package ads.controller.service;

import android.content.Intent;

final class ApkDownloadTask implements Runnable {

	private UpdateService service;
	private Intent intent;
	private String reportUrl;

	/** Downloads what the intent names. */
	ApkDownloadTask(UpdateService service, Intent intent) {
		super();
		this.service = service;
		this.intent = intent;
	}

	/** Only requests a report URL. */
	ApkDownloadTask(UpdateService service, String reportUrl) {
		super();
		this.service = service;
		this.reportUrl = reportUrl;
	}

	@Override
	public final void run() {
		if (intent != null) {
			service.download(intent);
		} else {
			service.ping(reportUrl);
		}
	}
}
