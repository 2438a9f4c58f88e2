/*
 * Handles the video activity's close button. The adapter stored in the shared registry under the
 * activity's sendCount key is told the interstitial closed, and then the activity finishes.
 */
package c.r.x.adview;

import android.view.View;

import ads.adapter.XAdapter;
import c.r.x.itl.InterstitialAdapterRegistry;

import java.util.HashMap;

final class VideoCloseListener implements View.OnClickListener {

	private XWebView webView;

	VideoCloseListener(XWebView webView) {
		super();
		this.webView = webView;
	}

	/**
	 * The video's close button: the adapter hears that the interstitial closed, then the video
	 * activity finishes.
	 */
	@Override
	public final void onClick(View view) {
		HashMap hashmap = InterstitialAdapterRegistry.getMap();
		if (hashmap != null && hashmap.containsKey(webView.sendCount)) {
			// The entry is removed rather than only read, so the adapter is told at most once and
			// the registry no longer holds it.
			XAdapter xadapter = (XAdapter) hashmap.remove(webView.sendCount);
			if (xadapter != null) {
				xadapter.onInterstitialVideoSendCloseed();
			}
		}
		webView.finish();
	}
}
