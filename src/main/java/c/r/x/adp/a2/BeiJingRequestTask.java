/*
 * Collects the app key, package name, IMEI, operator code, IP, OS version, ad size, time and
 * screen metrics. It signs them with BeiJingMobileApiAdapter.signParams and formats them into
 * dispatchUrl. The answer must have status "100"; it is then parsed into adapter.mobileAd and
 * turned into HTML by the ad's ad_type. The html field links the two runs: the scheduler pass sets
 * it and the UI pass reads it, and failures after it is built reset it to null and call
 * notifyResult(false, null).
 */
package c.r.x.adp.a2;

import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import ads.controller.XNetWorkHelper;
import ads.util.GetUserInfo;
import ads.util.Logger;
import ads.util.XScreenCalc;
import c.r.x.model.obj.BeiJingMobileAd;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

// Request task of BeiJingMobileApiAdapter, with the same request and HTML as the interstitial's
// AdRequestTask. It runs twice: on the scheduler it fetches the ad and builds its HTML, then posts
// itself to the UI thread, where it hands the HTML to the adapter's web view.
final class BeiJingRequestTask implements Runnable {
	private BeiJingMobileApiAdapter adapter;
	private String html;

	BeiJingRequestTask(BeiJingMobileApiAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		if (html != null) {
			adapter.showAdWebView(html);
			return;
		}
		try {
			String appKey = adapter.getRation().key;
			String packageName = GetUserInfo.getPackageName(adapter.activity);
			String imei = GetUserInfo.getImei(adapter.activity);
			// Operator code: 1, 2, 3 for the three mainland carriers (by the SIM's MCC+MNC), 4 = other
			String mccMnc = GetUserInfo.getOperators(adapter.activity);
			// matches needs the whole string to match, so an MCC+MNC with extra digits falls to
			// "4". A null from getOperators throws, and the catch reports failure.
			String operator = mccMnc.matches("4600[02478]") ? "1" : mccMnc.matches("4600[169]") ? "2"
					: mccMnc.matches("460(03|05|11)") ? "3" : "4";
			String ipAddress = GetUserInfo.getIpAddress();
			String osVersion = Build.VERSION.RELEASE;
			int adType = adapter.configCenter.getAdType();
			// The default is 480 x 700 with space type 1. Ad type 2 changes the size to 320 x 50.
			// Type 128 sets space type 2 and, in landscape, a size of 780 x 400.
			String adWidth = "480";
			String adHeight = "700";
			String adSpaceType = "1";
			if (adType == 2) {
				adWidth = "320";
				adHeight = "50";
			} else if (adType == 128) {
				adSpaceType = "2";
				if (XScreenCalc.getScreenIsHorizontal(adapter.activity)) {
					adWidth = "780";
					adHeight = "400";
				}
			}
			String timestamp = "" + new Date().getTime();
			String density = "" + XScreenCalc.getDensity(adapter.activity);
			int[] widthAndHeight = XScreenCalc.getWidthAndHeight(adapter.activity);
			String screenWidth = "" + widthAndHeight[0];
			String screenHeight = "" + widthAndHeight[1];

			// The map carries the same values as the URL and is what gets signed, so keep the map
			// and the format arguments in step.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("key", "YOUR_PARTNER_KEY");
			params.put("plat", "3");
			params.put("appid", appKey);
			params.put("packagename", packageName);
			params.put("uuid", imei);
			params.put("client", "1");
			params.put("operator", operator);
			params.put("adspacetype", adSpaceType);
			params.put("ip", ipAddress);
			params.put("os_version", osVersion);
			params.put("aw", adWidth);
			params.put("ah", adHeight);
			params.put("timestamp", timestamp);
			params.put("density", density);
			params.put("pw", screenWidth);
			params.put("ph", screenHeight);
			String sign = BeiJingMobileApiAdapter.signParams(params, "YOUR_PARTNER_KEY");

			// The argument order must match dispatchUrl's placeholders, with sign placed between
			// timestamp and density.
			String url = String.format(adapter.dispatchUrl, "YOUR_PARTNER_KEY", "3", appKey,
					packageName, imei, "1", operator, adSpaceType, ipAddress, osVersion, adWidth,
					adHeight, timestamp, sign, density, screenWidth, screenHeight);
			Logger.d("AdKit SDK", "BeiJingMobile api url:" + url);
			String json = new XNetWorkHelper(BeiJingMobileApiAdapter.TIMEOUT_TIME)
					.getContentByGetType(url);
			if (TextUtils.isEmpty(json)) {
				Logger.e("AdKit SDK", "BeiJingMobile api answer is null");
				adapter.notifyResult(false, null);
				return;
			}
			// getString throws when status is absent, and the catch turns that into a failure.
			String status = new JSONObject(json).getString("status");
			if (!status.equals("100")) {
				Logger.e("AdKit SDK", "BeiJingMobile api status is not 100  status == " + status);
				adapter.notifyResult(false, null);
				return;
			}
			adapter.mobileAd = BeiJingMobileApiAdapter.parseMobileAd(json);
			// The config's ad type, not the answer's, chooses the image size in the HTML.
			html = buildHtml(adapter.mobileAd, adType);
			Handler handler = adapter.configInterface.getHandler();
			// Clearing html keeps a later run of this instance from taking the UI branch.
			if (html == null || handler == null) {
				Logger.e("AdKit SDK", "BeiJingMobile api ad can not be shown");
				html = null;
				adapter.notifyResult(false, null);
				return;
			}
			handler.post(this);
		} catch (Exception e) {
			Logger.e("AdKit SDK", "BeiJingMobile api RequestAd error : " + e.getMessage());
			html = null;
			adapter.notifyResult(false, null);
		}
	}

