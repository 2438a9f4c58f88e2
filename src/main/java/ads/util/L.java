package ads.util;

import android.util.Log;

/**
 * The SDK's log: android.util.Log behind one switch. With {@link #debug} off the SDK's own
 * messages are dropped; {@link #d_developer} messages, meant for the developer who integrates the
 * SDK, are always written. {@link Logger} is the same log under its second name.
 */
public class L {

	/** Switch for the SDK's own messages (d, i, v, w, e). */
	public static boolean debug = true;

	public static void d(String tag, String msg) {
		if (debug) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	/** A message for the integrating developer; written whatever the switch says. */
	public static void d_developer(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (debug) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (debug) {
			Log.e(tag, String.valueOf(msg), tr);
		}
	}

	public static void i(String tag, String msg) {
		if (debug) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	/** Same as i(String,String) for a value that is not a String (for example a raw list element). */
	public static void i(String tag, Object msg) {
		i(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		if (debug) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		if (debug) {
			Log.w(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (debug) {
			Log.w(tag, String.valueOf(msg), tr);
		}
	}
}
