package c.r.x.adp.a2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ads.controller.SendClickSingleton;
import c.r.x.adview.XWebView;

// Web view client of LeadboltAdapter: the banner is ready when its page has loaded; a link in it
// is the ad's click, opened in the in-app browser (which reports the click through
// onPageComplete), else in an external one.
final class LeadboltWebViewClient extends WebViewClient {
	private LeadboltAdapter adapter;

	LeadboltWebViewClient(LeadboltAdapter adapter, byte marker) {
		this.adapter = adapter;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		adapter.finishRequest(true, view);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		Context context = view.getContext();
		String key = adapter.toString();
		try {
			SendClickSingleton.getMap().put(key, adapter);
			Intent intent = new Intent(context, XWebView.class);
			intent.putExtra("link", url);
			intent.putExtra("sendClickSingleton", key);
			context.startActivity(intent);
		} catch (Exception e) {
			SendClickSingleton.getMap().remove(key);
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			adapter.reportClick();
		}
		return true;
	}
}
