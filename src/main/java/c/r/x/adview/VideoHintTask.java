/*
 * Runs on the UI thread, posted once a second by VideoStartThread, to refresh the countdown text.
 */
package c.r.x.adview;

final class VideoHintTask implements Runnable {

	private XWebView webView;

	VideoHintTask(XWebView webView) {
		super();
		this.webView = webView;
	}

	/**
	 * Shows the seconds left of the playing video in the hint.
	 */
	@Override
	public final void run() {
		AdVideoView videoView = webView.videoView;
		// A duration that is not positive means the length is unknown, so the hint is left alone.
		if (videoView != null && webView.hintText != null && videoView.getDuration() > 0) {
			// Milliseconds become whole seconds by truncation, so 15500 ms left shows 15. A
			// position past the end goes negative and is clamped to 0 on the next line.
			int left = (videoView.getDuration() - videoView.getCurrentPosition()) / 1000;
			webView.hintText.setText(" " + Math.max(left, 0) + "s ");
		}
	}
}
