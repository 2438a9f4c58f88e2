/*
 * Stand-in for an outside ad SDK (this package): the splash's listener, with the callbacks the
 * splash adapter in c.r.x.adp.sdk implements. Written from that caller only.
 */
package cn.domob.android.ads;

public interface DomobSplashAdListener {

	void onSplashDismiss();

	void onSplashLoadFailed();

	void onSplashPresent();
}
