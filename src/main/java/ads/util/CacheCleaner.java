/*
 * Two independent clean-ups: one clears an app id's preference file, the other removes WebView
 * cookies; neither depends on the other or on call order.
 */
package ads.util;

import android.content.Context;
import android.webkit.CookieManager;

/** Drops what the SDK keeps between runs when the configuration asks for it ("cl"). */
public final class CacheCleaner {

	private CacheCleaner() {
	}

	/**
	 * Removes the stored configuration of the app id (the preference file named after it, written
	 * by NetworkAdapterFactory.saveConfigToPrefs), so the next start asks the server again. The
	 * configuration in use stays in memory.
	 */
	public static void clean(Context context, String appid) {
		// commit writes synchronously, so the file is already empty when clean returns.
		context.getSharedPreferences(appid, Context.MODE_PRIVATE).edit().clear().commit();
		L.d("AdKit SDK", "stored config cleared for " + appid);
	}

	/** Removes the cookies the ad pages left. */
	public static void clean() {
		try {
			// Any failure of CookieManager is logged, never thrown to the caller.
			CookieManager.getInstance().removeAllCookies(null);
		} catch (Exception e) {
			L.w("AdKit SDK", "cookies not cleared: " + e);
		}
	}
}
