/*
 * Holds one static, process-wide map that both getters hand out directly. HashMap does no locking,
 * so use from several threads needs outside synchronization.
 */
package ads.controller;

import ads.adapter.XAdapter;

import java.util.HashMap;

/**
 * Adapters waiting for the in-app browser to finish loading their page, keyed by the adapter's
 * toString().
 */
public class JsSingleton {
	private static final JsSingleton instance = new JsSingleton();
	private static final HashMap<String, XAdapter> map = new HashMap<String, XAdapter>();

	private JsSingleton() {
	}

	public static JsSingleton getInstance() {
		return instance;
	}

	public static HashMap<String, XAdapter> getMap() {
		return map;
	}
}
