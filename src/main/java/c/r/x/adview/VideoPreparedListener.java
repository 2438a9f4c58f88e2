/*
 * When the player is prepared and resultPending is set, it starts the video, schedules the success
 * report on a new thread, and clears the flag so this happens once.
 */
package c.r.x.adview;

import android.media.MediaPlayer;

final class VideoPreparedListener
		implements MediaPlayer.OnPreparedListener
{
	final XWebView webView;

	VideoPreparedListener(XWebView xwebview)
	{
		super();
		webView = xwebview;
	}

	public final void onPrepared(MediaPlayer mediaplayer)
	{
		if (webView.resultPending) {
			webView.startVideo();
			(new Thread(new VideoSendResultTask(this))).start();
			webView.resultPending = false;
		}
	}
}
