/*
 * Forwards share events to the static XWebView.landingPageListener and drops them while it is
 * null; the activity given to OnJSInit is not passed on.
 */
package c.r.x.adview;

import android.app.Activity;

import c.r.x.ycm.android.ads.listener.OnActionListener;

final class ShareActionListener
		implements OnActionListener
{
	ShareActionListener(XWebView xwebview)
	{
		super();
	}

	public final void OnJSInit(Activity activity)
	{
		if (XWebView.landingPageListener != null)
			XWebView.landingPageListener.OnShareJSInit();
	}

	public final void OnShare(Activity activity)
	{
		if (XWebView.landingPageListener != null)
			XWebView.landingPageListener.OnShare(activity);
	}
}
