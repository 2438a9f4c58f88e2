/*
 * As a TimerTask, run executes on the timer's thread, not the UI thread, and only calls
 * XWebView.reportPageComplete.
 */
package c.r.x.adview;

import java.util.TimerTask;

final class BrowserTimeoutTask extends TimerTask {

	private XWebView webView;

	BrowserTimeoutTask(XWebView webView) {
		super();
		this.webView = webView;
	}

	/**
	 * Two seconds after the browser opened: reports the page as complete even if it is still
	 * loading (reportPageComplete reports once).
	 */
	@Override
	public final void run() {
		webView.reportPageComplete();
	}
}
