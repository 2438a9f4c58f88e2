/*
 * Enables adWebView's zoom and built-in zoom controls only while a touch has more than one
 * pointer, and turns them off for single-finger touches. Returning false leaves every event to the
 * web view itself.
 */
package c.r.x.adview;

import android.view.MotionEvent;
import android.view.View;

final class ZoomTouchListener
		implements android.view.View.OnTouchListener
{
	private XWebView webView;

	ZoomTouchListener(XWebView xwebview)
	{
		super();
		webView = xwebview;
	}

	public final boolean onTouch(View view, MotionEvent motionevent)
	{
		if (motionevent.getPointerCount() > 1) {
			webView.adWebView.getSettings().setSupportZoom(true);
			webView.adWebView.getSettings().setBuiltInZoomControls(true);
		}
		else {
			webView.adWebView.getSettings().setSupportZoom(false);
			webView.adWebView.getSettings().setBuiltInZoomControls(false);
		}
		return false;
	}
}
