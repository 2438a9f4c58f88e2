/*
 * Ties the banner's page to MobFoxBannerApiAdapter. Every finished load calls notifyAdResult(true,
 * view). Every navigation is blocked and sent through ClickLinkOpener, and reportClick runs only
 * when open returns false.
 */
package c.r.x.adp.a2;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// Web view client of MobFoxBannerApiAdapter: the banner is ready when its page has loaded. A link
// in it is the ad's click: the answer's click URL (else the link itself) opens in the in-app
// browser (which reports the click through onPageComplete), else in an external one.
final class MobFoxWebViewClient extends WebViewClient {
	private MobFoxBannerApiAdapter adapter;

	MobFoxWebViewClient(MobFoxBannerApiAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		adapter.notifyAdResult(true, view);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The answer's click URL wins when it is present and non-empty; with no parsed answer, for
		// example, the page's own link is opened.
		String link = adapter.response != null && !TextUtils.isEmpty(adapter.response.getClickurl())
				? adapter.response.getClickurl() : url;
		if (!ClickLinkOpener.open(adapter, view.getContext(), link)) {
			adapter.reportClick();
		}
		return true;
	}
}
