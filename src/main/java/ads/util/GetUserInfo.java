/*
 * Static readers of device, network and app details; most wrap their system call in try/catch, log
 * a failure as a warning and fall back to "", 0, false or a fixed default. Telephony readers share
 * telephony(), and connection readers share networkClass, which maps the active network to one
 * small number that getNetworkType names and getS2sNetworkType gives as digits. getDeviceID chains
 * three identifiers, trying each one only when the one before came back empty.
 */
package ads.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Locale;

/**
 * Device, network and app details the SDK sends with its requests. A detail the device does not
 * give (no SIM, no permission, no telephony, as under a test runtime) comes back as "" (or the
 * default named on the method); nothing here throws.
 */
public final class GetUserInfo {

	private static final String TAG = "AdKit SDK";

	// Connection classes, see networkClass
	private static final int NET_NONE = 0;
	/**
	 * These numbers are sent as they are by getS2sNetworkType, so renumbering one changes what the
	 * server receives.
	 */
	private static final int NET_WIFI = 1;
	private static final int NET_2G = 2;
	private static final int NET_3G = 3;
	private static final int NET_4G = 4;
	private static final int NET_5G = 5;
	private static final int NET_MOBILE = 6;

	private GetUserInfo() {
	}

	private static String orEmpty(String s) {
		// orEmpty is why readers can return a system value directly: null becomes "", the empty
		// result the rest of the class tests with length() == 0.
		return s == null ? "" : s;
	}

	private static TelephonyManager telephony(Context context) {
		// A null service makes the caller's next call throw inside its try, which then takes the
		// fallback.
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** The IMEI, else the MAC address, else the Android id. */
	public static String getDeviceID(Context context) {
		String id = getImei(context);
		// The IMEI comes first; an empty result (no permission, no telephony) moves on to the MAC,
		// then to the Android id. Each step returns "" rather than null, so length() is safe here,
		// and if all three are empty the result is "".
		if (id.length() == 0) {
			id = getIDByMAC(context);
		}
		if (id.length() == 0) {
			id = getAndroidId(context);
		}
		return id;
	}

	/** The Wi-Fi MAC address ("aa:bb:..."), or "". */
	public static String getIDByMAC(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			return info == null ? "" : orEmpty(info.getMacAddress());
		} catch (Exception e) {
			L.w(TAG, "getIDByMAC: " + e);
			return "";
		}
	}

	public static String getImei(Context context) {
		try {
			return orEmpty(telephony(context).getDeviceId());
		} catch (Exception e) {
			L.w(TAG, "getImei: " + e);
			return "";
		}
	}

	/**
	 * The IMSI. Without one (no SIM, no permission) fifteen zeros, the no-SIM value the SDK already
	 * knows for device ids (XUtilTool.convertToHex): callers read its first five digits (MCC+MNC).
	 */
	public static String getImsi(Context context) {
		String imsi = "";
		try {
			imsi = orEmpty(telephony(context).getSubscriberId());
		} catch (Exception e) {
			L.w(TAG, "getImsi: " + e);
		}
		// A real IMSI is returned as read; only an empty one is replaced.
		return imsi.length() == 0 ? "000000000000000" : imsi;
	}

	public static String getAndroidId(Context context) {
		try {
			return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		} catch (Exception e) {
			L.w(TAG, "getAndroidId: " + e);
			return "";
		}
	}

