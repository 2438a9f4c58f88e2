/*
 * A Runnable that fills the adapter's id list and then starts its request on whatever thread runs
 * it.
 */
package c.r.x.adp.a2;

// Request task of AXdXuXuAdapter: takes the network's ids from the ration's key
// ("<app id>,<second id>", comma-separated; the request sends the first) and requests the ad.
final class AXdXuXuRequestTask implements Runnable {
	private AXdXuXuAdapter adapter;

	AXdXuXuRequestTask(AXdXuXuAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		// appIds must be set before requestAd. A key with no comma gives a one-element array
		// holding the whole key.
		adapter.appIds = adapter.getRation().key.split(",");
		adapter.requestAd();
	}
}
