/*
 * Stand-in for an outside ad SDK (this package): its interstitial. Nothing is fetched: a load
 * reports ready on the main thread; a show opens a dialog holding a plain placeholder (a word on a
 * solid colour) and reports it presented; a tap reports a click; closing the dialog (BACK or a
 * touch outside) reports the dismiss.
 */
package cn.domob.android.ads;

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

public class DomobInterstitialAd {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String placementId;
	private final String size;
	private DomobInterstitialAdListener listener;

	public DomobInterstitialAd(Activity activity, String publisherId,
			String placementId, String size) {
		this.placementId = placementId;
		this.size = size;
	}

	public void setInterstitialAdListener(DomobInterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadInterstitialAd() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onInterstitialAdReady();
				}
			}
		});
	}

	public void showInterstitialAd(final Activity activity) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Dialog dialog = new Dialog(activity);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCanceledOnTouchOutside(true);
				TextView ad = new TextView(activity);
				ad.setText("Interstitial ad " + placementId);
				ad.setTextColor(Color.WHITE);
				ad.setBackgroundColor(0xFF1565C0);
				ad.setGravity(Gravity.CENTER);
				ad.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onInterstitialAdClicked(DomobInterstitialAd.this);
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
							listener.onInterstitialAdPresent();
						}
					}
				});
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						if (listener != null) {
							listener.onInterstitialAdDismiss();
						}
					}
				});
				dialog.show();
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
