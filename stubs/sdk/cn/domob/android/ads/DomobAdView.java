/*
 * Stand-in for an outside ad SDK (this package): its banner view. Nothing is fetched: a request
 * puts a plain placeholder (a word on a solid colour) into the view and reports it returned, on
 * the main thread. A tap on the placeholder reports a click.
 */
package cn.domob.android.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;
import stubsdk.Placeholder;

public class DomobAdView extends FrameLayout {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String placementId;
	private String adSize;
	private boolean refreshable;
	private String userGender;
	private String userBirthday;
	private String userPostcode;
	private DomobAdEventListener listener;

	public DomobAdView(Activity activity, String publisherId, String placementId) {
		super(activity);
		this.placementId = placementId;
	}

	public void setAdSize(String adSize) {
		this.adSize = adSize;
	}

	public void setRefreshable(boolean refreshable) {
		this.refreshable = refreshable;
	}

	public void setAdEventListener(DomobAdEventListener listener) {
		this.listener = listener;
	}

	public void setUserGender(String gender) {
		this.userGender = gender;
	}

	public void setUserBirthdayStr(String birthday) {
		this.userBirthday = birthday;
	}

	public void setUserPostcode(String postcode) {
		this.userPostcode = postcode;
	}

	public void requestAdForAggregationPlatform() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				TextView ad = Placeholder.view(getContext(), "Banner ad " + placementId, 0xFF1565C0, () -> {
					if (listener != null) {
						listener.onDomobAdClicked(DomobAdView.this);
					}
				});
				ad.setPadding(8, 8, 8, 8);
				removeAllViews();
				addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
				if (listener != null) {
					listener.onDomobAdReturned(DomobAdView.this);
				}
			}
		});
	}

	// Report hooks the adapters look up by name; the stand-in has no one to report to.
	private void domobAdLoad() {
	}

	private void domobAdImpression() {
	}

	private void domobAdDismiss() {
	}
}
