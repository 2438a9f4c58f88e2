/*
 * A singleton that shows the interstitial pop-up as a plain AlertDialog. One PopupClickListener
 * handles both buttons and BACK. That listener captures the PopListener when showPopup runs, so a
 * later setListener changes only the answers of later pop-ups, while onPopShow uses whichever
 * listener is current at the end of showPopup. The logo is loaded by PopupLogoLoader on a new
 * thread after show, so the dialog appears without waiting for the network.
 */
package c.r.x.itl;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import ads.util.L;
import ads.util.XScreenCalc;

/**
 * Shows the pop-up form of a server-to-server interstitial: a dialog with the ad's logo, title
 * and text, and its confirm and cancel buttons. The listener set last is told of the show and
 * of the user's answer.
 */
public class InterstitialHelper {
	private static final InterstitialHelper instance = new InterstitialHelper();
	private PopListener listener;

	/** The pop-up's events. */
	public interface PopListener {
		public abstract void onPopShow();

		public abstract void onPopConfirm();

		public abstract void onPopCancel();
	}

	private InterstitialHelper() {
	}

	public static InterstitialHelper getInstance() {
		return instance;
	}

	public void setListener(PopListener listener) {
		this.listener = listener;
	}

	/**
	 * The logo is the high-resolution one on high-density screens, and is fetched after the
	 * dialog is up. BACK counts as cancel.
	 */
	public void showPopup(Activity activity, String title, String logoH, String logoL, String desc,
			String confirm, String cancel) {
		PopupClickListener clickListener = new PopupClickListener(listener);
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(desc)
				.setPositiveButton(confirm, clickListener).setNegativeButton(cancel, clickListener)
				.setOnCancelListener(clickListener).create();
		dialog.show();
		L.d("Sample SDK", "interstitial pop-up shown: " + title);
		// A png size above 1 picks logoH when it is non-empty; otherwise logoL is used. For
		// example, size 2 with an empty logoH falls back to logoL.
		String logo = XScreenCalc.getPngSize(activity) > 1 && !TextUtils.isEmpty(logoH) ? logoH : logoL;
		if (!TextUtils.isEmpty(logo)) {
			new Thread(new PopupLogoLoader(activity, dialog, logo)).start();
		}
		if (listener != null) {
			listener.onPopShow();
		}
	}
}
