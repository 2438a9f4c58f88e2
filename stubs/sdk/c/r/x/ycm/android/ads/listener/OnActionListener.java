/*
 * Stand-in for an outside ad SDK embedded under this package name: the web view's action listener,
 * with the callbacks c.r.x.adview.ShareActionListener implements.
 */
package c.r.x.ycm.android.ads.listener;

import android.app.Activity;

public interface OnActionListener {

	void OnJSInit(Activity activity);

	void OnShare(Activity activity);
}
