/*
 * Background ticker for the video hint. It stops when the video stops, the view is gone, the
 * activity finishes, or the thread is interrupted.
 */
package c.r.x.adview;

final class VideoStartThread extends Thread {

	private XWebView webView;

	VideoStartThread(XWebView webView) {
		super();
		this.webView = webView;
	}

	/**
	 * While the video plays, updates the hint (seconds left) once a second on the UI thread.
	 */
	@Override
	public final void run() {
		while (webView.videoStarted && webView.videoView != null && !webView.isFinishing()) {
			// Only the posted task touches the hint; this thread just sleeps between posts.
			webView.timerHandler.post(new VideoHintTask(webView));
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
