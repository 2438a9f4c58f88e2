/*
 * Requests a Renren ad over its API, only when the config ad type is 2. handle resolves the
 * activity and config through weak references and computes a 320x50 size in screen pixels. It then
 * starts a timeout, reads publisher and adzone ids from the ration's JSON key, and runs
 * RenrenRequestTask on a new thread. Results, timeouts and key errors all end in
 * notifyRequestResult, and a completed page counts as a click on the core.
 */
package c.r.x.adp.a2;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import ads.controller.XCore;
import c.r.x.itl.XConfigInterface;
import c.r.x.model.obj.Ration;
import ads.util.L;
import ads.util.XScreenCalc;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class RenrenApiAdapter extends RenrenSuperAdapter {

	WebView webView;
	float adWidth;
	float adHeight;

	public RenrenApiAdapter(XConfigInterface adsMogoConfigInterface,
			Ration ration) {
		super(adsMogoConfigInterface, ration);
	}

	@Override
	public void handle() {
		L.i("AdsMOGO SDK", "renren banner API handle");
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

			if (configCenter.getAdType() != 2) {
				L.e("AdsMOGO SDK", "nonsupport type");
				return;
			}

			userAgent = getUserAgent(activity);
			screenScale = XScreenCalc.getDensity(activity);
			adWidth = XScreenCalc.convertToScreenPixels(320, screenScale);
			adHeight = XScreenCalc.convertToScreenPixels(50, screenScale);

			try {

				// The timer is armed before the key is parsed, so a malformed key still ends in
				// notifyRequestResult, which cancels it.
				startTimer(TIMEOUT_TIME + 8000);
				JSONObject renrenKeyJsonObject = new JSONObject(getRation().key);
				String publisherId = renrenKeyJsonObject
						.getString("publisher ID");
				String adzoneId = renrenKeyJsonObject.getString("adzoneid");

				new Thread(new RenrenRequestTask(this, publisherId, adzoneId))
						.start();
			} catch (Exception e) {
				L.e("AdsMOGO SDK", "renren api get key err:" + e);
				notifyRequestResult(false, null);
			}
		}
	}

	@Override
	public void requestTimeOut() {

		L.e("AdsMOGO SDK", "renren API time out");
		notifyRequestResult(false, webView);

	}

	@Override
	public void onPageComplete() {
		reportClick();
	}

	@Override
	public void clearCache() {
		// Drops the WebView after clearing its cache, so the next request starts without it.
		if (webView != null) {
			webView.clearCache(true);
			webView = null;
		}
		super.clearCache();
	}

	/**
	 * Cancels the timer first; clearing the listener after the first report turns any later result
	 * into a no-op, and the WebView is made visible only on success.
	 */
	void notifyRequestResult(boolean isSuccess, ViewGroup view) {
		shoutdownTimer();
		if (activity == null || activity.isFinishing()) {
			return;
		}

		if (adsMogoCoreListener != null) {
			if (!isSuccess) {
				adsMogoCoreListener.requestAdFail(view);
			} else {
				adsMogoCoreListener.requestAdSuccess(view, getRation().type);
				if (webView != null) {
					webView.setVisibility(android.view.View.VISIBLE);
				}
			}
			adsMogoCoreListener = null;
		}
	}

	/**
	 * Does nothing once the core reference has been collected.
	 */
	final void reportClick() {
		XCore core = adsMogoCoreReference.get();
		if (core == null) {
			return;
		}
		core.countClick(getRation());
	}

	@Override
	public void finish() {
	}

	@Override
	public Ration click() {
		return null;
	}

}
