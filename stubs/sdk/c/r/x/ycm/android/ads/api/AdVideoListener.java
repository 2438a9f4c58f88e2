/*
 * Stand-in for an outside ad SDK embedded under this package name: the video ad's listener, with
 * the callbacks the video adapter in c.r.x.adp.a2 implements. Written from that caller only.
 */
package c.r.x.ycm.android.ads.api;

public interface AdVideoListener {

	void onClickVideo();

	void onFailedToPlayVideoAd();

	void onFailedToReceiveVideoAd();

	void onFinishVideo();

	void onPlayVideoAd();

	void onReceiveVideoAd();
}
