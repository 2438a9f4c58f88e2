package c.r.x.adp.a2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ads.controller.SendClickSingleton;
import c.r.x.adview.XWebView;

// Web view client of MojivaAdapter: the banner is ready when its page has loaded (its script has
// then reported the largest image's size); a link in it is the ad's click, opened in the in-app
// browser (which reports the click through onPageComplete), else in an external one.
final class MojivaWebViewClient extends WebViewClient {
	private MojivaAdapter adapter;

	MojivaWebViewClient(MojivaAdapter adapter, byte marker) {
		this.adapter = adapter;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		adapter.notifyAdResult(true, view);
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
