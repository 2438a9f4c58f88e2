/*
 * Clears the cached ad of an adapter that is reached only through a weak reference, so an adapter
 * that has already been collected is skipped.
 */
package c.r.x.itl;

import ads.adapter.XAdapter;

import java.lang.ref.WeakReference;

final class InterstitialAdapterCleanup implements Runnable {

	private XInterstitialCore core;
	/**
	 * A weak reference keeps a pending cleanup from holding the adapter alive.
	 */
	private WeakReference reference;

	InterstitialAdapterCleanup(XInterstitialCore core, WeakReference reference) {
		this.core = core;
		this.reference = reference;
	}

	@Override
	public final void run() {
		// The reference is null when nothing was stored under the removed key.
		if (reference != null) {
			XAdapter adapter = (XAdapter) reference.get();
			if (adapter != null) {
				adapter.clearCache();
			}
		}
	}
}
