/*
 * Stand-in for an outside ad SDK embedded under this package name: the full-screen ad's listener,
 * with the callbacks the splash adapter in c.r.x.adp.a2 implements. Written from that caller only.
 */
package c.r.x.ycm.android.ads.api;

public interface AdFsListener {

	void onClickFullScreenAd();

	void onDisplayFullScreenAd();

	void onEndFullScreenLandpage();

	void onFailedToReceiveFullScreenAd();

	void onFinishFullScreenAd();

	void onReceiveFullScreenAd();

	void onStartFullScreenLandPage();
}
