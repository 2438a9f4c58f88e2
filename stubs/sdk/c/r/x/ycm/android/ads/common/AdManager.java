/*
 * Stand-in for an outside ad SDK embedded under this package name: its static settings, which the
 * adapters set before a request. The stand-in only keeps them; nothing reads the location.
 */
package c.r.x.ycm.android.ads.common;

import android.app.Activity;
import android.location.LocationManager;

public class AdManager {

	private static boolean animation;
	private static LocationManager locationManager;
	private static boolean debugMode;
	private static boolean logMode;
	private static boolean relateScreenRotate;

	public static void setAnimation(boolean on) {
		animation = on;
	}

	public static void setLocationManager(LocationManager manager) {
		locationManager = manager;
	}

	public static void setDebugMode(boolean on) {
		debugMode = on;
	}

	public static void setLogMode(boolean on) {
		logMode = on;
	}

	public static void setRelateScreenRotate(Activity activity, boolean on) {
		relateScreenRotate = on;
	}
}
