/*
 * Two checks of installed packages: getInstalledApps fills a shared set with every package name,
 * under a lock on the set, and isAppInstalled asks the package manager about one name on each
 * call. isAppRepeated builds on isAppInstalled and only logs.
 */
package ads.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Whether the app an ad promotes is already on the device (such ads are de-duplicated). */
public final class RepeatCheck {

	/** Package names found by the last {@link #getInstalledApps(Context)}. */
	private static final Set<String> installedApps = new HashSet<String>();

	private RepeatCheck() {
	}

	/** Reads the list of installed packages. */
	public static void getInstalledApps(Context context) {
		try {
			List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
			synchronized (installedApps) {
				// Clearing first makes the set hold only the latest reading; a failure before this
				// point leaves the previous contents in place.
				installedApps.clear();
				for (PackageInfo info : packages) {
					installedApps.add(info.packageName);
				}
				L.d("AdKit SDK", "installed apps: " + installedApps.size());
			}
		} catch (Exception e) {
			L.w("AdKit SDK", "getInstalledApps: " + e);
		}
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		// A null context, or a null or empty name, counts as not installed without asking the
		// package manager.
		if (context == null || packageName == null || packageName.length() == 0) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** After an app ad was clicked for download: tells the developer when that app is already installed. */
	public static void isAppRepeated(Activity activity, String packageName) {
		if (isAppInstalled(activity, packageName)) {
			L.d_developer("AdKit SDK", packageName + " is already installed");
		}
	}
}
