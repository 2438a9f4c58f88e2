/*
 * Handles a playback failure. It logs the error codes and reports a failed send to the adapter
 * registered for sendCount. It then hides the hint, close button and video view, finishes the
 * XWebView, and deletes the local video file on a separate thread.
 */
package c.r.x.adview;

import android.media.MediaPlayer;
import android.view.View;

import ads.adapter.XAdapter;
import c.r.x.itl.InterstitialAdapterRegistry;
import ads.util.L;

import java.util.HashMap;

final class VideoErrorListener
		implements MediaPlayer.OnErrorListener
{
	/**
	 * Package-visible so DeleteVideoThread can read the video path through it.
	 */
	final XWebView webView;

	VideoErrorListener(XWebView xwebview)
	{
		super();
		webView = xwebview;
	}

	public final boolean onError(MediaPlayer mediaplayer, int what, int extra)
	{
		L.e("AdsMOGO SDK", (new StringBuilder())
				.append(what).append("   ").append(extra).toString());
		L.e("AdsMOGO SDK", "Can not play video");
		InterstitialAdapterRegistry.getInstance();
		HashMap hashmap = InterstitialAdapterRegistry.getMap();
		if (hashmap != null && hashmap.containsKey(webView.sendCount)) {
			XAdapter xadapter = (XAdapter) hashmap.get(webView.sendCount);
			if (xadapter != null)
				xadapter.onInterstitialVideoSendResult(false);
		}
		webView.videoStarted = false;
		if (webView.hintText != null)
			webView.hintText.setVisibility(View.GONE);
		if (webView.closeButton != null)
			webView.closeButton.setVisibility(View.GONE);
		if (webView.videoView != null) {
			webView.videoView.setVisibility(View.GONE);
			webView.videoView = null;
		}
		webView.finish();
		(new DeleteVideoThread(this)).start();
		// Returning true tells MediaPlayer the error is handled, so the completion listener is not
		// called afterwards.
		return true;
	}
}
