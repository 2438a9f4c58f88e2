/*
 * Stand-in for an outside ad SDK embedded under this package name: its landing-page web view, a
 * plain WebView. It keeps the listeners and the loaded flag c.r.x.adview.XWebView gives it; it
 * injects nothing into the page, so loadSupportSensor and loadSdkInfo do nothing.
 */
package c.r.x.ycm.android.ads.views;

import android.content.Context;
import android.webkit.WebView;

import c.r.x.ycm.android.ads.listener.AdWebOldSdkListener;
import c.r.x.ycm.android.ads.listener.OnActionListener;

public class AdWebView extends WebView {

	private boolean loaded;
	private AdWebOldSdkListener oldSdkListener;
	private OnActionListener actionListener;

	public AdWebView(Context context) {
		super(context);
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public void setAdWebOldSdkListener(AdWebOldSdkListener listener) {
		this.oldSdkListener = listener;
	}

	public void setOnActionListener(OnActionListener listener) {
		this.actionListener = listener;
	}

	public void loadSupportSensor() {
	}

	public void loadSdkInfo() {
	}
}
