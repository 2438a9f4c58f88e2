/*
 * Stand-in for an outside ad SDK embedded under this package name: the interstitial's listener,
 * with the callbacks the interstitial adapter in c.r.x.adp.a2 implements. Written from that caller
 * only.
 */
package c.r.x.ycm.android.ads.api;

public interface AdInterstitialListener {

	void onClickItst();

	void onCloseItst();

	void onDisplayItst();

	void onFailedToReceiveItstAd();

	void onReceivedItstAd();
}
