/*
 * Shows a full-screen Domob splash ad. handle() parses the IDs, starts the splash timer, creates
 * the ad and its listener, and displays it in the config center's view only if Domob reports an ad
 * ready; otherwise it fails at once. The present and load-failure callbacks go to sendResult(),
 * the dismiss callback ends playback, and requestTimeOut() ends playback with an error and
 * detaches the Domob listener. A successful sendResult() keeps adsMogoCoreListener so that the
 * later dismiss can still call playEnd().
 */
package c.r.x.adp.sdk;

import android.app.Activity;

import ads.adapter.XAdapter;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import c.r.x.itl.XConfigInterface;
import c.r.x.model.obj.Ration;
import ads.util.L;

import cn.domob.android.ads.DomobSplashAd;
import cn.domob.android.ads.DomobSplashAdListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class DomobSplashAdapter extends XAdapter {

	private DomobSplashAd splashAd = null;

	private Activity activity = null;
	private XConfigCenter configCenter;
	private XConfigInterface adsMogoConfigInterface;

	public DomobSplashAdapter(XConfigInterface adsMogoConfigInterface,
			Ration ration) {
		super(adsMogoConfigInterface, ration);
	}

	@Override
	public Ration click() {
		// Always returns null, unlike the banner and interstitial adapters, which return the
		// ration.
		return null;
	}

	@Override
	public void finish() {
		L.d("AdsMOGO SDK", "DomobSplash finish");
		if (adsMogoCoreListener != null) {
			adsMogoCoreListener = null;
		}
	}

	@Override
	public void handle() {
		L.d("AdsMOGO SDK", "domob splash handle");
		try {
			adsMogoConfigInterface = adsMogoConfigInterfaceReference.get();
			if (adsMogoConfigInterface != null) {
				WeakReference<Activity> activityRef = adsMogoConfigInterface
						.getActivityReference();
				if (activityRef != null) {
					activity = activityRef.get();
					if (activity != null) {
						configCenter = adsMogoConfigInterface
								.getXConfigCenter();
						if (configCenter != null) {
							JSONObject dm = new JSONObject(getRation().key);
							String publisherId = dm.getString("PublisherId");
							String placementId = dm.getString("PlacementId");
							// Started before the ad is built; sendResult() or the catch block
							// stops it.
							startSplashTimer();
							splashAd = new DomobSplashAd(
									activity,
									publisherId,
									placementId,
									DomobSplashAd.DomobSplashMode.DomobSplashModeFullScreen);
							domobAdLoad(splashAd);

							// 设置启动页监听
							splashAd.setSplashAdListener(new DomobSplashAdListener() {

										@Override
										public void onSplashDismiss() {
											L.d("AdsMOGO SDK",
													"domob splash onSplashDismiss");
											// playEnd() fires at most once, because the listener
											// is cleared right after.
											if (adsMogoCoreListener != null) {
												adsMogoCoreListener.playEnd();
												adsMogoCoreListener = null;
											}
											domobAdDismiss(splashAd);
										}

										@Override
										public void onSplashLoadFailed() {
											L.e("AdsMOGO SDK",
													"domob splash onSplashLoadFailed");
											sendResult(false);
										}

										@Override
										public void onSplashPresent() {
											L.d_developer("AdsMOGO SDK",
													"domob splash onSplashPresent");
											sendResult(true);
										}
									});

							// 请求广告
							if (splashAd.isSplashAdReady()) {//如果没有广告，直接不请求
								// The splash is drawn into the container view supplied by the
								// config center.
								splashAd.splash(activity,
										configCenter.getView());
							} else {
								L.e("AdsMOGO SDK",
										"domob isSplashAdReady == false");
								sendResult(false);
							}
						}

					}
				}
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "domob splash err" + e);
			// Exceptions stop the timer and report failure with a null view.
			shoutdownTimer();
			if (adsMogoCoreListener != null) {
				adsMogoCoreListener.requestAdFail(null);
			}
			adsMogoCoreListener = null;
		}
	}
	private void doDomobAdReport(Object adView, String name) {
		try {
			Method m = adView.getClass().getDeclaredMethod(name);
			m.setAccessible(true);
			m.invoke(adView);
		} catch (Exception e) {
		}
	}
	private void domobAdImpression(Object adView) {
		doDomobAdReport(adView, "domobAdImpression");
	}
	private void domobAdDismiss(Object adView) {
		doDomobAdReport(adView, "domobAdDismiss");
	}
	private void domobAdLoad(Object adView) {
		doDomobAdReport(adView, "domobAdLoad");
	}

	@Override
	public void requestTimeOut() {
		// The base timeout handling runs first; then playback ends with an error, and the Domob
		// listener is detached so a late present or dismiss cannot report again.
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "domob splash Time out");
		try {
			if (adsMogoCoreListener != null) {
				adsMogoCoreListener.ErrorPlayEnd();
			}
			if (splashAd != null) {
				splashAd.setSplashAdListener(null);
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "domob splash " + e.getMessage());
		}
		// Cleared even when the block above throws.
		adsMogoCoreListener = null;
	}

	/**
	 * On success the listener is kept for the dismiss callback; on failure it is cleared, so only
	 * one failure is ever reported.
	 */
	public void sendResult(boolean isSuccess) {
		shoutdownTimer();
		if (adsMogoCoreListener != null) {
			if (isSuccess) {
				// The impression hook runs before success is reported; the null view means the
				// splash draws itself into the container.
				domobAdImpression(splashAd);
				adsMogoCoreListener.requestAdSuccess(null, 29);
			} else {
				adsMogoCoreListener.requestAdFail(null);
				adsMogoCoreListener = null;
			}
		}
	}
}
