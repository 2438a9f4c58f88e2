/*
 * The same object runs twice, and the logo field tells the two runs apart: null on the network
 * pass, set on the UI pass. A load that fails is only logged, and the dialog keeps no icon.
 */
package c.r.x.itl;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import ads.util.L;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches the pop-up's logo on its own thread, then runs again on the UI thread to put it in
 * the dialog.
 */
final class PopupLogoLoader implements Runnable {

	private Activity activity;
	private AlertDialog dialog;
	private String url;
	private Drawable logo;

	PopupLogoLoader(Activity activity, AlertDialog dialog, String url) {
		this.activity = activity;
		this.dialog = dialog;
		this.url = url;
	}

	@Override
	public final void run() {
		// UI-thread pass; this is the only place the dialog is touched.
		if (logo != null) {
			dialog.setIcon(logo);
			return;
		}
		try {
			InputStream in = new URL(url).openStream();
			try {
				logo = new BitmapDrawable(activity.getResources(), BitmapFactory.decodeStream(in));
			} finally {
				in.close();
			}
			// Reposts this same object with logo now set, so its next run takes the branch above.
			activity.runOnUiThread(this);
		} catch (Exception e) {
			L.e("Sample SDK", "pop-up logo " + url + ": " + e);
		}
	}
}
