/*
 * Stand-in for an outside ad SDK embedded under this package name: the listener type that
 * AdWebView.setAdWebOldSdkListener takes (c.r.x.adview.XWebView passes its WebOldSdkListener).
 * The project calls no member of it, so it has none.
 */
package c.r.x.ycm.android.ads.listener;

public interface AdWebOldSdkListener {
}
