/*
 * Stand-in for an outside ad SDK embedded under this package name: the landing page listener that
 * c.r.x.adview.XWebView holds and c.r.x.adview.ShareActionListener calls.
 */
package c.r.x.ycm.android.ads.listener;

import android.app.Activity;

public interface OnLandingPageListener {

	void OnShareJSInit();

	void OnShare(Activity activity);
}
