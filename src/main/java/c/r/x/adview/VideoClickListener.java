/*
 * Reports a tap on a playing interstitial video to the adapter registered under the XWebView's
 * sendCount. If the adapter accepts the click, it sets pendingVideoPlay.
 */
package c.r.x.adview;

import android.view.MotionEvent;
import android.view.View;

import ads.adapter.XAdapter;
import c.r.x.itl.InterstitialAdapterRegistry;

import java.util.HashMap;

final class VideoClickListener
		implements android.view.View.OnTouchListener
{
	private XWebView webView;

	VideoClickListener(XWebView xwebview)
	{
		super();
		webView = xwebview;
	}

	public final boolean onTouch(View view, MotionEvent motionevent)
	{
		if (webView.videoView.isPlaying()) {
			InterstitialAdapterRegistry.getInstance();
			HashMap hashmap = InterstitialAdapterRegistry.getMap();
			if (hashmap != null && hashmap.containsKey(webView.sendCount)) {
				XAdapter xadapter = (XAdapter) hashmap.get(webView.sendCount);
				if (xadapter != null && xadapter.onInterstitialVideoSendClick())
					webView.pendingVideoPlay = true;
			}
		}
		// Returning false leaves the touch to the video view's own handling.
		return false;
	}
}
