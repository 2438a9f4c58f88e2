package c.r.x.adp.a2;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import c.r.x.model.obj.BaiDuAdData;
import ads.util.XUtilTool;

import java.lang.ref.WeakReference;

/**
 * 百度插屏广告的WebViewClient
 */
final class BaiDuWebViewClient extends WebViewClient {
	private BaiDuInterstitialApiAdapter adapter;
	private BaiDuAdData adData;

	BaiDuWebViewClient(BaiDuInterstitialApiAdapter adapter, BaiDuAdData adData) {
		this.adapter = adapter;
		this.adData = adData;
	}
	
	@Override
	public final void onPageFinished(WebView webView, String url) {
		if(adapter.configCenter.getAdType() == 128) {
			BaiDuInterstitialApiAdapter.access$3700(adapter);
		}
		super.onPageFinished(webView, url);
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
		if (adData != null) {
			switch (adData.getAct()) {
			case 1:
				BaiDuInterstitialApiAdapter.access$3100(adapter, url);
				break;

			// 直接下载
			case 2:
				try {
					WeakReference<Activity> activityReference = adapter.configInterface.getActivityReference();
					if(activityReference == null) {
						BaiDuInterstitialApiAdapter.access$3200(adapter, false);
						return true;
					}
					Activity activity = activityReference.get();
					if (activity == null) {
						BaiDuInterstitialApiAdapter.access$3500(adapter, false);
						return true;
					}
					adapter.configInterface.getXConfigCenter().adsMogoConfigDataList.getCurConfigData()
							.getLinkConfig();
					XUtilTool.startDownloadService(0, url, adData.getAppName(),
							activity, null, null, null, null,
							adapter.configInterface.getXConfigCenter().adsMogoConfigDataList.getCurConfigData().getLinkConfig());
					adapter.reportClick();
				} catch (Exception localException) {
					break;
				}
				break;
			default:
				break;
			}
		}
		return true;
	}


}
