/*
 * Banner adapter that places a third-party AdView into the host layout and turns its listener
 * callbacks into a single request result. handle resolves the config and activity through weak
 * references and sets the AdManager's global options. For ad type 2 it then starts the request
 * timer, builds the view from the ration key, sizes and centres it, adds it with addMogoView and
 * starts loading. onReceiveAd, onFailedToReceiveAd and requestTimeOut all end in notifyResult,
 * which stops the timer and reports to the core listener only once.
 */
package c.r.x.adp.a2;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ads.adapter.XAdapter;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import c.r.x.itl.XConfigInterface;
import c.r.x.model.obj.Ration;
import ads.util.Logger;
import ads.util.XScreenCalc;
import c.r.x.ycm.android.ads.api.AdBannerListener;
import c.r.x.ycm.android.ads.api.AdView;
import c.r.x.ycm.android.ads.common.AdManager;

import java.lang.ref.WeakReference;

public class YcmBannerApiAdapter extends XAdapter implements AdBannerListener {
	private AdView adView;
	private XConfigCenter configCenter;
	private XConfigInterface configInterface;
	private Activity activity;

	public YcmBannerApiAdapter(XConfigInterface configInterface, Ration currentRation) {
		super(configInterface, currentRation);
	}

	/**
	 * Reports only while the activity is live and a listener remains; a failure also drops the
	 * interstitial-closed listener, and the core listener is cleared after either outcome so later
	 * callbacks are ignored.
	 */
	private void notifyResult(boolean success, ViewGroup viewGroup) {
		shoutdownTimer();
		if (activity == null || activity.isFinishing()) {
            return;
        }
        if (adsMogoCoreListener == null) {
            return;
        }
        if (!success) {
        	if (adsMogoInterstitialCloseedListener != null) {
				adsMogoInterstitialCloseedListener=null;
			}
            adsMogoCoreListener.requestAdFail(viewGroup);
        } else {
            adsMogoCoreListener.requestAdSuccess(viewGroup,21);
        }
        adsMogoCoreListener = null;
	}

	@Override
	public void clearCache() {
		super.clearCache();
		Logger.d("Adlumo SDK", "ycm banner clearCache");
		// Clearing the core listener as well means a callback arriving after the cache is cleared
		// reports nothing.
		if (adView != null) {
			adView.removeAllViews();
			adView = null;
		}
		adsMogoCoreListener=null;
	}

	@Override
	public Ration click() {
		return getRation();
	}

	@Override
	public void finish() {
		Logger.d("Adlumo SDK", "ycm banner finish");
	}

	@Override
	public void handle() {
		Logger.i("Adlumo SDK", "ycm banner api handle");
		configInterface = adsMogoConfigInterfaceReference.get();
		WeakReference<Activity> weakActivity = null;
		if (configInterface != null) {
			weakActivity = configInterface.getActivityReference();
			if (weakActivity != null) {
				activity = weakActivity.get();
				if (activity == null) {
					return;
				}
			} else {
				return;
			}
		} else {
			return;
		}
		configCenter = configInterface.getXConfigCenter();
		if (configCenter == null) {
			return;
		}

		try {
			// These AdManager settings are static, so they apply to every AdView in the process;
			// any exception here fails the request before a timer starts.
			AdManager.setAnimation(false);
			AdManager.setLocationManager((LocationManager) activity
					.getSystemService(Context.LOCATION_SERVICE));
			AdManager.setDebugMode(false);
			
			AdManager.setLogMode(true);
		} catch (Exception e) {
			Logger.e("Adlumo SDK", "adhcina err :" + e);
			this.notifyResult(false, null);
			return;
		}
		try {
			// only the banner ad type is supported
			if (configCenter.getAdType() == 2) {
				// start the request timer
				startTimer();

				// create new AdView object
				adView = new AdView(activity, getRation().key, true, false);

				RelativeLayout.LayoutParams layoutParams = null;
				double density = XScreenCalc.getDensity(activity);
				// set the value and size of the LayoutParams
				if (configCenter.getAdSize() == 0) {
					// Size 0 uses a fixed 320 by 50 area converted to pixels with the screen
					// density.
					int width = XScreenCalc.convertToScreenPixels(
							320, density);
					int height = XScreenCalc.convertToScreenPixels(
							50, density);
					layoutParams = new RelativeLayout.LayoutParams(width, height);
				} else if (configCenter.getAdSize() == 1) {
					// Sizes 1 and 2 are allowed only when the host accepts other sizes; otherwise
					// the request fails at once, and notifyResult stops the timer that is already
					// running.
					if (!configInterface.getIsOtherSizes()) {
						this.notifyResult(false, adView);
						return;
					}
					AdManager.setRelateScreenRotate(activity, true);
					layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
				} else if (configCenter.getAdSize() == 2) {
					if (!configInterface.getIsOtherSizes()) {
						this.notifyResult(false, adView);
						return;
					}
					AdManager.setRelateScreenRotate(activity, true);
					layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
				} else if (configCenter.getAdSize() == 3) {
					// Size 3 wraps its content without checking getIsOtherSizes.
					AdManager.setRelateScreenRotate(activity, true);
					layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
				}

				// bannerAd is being displayed
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);//display in middle
				// The view is in the layout before its listener is set and loading starts, so it
				// is already placed when the first callback arrives.
				configInterface.addMogoView(adView, layoutParams);
				adView.setAdRefreshTime(-1);

				adView.setAdBannerListener(this);

				adView.start();
			} else {
				Logger.e("Adlumo SDK", "nonsupport type");
				notifyResult(false, null);
			}
		} catch (IllegalArgumentException e) {
			notifyResult(false, adView);
			Logger.e("Adlumo SDK", "ycm banner err :" + e);
		}
	}

	// AdBannerListener callbacks
	@Override
	public void onClickBanner(AdView adView) {
		
	}

	@Override
	public void onFailedToReceiveAd(AdView adView) {
		Logger.d("Adlumo SDK", "ycm banner onFailedToReceiveAd");
		// banner ad request failed
		this.notifyResult(false, this.adView);
		adView.destroyDrawingCache();
	}

	@Override
	public void onReceiveAd(AdView adView) {
		Logger.d_developer("Adlumo SDK", "ycm banner BannerAd success");
		// A success that arrives after the activity has started finishing is dropped.
		if (!activity.isFinishing()) {
			this.notifyResult(true, adView);
		}
	}
	
	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		Logger.e("Adlumo SDK", "ycm banner Time out");
		// After the base timeout handling, fails with the current view; this is ignored if a
		// result was already reported.
		notifyResult(false, adView);
	}
}
