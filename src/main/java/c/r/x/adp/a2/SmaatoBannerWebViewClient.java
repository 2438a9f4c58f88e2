/*
 * loadedImages lives as long as this client and only ever grows, so one client serves one banner.
 * Each onload adds to it, and the ready check compares it with the length of the latest message.
 */
package c.r.x.adp.a2;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// Web view client of SXmXaXaXtXoAdapter. The banner's script reports through adsmogo://
// navigations: action=fail (no image, or none loaded in time) fails the request; action=onload
// comes once per loaded image with the count of images (length), and the banner is ready when
// all have loaded. Any other link is the ad's click, opened in the in-app browser (which reports
// the click through onPageComplete), else in an external one.
final class SmaatoBannerWebViewClient extends WebViewClient {
	private SXmXaXaXtXoAdapter adapter;
	private int loadedImages;

	SmaatoBannerWebViewClient(SXmXaXaXtXoAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("adsmogo://")) {
			Uri uri = Uri.parse(url);
			String action = uri.getQueryParameter("action");
			if ("fail".equals(action)) {
				adapter.notifyRequestResult(false, view);
			} else if ("onload".equals(action)) {
				loadedImages++;
				// A missing or non-numeric length parses as 0, so the first onload is then enough.
				// Example: with length=3 the third onload reports success, and any later onload
				// reports it again.
				if (loadedImages >= count(uri.getQueryParameter("length"))) {
					adapter.notifyRequestResult(true, view);
				}
			}
			// Every scheme message is consumed; an unknown action is ignored.
			return true;
		}
		// The click is counted here only when open returns false; otherwise it is left to the
		// in-app browser's page-complete report.
		if (!ClickLinkOpener.open(adapter, view.getContext(), url)) {
			adapter.reportClick();
		}
		// Returning true keeps the banner's web view from navigating away from the ad.
		return true;
	}

	// A number the script reported; 0 when missing or not a number.
	private static int count(String value) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return 0;
		}
	}
}
