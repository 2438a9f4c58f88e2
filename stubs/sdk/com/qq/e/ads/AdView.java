/*
 * Stand-in for an outside ad SDK (this package): its banner view. Nothing is fetched: fetchAd puts
 * a plain placeholder (a word on a solid colour) into the view and reports it received, on the
 * main thread. A tap on the placeholder reports a click.
 */
package com.qq.e.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;
import stubsdk.Placeholder;

public class AdView extends FrameLayout {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final AdSize size;
	private final String pid;
	private AdListener listener;

	public AdView(Activity activity, AdSize size, String appId, String pid) {
		super(activity);
		this.size = size;
		this.pid = pid;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void fetchAd(AdRequest request) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				TextView ad = Placeholder.view(getContext(), "Banner ad " + pid, 0xFF2E7D32, () -> {
					if (listener != null) {
						listener.onAdClicked();
					}
				});
				ad.setPadding(8, 8, 8, 8);
				removeAllViews();
				addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
				if (listener != null) {
					listener.onAdReceiv();
				}
			}
		});
	}
}
