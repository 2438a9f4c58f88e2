/*
 * Keeps mutable static flags shared across the SDK, with no synchronization. It also builds
 * strings that other parts send out: a timestamp, the joined nid|type list, and the javascript:
 * URL that hands an ad page its counting details.
 */
package ads.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Process-wide SDK flags and the helpers that build the handshake with an ad page. */
public final class XUtil {

	/** Set by the ROM config source: whether the last start found a stored configuration. */
	public static boolean romConfigLoaded = false;
	/** A splash checks one second after the config refresh whether its configuration arrived. */
	public static boolean splashConfigCheckOn = true;
	/** A splash configuration from the ROM cache is waiting to be replaced by the server's. */
	public static boolean splashPending = false;
	/** Whether the splash entry folder of an outside SDK exists on the external storage. */
	public static boolean splashEntryOnSD = false;
	/** "0" when the download and count services are declared in the manifest, else "1". */
	public static String cpaFlag = "1";
	/** The SDK's internal version number, sent with server-to-server requests. */
	public static String clientVersion = "329";

	private static final String SDK_VERSION = "1.5.5";

	private XUtil() {
	}

	public static String getSdkVersion() {
		return SDK_VERSION;
	}

	/** Now, in milliseconds, as text. */
	public static String getTimestamp() {
		return String.valueOf(System.currentTimeMillis());
	}

	/** The recorded "nid|type" entries, joined with commas. */
	public static String formatNidAndType(HashMap<String, String> map) {
		// Joins the map's values, not its keys, in HashMap iteration order, which is unspecified.
		// The values 12|1 and 34|2 give "12|1,34|2" or "34|2,12|1"; a null or empty map gives "".
		StringBuilder builder = new StringBuilder();
		if (map != null) {
			Iterator<String> it = map.values().iterator();
			while (it.hasNext()) {
				if (builder.length() > 0) {
					builder.append(',');
				}
				builder.append(it.next());
			}
		}
		return builder.toString();
	}

	/**
	 * Whether the ad page may be sent the extended events (24, besides 25): only in a hardware
	 * accelerated window, where the page's own transitions run smoothly.
	 */
	public static boolean supportsExtendedEvents(Activity activity) {
		// With no activity or no window yet, the page gets no extended events.
		if (activity == null || activity.getWindow() == null) {
			return false;
		}
		// Tests the hardware-acceleration bit in the window's current layout flags.
		return (activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0;
	}

	/** Same as {@link #supportsExtendedEvents(Activity)}. */
	public static boolean isExcessiveSupported(Activity activity) {
		return supportsExtendedEvents(activity);
	}

	/**
	 * The handshake a web ad gets once loaded: a "javascript:" URL that, when the page defines
	 * sdkHandshake(info), calls it with one object holding what the page needs to count and report
	 * by itself. p1..p4 are filled differently by the two callers: the server-to-server
	 * interstitial (format 6) passes its request, impression and click URL templates and the API
	 * click template; the house ads (format 1 banner, 10 custom size) pass two timestamps, the SDK
	 * version and "". The device ids fill the templates' mac/imei/androidid slots.
	 */
	public static String buildHandshakeJs(Context context, String events, int format, String p1,
			String p2, String p3, String p4, String nid, String type, String cid, String appid,
			String country, JSONArray imp, JSONArray clk, String width, String height,
			String fstart) {
		// All puts share one try, so a JSONException stops filling at that key and the partly
		// filled object is still returned. JSONObject.put with a null value removes the key, so
		// null arguments are absent from the page's object rather than null.
		JSONObject info = new JSONObject();
		try {
			info.put("events", events);
			info.put("format", format);
			info.put("p1", p1);
			info.put("p2", p2);
			info.put("p3", p3);
			info.put("p4", p4);
			info.put("nid", nid);
			info.put("type", type);
			info.put("cid", cid);
			info.put("appid", appid);
			info.put("country", country);
			info.put("imp", imp);
			info.put("clk", clk);
			info.put("width", width);
			info.put("height", height);
			info.put("fstart", fstart);
			info.put("sdkver", SDK_VERSION);
			// Without a context, the package name, device ids and network type are left out and
			// the rest is still sent.
			if (context != null) {
				info.put("pn", GetUserInfo.getPackageName(context));
				info.put("uuid", GetUserInfo.getDeviceID(context));
				info.put("mac", GetUserInfo.getIDByMAC(context));
				info.put("imei", GetUserInfo.getImei(context));
				info.put("androidid", GetUserInfo.getAndroidId(context));
				info.put("nt", GetUserInfo.getNetworkType(context));
			}
		} catch (JSONException e) {
			L.e("AdKit SDK", "buildHandshakeJs", e);
		}
		// The JSON text is a valid JavaScript object literal, so it is inlined as the call's
		// argument. The typeof guard makes the URL do nothing on pages that do not define
		// sdkHandshake.
		return "javascript:if(typeof sdkHandshake == 'function'){sdkHandshake(" + info.toString() + ");}";
	}
}
