/*
 * show builds the whole view tree in code and starts one InfoImageLoadThread per image, the icon
 * included, so images appear as they arrive. answer is the single exit for both buttons and for a
 * cancel. Its answered guard lets the download and the callback happen at most once.
 */
package c.r.x.adview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ads.util.XUtilTool;

import java.util.List;

/**
 * The app-info dialog of a download ad: the app's icon, name, description and screenshots, with
 * "Download" and "Cancel". Download starts the download service with the ad's link and
 * tracking URLs (as XUtilTool.startDownloadService), then tells the callback.
 */
public final class ShowInfoDialog {

	private Activity activity;
	private String icon;
	private String name;
	private String desc;
	/**
	 * Image URLs as Strings; each one is cast when its load starts.
	 */
	private List images;
	private String link;
	/**
	 * Passed unchanged to XUtilTool.startDownloadService, as are pkg, iurl, rurl, durl and
	 * browserList.
	 */
	private int promptInstall;
	private String pkg;
	private String iurl;
	private String rurl;
	private String durl;
	private boolean landscape;
	/**
	 * 3 selects the large icon size; any other value selects the small one.
	 */
	private int pngSize;
	private InfoDialogCallback callback;
	private List browserList;
	private Dialog dialog;
	/**
	 * Set by the first answer; later answers only close the dialog.
	 */
	private boolean answered;

	public ShowInfoDialog(Activity activity, String icon, String name, String desc, List images,
			String link, int promptInstall, String pkg, String iurl, String rurl, String durl,
			boolean landscape, int pngSize, InfoDialogCallback callback, List browserList) {
		this.activity = activity;
		this.icon = icon;
		this.name = name;
		this.desc = desc;
		this.images = images;
		this.link = link;
		this.promptInstall = promptInstall;
		this.pkg = pkg;
		this.iurl = iurl;
		this.rurl = rurl;
		this.durl = durl;
		this.landscape = landscape;
		this.pngSize = pngSize;
		this.callback = callback;
		this.browserList = browserList;
	}

	public final void show() {
		// For a missing or finishing activity nothing is shown, so answer never runs and the
		// callback hears nothing.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		float density = activity.getResources().getDisplayMetrics().density;
		// All sizes are dp multiplied by the density and truncated. Example: at density 2, pad is
		// 20 pixels.
		int pad = (int) (10 * density);

		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		content.setPadding(pad, pad, pad, pad);

		LinearLayout header = new LinearLayout(activity);
		header.setOrientation(LinearLayout.HORIZONTAL);
		header.setGravity(Gravity.CENTER_VERTICAL);
		// pngSize 3 is the large image set (60x60 icons), the others the small one (38x38).
		int iconSize = (int) ((pngSize == 3 ? 60 : 38) * density);
		ImageView iconView = new ImageView(activity);
		header.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));
		new InfoImageLoadThread(iconView, icon).start();
		TextView nameView = new TextView(activity);
		nameView.setText(name);
		nameView.setTextColor(Color.BLACK);
		nameView.setTextSize(18);
		nameView.setPadding(pad, 0, 0, 0);
		header.addView(nameView);
		content.addView(header);

		TextView descView = new TextView(activity);
		descView.setText(desc);
		descView.setTextColor(Color.DKGRAY);
		descView.setPadding(0, pad, 0, pad);
		content.addView(descView);

		// With no image list, or an empty one, the screenshot row is left out.
		if (images != null && images.size() > 0) {
			HorizontalScrollView shots = new HorizontalScrollView(activity);
			LinearLayout row = new LinearLayout(activity);
			row.setOrientation(LinearLayout.HORIZONTAL);
			// Each screenshot gets a fixed 104x156 dp frame, and FIT_CENTER scales the image into
			// it without cropping.
			int shotWidth = (int) (104 * density);
			int shotHeight = (int) (156 * density);
			for (int i = 0; i < images.size(); i++) {
				ImageView shot = new ImageView(activity);
				shot.setScaleType(ImageView.ScaleType.FIT_CENTER);
				LinearLayout.LayoutParams shotParams = new LinearLayout.LayoutParams(shotWidth, shotHeight);
				shotParams.setMargins(0, 0, pad, 0);
				row.addView(shot, shotParams);
				new InfoImageLoadThread(shot, (String) images.get(i)).start();
			}
			shots.addView(row);
			content.addView(shots);
		}

		LinearLayout buttons = new LinearLayout(activity);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setPadding(0, pad, 0, 0);
		Button confirmButton = new Button(activity);
		confirmButton.setText("Download");
		confirmButton.setOnClickListener(new InfoButtonListener(this, true));
		// Width 0 with weight 1 makes the two buttons share the row equally.
		buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button cancelButton = new Button(activity);
		cancelButton.setText("Cancel");
		cancelButton.setOnClickListener(new InfoButtonListener(this, false));
		buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		content.addView(buttons);

		// The scroll view keeps all the content reachable when it is taller than the screen.
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(content);

		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(scroll);
		// Any cancel of the dialog, such as BACK, answers false.
		dialog.setOnCancelListener(new InfoButtonListener(this, false));
		dialog.show();
		// Portrait: most of the screen's width; landscape: a narrower dialog.
		int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		// Example: a portrait screen 1080 pixels wide gives a 972-pixel dialog, and a landscape
		// screen 1920 pixels wide gives 1152.
		dialog.getWindow().setLayout((int) (screenWidth * (landscape ? 0.6 : 0.9)),
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/** Download (confirm true) or cancel; the first answer counts, the dialog closes. */
	final void answer(boolean confirm) {
		// The dialog is dismissed before the guard, so even a repeated answer closes it. A dismiss
		// does not fire the cancel listener, so a button click does not also answer false.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (answered) {
			return;
		}
		answered = true;
		if (confirm) {
			// The download starts before the callback, so onConfirm runs with the download already
			// started.
			XUtilTool.startDownloadService(promptInstall, link, name, activity, pkg, iurl, rurl, durl,
					browserList);
			if (callback != null) {
				callback.onConfirm();
			}
		} else if (callback != null) {
			callback.onCancel();
		}
	}
}
