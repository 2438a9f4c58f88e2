/*
 * Built with Handler's no-argument constructor, so it handles messages on the looper of the thread
 * that created it; any other message code is ignored.
 */
package c.r.x.adview;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ProgressBarHandler extends Handler {

	private WebViewProgressBar progressBar;

	ProgressBarHandler(WebViewProgressBar progressBar) {
		super();
		this.progressBar = progressBar;
	}

	/**
	 * Message 1000 comes when the progress reached 100: the bar is hidden.
	 */
	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 1000) {
			progressBar.setVisibility(View.GONE);
		}
	}
}
