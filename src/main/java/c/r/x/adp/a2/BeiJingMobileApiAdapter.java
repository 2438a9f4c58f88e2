/*
 * Fetches one ad, shows it in a WebView and handles its clicks, for either a banner (ad type 2) or
 * an interstitial (ad type 128). handle() must run first: it caches the activity, config center
 * and banner size, resets the click flag, and hands the request to BeiJingRequestTask on the
 * scheduler. parseMobileAd turns the service's JSON into the mobileAd field, and showAdWebView
 * renders the HTML. The JavaScript bridge then reports image success or failure, and notifyResult
 * passes the outcome to the core listener at most once. handleClick pings the click trackers,
 * opens the matching intent and counts the click through reportClick.
 */
package c.r.x.adp.a2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import ads.adapter.XAdapter;
import c.r.x.adview.XWebView;
import ads.controller.SendClickSingleton;
import ads.controller.XCore;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import c.r.x.itl.XConfigInterface;
import c.r.x.itl.XInterstitialCore;
import c.r.x.model.obj.BeiJingMobileAd;
import c.r.x.model.obj.Ration;
import ads.util.Logger;
import ads.util.ScheduledTaskExecutor;
import ads.util.XScreenCalc;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeiJingMobileApiAdapter extends XAdapter {

	
	/**
	 * Banner size in screen pixels, converted from 320 by 50 in handle(); set only for ad type 2
	 * and read by notifyResult when reporting banner success.
	 */
	private double bannerWidth;
	private double bannerHeight;
	/**
	 * Screen density from XScreenCalc, used for the banner size conversion.
	 */
	private double density;
	Activity activity;
	XConfigInterface configInterface;
	WebView webView;
	XConfigCenter configCenter;
	
	/**
	 * String.format template whose seventeen %s slots are filled in the order they appear, key
	 * first and pw, ph last; the sign slot fits the digest from signParams.
	 */
	public String dispatchUrl = "http://app.4mp.cn/dispatch?key=%s&plat=%s&appid=%s&packagename=%s&uuid=%s&client=%s&operator=%s&adspacetype=%s&ip=%s&os_version=%s&aw=%s&ah=%s&timestamp=%s&sign=%s&density=%s&pw=%s&ph=%s";

	/**
	 * Parsed ad that showAdWebView and handleClick read; while it is null, a click starts no
	 * intent for the SMS, video or audio types.
	 */
	BeiJingMobileAd mobileAd = null;

	/**
	 * Reset to true at every handle() so each new ad pings its click trackers once.
	 */
	private boolean clickReportPending=true; //使click只报告一次，用于处理用户重复点击的情况

	public BeiJingMobileApiAdapter(XConfigInterface xConfigInterface,
			Ration ration) {
		super(xConfigInterface, ration);
	}

	@Override
	public void handle() {
		Logger.d("AdsMOGO SDK", "BeiJingMobile API");
		// Every missing dependency below ends the request silently, with no result sent to the
		// listener.
		configInterface = adsMogoConfigInterfaceReference.get();
		if (configInterface == null) {
			return;
		}
		WeakReference<Activity> activityReference = configInterface
				.getActivityReference();
		if (activityReference == null) {
			return;
		}
		activity = activityReference.get();
		if (activity == null)
			return;
		final ScheduledTaskExecutor scheduler = configInterface.getScheduler();
		if (scheduler == null) {
			return;
		}
		configCenter = configInterface.getXConfigCenter();
		if (configCenter == null) {
			return;
		}
		clickReportPending=true;
		// ad type 2 is a banner
		if (configCenter.getAdType() == 2) {
			// Only banners get a timeout timer; notifyResult shuts it down whichever way the
			// request ends.
			startTimer(TIMEOUT_TIME + 8000); //开始定时器
			density = XScreenCalc.getDensity(activity);
			bannerHeight = XScreenCalc.convertToScreenPixels(50, density);
			bannerWidth = XScreenCalc.convertToScreenPixels(320, density);
		}

		
		if (scheduler.scheduleDelayed(new BeiJingRequestTask(this),
				0, TimeUnit.SECONDS)) {
			notifyResult(false, null);
		}
	}

	/**
	 * Reports the request result to the core listener once, then drops the listener.
	 */
	void notifyResult(boolean result, ViewGroup parent) {
		// The timer is stopped before any early return, so a late result never leaves it running.
		shoutdownTimer();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (adsMogoCoreListener == null) {
			return;
		}
		// A failure is sent for any ad type, but success is sent only for types 2 and 128; other
		// types get no callback.
		if (!result) {
			adsMogoCoreListener.requestAdFail(parent);
		}
		else if (configCenter.getAdType() == 2) {
			adsMogoCoreListener.requestAdSuccess(parent, 115,
					(int) bannerWidth, (int) bannerHeight);
		}
		else if(configCenter.getAdType() == 128)
		{
			adsMogoCoreListener.requestAdSuccess(parent, 115);
		}
		// Clearing the listener makes later calls no-ops, e.g. an image error arriving after a
		// success has already been reported.
		adsMogoCoreListener = null;

	}

	/**
	 * Builds the WebView that shows the ad HTML.
	 */
	void showAdWebView(String html) {
		if (activity != null) {
			webView = new WebView(activity);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
			// The bridge name must match the name the ad HTML uses to call adsmogoImageOnload and
			// adsmogoImageOnError.
			webView.addJavascriptInterface(new MyJavaScriptInterface(),
					"javaScriptInterface");
			// With a null base URL the HTML loads from memory, so the ad's images and links need
			// absolute URLs.
			webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.setWebViewClient(new AdWebViewClient(this));
			// The touch listener is added only for display type 3, whose content is the raw body
			// HTML; mobileAd must be parsed before this call.
			if (mobileAd != null && mobileAd.getAd_type() == 3) {
				webView.setOnTouchListener(new AdTouchListener(this));
			}
		}
	}

	@Override
	public void clearCache() {
		if (webView != null) {
			// Only the reference is dropped; the view is not destroyed here.
			webView = null;
		}
	}

	@Override
	public void finish() {
		
	}

	@Override
	public Ration click() {

		return null;
	}

	@Override
	public void onPageComplete() {
		reportClick();
	}

	/**
	 * Bridge methods are called on the WebView's own background thread, not the UI thread.
	 */
	public final class MyJavaScriptInterface {
		@JavascriptInterface
		public final void adsmogoImageOnError() {
			/* 此函数为图像加载错误后js调用函数 */
			Logger.e("AdsMOGO SDK", "image err");
			notifyResult(false, (ViewGroup) webView);
		}

		@JavascriptInterface
		public final void adsmogoImageOnload() {
			/* 此函数为图像加载完成后js调用函数 */
			Handler handler = configInterface.getHandler();
			if (handler != null) {
				// Posting to the config handler moves the success work onto the handler's thread
				// instead of the bridge thread.
				handler.post(new ImageLoadTask(BeiJingMobileApiAdapter.this));
			}
		}
	}

	/**
	 * Only the first entry of data.ad and the first clkinfos entry are used. Any missing key or
	 * wrong JSON type throws JSONException, which makes the method return null rather than a
	 * half-filled ad.
	 */
	static BeiJingMobileAd parseMobileAd(String jsonText) {
		BeiJingMobileAd mobileAd = null;
		try {
			JSONObject result = new JSONObject(jsonText);
			JSONArray ads = result.getJSONObject("data").getJSONArray(
					"ad");
			JSONObject firstAd = (JSONObject) ads.get(0);
			JSONObject creative = firstAd.getJSONObject("creative");

			mobileAd = new BeiJingMobileAd();
			int type = creative.getJSONObject("displayinfo")
					.getInt("type");
			mobileAd.setAd_type(type);
			JSONObject displayInfo = creative.getJSONObject("displayinfo");

			// Display types 1 and 4 carry an image URL, type 2 carries text, an icon and a
			// background colour, and type 3 carries ready-made HTML; unknown types keep only the
			// type number.
			switch (type) {
			case 1:
				mobileAd.setImg(displayInfo.getString("img"));
				break;
			case 2:

				JSONObject text = displayInfo.getJSONObject("text");
				final String adText = text.getString("adtext");

				JSONObject icon = displayInfo.getJSONObject("icon");
				final String iconUrl = icon.getString("iconurl");

				final String bgColor = displayInfo.getString("backgroundcolor");
				mobileAd.setBackgroundcolor(bgColor);
				mobileAd.setAdtext(adText);
				mobileAd.setIconurl(iconUrl);
				break;
			case 3:
				mobileAd.setBody(displayInfo.getString("body"));
				break;
			case 4:
				mobileAd.setImg(displayInfo.getString("img"));
				break;
			default:
				break;

			}

			// Every clicks entry's urls are flattened into one list: [{urls:[a,b]},{urls:[c]}]
			// gives a, b, c.
			JSONArray click_count = creative.getJSONObject("trackers")
					.getJSONArray("clicks");
			for (int i = 0; i < click_count.length(); i++) {
				JSONArray count = ((JSONObject) click_count.get(i))
						.getJSONArray("urls");
				for (int j = 0; j < count.length(); j++) {
					mobileAd.getClick_count().add(count.getString(j));
				}
			}

			JSONArray display_count = creative.getJSONObject("trackers")
					.getJSONObject("display").getJSONArray("urls");
			for (int i = 0; i < display_count.length(); i++) {
				mobileAd.getDisplay_count().add(display_count.getString(i));
			}

			JSONObject clkinfos = (JSONObject) (creative
					.getJSONArray("clkinfos")).get(0);
			int clickType = clkinfos.getInt("type");
			mobileAd.setClick_type(clickType);
			// Unknown click types leave the URL unset.
			switch (clickType) {
			case 1:
				mobileAd.setUrl(clkinfos.getString("url"));
				break;
			case 2:

				mobileAd.setAppname(clkinfos.getString("appname"));
				mobileAd.setUrl(clkinfos.getString("url"));
				break;
			case 3:

				// The prefix makes a dial URI, e.g. tel 123 becomes tel:123.
				mobileAd.setUrl("tel:" + clkinfos.getString("tel"));
				break;
			case 4:

				mobileAd.setUrl(clkinfos.getString("url"));
				break;
			case 5:

				mobileAd.setSms_tel(clkinfos.getString("tel"));
				mobileAd.setSms_text(clkinfos.getString("text"));
				break;
			case 6:

				mobileAd.setUrl(clkinfos.getString("url"));
				break;
			case 7:

				mobileAd.setUrl(clkinfos.getString("url"));
				break;

			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mobileAd = null;
		}
		return mobileAd;
	}

	public final void handleClick() {
		// An interstitial is closed before anything else, even when activity is null.
		if(configCenter.getAdType()==128)
		{
			closeInterstitialAD();
		}
		if (activity == null)
			return;

		if (mobileAd != null && mobileAd.getClick_count().size() > 0) {
			// Trackers are pinged once per loaded ad, but the click count below runs on every
			// click.
			if (clickReportPending == true) {
				new UrlPingThread(this, mobileAd.getClick_count()).start();
				clickReportPending = false;
			}
		}

		if (mobileAd != null && mobileAd.getClick_type() == 5) {

			reportClick();
			try {
				// smsto plus the sms_body extra opens a messaging app with the number and text
				// already filled in.
				Uri smsToUri = Uri.parse("smsto:" + mobileAd.getSms_tel());
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				intent.putExtra("sms_body", mobileAd.getSms_text());
				activity.startActivity(intent);
			} catch (Exception e) {
				Logger.w("AdsMOGO SDK",
						"beiJingMoblie API send sms error ", e);
			}

		} else if (mobileAd != null && mobileAd.getClick_type() == 4)
		// video
		{
			reportClick();
			try {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri uri = Uri.parse(mobileAd.getUrl());
				intent.setDataAndType(uri, "video/*");
				activity.startActivity(intent);
			} catch (Exception e) {
				Logger.w("AdsMOGO SDK",
						"beiJingMoblie API video error ", e);

			}
		} else if (mobileAd != null && mobileAd.getClick_type() == 6)
		// audio
		{
			reportClick();
			try {

				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");

				Uri uri = Uri.parse(mobileAd.getUrl());
				intent.setDataAndType(uri, "audio/*");
				activity.startActivity(intent);

			} catch (Exception e) {
				Logger.w("AdsMOGO SDK",
						"BeiJingMobile API audio error ", e);

			}
		} else

		{

			SendClickSingleton.getInstance();
			String key = this.toString();
			try {

				Intent intent = new Intent(activity, XWebView.class);

				Bundle bundle = new Bundle();
				bundle.putString("link", mobileAd.getUrl());
				// The adapter is registered under its own toString() so XWebView can find it
				// through the key in the bundle. Nothing here calls reportClick on this path; that
				// is left to onPageComplete.
				SendClickSingleton.getMap().put(key, this);
				bundle.putString("sendClickSingleton", key);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}

			catch (Exception e) {
				// If the in-app browser can't start, the key is removed so the map does not keep
				// the adapter. The URL then opens in any app that handles ACTION_VIEW, and the
				// click is counted at once.
				SendClickSingleton.getMap().remove(key);
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri uri = Uri.parse(mobileAd.getUrl());
				intent.setData(uri);
				activity.startActivity(intent);
				reportClick();
			}

		}
	}

	private void reportClick() {
		// The click goes to the banner core or the interstitial core by ad type; any other type,
		// or a cleared weak reference, counts nothing.
		if (configCenter.getAdType() == 2) {
			if (adsMogoCoreReference != null) {
				final XCore adsMogoCore = adsMogoCoreReference.get();
				if (adsMogoCore != null) {
					adsMogoCore.countClick(getRation());
				}
			}
		}
		else if(configCenter.getAdType()==128)
		{
			if (adsMogoInterstitialCoreReference != null) {
				final XInterstitialCore adsMogoCore = adsMogoInterstitialCoreReference.get();
				if (adsMogoCore != null) {
					adsMogoCore.countClick(getRation());
				}
			}
		}
	}

	public static String signParams(HashMap<String, String> params, String key) {
		// The TreeMap sorts the keys, so the digest does not depend on HashMap order.
		TreeMap<String, String> map = new TreeMap<String, String>(params);
		Set<Map.Entry<String, String>> entrys = map.entrySet();
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : entrys) {
			// Pairs are joined with no separator and the key is appended last: {b=2, a=1} with key
			// k hashes the string a=1b=2k.
			sb.append(e.getKey()).append("=").append(e.getValue());
		}
		sb.append(key);
		MessageDigest digester = null;
		byte[] result = null;
		try {
			digester = MessageDigest.getInstance("MD5");
			result = digester.digest(sb.toString().getBytes("UTF-8"));
		} catch (GeneralSecurityException e) {
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuilder md5StrBuff = new StringBuilder();
		for (int i = 0; i < result.length; i++) {
			// Masking with 0xFF turns a signed byte such as -1 into 255 ("ff"). A single digit
			// such as 5 is padded to "05", so the 16-byte MD5 always gives 32 lowercase hex
			// characters.
			String hex = Integer.toHexString(0xFF & result[i]);
			if (hex.length() == 1) {
				md5StrBuff.append("0");
			}
			md5StrBuff.append(hex);
		}
		return md5StrBuff.toString();
	}
}
