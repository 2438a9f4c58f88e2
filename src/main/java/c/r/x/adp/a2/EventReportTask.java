/*
 * Formats eventUrlTemplate with the event type, the ration's key and the session id, then sends a
 * GET with XNetWorkHelper's default settings. It only logs the status code; adId appears only in
 * that log, and a failure is neither retried nor reported.
 */
package c.r.x.adp.a2;

import ads.controller.XNetWorkHelper;
import ads.util.Logger;

// Sends one APIAdapter event (type "2" = click) for the app key and the ad's session.
final class EventReportTask implements Runnable {
	private APIAdapter adapter;
	private String type;
	private String sessionId;
	private String adId;

	EventReportTask(APIAdapter adapter, String type, String sessionId, String adId) {
		this.adapter = adapter;
		this.type = type;
		this.sessionId = sessionId;
		this.adId = adId;
	}

	@Override
	public final void run() {
		String url = String.format(APIAdapter.eventUrlTemplate, type,
				adapter.getRation().key, sessionId);
		int rspCode = new XNetWorkHelper().getStatusCodeByGetType(url);
		Logger.d("Adlumo SDK", "API event " + type + " of ad " + adId + " StatusCode:" + rspCode);
	}
}
