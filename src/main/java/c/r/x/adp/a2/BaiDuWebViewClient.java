/*
 * WebView callbacks for the interstitial ad page. A finished page reports readiness, and every
 * link the page tries to open is intercepted and handled according to the ad's act value.
 */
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
		// Readiness is reported only when the config center's ad type is 128; other types get no
		// result from this callback.
		if(adapter.configCenter.getAdType() == 128) {
			// the ad's page has loaded: the ad is ready
			adapter.sendInterstitialRequestResult(true);
		}
		super.onPageFinished(webView, url);
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
		if (adData != null) {
			// Act 1 routes the URL through followClickLink, and act 2 starts a download under the
			// ad's app name and reports a click; other values, or a null adData, just drop the
			// navigation.
			switch (adData.getAct()) {
			case 1:
				BaiDuInterstitialApiAdapter.followClickLink(adapter, url);
				break;

			// 直接下载
			case 2:
				try {
					WeakReference<Activity> activityReference = adapter.configInterface.getActivityReference();
					// Without a live Activity no download can start, so the request is reported as
					// failed and navigation is still suppressed.
					if(activityReference == null) {
						adapter.sendInterstitialRequestResult(false);
						return true;
					}
					Activity activity = activityReference.get();
					if (activity == null) {
						adapter.sendInterstitialRequestResult(false);
						return true;
					}
					adapter.configInterface.getXConfigCenter().adsMogoConfigDataList.getCurConfigData()
							.getLinkConfig();
					XUtilTool.startDownloadService(0, url, adData.getAppName(),
							activity, null, null, null, null,
							adapter.configInterface.getXConfigCenter().adsMogoConfigDataList.getCurConfigData().getLinkConfig());
					adapter.reportClick();
				} catch (Exception e) {
					// Any exception while starting the download skips reportClick.
					break;
				}
				break;
			default:
				break;
			}
		}
		// Returning true on every path means the WebView itself never navigates to the URL.
		return true;
	}


}
