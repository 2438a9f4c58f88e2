package c.r.x.itl;

import android.view.View;

import ads.adapter.XCustomEventPlatformEnum;

/**
 * The app's callbacks for an XInterstitial (set with XInterstitial.setXInterstitialListener).
 */
public interface XInterstitialListener {
	/** The ad is on screen; adName is the network's name. */
	public abstract void onShowInterstitialScreen(String adName);

	/** The ready ad has expired; true means the app controls the refresh itself. */
	public abstract boolean onInterstitialStaleDated(String adName);

	/** Every click on the ad. */
	public abstract void onInterstitialRealClickAd(String adName);

	/** The first click on each requested ad. */
	public abstract void onInterstitialClickAd(String adName);

	/** The close button or BACK; true keeps the ad and leaves the close to the app. */
	public abstract boolean onInterstitialClickCloseButton();

	/** The ad was closed; isAutomatic is true for an auto-close. */
	public abstract void onInterstitialCloseAd(boolean isAutomatic);

	/** A view of the app's to show, or null. */
	public abstract View onInterstitialGetView();

	/** The app's adapter class for a custom event network (types 81-83), or null. */
	public abstract Class getCustomEvemtPlatformAdapterClass(XCustomEventPlatformEnum customEventPlatform);
}
