/*
 * Process-wide singleton whose static map is what callers actually use. HashMap is not
 * synchronized, so changes from several threads need ordering by the callers.
 */
package c.r.x.itl;

import ads.adapter.XAdapter;

import java.util.HashMap;

/**
 * Interstitial adapters whose ad plays in the XWebView video activity, keyed by the adapter's
 * toString(); the activity gets the key in its intent and calls the adapter back through it.
 */
public class InterstitialAdapterRegistry {
	private static final InterstitialAdapterRegistry instance = new InterstitialAdapterRegistry();
	/**
	 * Holds adapters strongly, so an entry stays reachable until a caller such as
	 * VideoCloseListener removes it.
	 */
	private static final HashMap<String, XAdapter> map = new HashMap<String, XAdapter>();

	private InterstitialAdapterRegistry() {
	}

	public static InterstitialAdapterRegistry getInstance() {
		return instance;
	}

	public static HashMap<String, XAdapter> getMap() {
		return map;
	}
}
