/*
 * Handles touches on the browser toolbar's image buttons. A press swaps in the pressed background,
 * and a release restores the normal one and runs the action chosen by the view's id. Navigation
 * actions apply to both webView and adWebView when present, so whichever page is shown follows the
 * button.
 */
package c.r.x.adview;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import ads.splash.XSplash;

final class ToolbarTouchListener
		implements android.view.View.OnTouchListener
{
	private XWebView webView;

	public ToolbarTouchListener(XWebView xwebview)
	{
		super();
		webView = xwebview;
	}

	public final boolean onTouch(View view, MotionEvent motionevent)
	{
		if (motionevent.getAction() == MotionEvent.ACTION_DOWN)
			((ImageView) view).setBackgroundDrawable(webView.pressedBackground);
		else if (motionevent.getAction() == android.view.MotionEvent.ACTION_UP) {
			((ImageView) view).setBackgroundDrawable(webView.normalBackground);
			// With neither web view present, a release only restores the background and no action
			// runs.
			if (webView.webView != null || webView.adWebView != null) {
				int i = view.getId();
				// Ids map as 1 back, 2 forward, 3 reload, 4 share, 5 close, 6 stop.
				if (i == 1) {
					if (webView.webView != null)
						webView.webView.goBack();
					if (webView.adWebView != null)
						webView.adWebView.goBack();
				}
				else if (i == 2) {
					if (webView.webView != null)
						webView.webView.goForward();
					if (webView.adWebView != null)
						webView.adWebView.goForward();
				}
				else if (i == 4)
					webView.shareLink();
				else if (i == 3) {
					if (webView.webView != null)
						webView.webView.reload();
					if (webView.adWebView != null)
						webView.adWebView.reload();
				}
				else if (i == 6) {
					if (webView.webView != null) {
						webView.webView.stopLoading();
						webView.refreshNavButtons();
					}
					if (webView.adWebView != null) {
						webView.adWebView.stopLoading();
						webView.refreshAdNavButtons();
					}
				}
				else if (i == 5) {
					if (XSplash.splashListener != null && webView.isSplash)
						XSplash.splashListener.onSplashClose();
					webView.closeBrowser();
				}
			}
		}
		// Returning true consumes the whole gesture, so the view's own click handling never sees
		// it.
		return true;
	}
}
