package c.r.x.adp.a2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ads.controller.SendClickSingleton;
import c.r.x.adview.XWebView;

// Web view client of AXdXuXuAdapter: the banner is ready when its page has loaded. Its link is a
// placeholder: a click opens the ad's click content in the in-app browser (which reports the click
// through onPageComplete), else in an external one.
final class AdWebClient extends WebViewClient {
	private AXdXuXuAdapter adapter;

	AdWebClient(AXdXuXuAdapter adapter, byte marker) {
		this.adapter = adapter;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		adapter.finishRequest(true, view);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (adapter.adResponse == null) {
			return true;
		}
		Context context = view.getContext();
		String link = adapter.adResponse.getClickcontent();
		String key = adapter.toString();
		try {
			SendClickSingleton.getMap().put(key, adapter);
			Intent intent = new Intent(context, XWebView.class);
			intent.putExtra("link", link);
			intent.putExtra("sendClickSingleton", key);
			context.startActivity(intent);
		} catch (Exception e) {
			SendClickSingleton.getMap().remove(key);
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
			adapter.reportClick();
		}
		return true;
	}
}
