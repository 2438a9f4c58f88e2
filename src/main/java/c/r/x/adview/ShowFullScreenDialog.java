/*
 * Holds at most one dialog at a time in its dialog field; showFullAdDialog sets it and onClosed
 * clears it. One FullAdDialogListener serves as click, key and cancel listener and as the
 * auto-close Runnable, while the state it uses (keyCount, autoClosed) lives here. setXAdapter has
 * to be called before the close for the adapter to hear of it.
 */
package c.r.x.adview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import ads.adapter.XAdapter;
import ads.util.XScreenCalc;
import ads.util.XUtilTool;

import java.io.InputStream;

/**
 * Shows an interstitial's web view in a full-screen dialog over a dimmed screen, with a close
 * button at the ad's top right corner. The close button, BACK, the auto-close and closeDialog()
 * all end in the dialog's cancel, which reports the close to the adapter once: automatic for the
 * auto-close, by the user otherwise. The close button and the first BACK ask the adapter first
 * (onClickCloseButton); true keeps the ad.
 */
public final class ShowFullScreenDialog {

	private Activity activity;
	/** A square ad covers the whole screen; its close button goes to the screen's corner. */
	private boolean isSquare;
	/** Milliseconds after startThread() before the ad closes by itself. */
	private int autoCloseMs;
	/** The configuration's close-button setting (Extra.ib): 0 shows no close button. */
	private int closeBtnMode;
	/**
	 * Package-visible so that FullAdDialogListener can call onClickCloseButton; null lets every
	 * close go through and reports nothing.
	 */
	XAdapter adapter;
	private Dialog dialog;
	/**
	 * Runs the auto-close on the activity's main looper.
	 */
	private Handler handler;
	/**
	 * Loaded on first use and reused by later dialogs of this instance.
	 */
	private BitmapDrawable closeIcon;
	private FullAdDialogListener listener;
	/**
	 * The BACK count used by FullAdDialogListener.onKey: 0 until a BACK is seen, then reset by the
	 * next key event.
	 */
	int keyCount = 0;
	/**
	 * Set by autoClose just before the cancel, so that onClosed reports the close as automatic.
	 */
	boolean autoClosed = false;

	public ShowFullScreenDialog(Activity activity) {
		// Defaults: not square, an auto-close delay of 0 ms, and a close button.
		this(activity, false, 0, 1);
	}

	public ShowFullScreenDialog(Activity activity, boolean isSquare, int autoCloseMs, int closeBtnMode) {
		this.activity = activity;
		this.isSquare = isSquare;
		this.autoCloseMs = autoCloseMs;
		this.closeBtnMode = closeBtnMode;
		// Because the handler uses the activity's main looper, the auto-close runs on the UI
		// thread whatever thread calls startThread.
		this.handler = new Handler(activity.getMainLooper());
		this.listener = new FullAdDialogListener(this);
	}

	public final void setXAdapter(XAdapter adapter) {
		this.adapter = adapter;
	}

	/** The ad at width x height pixels, centered. */
	public final void showFullAdDialog(WebView view, boolean hasClose, int width, int height) {
		// Zero offsets mean the ad is centred.
		showFullAdDialog(view, hasClose, width, height, 0, 0);
	}

	/**
	 * With inDp true, width x height are density-independent units: the ad is shown at that size
	 * in pixels, scaled down to fit the screen if it is larger.
	 */
	public final void showFullAdDialog(WebView view, boolean hasClose, int width, int height, boolean inDp) {
		// The scale is the density unless the screen is too small. Example: a 320x480 ad on a
		// 720x1280 screen at density 3 gives screen ratios of 2.25 and about 2.67, so the scale is
		// 2.25 and the ad is 720x1080 pixels. With inDp false or a size of 0 or less, the size
		// passes unchanged.
		if (inDp && width > 0 && height > 0) {
			double density = XScreenCalc.getDensity(activity);
			int[] screen = XScreenCalc.getWidthAndHeight(activity);
			double scale = Math.min(density, Math.min((double) screen[0] / width, (double) screen[1] / height));
			width = (int) (width * scale);
			height = (int) (height * scale);
		}
		showFullAdDialog(view, hasClose, width, height, 0, 0);
	}

