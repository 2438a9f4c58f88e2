/*
 * Waits one second off the UI thread, then reports a successful video send to the adapter
 * registered under the XWebView's sendCount. The view is read through the VideoPreparedListener.
 */
package c.r.x.adview;

import ads.adapter.XAdapter;
import c.r.x.itl.InterstitialAdapterRegistry;

import java.util.HashMap;

final class VideoSendResultTask
		implements Runnable
{
	private VideoPreparedListener preparedListener;

	VideoSendResultTask(VideoPreparedListener videopreparedlistener)
	{
		super();
		preparedListener = videopreparedlistener;
	}

	public final void run()
	{
		try {
			// An interrupt only prints the trace; the report still goes out.
			Thread.sleep(1000L);
		}
		catch (InterruptedException interruptedexception) {
			interruptedexception.printStackTrace();
		}
		InterstitialAdapterRegistry.getInstance();
		HashMap hashmap = InterstitialAdapterRegistry.getMap();
		if (hashmap != null && hashmap.containsKey(preparedListener.webView.sendCount)) {
			XAdapter xadapter = (XAdapter) hashmap.get(preparedListener.webView.sendCount);
			if (xadapter != null)
				xadapter.onInterstitialVideoSendResult(true);
		}
	}
}
