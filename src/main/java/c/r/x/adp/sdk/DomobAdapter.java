/*
 * Adapts a Domob banner view to the aggregation framework. handle() resolves the activity and
 * config center through weak references and parses the publisher and placement IDs from the ration
 * key JSON. It then maps the configured ad size to a Domob size string, builds the view, applies
 * user targeting and requests an ad. The Domob failure and success callbacks and requestTimeOut()
 * all end in sendResult(), which stops the timer and reports to adsMogoCoreListener, then nulls it
 * so later calls report nothing. Reflection helpers call non-public load, impression and dismiss
 * hooks on the Domob view.
 */
package c.r.x.adp.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import ads.adapter.XAdapter;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import c.r.x.itl.XConfigInterface;
import c.r.x.model.obj.Ration;
import ads.util.Gender;
import ads.util.L;
import ads.util.XTargeting;

import cn.domob.android.ads.DomobAdEventListener;
import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobAdView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.GregorianCalendar;

import org.json.JSONObject;

public class DomobAdapter extends XAdapter {

	/**
	 * Kept as a field because the listener callbacks and sendResult() check isFinishing() on it
	 * after handle() returns.
	 */
	private Activity activity;
	/**
	 * Current banner; null before handle(), after clearCache(), and after a failure callback.
	 */
	private DomobAdView adView;
	private XConfigInterface adsMogoConfigInterface;
	private XConfigCenter configCenter;
	private String PublisherID;
	private String PlacementId;

	public DomobAdapter(XConfigInterface adsMogoConfigInterface, Ration ration) {
		super(adsMogoConfigInterface, ration);
	}

	@Override
	public Ration click() {

		return getRation();
	}

	@Override
	public void clearCache() {
		// Dismisses the view through reflection before dropping it, so the Domob view's dismiss
		// hook runs before the reference is released.
		if (adView != null) {
			domobAdDismiss(adView);
			adView = null;
		}
		super.clearCache();
	}

	@Override
	public void finish() {
		// Detaching the listener makes any late Domob callback or timeout a no-op in sendResult().
		this.adsMogoCoreListener = null;
		L.d("AdsMOGO SDK", "Domob Finished");
	}

	@Override
	public void handle() {
		try {
			// If any of these lookups yields null, handle() returns without starting the timer or
			// reporting a result.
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
							// The ration key must be JSON with both PublisherId and PlacementId; a
							// missing key makes getString throw, which the catch below reports as
							// requestAdFail(null).
							JSONObject dm = new JSONObject(getRation().key);
							PublisherID = dm.getString("PublisherId");
							PlacementId = dm.getString("PlacementId");
							// Only ad type 2 is handled here; any other type fails immediately
							// with a null view.
							if (configCenter.getAdType() == 2) {
								startTimer();
								// Size mapping: 0 gives 320x50, 1 gives 320x50 only when other
								// sizes are allowed (otherwise failure), 2 gives 728x90, and 3 or
								// any other value keeps FLEXIBLE_BANNER.
								String adSize = "FLEXIBLE_BANNER";
								if (configCenter.getAdSize() == 0) {
									adSize = "320x50";
								} else if (configCenter.getAdSize() == 1) {
									if (!adsMogoConfigInterface.getIsOtherSizes()) {
										// adView still holds the previous banner, or null, because
										// the new view is not created yet.
										sendResult(false, adView);
										return;
									}
									adSize = "320x50";
								} else if (configCenter.getAdSize() == 2) {
									adSize = "728x90";
								} else if (configCenter.getAdSize() == 3) {
									adSize = "FLEXIBLE_BANNER";
								} 
								adView = new DomobAdView(activity,
										PublisherID, PlacementId);
								adView.setAdSize(adSize);
								// The load hook runs on the new view before the listener is
								// attached and before the request is sent.
								domobAdLoad(adView);
								adView.setRefreshable(false);
								adView.setAdEventListener(new DomobAdEventListener() {

									@Override
									public void onDomobAdClicked(DomobAdView view) {

									}

									@Override
									public void onDomobAdFailed(
											DomobAdView view,
											DomobAdManager.ErrorCode code) {
										L.d("AdsMOGO SDK", "Domob Failed");
										// Skips reporting once the activity is finishing; adView
										// is read here before it is cleared on the next line.
										if (!activity.isFinishing()) {
							        		sendResult(false, adView);
										}
										adView = null;
									}

									@Override
									public void onDomobAdOverlayDismissed(
											DomobAdView adView) {
										L.d("AdsMOGO SDK",
												"Domob onDomobAdOverlayDismissed");
									}

									@Override
									public void onDomobAdOverlayPresented(
											DomobAdView adView) {
										L.d("AdsMOGO SDK",
												"Domob onDomobAdOverlayPresented");
									}

									@Override
									public Context onDomobAdRequiresCurrentContext() {
										return null;
									}

									@Override
									public void onDomobAdReturned(
											DomobAdView view) {
										L.d_developer("AdsMOGO SDK",
												"Domob Success");
										 // The success callback only reports while the activity is
										 // alive; sendResult() repeats this check.
										 if (!activity.isFinishing()) {
								        		sendResult(true, adView);
								        	}
									}

									@Override
									public void onDomobLeaveApplication(
											DomobAdView adView) {
										L.d("AdsMOGO SDK",
												"Domob onDomobLeaveApplication");
									}
								});
								// 用户性别
								Gender gender = XTargeting.getGender();
								// Any gender other than FEMALE or MALE leaves the view's gender
								// unset.
								if (gender == Gender.FEMALE) {
									adView.setUserGender("female");// 女性
								} else if (gender == Gender.MALE) {
									adView.setUserGender("male");// 男性
								}

								// 用户生日
								GregorianCalendar birthDate = XTargeting
										.getBirthDate();
								if (birthDate != null) {
									adView.setUserBirthdayStr(birthDate
											.toString());// 设置生日
								}

								// 用户邮编
								String postCode = XTargeting.getPostalCode();
								// A null or empty postal code is not sent.
								if (!TextUtils.isEmpty(postCode)) {
									adView.setUserPostcode(postCode);// 设置邮编
								}
								L.i("AdsMOGO SDK", "adViewRequest");
								// The request is issued last, after the listener and targeting are
								// set, so every callback finds the listener in place.
								adView.requestAdForAggregationPlatform();
							} else {
								L.e("AdsMOGO SDK", "nonsupport type");
								sendResult(false, null);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "domob err" + e);
			// Exceptions from parsing or view setup report failure with a null view and drop the
			// listener.
			if (adsMogoCoreListener != null) {
				adsMogoCoreListener.requestAdFail(null);
			}
			adsMogoCoreListener = null;
		}
	}
	/**
	 * getDeclaredMethod looks only at the runtime class itself, not its superclasses; a missing
	 * method, a null view or an invocation error is swallowed silently.
	 */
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
		L.e("AdsMOGO SDK", "domob time out");
		sendResult(false, adView);
	}

	/**
	 * The timer is stopped first, even when the activity is gone and nothing is reported.
	 */
	private void sendResult(boolean isSuccess, ViewGroup view) {
		shoutdownTimer();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (adsMogoCoreListener != null) {
			if (!isSuccess) {
				adsMogoCoreListener.requestAdFail(view);
			} else {
				adsMogoCoreListener.requestAdSuccess(view, 29, -2, -2);
				// The impression hook runs only after success has been reported to the listener.
				domobAdImpression(view);
			}
			// Clearing the listener limits each request to one reported result.
			adsMogoCoreListener = null;
 		}
	}
}
