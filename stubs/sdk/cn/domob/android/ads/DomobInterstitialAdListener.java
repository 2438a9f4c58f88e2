/*
 * Stand-in for an outside ad SDK (this package): the interstitial's listener, with the callbacks
 * the interstitial adapter in c.r.x.adp.sdk implements. Written from that caller only.
 */
package cn.domob.android.ads;

public interface DomobInterstitialAdListener {

	void onInterstitialAdClicked(DomobInterstitialAd ad);

	void onInterstitialAdDismiss();

	void onInterstitialAdFailed(DomobAdManager.ErrorCode code);

	void onInterstitialAdLeaveApplication();

	void onInterstitialAdPresent();

	void onInterstitialAdReady();

	void onLandingPageClose();

	void onLandingPageOpen();
}
