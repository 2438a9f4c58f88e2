/*
 * Stand-in for an outside ad SDK (this package): its banner view. Nothing is fetched: a request
 * puts a plain placeholder (a word on a solid colour) into the view and reports it returned, on
 * the main thread. A tap on the placeholder reports a click.
 */
package cn.domob.android.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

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
				TextView ad = new TextView(getContext());
				ad.setText("Banner ad " + placementId);
				ad.setTextColor(Color.WHITE);
				ad.setBackgroundColor(0xFF1565C0);
				ad.setGravity(Gravity.CENTER);
				ad.setPadding(8, 8, 8, 8);
				ad.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onDomobAdClicked(DomobAdView.this);
						}
					}
				});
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
