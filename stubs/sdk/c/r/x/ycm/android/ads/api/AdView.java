/*
 * Stand-in for an outside ad SDK embedded under this package name: its banner view. Nothing is
 * fetched: start puts a plain placeholder (a word on a solid colour) into the view and reports it
 * received, on the main thread. A tap on the placeholder reports a click.
 */
package c.r.x.ycm.android.ads.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;
import stubsdk.Placeholder;

public class AdView extends FrameLayout {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String key;
	private int refreshTime;
	private AdBannerListener listener;

	public AdView(Activity activity, String key, boolean flag1, boolean flag2) {
		super(activity);
		this.key = key;
	}

	public void setAdRefreshTime(int seconds) {
		this.refreshTime = seconds;
	}

	public void setAdBannerListener(AdBannerListener listener) {
		this.listener = listener;
	}

	public void start() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				TextView ad = Placeholder.view(getContext(), "Banner ad " + key, 0xFF6A1B9A, () -> {
					if (listener != null) {
						listener.onClickBanner(AdView.this);
					}
				});
				ad.setPadding(8, 8, 8, 8);
				removeAllViews();
				addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
				if (listener != null) {
					listener.onReceiveAd(AdView.this);
				}
			}
		});
	}
}
