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
		if (webView.loadingFlag) {
			webView.startVideo();
			(new Thread(new VideoSendResultTask(this))).start();
			XWebView.access$4300(webView, false);
		}
	}
}
