/*
 * Runs one video ad request through the adapter's lifecycle. handle() resolves the config
 * interface, activity and config center, applies static AdManager settings, and, only for ad type
 * 8, starts a timer and creates and starts an AdVideo keyed by the ration key with this adapter as
 * its listener. The listener callbacks turn video events into the base class's interstitial
 * result, show, click and close notifications. startVideo() later plays the loaded ad and finish()
 * stops it. handle() stores configInterface, and startVideo() reads it.
 */
package c.r.x.adp.a2;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import ads.adapter.XAdapter;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import c.r.x.itl.XConfigInterface;
import c.r.x.model.obj.Ration;
import c.r.x.ycm.android.ads.api.AdVideo;
import c.r.x.ycm.android.ads.api.AdVideoListener;
import c.r.x.ycm.android.ads.common.AdManager;
import ads.util.L;

import java.lang.ref.WeakReference;

public class AXdXCXhXiXnXaVideoApiAdapter extends XAdapter implements
		AdVideoListener {
	private AdVideo adVideo;
	private XConfigInterface configInterface;
	private XConfigCenter configCenter;

	public AXdXCXhXiXnXaVideoApiAdapter(XConfigInterface configInterface,
			Ration ration) {
		super(configInterface, ration);
	}

	@Override
	public void clearCache() {
		super.clearCache();
		L.d("AdsMOGO SDK", "AdChina clearCache");
		this.adsMogoCoreListener = null;
	}

	@Override
	public Ration click() {
		return this.getRation();
	}

	@Override
	public void finish() {
		L.d("AdsMOGO SDK", "AdChina api video finish");
		if (adVideo != null) {
			adVideo.stop();
		}
	}

	@Override
	public void handle() {
		L.i("AdsMOGO SDK", "adchina api video handle");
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
		// before an ad object exists.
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
			// Only ad type 8 is served; any other type is reported as a failed request at once.
			if (configCenter.getAdType() == 8) {
				// If startFullTimer throws, the plain startTimer is used instead, so a timer is
				// still started before loading.
				try {
					startFullTimer();
				} catch (Exception e) {
					startTimer();
				}
				adVideo = new AdVideo(activity, this.getRation().key);
				adVideo.setAdVideoListener(this);
				adVideo.start();
			} else {
				L.e("AdsMOGO SDK", "nonsupport type");
				sendInterstitialRequestResult(false);
			}
		} catch (IllegalArgumentException e) {
			sendInterstitialRequestResult(false);
			L.e("AdsMOGO SDK", "adchina err :" + e);
		}
	}

	@Override
	public void onClickVideo() {
		L.d("AdsMOGO SDK", "AdChina video onClickVideo");
		sendInterstitialClickCount();
	}

	@Override
	public void onFailedToPlayVideoAd() {
		L.d("AdsMOGO SDK", "AdChina onFailedToPlayVideoAd");
		sendInterstitialRequestResult(false);
	}

	@Override
	public void onFailedToReceiveVideoAd() {
		L.d("AdsMOGO SDK", "AdChina onFailedToReceiveVideoAd");
		sendInterstitialRequestResult(false);
	}

	@Override
	public void onFinishVideo() {
		L.d("AdsMOGO SDK", "AdChina video finished");
		sendInterstitialCloseed(false);
	}

	@Override
	public void onPlayVideoAd() {
		L.i("AdsMOGO SDK", "adchina onPlayVideoAd");
		sendInterstitialShowSucceed();
	}

	@Override
	public void onReceiveVideoAd() {
		L.d("AdsMOGO SDK", "AdChina VideoScreenAd onReceiveVideoAd");
		sendInterstitialRequestResult(true);
	}

	@Override
	public void requestTimeOut() {
		// After the base timeout handling, the timeout is reported as a failed request.
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "AdChina Time out");
		sendInterstitialRequestResult(false);
	}

	/**
	 * Left empty; this adapter plays its ad through startVideo() instead.
	 */
	@Override
	public void showInterstitialAd() {

	}

	@Override
	public void startVideo() {
		L.d("AdsMOGO SDK", "AdChina Video startVideo");
		Activity activity = null;
		// handle() must have run and stored configInterface before this is called.
		WeakReference activityReference = configInterface.getActivityReference();
		if (null == activityReference
				|| (activity = (Activity) activityReference.get()) == null) {
			return;
		}
		// Nothing plays if the activity is closing or no AdVideo was created, for example after an
		// unsupported ad type.
		if (activity.isFinishing() || adVideo == null) {
			return;
		}
		super.startVideo();
		adVideo.showVideo();
	}
	
}
