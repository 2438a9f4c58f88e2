/*
 * Stand-in for an outside ad SDK (this package): its splash, which starts when it is made.
 * Nothing is fetched: it puts a plain placeholder (a word on a solid colour) into the given
 * container and reports it presented, on the main thread; after three seconds it takes the
 * placeholder away and reports the dismiss.
 */
package com.qq.e.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import stubsdk.Placeholder;

public class SplashAd {

	private static final long SHOW_MILLIS = 3000L;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public SplashAd(final Activity activity, final ViewGroup container,
			String appId, final String pid, final SplashAdListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				final TextView ad = Placeholder.view(activity, "Splash ad " + pid, 0xFF2E7D32, null);
				if (container != null) {
					container.addView(ad, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
				}
				listener.onAdPresent();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Placeholder.remove(ad);
						listener.onAdDismissed();
					}
				}, SHOW_MILLIS);
			}
		});
	}
}
