/*
 * The page has no margins or padding, and its only content is the image wrapped in the link. It is
 * built and attached on the UI thread, and the result is reported only after the web view is
 * attached.
 */
package c.r.x.adp.a2;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import c.r.x.model.obj.AnMobAdData;

// Posted by AnMobRequestTask to the thread of AnMobAPIAdapter's view once the ad has come: shows the
// ad's image, linked to the ad's link, in a web view filling that view and reports the banner.
final class AnMobShowRunnable implements Runnable {
	private AnMobAPIAdapter adapter;

	AnMobShowRunnable(AnMobAPIAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		AnMobAdData ad = adapter.adData;
		// htmlEncode escapes quotes, so a quote in the link or image URL cannot close the
		// single-quoted attribute. Width and height of 100% stretch the image over the whole web
		// view.
		String html = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;}</style>"
				+ "<a href='" + TextUtils.htmlEncode(ad.link) + "'><img width='100%' height='100%' src='"
				+ TextUtils.htmlEncode(ad.img) + "'></img></a>";
		WebView webView = new WebView(adapter.adView.getContext());
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		// The base URL is null and the encoding is given as UTF-8, matching the meta tag in the
		// page.
		webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		adapter.adView.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The listener receives the view that already holds the ad's web view.
		adapter.notifyAdResult(true, adapter.adView);
	}
}
