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
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import stubsdk.Placeholder;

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
				TextView ad = Placeholder.view(activity, "Video ad " + key, 0xFF6A1B9A, () -> {
					if (listener != null) {
						listener.onClickVideo();
					}
				});
				dialog = Placeholder.showDialog(activity, ad, 320, 240, () -> {
					if (listener != null) {
						listener.onPlayVideoAd();
					}
				}, () -> {
					handler.removeCallbacksAndMessages(null);
					dialog = null;
					if (listener != null) {
						listener.onFinishVideo();
					}
				});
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
