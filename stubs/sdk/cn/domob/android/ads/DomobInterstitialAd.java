/*
 * Stand-in for an outside ad SDK (this package): its interstitial. Nothing is fetched: a load
 * reports ready on the main thread; a show opens a dialog holding a plain placeholder (a word on a
 * solid colour) and reports it presented; a tap reports a click; closing the dialog (BACK or a
 * touch outside) reports the dismiss.
 */
package cn.domob.android.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import stubsdk.Placeholder;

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
				TextView ad = Placeholder.view(activity, "Interstitial ad " + placementId, 0xFF1565C0, () -> {
					if (listener != null) {
						listener.onInterstitialAdClicked(DomobInterstitialAd.this);
					}
				});
				Placeholder.showDialog(activity, ad, 300, 250, () -> {
					if (listener != null) {
						listener.onInterstitialAdPresent();
					}
				}, () -> {
					if (listener != null) {
						listener.onInterstitialAdDismiss();
					}
				});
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
