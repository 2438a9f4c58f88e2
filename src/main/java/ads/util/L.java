/*
 * Each method forwards to the android.util.Log call of the same level. String.valueOf turns a null
 * message into the text "null", so every call passes a non-null message.
 */
package ads.util;

import android.util.Log;

/**
 * The SDK's log: android.util.Log under the names the files call. {@link #d_developer} messages,
 * meant for the developer who integrates the SDK, go out at info level. {@link Logger} is the same
 * log under its second name.
 */
public class L {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	/** A message for the integrating developer. */
	public static void d_developer(String tag, String msg) {
		// Info level, not debug, so these messages still show under filters that hide debug
		// output.
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	/** Same as i(String,String) for a value that is not a String (for example a raw list element). */
	public static void i(String tag, Object msg) {
		// String.valueOf uses the value's toString, or "null" for null, and the call then goes
		// through the String overload.
		i(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg, Throwable tr) {
		Log.w(tag, String.valueOf(msg), tr);
	}
}
