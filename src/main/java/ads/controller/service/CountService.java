/*
 * onStartCommand records each awaited package with its extras and registers a single package
 * receiver. The receiver calls onPackageAdded, which removes the entry and starts a thread that
 * builds and sends the report. The pending map is locked on itself at every access, and the
 * service stops itself whenever the map is empty.
 */
package ads.controller.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import ads.controller.XNetWorkHelper;
import ads.util.L;
import ads.util.XRequestDomain;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Reports the install of an app that a house ad offered (PublicCustomAdapter starts it when the
 * user agrees to the download). Extras: "package_name", "package_time" (when the download was
 * agreed, ms), "appid", "cid", "uuid", "country", "adtype", "type", "actype" and "secondDomain".
 * The service waits for that package to be installed, then sends one GET to
 * http://imp.<secondDomain><third>/count/install with those values, and stops when no install is
 * awaited any more.
 */
public class CountService extends Service {

	/**
	 * The three placeholders are filled, in order, with the second domain, the third domain and
	 * the query string.
	 */
	static final String COUNT_URL = "http://imp.%s%s/count/install?%s";

	/** Installs awaited: package name -> the extras it was started with. */
	private final HashMap<String, Bundle> pending = new HashMap<String, Bundle>();

	private CountPackageReceiver receiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String packageName = intent == null ? null : intent.getStringExtra("package_name");
		if (TextUtils.isEmpty(packageName)) {
			// A start without a package name still ends with the idle check, so the service stops
			// unless other installs are awaited.
			stopIfIdle();
			return START_NOT_STICKY;
		}
		synchronized (pending) {
			// A second start for the same package replaces the earlier extras, so only one report
			// is sent per install.
			pending.put(packageName, intent.getExtras());
		}
		// Registered once and kept until onDestroy, however many packages are awaited.
		if (receiver == null) {
			receiver = new CountPackageReceiver(this);
			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			filter.addDataScheme("package");
			registerReceiver(receiver, filter);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	/** Called on the main thread when a package was installed. */
	final void onPackageAdded(String packageName) {
		Bundle extras;
		synchronized (pending) {
			extras = pending.remove(packageName);
		}
		// Installs of packages that are not awaited send nothing.
		if (extras != null) {
			new Thread(new InstallCountTask(this, extras)).start();
		}
		stopIfIdle();
	}

	/** Runs on its own thread: sends the install report. */
	final void sendInstallCount(Bundle extras) {
		StringBuilder query = new StringBuilder();
		append(query, "appid", extras.getString("appid"));
		append(query, "cid", extras.getString("cid"));
		append(query, "uuid", extras.getString("uuid"));
		append(query, "country", extras.getString("country"));
		append(query, "adtype", extras.getString("adtype"));
		append(query, "type", extras.getString("type"));
		append(query, "actype", extras.getString("actype"));
		append(query, "pkg", extras.getString("package_name"));
		// getLong gives 0 when package_time is missing, so pt is then sent as 0 instead of being
		// left out.
		append(query, "pt", String.valueOf(extras.getLong("package_time")));
		append(query, "it", String.valueOf(System.currentTimeMillis()));
		String second = extras.getString("secondDomain");
		if (TextUtils.isEmpty(second)) {
			// Falls back to the second domain that XRequestDomain gives.
			second = XRequestDomain.getSecondDomain();
		}
		String url = String.format(COUNT_URL, second, XRequestDomain.getThirdDomain(), query);
		int code = new XNetWorkHelper().getStatusCodeByGetType(url);
		L.d("AdKit SDK", "install count " + url + " status code:" + code);
	}

	private void stopIfIdle() {
		boolean waiting;
		synchronized (pending) {
			waiting = !pending.isEmpty();
		}
		if (!waiting) {
			stopSelf();
		}
	}

	/** Adds name=value, URL-encoded; null and empty values are left out. */
	private static void append(StringBuilder query, String name, String value) {
		if (TextUtils.isEmpty(value)) {
			return;
		}
		try {
			value = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported.
		}
		// The first pair gets no leading ampersand. Example: appid "a b" and cid "7" give
		// appid=a+b&cid=7.
		query.append(query.length() > 0 ? "&" : "").append(name).append('=').append(value);
	}
}
