/*
 * Fills PublicCustomAdapter's click-count format and sends one GET. Only the status code is
 * logged; the body is not read and nothing is retried.
 */
package c.r.x.adp.a2;

import ads.controller.XNetWorkHelper;
import ads.util.L;

// Reports the first tap on a "two-click" banner (the overlay shown) with the tap's position.
final class TwoClickCountThread extends Thread {
	private PublicCustomAdapter adapter;
	private int x;
	private int y;

	TwoClickCountThread(PublicCustomAdapter adapter, int x, int y) {
		this.adapter = adapter;
		this.x = x;
		this.y = y;
	}

	@Override
	public final void run() {
		try {
			// A missing customAd sends an empty cid instead of failing.
			String cid = adapter.customAd == null ? "" : adapter.customAd.cid;
			// The slots take, in order, the app ID, the ration type, the cid, the country code and
			// the tap as "x,y", for example "120,35".
			String url = String.format(PublicCustomAdapter.clickCountUrlFormat(adapter),
					adapter.configCenter2.getAppid(), adapter.getRation().type, cid,
					adapter.configCenter2.getCountryCode(), x + "," + y);
			int rspCode = new XNetWorkHelper().getStatusCodeByGetType(url);
			L.i("AdKit SDK", "two-click count StatusCode:" + rspCode);
		} catch (Exception e) {
			L.e("AdKit SDK", "two-click count err:" + e);
		}
	}
}
