/*
 * Stand-in for an outside ad SDK (this package): the banner view's listener, with the callbacks
 * the banner adapter in c.r.x.adp.sdk implements (it also checks onAdClicked by reflection).
 * Written from that caller only.
 */
package com.qq.e.ads;

public interface AdListener {

	void onAdExposure();

	void onAdClicked();

	void onAdReceiv();

	void onNoAd();

	void onBannerClosed();
}
