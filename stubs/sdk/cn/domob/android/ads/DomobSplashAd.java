/*
 * Stand-in for an outside ad SDK (this package): its splash. Nothing is fetched, so it is always
 * ready: splash puts a plain placeholder (a word on a solid colour) into the given container and
 * reports it presented, on the main thread; after three seconds it takes the placeholder away and
 * reports the dismiss. A null listener gets no callbacks.
 */
package cn.domob.android.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import stubsdk.Placeholder;

public class DomobSplashAd {

	public enum DomobSplashMode {
		DomobSplashModeFullScreen
	}

	private static final long SHOW_MILLIS = 3000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String placementId;
	private final DomobSplashMode mode;
	private DomobSplashAdListener listener;

	public DomobSplashAd(Activity activity, String publisherId,
			String placementId, DomobSplashMode mode) {
		this.placementId = placementId;
		this.mode = mode;
	}

	public void setSplashAdListener(DomobSplashAdListener listener) {
		this.listener = listener;
	}

	public boolean isSplashAdReady() {
		return true;
	}

	public void splash(final Activity activity, final ViewGroup container) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				final TextView ad = Placeholder.view(activity, "Splash ad " + placementId, 0xFF1565C0, null);
				if (container != null) {
					container.addView(ad, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
				}
				if (listener != null) {
					listener.onSplashPresent();
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Placeholder.remove(ad);
						if (listener != null) {
							listener.onSplashDismiss();
						}
					}
				}, SHOW_MILLIS);
			}
		});
	}

	// Report hooks the adapter looks up by name; the stand-in has no one to report to.
	private void domobAdLoad() {
	}

	private void domobAdImpression() {
	}

	private void domobAdDismiss() {
	}
}
