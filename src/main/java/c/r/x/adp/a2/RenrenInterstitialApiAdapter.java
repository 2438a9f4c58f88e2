/*
 * Renren API adapter that accepts only config ad type 128. handle binds a full-screen dialog to
 * this adapter and arms a timeout of TIMEOUT_TIME plus 15000. It then starts
 * RenrenInterstitialRequestTask on a new thread with publisher and adzone ids read from the ration
 * key. showInterstitialAd later loads the stored adHtml into webView. Timeouts and key errors
 * report failure through sendInterstitialRequestResult, a completed page sends a click count, and
 * closing the ad also closes the dialog.
 */
package c.r.x.adp.a2;

import android.app.Activity;
import android.webkit.WebView;

import c.r.x.adview.ShowFullScreenDialog;
import c.r.x.itl.XConfigInterface;
import c.r.x.model.obj.Ration;
import ads.util.L;
import ads.util.XScreenCalc;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class RenrenInterstitialApiAdapter extends RenrenSuperAdapter {

	WebView webView;
	protected int dialogWidth;
	protected int dialogHeight;
	ShowFullScreenDialog dialog;

	public RenrenInterstitialApiAdapter(XConfigInterface adsMogoConfigInterface,
			Ration ration) {
		super(adsMogoConfigInterface, ration);
	}

	@Override
	public void handle() {

		L.i("AdsMOGO SDK", "renren API handle");

		configInterface = adsMogoConfigInterfaceReference.get();

		if (configInterface != null) {
			WeakReference contextWeakReference = configInterface
					.getActivityReference();
			if (contextWeakReference == null) {
				return;
			}
			activity = (Activity) contextWeakReference.get();
			if (activity == null) {
				return;
			}
			if (configInterface.getScheduler() == null) {
				return;
			}

			configCenter = configInterface.getXConfigCenter();
			if (configCenter == null) {
				return;
			}

			if (configCenter.getAdType() != 128) {
				L.e("AdsMOGO SDK", "nonsupport type");
				return;
			}

			userAgent = getUserAgent(activity);
			screenScale = XScreenCalc.getDensity(activity);

			dialog = new ShowFullScreenDialog(activity);
			dialog.setXAdapter(this);

			try {

				// Armed before the key is parsed, so a bad key reports failure while the timer is
				// already running.
				startTimer(TIMEOUT_TIME + 15000);
				JSONObject renrenKeyJsonObject = new JSONObject(getRation().key);
				String publisherId = renrenKeyJsonObject
						.getString("publisher ID");
				String adzoneId = renrenKeyJsonObject.getString("adzoneid");

				new Thread(new RenrenInterstitialRequestTask(this, publisherId,
						adzoneId)).start();
			} catch (Exception e) {
				L.e("AdsMOGO SDK", "renren api get key err:" + e);
				sendInterstitialRequestResult(false);
			}
		}

	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "renren API time out");
		sendInterstitialRequestResult(false);
	}

	@Override
	public void onPageComplete() {
		sendInterstitialClickCount();
	}

	@Override
	public void closeInterstitialAD() {
		super.closeInterstitialAD();

		L.d("AdsMOGO SDK", "Renren api closeInterstitialAD");

		if (dialog != null) {
			dialog.closeDialog();
		}
	}

	@Override
	public void showInterstitialAd() {
		// Reads configInterface set by handle, so handle must run first; it returns silently if
		// the host activity is gone or finishing.
		WeakReference contextWeakReference = configInterface
				.getActivityReference();
		if (contextWeakReference == null) {
			return;
		}
		Activity hostActivity = (Activity) contextWeakReference.get();
		if (hostActivity == null || hostActivity.isFinishing()) {
			return;
		}

		super.showInterstitialAd();

		// Neither webView nor adHtml is assigned in this class; if either is still null, the show
		// reports a failed request instead of loading.
		if (webView != null && adHtml != null) {
			webView.loadDataWithBaseURL(null, adHtml, "text/html",
					"UTF-8", null);
		} else {
			sendInterstitialRequestResult(false);
		}
	}

	@Override
	public void finish() {
		// Clears the WebView cache but keeps the reference, unlike RenrenApiAdapter.clearCache,
		// which also drops it.
		L.d("AdsMOGO SDK", "Renren api finish");
		if (webView != null) {
			webView.clearCache(true);
		}
	}

	@Override
	public Ration click() {
		return null;
	}

}
