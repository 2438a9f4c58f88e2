/*
 * Base for interstitial adapters that wrap a custom ad network. The framework calls handle,
 * showInterstitialAd and clearCache, which start or stop timers and then call the abstract hooks a
 * subclass implements. The subclass reports back through the notify methods, which forward results
 * to the XAdapter send methods. After a successful show a 90-second close timer is armed, and
 * either the subclass's close notice or the timer's expiry reports the ad closed, with both paths
 * cancelling the timer first. Network ids are read from the ration's key, which is parsed as JSON.
 */
package ads.adapter;

import android.app.Activity;

import c.r.x.itl.XConfigInterface;
import c.r.x.model.obj.Ration;
import ads.util.Logger;

import java.lang.ref.WeakReference;
import java.util.Timer;

import org.json.JSONObject;

public abstract class XInterstitialCustomEventPlatformAdapter extends
		XAdapter {

	/**
	 * Pending auto-close timer, or null when none is armed; each Timer owns its own thread, so
	 * every replacement cancels the old one first.
	 */
	private Timer closeTimer = null;

	public XInterstitialCustomEventPlatformAdapter(
			XConfigInterface adsMogoConfigInterface, Ration ration) {
		super(adsMogoConfigInterface, ration);
		Logger.d("Adlumo SDK",
				"XInterstitialCustomEventPlatform start,name:" + ration.name);
	}

	/**
	 * Called when the cached Ad is cleared.
	 */
	public abstract void onFinishClearCache();

	/**
	 * Called when the Ad request is to be sent.
	 */
	public abstract void startRequestInterstitialAd();

	/**
	 * Called when the Ad is to be shown.
	 */
	public abstract void startShowInterstitialAd();

	/**
	 * return the value of specific key.
	 */
	private String getAppId(String key) {
		Logger.d("Adlumo SDK",
				"XInterstitialCustomEventPlatform getAPPID");
		String keyString = "";
		try {
			// The ration key must be a JSON object; malformed JSON or a missing key is logged and
			// yields an empty string, e.g. key {"APPID-1":"abc"} gives "abc" for APPID-1 and ""
			// for APPID-2.
			JSONObject encodedData = new JSONObject(getRation().key);
			keyString = encodedData.getString(key);
		} catch (Exception e) {
			Logger.e("Adlumo SDK", "CustomEventPlatform getAPPID error:"
					+ e.getMessage());
		}
		return keyString;
	}

	/**
	 * return the value of APPID-1.
	 */
	public String getAPPID_1() {
		Logger.d("Adlumo SDK",
				"XInterstitialCustomEventPlatform getAPPID_1");
		return getAppId("APPID-1");
	}

	/**
	 * return the value of APPID-2.
	 */
	public String getAPPID_2() {
		Logger.d("Adlumo SDK",
				"XInterstitialCustomEventPlatform getAPPID_2");
		return getAppId("APPID-2");
	}

	/**
	 * return ads platform's name
	 */
	protected String getAdsPlatformName() {
		String name = "";
		if (getRation() != null) {
			name = getRation().name;
		}
		Logger.d("Adlumo SDK",
				"XInterstitialCustomEventPlatform getAdsPlatformName:"
						+ name);
		return name;
	}

	/**
	 * return current Activity
	 */
	protected Activity getCurrActivity() {
		Logger.d("Adlumo SDK",
				"XInterstitialCustomEventPlatform getXActivity");
		// Follows both weak references and returns null if the config holder, its activity
		// reference or the activity itself has been collected.
		XConfigInterface adsMOGOConfigInterface = adsMogoConfigInterfaceReference
				.get();
		if (adsMOGOConfigInterface != null) {
			WeakReference<Activity> activityWeakReference = adsMOGOConfigInterface
					.getActivityReference();
			if (activityWeakReference != null) {
				Activity activity = activityWeakReference.get();
				if (activity != null) {
					return activity;
				}
			}
		}
		return null;
	}

	@Override
	public Ration click() {
		return null;
	}

	@Override
	public void finish() {

	}

	@Override
	public void clearCache() {
		Logger.d("Adlumo SDK",
				"XInterstitialCustomEventPlatform onFinishClearCache");
		// Cancels a pending auto-close timer before the subclass hook runs, so a cleared ad cannot
		// later be reported closed by the timer.
		super.clearCache();
		shutdownColseedTimer();
		onFinishClearCache();
	}

	@Override
	public void handle() {
		// The timer starts before the subclass hook, which may report its result before returning.
		startFullTimer();
		Logger.d("Adlumo SDK",
				"XInterstitialCustomEventPlatform startRequestInterstitialAd");
		// 请求广告
		startRequestInterstitialAd();
	}
	/**
	 * Invoked when the Ad is to be shown.
	 */
	@Override
	public void showInterstitialAd() {
		Logger.d("Adlumo SDK",
				"XInterstitialCustomEventPlatform startShowInterstitialAd");
		super.showInterstitialAd();
		// 显示广告
		startShowInterstitialAd();
	}
	/**
	 * To be invoked when the user clicked the interstitial Ad.
	 */
	protected void notifyAdsmogoAdClicked() {
		Logger.d("Adlumo SDK",
				"XInterstitialCustomEventPlatform notifyAdsmogoAdClicked");
		sendInterstitialClickCount();
	}
	/**
	 * To be invoked when the interstitial Ad is closed.
	 */
	protected void notifyAdsmogoAdCloseed() {
		Logger.d("Adlumo SDK",
				"XInterstitialCustomEventPlatform notifyAdsmogoAdCloseed");
		// Cancelling first stops the 90-second timer from reporting a second close later.
		shutdownColseedTimer();
		sendInterstitialCloseed(false);
	}

	/**
	 * To be invoked when the interstitial Ad request fails.
	 */
	protected void notifyAdsmogoAdRequestAdFail() {
		Logger.d("Adlumo SDK",
				"XInterstitialCustomEventPlatform notifyAdsmogoAdRequestAdFail");
		sendInterstitialRequestResult(false);
	}
	/**
	 * To be invoked when the interstitial Ad request succeeds.
	 */
	protected void notifyAdsmogoAdRequestAdSuccess() {
		Logger.d("Adlumo SDK",
				"XInterstitialCustomEventPlatform notifyAdsmogoAdRequestAdSuccess");
		sendInterstitialRequestResult(true);
	}
	/**
	 * To be invoked when the interstitial Ad was shown.
	 */
	protected void notifyAdsmogoAdShowSuccess() {
		sendInterstitialShowSucceed();
		Logger.d("Adlumo SDK",
				"XInterstitialCustomEventPlatform startColseedTimer");
		// Any timer left from an earlier show is cancelled, so at most one auto-close is pending.
		shutdownColseedTimer();
		// report the ad as closed after 90 seconds
		closeTimer = new Timer();
		closeTimer.schedule(new InterstitialCloseTimerTask(this), 90000L);
	}
	
	/**
	 * Invoked when the request times out.
	 */
	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		Logger.e("Adlumo SDK", "ad : " + getAdsPlatformName()
				+ " time out");
		// After the base timeout handling, the request is reported as failed just as a subclass
		// failure would be.
		sendInterstitialRequestResult(false);
	}
	
	/**
	 * This method will stop the colseedTimer.
	 */
	final void shutdownColseedTimer() {
		Logger.d("Adlumo SDK",
				"XInterstitialCustomEventPlatform shoutdownColseedTimer");
		if (closeTimer != null) {
			closeTimer.cancel();
			closeTimer = null;
		}
	}
	/**
	 * This method will be invoked when colseedTimer times out.
	 */
	void colseedTimeOut() {
		Logger.d("Adlumo SDK",
				"XInterstitialCustomEventPlatform colseedTimeOut");
		// Runs on the Timer's thread; clearing the field drops the finished timer so a later
		// shutdown has nothing to cancel.
		shutdownColseedTimer();
		sendInterstitialCloseed(false);
	}
}
