/*
 * A judge registers itself as a receiver of connectivity broadcasts and sits in a static list
 * while it waits. stop() is the single way out: it removes the judge from the list under the
 * list's lock, then unregisters it. Because the removal succeeds only once, whichever of onReceive
 * and cancelAllJudges comes first wins, and the listener is called at most once after a wait.
 */
package ads.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Waits until the device has a network connection, then calls its listener once. Connected
 * already: the listener is called at once. Otherwise the judge listens for connectivity changes
 * until one brings a connection, or until {@link #cancelAllJudges()}.
 */
public final class NetworkJudge extends BroadcastReceiver {

	/** Judges still waiting. */
	private static final List<NetworkJudge> waiting = new ArrayList<NetworkJudge>();

	private NetworkAvailableListener listener;
	private Context context;

	public void startJudge(NetworkAvailableListener listener, Context context) {
		if (isConnected(context)) {
			listener.onNetworkAvailable();
			return;
		}
		L.d("AdKit SDK", "no network, waiting for a connection");
		this.listener = listener;
		// The application context keeps the registration from being tied to a short-lived
		// activity, and stop unregisters through this same context.
		this.context = context.getApplicationContext();
		synchronized (waiting) {
			waiting.add(this);
		}
		this.context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!isConnected(context)) {
			return;
		}
		// The listener is read before stop, since stop sets the field to null.
		NetworkAvailableListener l = listener;
		if (stop()) {
			l.onNetworkAvailable();
		}
	}

	/** Stops listening; false when this judge was no longer waiting. */
	private boolean stop() {
		synchronized (waiting) {
			if (!waiting.remove(this)) {
				return false;
			}
		}
		try {
			context.unregisterReceiver(this);
		} catch (IllegalArgumentException ignored) {
			// already unregistered
		}
		listener = null;
		return true;
	}

	/** Stops every judge still waiting; their listeners are not called. */
	public static void cancelAllJudges() {
		List<NetworkJudge> judges;
		synchronized (waiting) {
			// The copy lets stop remove judges from the list while this loop walks it.
			judges = new ArrayList<NetworkJudge>(waiting);
		}
		for (NetworkJudge judge : judges) {
			judge.stop();
		}
	}

	private static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