	/** The app's label. */
	public static String getApplicationName(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
			// String.valueOf turns the CharSequence label into a String, and a null label into
			// "null".
			return String.valueOf(pm.getApplicationLabel(info));
		} catch (Exception e) {
			L.w(TAG, "getApplicationName: " + e);
			return "";
		}
	}

	/** Cell id (GSM) or base station id (CDMA), or "". */
	public static String getCell(Context context) {
		try {
			CellLocation location = telephony(context).getCellLocation();
			// Only GSM and CDMA locations are recognized; any other kind, or null, falls through
			// to "".
			if (location instanceof GsmCellLocation) {
				return String.valueOf(((GsmCellLocation) location).getCid());
			}
			if (location instanceof CdmaCellLocation) {
				return String.valueOf(((CdmaCellLocation) location).getBaseStationId());
			}
		} catch (Exception e) {
			L.w(TAG, "getCell: " + e);
		}
		return "";
	}

	/** Location area code (GSM) or network id (CDMA), or "". */
	public static String getLac(Context context) {
		try {
			CellLocation location = telephony(context).getCellLocation();
			// Same branches as getCell, reading the area instead of the cell.
			if (location instanceof GsmCellLocation) {
				return String.valueOf(((GsmCellLocation) location).getLac());
			}
			if (location instanceof CdmaCellLocation) {
				return String.valueOf(((CdmaCellLocation) location).getNetworkId());
			}
		} catch (Exception e) {
			L.w(TAG, "getLac: " + e);
		}
		return "";
	}

	/** Total memory in MB, or "". */
	public static String getMemoryInfo(Context context) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(info);
			// totalMem is in bytes, and integer division gives whole MB: for example 3,000,000,000
			// bytes gives 2861.
			return String.valueOf(info.totalMem / (1024 * 1024));
		} catch (Exception e) {
			L.w(TAG, "getMemoryInfo: " + e);
			return "";
		}
	}

	/** The class of the active connection, one of the NET_ values. */
	private static int networkClass(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// No active network, or one that is not connected, is class 0 before its type is
			// looked at.
			if (info == null || !info.isConnected()) {
				return NET_NONE;
			}
			// Wi-Fi is decided by type alone; only connections that are not Wi-Fi are sorted by
			// subtype.
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return NET_WIFI;
			}
			// The subtype names the radio technology, so HSPA gives 3, LTE 4 and NR 5; any
			// connection other than Wi-Fi whose subtype is not listed, including 0 for unknown, is
			// class 6.
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return NET_2G;
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return NET_3G;
			case TelephonyManager.NETWORK_TYPE_LTE:
				return NET_4G;
			case TelephonyManager.NETWORK_TYPE_NR:
				return NET_5G;
			default:
				return NET_MOBILE;
			}
		} catch (Exception e) {
			L.w(TAG, "network type: " + e);
			// A failure reads as no connection, so getNetworkType then says "none".
			return NET_NONE;
		}
	}

	/** "wifi", "2g", "3g", "4g", "5g", "mobile" (other mobile) or "none". */
	public static String getNetworkType(Context context) {
		switch (networkClass(context)) {
		case NET_WIFI:
			return "wifi";
		case NET_2G:
			return "2g";
		case NET_3G:
			return "3g";
		case NET_4G:
			return "4g";
		case NET_5G:
			return "5g";
		case NET_MOBILE:
			return "mobile";
		default:
			// Class 0 and any value not listed fall to "none".
			return "none";
		}
	}

	/** The connection class as a number: 0 none, 1 wifi, 2/3/4/5 for 2G..5G, 6 other mobile. */
	public static String getS2sNetworkType(Context context) {
		// Example: an LTE connection gives "4", Wi-Fi gives "1".
		return String.valueOf(networkClass(context));
	}

	/** Same as {@link #getS2sNetworkType(Context)}. */
	public static String getaXdXuXuNetworkType(Context context) {
		return getS2sNetworkType(context);
	}

	/** The SIM operator's code (MCC+MNC), or "". */
	public static String getOperators(Context context) {
		try {
			return orEmpty(telephony(context).getSimOperator());
		} catch (Exception e) {
			L.w(TAG, "getOperators: " + e);
			return "";
		}
	}

	/** The SIM operator's name as the system gives it, or "". */
	public static String getProvidersName(Context context) {
		try {
			return orEmpty(telephony(context).getSimOperatorName());
		} catch (Exception e) {
			L.w(TAG, "getProvidersName: " + e);
			return "";
		}
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * "short*long" screen side in pixels, the same whichever way the screen is turned (so
	 * getScreenOrientation 0 pairs with the first, 1 with the second).
	 */
	public static String getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Example: a 1080x1920 screen turned to landscape reports width 1920 and height 1080, and
		// still yields "1080*1920".
		int w = Math.min(metrics.widthPixels, metrics.heightPixels);
		int h = Math.max(metrics.widthPixels, metrics.heightPixels);
		return w + "*" + h;
	}

	/** 0 portrait, 1 landscape. */
	public static int getScreenOrientation(Context context) {
		// Anything other than landscape, including square or undefined, counts as portrait (0).
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
	}

	/** A large or extra large screen. */
	public static boolean isTabletDevice(Context context) {
		// The mask keeps only the size bits of screenLayout; LARGE and XLARGE are the values at or
		// above LARGE, so both count as tablets.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static String getVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return orEmpty(info.versionName);
		} catch (Exception e) {
			L.w(TAG, "getVersionName: " + e);
			return "";
		}
	}

	/** The app's version code, 0 when unknown. */
	public static int getVersionCode(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (Exception e) {
			L.w(TAG, "getVersionCode: " + e);
			return 0;
		}
	}

	/** The first IPv4 address that is not loopback, or "". */
	public static String getIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces returns null when no interface is found; the null test ends the
			// loop in that case.
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// A four-byte address is IPv4, so IPv6 addresses are skipped; interfaces are
					// walked in the order the system lists them, and the first match returns.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			L.w(TAG, "getIpAddress: " + e);
		}
		return "";
	}

	/** Language code of the default locale ("zh", "en", ...). */
	public static String getLanguage() {
		// Reads the default locale on every call, so a locale change shows up on the next call.
		return Locale.getDefault().getLanguage();
	}

	public static boolean IsCanUseSdCard() {
		try {
			// Only MEDIA_MOUNTED counts; a read-only mount and every other state give false.
			return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		} catch (Exception e) {
			return false;
		}
	}

	/** Path of the mounted external storage, or "". */
	public static String getSDcardPath() {
		// The state check comes first, so an unmounted card yields "" instead of a path.
		if (!IsCanUseSdCard()) {
			return "";
		}
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * The processor's name (the "Hardware", "model name" or "Processor" line of /proc/cpuinfo, else
	 * Build.HARDWARE), URL-encoded: both callers put it into a query string as it is.
	 */
	public static String GetxCxPxUxIxnxfxox() {
		String name = null;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			String model = null;
			// A non-empty Hardware line wins at once and ends the reading; otherwise the first
			// non-empty model name or Processor line is kept as the fallback and later ones are
			// ignored. Lines without a colon are skipped.
			while ((line = reader.readLine()) != null) {
				int colon = line.indexOf(':');
				if (colon < 0) {
					continue;
				}
				// Key and value are both trimmed, so "Hardware\t: X" gives key "Hardware" and
				// value "X".
				String key = line.substring(0, colon).trim();
				String value = line.substring(colon + 1).trim();
				if (key.equals("Hardware") && value.length() > 0) {
					name = value;
					break;
				}
				if (model == null && value.length() > 0
						&& (key.equals("model name") || key.equals("Processor"))) {
					model = value;
				}
			}
			if (name == null) {
				name = model;
			}
		} catch (Exception e) {
			L.w(TAG, "cpu info: " + e);
		} finally {
			// The reader is closed in finally whether the loop ended, broke out or threw.
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception ignored) {
				}
			}
		}
		// A missing file, a read error or no matching line all end here with Build.HARDWARE, or ""
		// when that is null.
		if (name == null) {
			name = orEmpty(Build.HARDWARE);
		}
		try {
			// Example: "a b" becomes "a+b"; the catch returns "", though UTF-8 is a standard
			// charset.
			return URLEncoder.encode(name, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
