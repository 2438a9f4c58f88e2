/*
 * Stand-in for an outside ad SDK (this package): its interstitial. Nothing is fetched: loadAd
 * reports the ad received on the main thread; show opens a dialog holding a plain placeholder (a
 * word on a solid colour) and reports the exposure; a tap reports a click; closing the dialog
 * (BACK or a touch outside) reports onBack.
 */
package com.qq.e.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import stubsdk.Placeholder;

public class InterstitialAd {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Activity activity;
	private final String pid;
	private InterstitialAdListener listener;

	public InterstitialAd(Activity activity, String appId, String pid) {
		this.activity = activity;
		this.pid = pid;
	}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onAdReceive();
				}
			}
		});
	}

	public void show() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				TextView ad = Placeholder.view(activity, "Interstitial ad " + pid, 0xFF2E7D32, () -> {
					if (listener != null) {
						listener.onClicked();
					}
				});
				Placeholder.showDialog(activity, ad, 300, 250, () -> {
					if (listener != null) {
						listener.onExposure();
					}
				}, () -> {
					if (listener != null) {
						listener.onBack();
					}
				});
			}
		});
	}
}