	// The ad's HTML by its display type; null when the parts that type needs are missing.
	private static String buildHtml(BeiJingMobileAd ad, int adType) {
		if (ad == null) {
			return null;
		}
		String head = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>";
		// Image tags call back through the page's javaScriptInterface object on load and on error.
		String onload = "onerror=\"window.javaScriptInterface.adsmogoImageOnError();\" onload=\"window.javaScriptInterface.adsmogoImageOnload();\"";
		// Types 2 and 4 may arrive without a URL and then link to about:blank.
		String link = TextUtils.isEmpty(ad.getUrl()) ? "about:blank" : ad.getUrl();
		// Ads of type 128 fill the web view; all others are fixed at 320 x 50.
		String size = adType == 128 ? "width='100%' height='100%'" : "width='320' height='50'";
		// By the answer's ad_type: 1 is an image with a link (both required), 2 an icon with text
		// on a coloured 320 x 50 block, 3 the answer's own body as the whole page, and 4 an image
		// whose link may be missing. Any other type is no ad.
		switch (ad.getAd_type()) {
		case 1:
			if (TextUtils.isEmpty(ad.getUrl()) || TextUtils.isEmpty(ad.getImg())) {
				return null;
			}
			return head + String.format("<a href='%s'><img %s %s src='%s'></img></a>", link, onload, size, ad.getImg());
		case 2:
			if (TextUtils.isEmpty(ad.getIconurl()) || TextUtils.isEmpty(ad.getAdtext())) {
				return null;
			}
			return head + String.format("<div style='width:320px;height:50px;background-color:#%s'><a href='%s'><img %s style='width:44px;height:44px;float:left;padding-bottom:3; padding-left:3; padding-right:6; padding-top:3;' src='%s'></img> <table width=\"267\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" ><tr height=\"50\"><td height=\"50\"align=\"left\" >%s</td></tr></table></a></div>",
					ad.getBackgroundcolor(), link, onload, ad.getIconurl(), ad.getAdtext());
		case 3:
			// The body is used as it is, without the shared head or the image callbacks.
			return TextUtils.isEmpty(ad.getBody()) ? null : ad.getBody();
		case 4:
			if (TextUtils.isEmpty(ad.getImg())) {
				return null;
			}
			return head + String.format("<a href='%s'><img %s %s src='%s'></img></a>", link, onload, size, ad.getImg());
		default:
			return null;
		}
	}
}
