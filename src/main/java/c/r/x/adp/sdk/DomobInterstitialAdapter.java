/*
 * Wraps a Domob interstitial in the aggregation framework in two phases: handle() parses the IDs,
 * creates the interstitial, attaches a listener and starts loading, and showInterstitialAd()
 * displays it later. The ready and failed callbacks and the timeout report the load result through
 * sendInterstitialRequestResult(). The click and dismiss callbacks report to the interstitial core
 * and the close handler. Reflection helpers invoke non-public Domob hooks for load, impression and
 * dismiss, ignoring any failure.
 */
package c.r.x.adp.sdk;

import android.app.Activity;

import ads.adapter.XAdapter;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import c.r.x.itl.XConfigInterface;
import c.r.x.itl.XInterstitialCore;
import c.r.x.model.obj.Ration;
import ads.util.L;

import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobInterstitialAd;
import cn.domob.android.ads.DomobInterstitialAdListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class DomobInterstitialAdapter extends XAdapter {

	/**
	 * Created lazily and reused across handle() calls; showInterstitialAd() depends on it being
	 * non-null.
	 */
	private DomobInterstitialAd intAD = null;
	private XConfigInterface adsMogoConfigInterface;
	private XConfigCenter configCenter;
	
	private String PublisherID;
	private String PlacementId;

	public DomobInterstitialAdapter(
			XConfigInterface adsMogoConfigInterface, Ration ration) {
		super(adsMogoConfigInterface, ration);
	
	}

	@Override
	public Ration click() {
		return getRation();
	}

	@Override
	public void finish() {
		this.adsMogoCoreListener = null;
		L.d("AdsMOGO SDK", "Domob Finished");
	}

	@Override
	public void handle() {
		try {
			adsMogoConfigInterface = adsMogoConfigInterfaceReference.get();
			if (adsMogoConfigInterface != null) {
				WeakReference<Activity> activityRef = adsMogoConfigInterface
						.getActivityReference();
				if (activityRef != null) {
					// Held in a local only; showInterstitialAd() fetches the activity again from
					// the config interface.
					Activity activity = activityRef.get();
					if (activity != null) {
						configCenter = adsMogoConfigInterface
								.getXConfigCenter();
						if (configCenter != null) {
							JSONObject dm = new JSONObject(getRation().key);
							PublisherID = dm.getString("PublisherId");
							PlacementId = dm.getString("PlacementId");
							// Only ad type 128 is handled; other types fail at once.
							if (configCenter.getAdType() == 128) {
									// Falls back to the plain timer if starting the full-screen
									// timer throws.
									try {
								startFullTimer();
									} catch (Exception e) {
										startTimer();
									}
								// Because the existing ad is reused, IDs parsed on a later
								// handle() call are not applied to it.
								if (intAD == null) {
									intAD = new DomobInterstitialAd(activity,
											PublisherID, PlacementId,
											"300x250");
								}
								domobAdLoad(intAD);
								// The listener is set again on every handle() call, replacing any
								// earlier one.
								intAD.setInterstitialAdListener(new DomobInterstitialAdListener() {

									@Override
									public void onInterstitialAdClicked(
											DomobInterstitialAd ad) {
										L.i("AdsMOGO SDK",
												"DomobSDK onInterstitialAdClicked");
										// The click is counted only while the interstitial core is
										// still reachable through its weak reference.
										WeakReference<XInterstitialCore> coreReference = getXInterstitialCore();
										if (coreReference != null) {
											XInterstitialCore core = coreReference
													.get();
											if (core != null) {
												core
														.countClick(getRation());
											}

										}

									}

									@Override
									public void onInterstitialAdDismiss() {
										L.i("AdsMOGO SDK",
												"DomobSDK onInterstitialAdDismiss");
										// The close is reported first, then the Domob dismiss hook
										// is invoked through reflection.
										sendInterstitialCloseed(false);
										domobAdDismiss(intAD);
									}

									@Override
									public void onInterstitialAdFailed(
											DomobAdManager.ErrorCode code) {
										L.d("AdsMOGO SDK",
												"Domob InterstitialAd Failed :"
														+ code);
										sendInterstitialRequestResult(false);
									}

									@Override
									public void onInterstitialAdLeaveApplication() {
										L.i(
												"AdsMOGO SDK",
												"DomobSDK onInterstitialAdLeaveApplication");
									}

									@Override
									public void onInterstitialAdPresent() {
										L.d_developer("AdsMOGO SDK",
												"DomobSDK onInterstitialAdPresent");
									}

									@Override
									public void onInterstitialAdReady() {
										// A ready interstitial counts as a successful request;
										// display waits for showInterstitialAd().
										sendReadyed();

									}

									@Override
									public void onLandingPageClose() {
										L.i("AdsMOGO SDK",
												"DomobSDK onLandingPageClose");

									}

									@Override
									public void onLandingPageOpen() {
										L.i("AdsMOGO SDK",
												"DomobSDK onLandingPageOpen");
									}

								});
								// Loading starts only after the listener is attached, so the ready
								// or failed callback cannot be missed.
								intAD.loadInterstitialAd();
							} else {// 暂只支持插屏
								L.e("AdsMOGO SDK", "nonsupport type");
								sendInterstitialRequestResult(false);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "domob err" + e);
			// Setup exceptions are reported through requestAdFail(null) rather than
			// sendInterstitialRequestResult().
			if (adsMogoCoreListener != null) {
				adsMogoCoreListener.requestAdFail(null);
			}
			adsMogoCoreListener = null;
		}
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "domob time out");
		sendInterstitialRequestResult(false);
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
	public void showInterstitialAd() {
		// Relies on the field set by handle(); calling this method before handle() has run, or
		// when no ad was created, fails on a null reference.
		WeakReference<Activity> activityRef = adsMogoConfigInterface
				.getActivityReference();
		if (activityRef != null) {
			Activity activity = activityRef.get();
			if (activity != null) {
				// Nothing is shown or reported while the activity is finishing.
				if (activity.isFinishing()) {
					return;
				}
				// Order is: base bookkeeping, Domob display, show-succeeded report, then the
				// impression hook.
				super.showInterstitialAd();
				L.d("AdsMOGO SDK", "Domob InterstitialAd Success");
				intAD.showInterstitialAd(activity);
				sendInterstitialShowSucceed();
				domobAdImpression(intAD);
			}
		}
	}

	private void sendReadyed() {
		sendInterstitialRequestResult(true);
	}
}
