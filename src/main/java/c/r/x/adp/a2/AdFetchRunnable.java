/*
 * Ends each fetch either with a fail notice or with a hand-off to serveCustomAd, on the thread
 * that runs it.
 */
package c.r.x.adp.a2;

// Fetches the house ad on its own thread, then builds and shows its HTML.
final class AdFetchRunnable implements Runnable {
	private PublicCustomAdapter adapter;

	AdFetchRunnable(PublicCustomAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		adapter.customAd = adapter.requestCustomAd(adapter.getRation().key,
				adapter.getRation().type);
		// A null result from requestCustomAd is the only failure this step checks.
		if (adapter.customAd == null) {
			adapter.notifyAdResult(false, null);
		} else {
			PublicCustomAdapter.serveCustomAd(adapter);
		}
	}
}
