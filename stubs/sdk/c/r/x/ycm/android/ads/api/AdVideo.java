/*
 * Stand-in for an outside ad SDK embedded under this package name: its video ad. Nothing is
 * fetched or played: start reports the ad received on the main thread; showVideo opens a dialog
 * holding a plain placeholder (a word on a solid colour) and reports play; a tap reports a click;
 * after five seconds, or when the dialog is closed first (BACK or a touch outside), it reports the
 * video finished. stop closes it without a callback and ends all callbacks.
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

public class AdVideo {

	private static final long PLAY_MILLIS = 5000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Activity activity;
	private final String key;
	private AdVideoListener listener;
	private Dialog dialog;

	public AdVideo(Activity activity, String key) {
		this.activity = activity;
		this.key = key;
	}

	public void setAdVideoListener(AdVideoListener listener) {
		this.listener = listener;
	}

	public void start() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onReceiveVideoAd();
				}
			}
		});
	}

	public void showVideo() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dialog = new Dialog(activity);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCanceledOnTouchOutside(true);
				TextView ad = new TextView(activity);
				ad.setText("Video ad " + key);
				ad.setTextColor(Color.WHITE);
				ad.setBackgroundColor(0xFF6A1B9A);
				ad.setGravity(Gravity.CENTER);
				ad.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onClickVideo();
						}
					}
				});
				float density = activity.getResources().getDisplayMetrics().density;
				dialog.setContentView(ad, new ViewGroup.LayoutParams(
						(int) (320 * density), (int) (240 * density)));
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface d) {
						if (listener != null) {
							listener.onPlayVideoAd();
						}
					}
				});
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						handler.removeCallbacksAndMessages(null);
						dialog = null;
						if (listener != null) {
							listener.onFinishVideo();
						}
					}
				});
				dialog.show();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				}, PLAY_MILLIS);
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
