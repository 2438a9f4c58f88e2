/*
 * Stand-in for an outside ad SDK (this package): the banner view's event listener, with the
 * callbacks the banner adapter in c.r.x.adp.sdk implements. Written from that caller only.
 */
package cn.domob.android.ads;

import android.content.Context;

public interface DomobAdEventListener {

	void onDomobAdClicked(DomobAdView view);

	void onDomobAdFailed(DomobAdView view, DomobAdManager.ErrorCode code);

	void onDomobAdOverlayDismissed(DomobAdView view);

	void onDomobAdOverlayPresented(DomobAdView view);

	Context onDomobAdRequiresCurrentContext();

	void onDomobAdReturned(DomobAdView view);

	void onDomobLeaveApplication(DomobAdView view);
}
