/*
 * Runs one interstitial ad request through the adapter's lifecycle. handle() resolves the config
 * interface, activity and config center, applies static AdManager settings, and, only for ad type
 * 128, starts a timer and creates and starts an AdInterstitial keyed by the ration key with this
 * adapter as its listener. The listener callbacks turn interstitial events into the base class's
 * result, display, click and close notifications. showInterstitialAd() later displays the loaded
 * ad and finish() stops it. It reads the configInterface that handle() stored.
 */
package c.r.x.adp.a2;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import ads.adapter.XAdapter;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import c.r.x.itl.XConfigInterface;
import c.r.x.model.obj.Ration;
import c.r.x.ycm.android.ads.api.AdInterstitial;
import c.r.x.ycm.android.ads.api.AdInterstitialListener;
import c.r.x.ycm.android.ads.common.AdManager;
import ads.util.L;

import java.lang.ref.WeakReference;

public class AXdXCXhXiXnXaXInterstitalApiAdapter extends XAdapter implements
		AdInterstitialListener {
	private AdInterstitial interstitial;
	private XConfigInterface configInterface;
	private XConfigCenter configCenter;

	public AXdXCXhXiXnXaXInterstitalApiAdapter(
			XConfigInterface configInterface, Ration ration) {
		super(configInterface, ration);
	}

	@Override
	public void clearCache() {
		super.clearCache();
		L.d("AdsMOGO SDK", "ycmInterstital clearCache");
		this.adsMogoCoreListener = null;
	}

	@Override
	public Ration click() {
		return this.getRation();
	}

	@Override
	public void finish() {
		L.d("AdsMOGO SDK", "ycmInterstital finish");
		if (interstitial != null) {
			interstitial.stop();
		}
	}

	@Override
	public void handle() {
		L.i("AdsMOGO SDK", "ycmInterstital api  handle");
		// The weak reference may already be cleared; a missing config interface, activity or
		// config center ends the request without reporting any result.
		configInterface = adsMogoConfigInterfaceReference.get();
		if (null == configInterface) {
			return;
		}
		Activity activity = null;
		WeakReference activityReference = configInterface.getActivityReference();
		if (null == activityReference
				|| (activity = (Activity) activityReference.get()) == null) {
			return;
		}
		configCenter = configInterface.getXConfigCenter();
		if (null == configCenter) {
			return;
		}
		// The AdManager settings are static; if any step fails, the request is reported as failed
		// before an interstitial exists.
		try {
			// 设置动画效果
			AdManager.setAnimation(false);
			// 获取地理位置
			LocationManager locationManager = (LocationManager) activity
					.getSystemService(Context.LOCATION_SERVICE);
			AdManager.setLocationManager(locationManager);
			AdManager.setDebugMode(false);
			AdManager.setLogMode(true);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "adhcina err :" + e);
			sendInterstitialRequestResult(false);
			return;
		}
		try {
			// Only ad type 128 is served; any other type is reported as a failed request at once.
			if (configCenter.getAdType() == 128) {
				// If startFullTimer throws, the plain startTimer is used instead, so a timer is
				// still started before loading.
				try {
					startFullTimer();
				} catch (Exception e) {
					startTimer();
				}
				interstitial = new AdInterstitial(activity, this.getRation().key);
				interstitial.setAdInterstitialListener(this);
				interstitial.start();
			} else {
				L.e("AdsMOGO SDK", "nonsupport type");
				sendInterstitialRequestResult(false);
			}
		} catch (IllegalArgumentException e) {
			sendInterstitialRequestResult(false);
			L.e("AdsMOGO SDK", "ycmInterstital err :" + e);
		}
	}

	@Override
	public void onClickItst() {
		sendInterstitialClickCount();
	}

	@Override
	public void onCloseItst() {
		L.d("AdsMOGO SDK", "ycmInterstital FullScreenAd onCloseItst");
		sendInterstitialCloseed(false);
	}

	@Override
	public void onDisplayItst() {
		L.d_developer("AdsMOGO SDK", "ycmInterstital onDisplayItst");
		sendInterstitialShowSucceed();
	}

	@Override
	public void onFailedToReceiveItstAd() {
		L.d("AdsMOGO SDK", "ycmInterstital onFailedToReceiveItstAd");
		sendInterstitialRequestResult(false);
	}

	@Override
	public void onReceivedItstAd() {
		L.d("AdsMOGO SDK", "ycmInterstital onReceivedItstAd");
		sendInterstitialRequestResult(true);
	}

	@Override
	public void requestTimeOut() {
		// After the base timeout handling, the timeout is reported as a failed request.
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "ycmInterstital Time out");
		sendInterstitialRequestResult(false);
	}

	@Override
	public void showInterstitialAd() {
		L.d("AdsMOGO SDK", "ycmInterstital FullScreenAd success");
		Activity activity = null;
		// handle() must have run and stored configInterface before this is called.
		WeakReference activityReference = configInterface.getActivityReference();
		if (null == activityReference
				|| (activity = (Activity) activityReference.get()) == null) {
			return;
		}
		// A closing activity gets nothing shown and nothing reported.
		if (activity.isFinishing()) {
			return;
		}
		// The base show step runs before the null check, so it happens even when no interstitial
		// was created.
		super.showInterstitialAd();
		if (interstitial != null) {
			interstitial.showItst();
		} else {
			// Without a loaded interstitial the show attempt is reported as a failed request.
			sendInterstitialRequestResult(false);
		}

	}
}
