/*
 * Shows a view full-screen in a translucent dialog, optionally with a close button in the
 * top-right corner. showView builds a new dialog on each call and must come before showDialog,
 * which shows the dialog only while the activity is not finishing and the dialog is not already
 * showing. CloseClickListener, KeyBackListener and CancelListener share closeCount, keyCount,
 * cancelable and adapter through package access, which lets the adapter veto a close.
 */
package c.r.x.adview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import ads.adapter.XAdapter;
import ads.util.XUtilTool;

import java.io.InputStream;

public final class InterstitialDialog {

	private Activity activity;
	private BitmapDrawable closeIcon;
	private Dialog dialog;
	int closeCount;
	XAdapter adapter;
	boolean cancelable;
	private Handler handler;
	int keyCount;
	private int state;

	public InterstitialDialog(Activity activity) {
		this.dialog = null;
		this.cancelable = true;
		this.keyCount = 0;
		this.activity = activity;
		this.state = 0;
		this.handler = new Handler(activity.getMainLooper());
	}

	public final void showDialog() {
		if (activity != null && !activity.isFinishing() && dialog != null && (!dialog.isShowing())) {
			dialog.show();
		}
	}

	public final void showView(View view, boolean showCloseButton) {

		if (view != null) {
			dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

			RelativeLayout layout = new RelativeLayout(activity);
			// Color 0 is fully transparent, so the translucent theme shows through around the
			// view.
			layout.setBackgroundColor(0);
			layout.addView(view, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			if (showCloseButton) {
				try {
					ImageButton closeButton = new ImageButton(activity);
					// The icon is loaded once per instance and reused by later showView calls.
					if (closeIcon == null) {
						InputStream stream = getClass().getResourceAsStream("/c/r/x/assets/mg_rm_closeBtn.png");
						if (stream == null) {
							stream = XUtilTool.readAssetStream(activity, "mg_rm_closeBtn.png");
						}
						closeIcon = new BitmapDrawable(stream);
						stream.close();
					}
					// The icon's width is used for both sides, which gives a square button.
					int size = closeIcon.getBitmap().getWidth();
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					closeButton.setBackgroundDrawable(closeIcon);
					closeButton.setOnClickListener(new CloseClickListener(this));
					layout.addView(closeButton, params);
				} catch (Exception e) {
					// A failed icon load only drops the close button; the view is still shown.
					e.printStackTrace();
				}
			}
			dialog.setContentView(layout);
			dialog.setOnKeyListener(new KeyBackListener(this));
			// The cancel listener is attached only if an adapter was set before showView.
			if (adapter != null) {
				dialog.setOnCancelListener(new CancelListener(this));
			}
		}
	}

	public final void setAdapter(XAdapter adAdapter) {
		this.adapter = adAdapter;
	}

	public final void dismissDialog() {
		if (dialog != null) {
			if (cancelable) {
				cancelable = false;				
			}
			// Only a showing dialog is cancelled and released; a dialog that was built but never
			// shown stays set.
			if (dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
		}
	}
}
