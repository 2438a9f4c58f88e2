/*
 * Stand-in for an outside ad SDK embedded under this package name: the listener that
 * c.r.x.adview.XWebView tells when its landing page opens (Parse) and closes (Resume).
 */
package c.r.x.ycm.android.ads.conListener;

public interface AdBannerLaunchListener {

	void bannerLandingPageParse();

	void bannerLandingPageResume();
}
