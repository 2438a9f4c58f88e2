/*
 * One static HashMap shared by the whole process and handed out directly. Entries hold adapters
 * strongly until a caller removes them, and use from several threads needs outside locking.
 */
package ads.controller;

import ads.adapter.XAdapter;

import java.util.HashMap;

/**
 * Adapters whose click opened the in-app browser, keyed by the adapter's toString(); the browser
 * looks the adapter up by the key it gets in the intent.
 */
public class SendClickSingleton {
	private static final SendClickSingleton instance = new SendClickSingleton();
	private static final HashMap<String, XAdapter> map = new HashMap<String, XAdapter>();

	private SendClickSingleton() {
	}

	public static SendClickSingleton getInstance() {
		return instance;
	}

	public static HashMap<String, XAdapter> getMap() {
		return map;
	}
}
