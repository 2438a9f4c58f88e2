/*
 * onStartCommand counts each download in running and starts one thread per link; that thread
 * reports, downloads, offers the install and then calls downloadDone. Tracked packages go into
 * installUrls and one package receiver, whose callback sends the install report on another thread.
 * The service stops itself only when no download is running and no install is awaited.
 */
package ads.controller.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import ads.controller.XNetWorkHelper;
import ads.util.L;
import ads.util.XUtilTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Downloads an app (APK) for an ad click and offers it for installation. Started by
 * XUtilTool.startDownloadService with the extras "mogo_link" (the APK's URL), "mogo_title" (the
 * app's name), "promptInstall" (non-zero: open the installer as soon as the file is there; zero:
 * a notification opens it) and, for tracked downloads, "rurl", "durl", "iurl" and "pkg": rurl is
 * requested when the download starts, durl when it has finished, iurl when the package pkg has
 * been installed.
 */
public class UpdateService extends Service {

	/**
	 * With this MIME type the install intent is handled by the system package installer.
	 */
	static final String APK_TYPE = "application/vnd.android.package-archive";

	/**
	 * The notification channel id, created on API 26 and later before each notification is posted.
	 */
	private static final String CHANNEL = "downloads";

	/** Installs awaited: package name -> install report URL. */
	private final HashMap<String, String> installUrls = new HashMap<String, String>();

	private PackageAddedReceiver receiver;

	/**
	 * Counts downloads started and not yet finished; only a value of 0 or less lets the service
	 * stop.
	 */
	private int running = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String link = intent == null ? null : intent.getStringExtra("mogo_link");
		if (TextUtils.isEmpty(link)) {
			stopIfIdle();
			return START_NOT_STICKY;
		}
		String pkg = intent.getStringExtra("pkg");
		String iurl = intent.getStringExtra("iurl");
		// Install tracking needs both the package name and the report URL; with either missing,
		// the download still runs untracked.
		if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(iurl)) {
			synchronized (installUrls) {
				installUrls.put(pkg, iurl);
			}
			if (receiver == null) {
				receiver = new PackageAddedReceiver(this);
				IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
				filter.addDataScheme("package");
				registerReceiver(receiver, filter);
			}
		}
		// The count goes up before the thread starts, so a quick finish cannot bring it to zero
		// and stop the service while the download is being counted.
		running++;
		new Thread(new ApkDownloadTask(this, intent)).start();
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

	/**
	 * Runs on the download thread: reports the start, fetches the file, reports the end and
	 * offers the installation.
	 */
	final void download(Intent intent) {
		String link = intent.getStringExtra("mogo_link");
		String title = intent.getStringExtra("mogo_title");
		ping(intent.getStringExtra("rurl"));
		File file = downloadFile(link);
		if (file == null) {
			L.e("AdKit SDK", "download failed: " + link);
		} else {
			L.d("AdKit SDK", "downloaded " + link + " to " + file);
			ping(intent.getStringExtra("durl"));
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(file), APK_TYPE);
			// NEW_TASK is needed because a service has no task of its own in which to start the
			// installer.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				if (intent.getIntExtra("promptInstall", 0) != 0) {
					startActivity(install);
				} else {
					notifyDownloaded(title == null ? file.getName() : title, install);
				}
			} catch (Exception e) {
				// A failed prompt is only logged; the download is still counted off below.
				L.e("AdKit SDK", "install prompt failed: " + e);
			}
		}
		// Reached on success and on failure alike, so a failed download is counted off as well.
		downloadDone();
	}

	/** Called on the main thread when a package was installed. */
	final void onPackageAdded(String packageName) {
		String iurl;
		synchronized (installUrls) {
			iurl = installUrls.remove(packageName);
		}
		if (iurl != null) {
			// The entry is removed before the thread starts, so each package's install report is
			// sent at most once.
			new Thread(new ApkDownloadTask(this, iurl)).start();
		}
	}

	/** Requests a report URL; empty ones are skipped. */
	final void ping(String url) {
		if (!TextUtils.isEmpty(url)) {
			int code = new XNetWorkHelper().getStatusCodeByGetType(url);
			L.d("AdKit SDK", "report " + url + " status code:" + code);
		}
	}

	private synchronized void downloadDone() {
		running--;
		stopIfIdle();
	}

	private synchronized void stopIfIdle() {
		boolean waiting;
		synchronized (installUrls) {
			waiting = !installUrls.isEmpty();
		}
		if (running <= 0 && !waiting) {
			stopSelf();
		}
	}

	/** The file name is the link's last segment when that names an APK, else the link's MD5. */
	private File downloadFile(String link) {
		// Files go to the app's external download folder, or to internal storage when that folder
		// is unavailable.
		File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			dir = getFilesDir();
		}
		dir.mkdirs();
		String name = Uri.parse(link).getLastPathSegment();
		if (name == null || !name.toLowerCase().endsWith(".apk")) {
			// Example: a link ending in /app.apk saves as app.apk, while one ending in /get?id=3
			// saves as the link's MD5 plus .apk, so one link always maps to one file.
			name = XUtilTool.md5(link) + ".apk";
		}
		File file = new File(dir, name);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(link).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setInstanceFollowRedirects(true);
			// Integer division maps every 2xx status to 2, and any other status gives no file.
			if (connection.getResponseCode() / 100 != 2) {
				return null;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return file;
		} catch (Exception e) {
			L.e("AdKit SDK", "download " + link + " err:" + e);
			// The partial file is deleted, so a failed download leaves no file behind.
			file.delete();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void notifyDownloaded(String title, Intent install) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Downloads",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL);
		} else {
			builder = new Notification.Builder(this);
		}
		// FLAG_IMMUTABLE exists only from API 23 on; older releases get no flags.
		int flags = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
		builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentTitle(title)
				.setContentText(install.getData().getLastPathSegment())
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, title.hashCode(), install, flags));
		// The title's hash is both the request code and the notification id, so a later download
		// with the same title replaces the earlier notification.
		manager.notify(title.hashCode(), builder.build());
	}
}
