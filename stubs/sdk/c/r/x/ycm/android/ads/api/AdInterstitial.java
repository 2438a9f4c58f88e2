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
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import stubsdk.Placeholder;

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
				TextView ad = Placeholder.view(activity, "Interstitial ad " + key, 0xFF6A1B9A, () -> {
					if (listener != null) {
						listener.onClickItst();
					}
				});
				dialog = Placeholder.showDialog(activity, ad, 300, 250, () -> {
					if (listener != null) {
						listener.onDisplayItst();
					}
				}, () -> {
					if (listener != null) {
						listener.onCloseItst();
					}
				});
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
