/*
 * Stand-in for an outside ad SDK embedded under this package name: its log helper, writing to the
 * Android log under the SDK's neutral tag.
 */
package c.r.x.ycm.android.ads.util;

import android.util.Log;

public class LogUtil {

	public static void addLog(String msg) {
		Log.d("AdKit SDK", "" + msg);
	}

	public static void addErrorLog(String msg) {
		Log.e("AdKit SDK", "" + msg);
	}
}
