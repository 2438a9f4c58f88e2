/*
 * Stand-in for an outside ad SDK embedded under this package name: only the static slot in which
 * c.r.x.adview.XWebView registers itself as the open browser (and clears it on close).
 */
package c.r.x.ycm.android.ads.controller;

import android.app.Activity;

public class AdBaseController {

	public static Activity browserView;
}
