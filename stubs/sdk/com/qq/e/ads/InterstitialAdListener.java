/*
 * Stand-in for an outside ad SDK (this package): the interstitial's listener, with the callbacks
 * the interstitial adapter in c.r.x.adp.sdk implements (it also checks onExposure and onClicked by
 * reflection). Written from that caller only.
 */
package com.qq.e.ads;

public interface InterstitialAdListener {

	void onAdReceive();

	void onBack();

	void onExposure();

	void onClicked();

	void onFail();
}
