/*
 * Running on its own thread keeps these blocking GETs off the caller. Each URL is tried
 * independently, so a failing request is logged and the rest still go out. A null or empty list
 * does nothing.
 */
package c.r.x.adp.a2;

import ads.adapter.XAdapter;
import ads.controller.XNetWorkHelper;
import ads.util.Logger;

import java.util.ArrayList;

// Requests each tracking URL and logs the returned HTTP status.
final class UrlPingThread extends Thread {
	private ArrayList urls;

	public UrlPingThread(XAdapter adapter,
			ArrayList urls) {
		this.urls = urls;
	}

	@Override
	public final void run() {
		if ((this.urls != null) && (this.urls.size() > 0))
			for (String url : (ArrayList<String>) this.urls)
				try {
					// A fresh helper is created for each URL, and only the status code is read.
					int rspCode = new XNetWorkHelper()
							.getStatusCodeByGetType(url);
					Logger.i("Kestrel Mediation", "BeiJingMobile LoadUrl StatusCode:"
							+ rspCode);
				} catch (Exception e) {
					Logger.e("Kestrel Mediation",
							"BeiJingMobile banner LoadUrlThread err:" + e);
				}
	}
}
