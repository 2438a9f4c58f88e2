/*
 * Stand-in for an outside ad SDK embedded under this package name: the small helpers
 * c.r.x.adview.XWebView and AddBookmarkThread call.
 */
package c.r.x.ycm.android.ads.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class Utils {

	public static int dip2px(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/** The key's value as a string, or "" when the key is absent. */
	public static String getJsonValue(JSONObject json, String key) {
		return json.optString(key);
	}

	/** Decodes and closes the stream; null for a null stream or undecodable data. */
	public static Bitmap convertStreamToBitmap(InputStream in) {
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
