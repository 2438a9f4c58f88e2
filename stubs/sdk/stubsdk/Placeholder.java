/*
 * Stand-in helper shared by the outside ad SDKs' stand-ins in stubs/sdk: the plain placeholder
 * that stands for an ad (a white word on the SDK's solid colour), the dialog that shows it for an
 * interstitial or a video, and its removal from the screen.
 */
package stubsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

public final class Placeholder {

	private Placeholder() {
	}

	/** The word, centred in white on the colour; a tap runs onClick unless it is null. */
	public static TextView view(Context context, String text, int color, Runnable onClick) {
		TextView ad = new TextView(context);
		ad.setText(text);
		ad.setTextColor(Color.WHITE);
		ad.setBackgroundColor(color);
		ad.setGravity(Gravity.CENTER);
		if (onClick != null) {
			ad.setOnClickListener(v -> onClick.run());
		}
		return ad;
	}

	/**
	 * Shows the placeholder in a dialog without a title, of the size in dp; BACK or a touch
	 * outside closes it. onShow runs once it is shown, onDismiss once it is closed.
	 */
	public static Dialog showDialog(Activity activity, View ad, int widthDp, int heightDp,
			Runnable onShow, Runnable onDismiss) {
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		float density = activity.getResources().getDisplayMetrics().density;
		dialog.setContentView(ad, new ViewGroup.LayoutParams(
				(int) (widthDp * density), (int) (heightDp * density)));
		dialog.setOnShowListener(d -> onShow.run());
		dialog.setOnDismissListener(d -> onDismiss.run());
		dialog.show();
		return dialog;
	}

	/** Takes the placeholder off the screen, if it is on it. */
	public static void remove(View ad) {
		if (ad != null && ad.getParent() != null) {
			((ViewGroup) ad.getParent()).removeView(ad);
		}
	}
}
