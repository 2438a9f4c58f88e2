/*
 * Sends empty message 0 to the XWebView's handler from a new thread, and does nothing when no
 * handler is set.
 */
package c.r.x.adview;

final class NotifyHandlerThread extends Thread
{
	private XWebView webView;

	NotifyHandlerThread(XWebView xwebview)
	{
		super();
		webView = xwebview;
	}

	public final void run()
	{
		if (webView.handler != null)
			webView.handler.sendEmptyMessage(0);
	}
}
