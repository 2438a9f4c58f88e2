/*
 * A Runnable through which the core acts on an adapter it no longer tracks. The two-argument
 * constructor only finishes the adapter, while the three-argument one can also clear its cache.
 * run does finish first and clearCache second, on whatever thread the task is posted to.
 */
package ads.controller;

import ads.adapter.XAdapter;

import java.lang.ref.WeakReference;

/**
 * Posted to the layout's handler for an adapter the core has dropped from its map: a failed one
 * is finished, the one whose ad leaves the screen is finished and its cache cleared too. The
 * adapter is held weakly, so nothing is done once it is collected.
 */
final class ClearAdapterTask implements Runnable {

	private WeakReference adapterRef;
	private boolean clearCache;

	ClearAdapterTask(XCore core, WeakReference adapterRef) {
		this(core, adapterRef, false);
	}

	ClearAdapterTask(XCore core, WeakReference adapterRef, boolean clearCache) {
		this.adapterRef = adapterRef;
		this.clearCache = clearCache;
	}

	@Override
	public final void run() {
		// A null reference counts the same as a collected adapter, so run then does nothing.
		XAdapter adapter = adapterRef == null ? null : (XAdapter) adapterRef.get();
		if (adapter != null) {
			adapter.finish();
			if (clearCache) {
				adapter.clearCache();
			}
		}
	}
}
