/*
 * Only ads of type CUSTOM_TYPE_HTML report readiness on page finish, by running
 * ImageLoadedRunnable directly on the calling thread. Other types, and a null customAd, do nothing
 * here.
 */
package c.r.x.adp.a2;

import android.webkit.WebView;
import android.webkit.WebViewClient;

// Web view client of the house ad. An HTML ad is ready when its page has loaded (the image
// ads report through MyJavaScriptInterface). The ad's links are placeholders: the web view's touch
// listener makes the click, so a link's navigation is only swallowed.
final class CustomAdWebViewClient extends WebViewClient {
	private PublicCustomAdapter adapter;

	CustomAdWebViewClient(PublicCustomAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (adapter.customAd != null && adapter.customAd.type == PublicCustomAdapter.CUSTOM_TYPE_HTML) {
			new ImageLoadedRunnable(adapter).run();
		}
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		return true;
	}
}
