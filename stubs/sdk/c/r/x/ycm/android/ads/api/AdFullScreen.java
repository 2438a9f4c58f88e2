/*
 * Stand-in for an outside ad SDK embedded under this package name: its full-screen (splash) ad.
 * Nothing is fetched: start reports the ad received on the main thread; showFs lays a plain
 * placeholder (a word on a solid colour) over the activity and reports it displayed, and after
 * three seconds takes it away and reports it finished; a tap reports a click. stop takes the
 * placeholder away and ends all callbacks.
 */
package c.r.x.ycm.android.ads.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import stubsdk.Placeholder;

public class AdFullScreen {

	private static final long SHOW_MILLIS = 3000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Activity activity;
	private final String key;
	private AdFsListener listener;
	private TextView ad;

	public AdFullScreen(Activity activity, String key) {
		this.activity = activity;
		this.key = key;
	}

	public void setAdFsListener(AdFsListener listener) {
		this.listener = listener;
	}

	public void start() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onReceiveFullScreenAd();
				}
			}
		});
	}

	public void showFs() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ad = Placeholder.view(activity, "Splash ad " + key, 0xFF6A1B9A, () -> {
					if (listener != null) {
						listener.onClickFullScreenAd();
					}
				});
				activity.addContentView(ad, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				if (listener != null) {
					listener.onDisplayFullScreenAd();
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						removePlaceholder();
						if (listener != null) {
							listener.onFinishFullScreenAd();
						}
					}
				}, SHOW_MILLIS);
			}
		});
	}

	public void stop() {
		handler.removeCallbacksAndMessages(null);
		listener = null;
		handler.post(new Runnable() {
			@Override
			public void run() {
				removePlaceholder();
			}
		});
	}

	private void removePlaceholder() {
		Placeholder.remove(ad);
		ad = null;
	}
}
