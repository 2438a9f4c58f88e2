/*
 * Ends an interstitial video when playback completes. The adapter registered for sendCount is
 * removed from the registry, given the play time and end flag, and told the video ended and
 * closed. Then the player is stopped, the XWebView is finished and the video views are hidden.
 */
package c.r.x.adview;

import android.media.MediaPlayer;
import android.view.View;

import ads.adapter.XAdapter;
import c.r.x.itl.InterstitialAdapterRegistry;

import java.util.HashMap;

final class VideoCompletionListener
		implements MediaPlayer.OnCompletionListener
{
	private XWebView webView;

	VideoCompletionListener(XWebView xwebview)
	{
		super();
		webView = xwebview;
	}

	public final void onCompletion(MediaPlayer mediaplayer)
	{
		InterstitialAdapterRegistry.getInstance();
		HashMap hashmap = InterstitialAdapterRegistry.getMap();
		if (hashmap != null && hashmap.containsKey(webView.sendCount)) {
			XAdapter xadapter = (XAdapter) hashmap.remove(webView.sendCount);
			if (xadapter != null) {
				// Duration is in milliseconds, so 15500 ms is reported as "15" seconds by integer
				// division.
				xadapter.getRation().videoplaytime = (new StringBuilder())
						.append(webView.videoView.getDuration() / 1000).toString();
				xadapter.getRation().videoend = 1;
				xadapter.onInterstitialVideoEndSendResult();
				xadapter.onInterstitialVideoSendCloseed();
			}
		}
		mediaplayer.stop();
		webView.finish();
		webView.videoStarted = false;
		webView.hintText.setVisibility(View.GONE);
		if (webView.closeButton != null)
			webView.closeButton.setVisibility(View.GONE);
		webView.videoView.setVisibility(View.GONE);
		webView.videoView = null;
	}
}
