/*
 * Reads the country from the activity's resource configuration and falls back to the JVM default
 * locale, so an empty or missing country still yields a usable key.
 */
package ads.controller;

import android.app.Activity;

import java.util.Locale;

/**
 * The country code that keys the config (request URL, caches, offline section).
 */
public class CountryHelper {
	/**
	 * The country of the activity's locale (the default locale when the activity has none), lower
	 * case, for example "cn" or "us"; "" when no country is set. Never null.
	 */
	public static String getCountryCode(Activity activity) {
		Locale locale = null;
		if (activity != null) {
			locale = activity.getResources().getConfiguration().locale;
		}
		if (locale == null || locale.getCountry().length() == 0) {
			locale = Locale.getDefault();
		}
		// Locale.US keeps the lower-casing independent of the device language, so the same country
		// always gives the same key.
		return locale.getCountry().toLowerCase(Locale.US);
	}
}
