/*
 * Stand-in for an outside ad SDK embedded under this package name: its interstitial. Nothing is
 * fetched: start reports the ad received on the main thread; showItst opens a dialog holding a
 * plain placeholder (a word on a solid colour) and reports it displayed; a tap reports a click;
 * closing the dialog (BACK or a touch outside) reports the close. stop closes it without a
 * callback and ends all callbacks.
 */
package c.r.x.ycm.android.ads.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

public class AdInterstitial {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Activity activity;
	private final String key;
	private AdInterstitialListener listener;
	private Dialog dialog;

	public AdInterstitial(Activity activity, String key) {
		this.activity = activity;
		this.key = key;
	}

	public void setAdInterstitialListener(AdInterstitialListener listener) {
		this.listener = listener;
	}

	public void start() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onReceivedItstAd();
				}
			}
		});
	}

	public void showItst() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dialog = new Dialog(activity);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCanceledOnTouchOutside(true);
				TextView ad = new TextView(activity);
				ad.setText("Interstitial ad " + key);
				ad.setTextColor(Color.WHITE);
				ad.setBackgroundColor(0xFF6A1B9A);
				ad.setGravity(Gravity.CENTER);
				ad.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onClickItst();
						}
					}
				});
				float density = activity.getResources().getDisplayMetrics().density;
				dialog.setContentView(ad, new ViewGroup.LayoutParams(
						(int) (300 * density), (int) (250 * density)));
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface d) {
						if (listener != null) {
							listener.onDisplayItst();
						}
					}
				});
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						if (listener != null) {
							listener.onCloseItst();
						}
					}
				});
				dialog.show();
			}
		});
	}

	public void stop() {
		handler.removeCallbacksAndMessages(null);
		listener = null;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});
	}
}
