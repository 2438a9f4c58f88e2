/*
 * Pings the display trackers on a UrlPingThread only while the core listener is still set and the
 * ad lists at least one tracker. It then reports success with the adapter's web view in every
 * case.
 */
package c.r.x.adp.a2;

// Posted when BeiJingMobileApiAdapter's ad image has loaded: the banner is ready; on the first
// report the ad's display trackers are pinged.
final class ImageLoadTask implements Runnable {
	private BeiJingMobileApiAdapter adapter;

	ImageLoadTask(BeiJingMobileApiAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		if (adapter.getXCoreListener() != null && adapter.mobileAd != null
				&& adapter.mobileAd.getDisplay_count().size() > 0) {
			new UrlPingThread(adapter, adapter.mobileAd.getDisplay_count()).start();
		}
		adapter.notifyResult(true, adapter.webView);
	}
}
