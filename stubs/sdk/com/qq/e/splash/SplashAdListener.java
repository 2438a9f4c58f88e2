/*
 * Stand-in for an outside ad SDK (this package): the splash's listener, with the callbacks the
 * splash adapter in c.r.x.adp.sdk implements. Written from that caller only.
 */
package com.qq.e.splash;

public interface SplashAdListener {

	void onAdPresent();

	void onAdDismissed();

	void onAdFailed(int errorCode);
}
