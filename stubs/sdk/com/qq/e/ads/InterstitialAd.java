/*
 * Stand-in for an outside ad SDK (this package): its interstitial. Nothing is fetched: loadAd
 * reports the ad received on the main thread; show opens a dialog holding a plain placeholder (a
 * word on a solid colour) and reports the exposure; a tap reports a click; closing the dialog
 * (BACK or a touch outside) reports onBack.
 */
package com.qq.e.ads;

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
				Dialog dialog = new Dialog(activity);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCanceledOnTouchOutside(true);
				TextView ad = new TextView(activity);
				ad.setText("Interstitial ad " + pid);
				ad.setTextColor(Color.WHITE);
				ad.setBackgroundColor(0xFF2E7D32);
				ad.setGravity(Gravity.CENTER);
				ad.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onClicked();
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
							listener.onExposure();
						}
					}
				});
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						if (listener != null) {
							listener.onBack();
						}
					}
				});
				dialog.show();
			}
		});
	}
}