	/**
	 * The ad at width x height pixels. With an offset, the ad is larger than the screen: it is
	 * placed offX, offY pixels beyond the top left corner, so that the screen shows its middle.
	 */
	public final void showFullAdDialog(WebView view, boolean hasClose, int width, int height, int offX, int offY) {
		// With no view, no activity or a finishing activity, no dialog is created and no close is
		// ever reported.
		if (view == null || activity == null || activity.isFinishing()) {
			return;
		}
		// A view can have only one parent, so it is first detached from its current one.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		// Each call makes a new dialog, and the dialog field now points to it.
		dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		FrameLayout layout = new FrameLayout(activity);
		// An alpha of 160 out of 255 dims the screen behind the ad.
		layout.setBackgroundColor(Color.argb(160, 0, 0, 0));
		// A non-zero offset places the ad by negative margins from the top left. Example: an ad
		// 800 pixels wide with offX 40 on a 720-pixel screen gets a left margin of -40, so pixels
		// 40 to 760, its middle, are visible.
		boolean cropped = offX != 0 || offY != 0;
		FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(width, height);
		if (cropped) {
			adParams.gravity = Gravity.TOP | Gravity.LEFT;
			adParams.leftMargin = -offX;
			adParams.topMargin = -offY;
		} else {
			adParams.gravity = Gravity.CENTER;
		}
		layout.addView(view, adParams);
		// The button is added only when the caller asks for it and closeBtnMode is not 0.
		if (hasClose && closeBtnMode != 0) {
			// A failure loading the close icon is only logged: the ad still shows, without the
			// button, and BACK still closes it.
			try {
				if (closeIcon == null) {
					// The icon is looked for on the class path first, then in the app's assets.
					InputStream stream = getClass().getResourceAsStream("/c/r/x/assets/mg_fullad_close.png");
					if (stream == null) {
						stream = XUtilTool.readAssetStream(activity, "mg_fullad_close.png");
					}
					closeIcon = new BitmapDrawable(activity.getResources(), stream);
					stream.close();
				}
				// The button is square, sized by the width of the icon bitmap in pixels.
				int size = closeIcon.getBitmap().getWidth();
				FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(size, size);
				closeParams.gravity = Gravity.TOP | Gravity.RIGHT;
				// For a centred ad that is not square, the button moves in to the ad's own corner.
				// Example: a 600x500 ad on a 720x1280 screen gets a right margin of 60 and a top
				// margin of 390. A square or cropped ad keeps the button at the screen's corner.
				if (!isSquare && !cropped) {
					int[] screen = XScreenCalc.getWidthAndHeight(activity);
					closeParams.rightMargin = Math.max(0, (screen[0] - width) / 2);
					closeParams.topMargin = Math.max(0, (screen[1] - height) / 2);
				}
				ImageButton closeButton = new ImageButton(activity);
				closeButton.setBackgroundDrawable(closeIcon);
				closeButton.setOnClickListener(listener);
				layout.addView(closeButton, closeParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		dialog.setContentView(layout);
		// The key and cancel listeners are set on every dialog, so BACK and cancel work with or
		// without a close button.
		dialog.setOnKeyListener(listener);
		dialog.setOnCancelListener(listener);
		dialog.show();
	}

	/** Starts the auto-close countdown. */
	public final void startThread() {
		// The listener itself is the posted Runnable; onClosed removes it, so a close before the
		// delay ends stops the auto-close.
		handler.postDelayed(listener, autoCloseMs);
	}

	/** Closes the dialog; the close is reported to the adapter as one by the user. */
	public final void closeDialog() {
		// Only a showing dialog is cancelled, and its cancel listener then runs onClosed; with no
		// dialog this does nothing.
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
	}

	final void autoClose() {
		// Set before the cancel, because onClosed reads it when the cancel listener runs.
		autoClosed = true;
		closeDialog();
	}

	/** The dialog was cancelled, by any path: report the close once. */
	final void onClosed() {
		// Removing the listener's callbacks stops an auto-close that is still pending.
		handler.removeCallbacks(listener);
		// Clearing dialog makes closeDialog do nothing until the next show.
		dialog = null;
		if (adapter != null) {
			adapter.sendInterstitialCloseed(autoClosed);
		}
	}
}
