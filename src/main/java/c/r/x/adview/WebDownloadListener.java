/*
 * Hands any download the page starts to XUtilTool.startDownloadService, along with the XWebView's
 * install and redirect settings. It then closes the splash if this view came from one and finishes
 * the view.
 */
package c.r.x.adview;

import android.webkit.DownloadListener;

import ads.splash.XSplash;
import ads.util.XUtilTool;

final class WebDownloadListener
		implements DownloadListener
{
	private XWebView webView;

	WebDownloadListener(XWebView xwebview)
	{
		super();
		webView = xwebview;
	}

	public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
	{

		try {
			XUtilTool.startDownloadService(webView.promptInstall, url, webView.title, webView, webView.packageName,
					webView.installUrl, webView.redirectUrl, webView.downloadUrl, null);
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
		// This runs even when starting the download threw, so the view always closes.
		if (XSplash.splashListener != null && webView.isSplash)
			XSplash.splashListener.onSplashClose();
		webView.finish();
	}
}
