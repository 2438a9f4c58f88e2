/*
 * Deletes the local video file named by XWebView.videoPath on a separate thread after playback
 * failed. It reaches the view through the VideoErrorListener that started it and logs whether
 * deletion succeeded.
 */
package c.r.x.adview;

import ads.util.L;

import java.io.File;

final class DeleteVideoThread extends Thread
{
	private VideoErrorListener errorListener;

	DeleteVideoThread(VideoErrorListener videoerrorlistener)
	{
		super();
		errorListener = videoerrorlistener;
	}

	public final void run()
	{
		File file = new File(errorListener.webView.videoPath);
		if (file.exists()) {
			boolean flag = file.delete();
			L.d("AdsMOGO SDK", (new StringBuilder("Delete local video is ")).append(flag).toString());
		}
	}
}
