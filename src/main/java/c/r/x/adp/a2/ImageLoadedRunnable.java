/*
 * Runs against the shared adapter: when configCenter2 turns JS counting on, sendHandshake is
 * called before notifyAdResult reports success with the adapter's webView.
 */
package c.r.x.adp.a2;

// The ad's image has loaded: the ad is ready. With JS counting on, the counting scripts run first.
final class ImageLoadedRunnable implements Runnable {
	private PublicCustomAdapter adapter;

	ImageLoadedRunnable(PublicCustomAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		if (adapter.configCenter2.getIsJsCount()) {
			adapter.sendHandshake();
		}
		adapter.notifyAdResult(true, adapter.webView);
	}
}
