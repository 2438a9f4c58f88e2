/*
 * Banner callbacks follow an ad's life: init finished, request, receive or fail, clicks, and
 * close. The app can also supply adapter classes for custom event platforms. onClickAd and
 * onRealClickAd differ only in firing once per shown ad versus on every click.
 */
package c.r.x.controller.listener;

import android.view.ViewGroup;

import ads.adapter.XCustomEventPlatformEnum;

/**
 * The app's banner callbacks, set with XLayout.setXListener.
 */
public interface XListener {
	/**
	 * The adapter class the app supplies for a custom event platform.
	 */
	public abstract Class getCustomEvemtPlatformAdapterClass(XCustomEventPlatformEnum platform);

	/**
	 * Fires once per shown ad, on its first click.
	 */
	public abstract void onClickAd(String adName);

	/**
	 * The close button was tapped; true keeps the banner visible.
	 */
	public abstract boolean onCloseAd();

	public abstract void onCloseMogoDialog();

	public abstract void onFailedReceiveAd();

	public abstract void onInitFinish();

	/**
	 * Fires on every click.
	 */
	public abstract void onRealClickAd();

	/**
	 * adView is the container holding the received ad.
	 */
	public abstract void onReceiveAd(ViewGroup adView, String adName);

	public abstract void onRequestAd(String adName);
}
