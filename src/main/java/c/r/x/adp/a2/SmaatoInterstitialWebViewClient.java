/*
 * The ad's size is kept on the adapter itself (adWidth, adHeight), and this client only ever
 * raises those values. loadedImages lives as long as the client, so one client serves one ad.
 */
package c.r.x.adp.a2;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ads.util.XScreenCalc;

// Web view client of SXmXaXaXtXoInterstitialAdapter. The ad's script reports through adsmogo://
// navigations: action=fail fails the request; action=onload comes once per loaded image with its
// width and height and the count of images (length). The ad's size (adWidth, adHeight, in pixels)
// is its largest image's, and the ad is ready when all images have loaded. Any other link is the
// ad's click, opened in the in-app browser (which reports the click through onPageComplete),
// else in an external one.
final class SmaatoInterstitialWebViewClient extends WebViewClient {
	private SXmXaXaXtXoInterstitialAdapter adapter;
	private int loadedImages;

	SmaatoInterstitialWebViewClient(SXmXaXaXtXoInterstitialAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("adsmogo://")) {
			Uri uri = Uri.parse(url);
			String action = uri.getQueryParameter("action");
			if ("fail".equals(action)) {
				adapter.sendInterstitialRequestResult(false);
			} else if ("onload".equals(action) && !adapter.adReady) {
				// Each dimension keeps the maximum over all images after conversion with
				// adapter.density. A missing value parses as 0, so it cannot lower the maximum.
				// Example: converted widths of 600 and then 640 leave adWidth at 640.
				adapter.adWidth = Math.max(adapter.adWidth,
						XScreenCalc.convertToScreenPixels(count(uri.getQueryParameter("width")), adapter.density));
				adapter.adHeight = Math.max(adapter.adHeight,
						XScreenCalc.convertToScreenPixels(count(uri.getQueryParameter("height")), adapter.density));
				loadedImages++;
				// A missing length parses as 0, so the first onload is then enough. Example: with
				// length=2, the second image makes the ad ready.
				if (loadedImages >= count(uri.getQueryParameter("length"))) {
					adapter.onAdReady();
				}
			}
			return true;
		}
		// The click is counted here only when open returns false; otherwise it is left to the
		// in-app browser's page-complete report.
		if (!ClickLinkOpener.open(adapter, view.getContext(), url)) {
			adapter.sendInterstitialClickCount();
		}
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
