/*
 * The constructor starts the config chain on its own thread, and a core exists only after that
 * chain calls isReadyLoadAd. Every public call that needs the core checks for null first, and
 * before the configuration is in they all do nothing except a waiting show. The handler,
 * scheduler, activity reference and config center are the state the chain and adapters read back
 * through the XConfigInterface getters.
 */
package c.r.x.itl;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ads.controller.CountryHelper;
import ads.util.L;
import ads.util.ScheduledTaskExecutor;
import ads.util.XScreenCalc;
import sdk.controller.adsmogoconfigsource.ConfigSource;
import sdk.controller.adsmogoconfigsource.XConfigCenter;

import java.lang.ref.WeakReference;

/**
 * The interstitial an app creates: it loads the configuration of its app key for ad type 128
 * (ad type 8 for the video interstitial), then an XInterstitialCore preloads ads from the configuration's rations, one at a time, and
 * shows the ready one when the app asks.
 */
public class XInterstitial implements XConfigInterface {
	/**
	 * Bound to the looper of the thread that creates the interstitial, normally the UI thread;
	 * the core posts adapter requests and shows to it.
	 */
	final Handler handler = new Handler();
	/**
	 * Shared with the config chain and adapters through getScheduler; clear shuts it down.
	 */
	final ScheduledTaskExecutor scheduler = new ScheduledTaskExecutor();
	/**
	 * Held weakly, so readers must expect null once the activity is collected.
	 */
	WeakReference activityReference;
	XConfigCenter configCenter;
	// Set on the configuration thread (isReadyLoadAd), read by the app's calls.
	volatile XInterstitialCore core;
	private XInterstitialListener listener;
	// A show with waiting asked for before the configuration is in; handed to the core when it starts.
	private volatile boolean waitShow;

	public XInterstitial(Activity activity, String appId) {
		this(activity, appId, false);
	}

	/** With isVideo true, the video interstitial: its ready ad is played by the adapter's startVideo. */
	public XInterstitial(Activity activity, String appId, boolean isVideo) {
		L.d_developer("Sample SDK", "XInterstitial appId:" + appId);
		activityReference = new WeakReference(activity);
		configCenter = new XConfigCenter();
		configCenter.setAppid(appId);
		// 8 selects the video interstitial and 128 the plain one. InterstitialShowTask reads this
		// value back to choose startVideo or showInterstitialAd.
		configCenter.setAdType(isVideo ? 8 : 128);
		configCenter.setCountryCode(CountryHelper.getCountryCode(activity));
		configCenter.setPngSize(XScreenCalc.getPngSize(activity));
		// The chain calls isReadyLoadAd once the configuration is in.
		new ConfigSource(this).start();
	}

	/**
	 * Runs on the config chain's thread. The core is created once, with the configuration's
	 * rations; each later ready signal (a refreshed configuration) restarts a stopped rotation.
	 */
	@Override
	public void isReadyLoadAd() {
		L.d_developer("Sample SDK", "interstitial getInfo finish");
		// The core is built on the first signal only, so later refreshes keep the same core that
		// the app's calls reach.
		if (core == null) {
			core = new XInterstitialCore(this);
			// Hands over a waiting show asked for before the configuration arrived. waitShow is
			// read only here; later shows go to the core directly.
			core.setWaiting(waitShow);
		}
		core.startRotate();
	}

	public void setXInterstitialListener(XInterstitialListener listener) {
		this.listener = listener;
	}

	public XInterstitialListener getListener() {
		return listener;
	}

	/**
	 * Shows the ready ad. With isWait true and no ad ready yet, the next ad to load is shown as
	 * soon as it is ready, also when asked before the configuration is in.
	 */
	public void showInterstitialAd(boolean isWait) {
		if (core != null) {
			core.showInterstitialAd(isWait);
		} else {
			L.d("Sample SDK", "showInterstitialAd: configuration not loaded yet");
			// The latest call wins. Calling with true and then with false leaves false, so the
			// core starts without a pending show.
			waitShow = isWait;
		}
	}

	/** Cancels a show asked for with waiting. */
	public void cancelInterstitialAd() {
		if (core != null) {
			core.cancelCurrentAdapter();
		}
	}

	/** Closes the ad on screen. */
	public void closeInterstitialAd() {
		if (core != null) {
			core.closeInterstitialAd();
		}
	}

	public void pauseVideo() {
		if (core != null) {
			core.pauseVideo();
		}
	}

	public void resumeVideo() {
		if (core != null) {
			core.resumeVideo();
		}
	}

	/** Stops preloading and the configuration's threads; the interstitial is not used again. */
	public void clear() {
		L.d("Sample SDK", "interstitial clear");
		if (core != null) {
			core.stopRotation(true);
		}
		scheduler.shutdownNow();
	}

	/**
	 * Interstitials put no views into a container, so this override and the other empty ones below
	 * do nothing, and the two boolean getters return fixed false.
	 */
	@Override
	public void addMogoView(ViewGroup view, RelativeLayout.LayoutParams params) {
	}

	@Override
	public boolean getDownloadIsShowDialog() {
		return false;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public boolean getIsOtherSizes() {
		return false;
	}

	@Override
	public ScheduledTaskExecutor getScheduler() {
		return scheduler;
	}

	@Override
	public XConfigCenter getXConfigCenter() {
		return configCenter;
	}

	@Override
	public WeakReference getActivityReference() {
		return activityReference;
	}

	/** The configuration is fetched again later only while the activity is alive. */
	@Override
	public boolean isGetinfoRefresh() {
		// A collected activity counts like a finishing one, so refreshes stop as soon as either
		// happens.
		Activity activity = (Activity) activityReference.get();
		return activity != null && !activity.isFinishing();
	}

	@Override
	public void isSplashNotGetInfo() {
	}

	@Override
	public void setCloseButtonVisibility(int visibility) {
	}
}
