/*
 * Stand-in for an outside ad SDK embedded under this package name: the banner view's listener,
 * with the callbacks the banner adapter in c.r.x.adp.a2 implements. Written from that caller only.
 */
package c.r.x.ycm.android.ads.api;

public interface AdBannerListener {

	void onClickBanner(AdView adView);

	void onFailedToReceiveAd(AdView adView);

	void onReceiveAd(AdView adView);
}
