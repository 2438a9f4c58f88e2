package c.r.x.adp.a2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ads.controller.SendClickSingleton;
import c.r.x.adview.XWebView;

// Web view client of MobFoxBannerApiAdapter: the banner is ready when its page has loaded. A link
// in it is the ad's click: the answer's click URL (else the link itself) opens in the in-app
// browser (which reports the click through onPageComplete), else in an external one.
final class MobFoxWebViewClient extends WebViewClient {
	private MobFoxBannerApiAdapter adapter;

	MobFoxWebViewClient(MobFoxBannerApiAdapter adapter, byte marker) {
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
		String link = adapter.response != null && !TextUtils.isEmpty(adapter.response.getClickurl())
				? adapter.response.getClickurl() : url;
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
