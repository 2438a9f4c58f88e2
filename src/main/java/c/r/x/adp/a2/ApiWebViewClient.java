/*
 * Handles the web view events of APIAdapter's banner. A finished page reports success with the
 * adapter's web view. Every navigation is handed to APIAdapter.openLink and then cancelled by
 * returning true, so the banner keeps its page.
 */
package c.r.x.adp.a2;

import android.webkit.WebView;
import android.webkit.WebViewClient;

// Web view client of APIAdapter: the banner is ready when its page has loaded; a link in it is the
// ad's click.
final class ApiWebViewClient extends WebViewClient {
	private APIAdapter adapter;

	ApiWebViewClient(APIAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		adapter.notifyResult(true, adapter.webView);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		APIAdapter.openLink(adapter, view.getContext(), url);
		return true;
	}
}
