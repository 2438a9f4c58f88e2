/*
 * Full-screen interstitial adapter for the BeiJingMobile API. handle() checks that the config
 * interface, activity, scheduler and config center are available, may arm a timeout, and schedules
 * an AdRequestTask. parseAdData turns the JSON response into a BeiJingMobileAd, and loadAdHtml
 * renders HTML into a WebView that is wired to package helpers given this adapter.
 * showInterstitialAd wraps that WebView in a ShowFullScreenDialog and pings the display trackers.
 * onAdClick pings the click trackers once, then dispatches on the click type. configInterface,
 * configCenter, webView and adData are shared with those helpers, so handle() must run first to
 * set the config fields.
 */
package c.r.x.adp.a2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import ads.adapter.XAdapter;
import c.r.x.adview.ShowFullScreenDialog;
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

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全屏
 */
public class BeiJingMobileInterstitialApiAdapter extends XAdapter {

	XConfigCenter configCenter;
	XConfigInterface configInterface;
	WebView webView;
	/**
	 * Request URL template with positional %s slots, one for each query parameter.
	 */
	public String dispatchUrlFormat = "http://app.4mp.cn/dispatch?key=%s&plat=%s&appid=%s&packagename=%s&uuid=%s&client=%s&operator=%s&adspacetype=%s&ip=%s&os_version=%s&aw=%s&ah=%s&timestamp=%s&sign=%s&density=%s&pw=%s&ph=%s";
	/**
	 * Parsed ad; it is null until assigned, so the tracking and click-type branches check it
	 * first.
	 */
	BeiJingMobileAd adData = null;
	private ShowFullScreenDialog fullScreenDialog;
	/**
	 * Width and height passed to showFullAdDialog; nothing in this class changes these defaults.
	 */
	private int width = 480;
	private int height = 700;
	/**
	 * Lets the click trackers fire at most once; it is cleared after the first ping in onAdClick
	 * and set again in each handle().
	 */
	private boolean countClickPending = true;

	public BeiJingMobileInterstitialApiAdapter(XConfigInterface adsMogoConfigInterface,
			Ration ration) {
		super(adsMogoConfigInterface, ration);
	}

	@Override
	public Ration click() {
		// Always returns null; this adapter does its click work in onAdClick.
		return null;
	}

	@Override
	public void handle() {
		Logger.d("Sample SDK", "BeiJingMobile API");
		configInterface = adsMogoConfigInterfaceReference.get();
		// Any missing precondition ends the request silently, without sending a failure result.
		if(configInterface == null) {
			return;
		}
		WeakReference<Activity> activityReference = configInterface.getActivityReference();
		if(activityReference == null) {
			return;
		}
		Activity activity = activityReference.get();
		if(activity == null) {
			return;
		}
		ScheduledTaskExecutor scheduler = configInterface.getScheduler();
		if (scheduler == null) {
			return;
		}
		configCenter = configInterface.getXConfigCenter();
		if (configCenter == null) {
			return;
		}
		countClickPending = true;
		// Only ad type 128 arms a timer, set to TIMEOUT_TIME plus 15000 ms.
		if (configCenter.getAdType() == 128) {
			this.startTimer(this.TIMEOUT_TIME + 15000);
		}

		// The request task runs on the scheduler with zero delay. A true return is reported as a
		// failed request.
		boolean rejected = scheduler.scheduleDelayed(new AdRequestTask(
				this), 0, TimeUnit.SECONDS);
		if (rejected) {
			// 创建任务失败
			sendInterstitialRequestResult(false);
			return;
		}

	}

	@Override
	public boolean onClickCloseButton() {
		// Close handling goes to the interstitial core while that reference is still alive;
		// otherwise the method returns false.
		XInterstitialCore xInterstitialCore = adsMogoInterstitialCoreReference
		.get();
		if(xInterstitialCore != null) {
			return xInterstitialCore.onClickCloseButton();
		}
		return false;
	}

	@Override
	public void onPageComplete() {
		// Each completed page counts one click through countClick.
		countClick();
	}

	/**
	 * Reads only the first element of data.ad and the first element of creative.clkinfos. Any
	 * missing key or wrong JSON type throws JSONException, so the method returns null rather than
	 * a partly filled ad. Unknown display or click types leave those fields unset. Example:
	 * displayinfo.type 2 stores backgroundcolor, adtext and iconurl, but no img.
	 */
	static BeiJingMobileAd parseAdData(String adData) {
		BeiJingMobileAd ad = new BeiJingMobileAd();
		try {
			JSONObject root = new JSONObject(adData);
			JSONObject data = root.getJSONObject("data");
			JSONArray ads = data.getJSONArray("ad");
			JSONObject adsFirst = (JSONObject) ads.get(0);
			JSONObject creative = adsFirst.getJSONObject("creative");
			int adType = creative.getJSONObject("displayinfo").getInt("type");
			ad.setAd_type(adType);
			JSONObject displayinfo = creative.getJSONObject("displayinfo");
			switch (adType) {
			case 1:// 静态图片地址
			case 4:
				ad.setImg(displayinfo.getString("img"));
				break;
			case 2:// 图标加文本
				JSONObject text = displayinfo.getJSONObject("text");
				String adtext = text.getString("adtext");
				JSONObject icon = displayinfo.getJSONObject("icon");
				String iconurl = icon.getString("iconurl");
				ad.setBackgroundcolor(displayinfo.getString("backgroundcolor"));
				ad.setAdtext(adtext);
				ad.setIconurl(iconurl);
				break;
			case 3:// HTML代码
				ad.setBody(displayinfo.getString("body"));
				break;
			default:
				break;
			}
			JSONObject trackers = creative.getJSONObject("trackers");
			JSONArray clicks = trackers.getJSONArray("clicks");
			// Every URL of every clicks entry is flattened, in order, into one click-tracker list.
			for (int i = 0; i < clicks.length(); i++) {
				JSONObject click = (JSONObject) clicks.get(i);
				JSONArray urls = click.getJSONArray("urls");
				for (int j = 0; j < urls.length(); j++) {
					ad.getClick_count().add(urls.getString(j));
				}
			}
			JSONObject display = trackers.getJSONObject("display");
			JSONArray displayUrls = display.getJSONArray("urls");
			for (int i = 0; i < displayUrls.length(); i++) {
				ad.getDisplay_count().add(displayUrls.getString(i));
			}
			JSONArray clickinfos = creative.getJSONArray("clkinfos");
			JSONObject clkinfo = (JSONObject) clickinfos.get(0);
			int clickType = clkinfo.getInt("type");
			ad.setClick_type(clickType);
			switch (clickType) {
			case 1:
				ad.setUrl(clkinfo.getString("url"));
				break;
			case 2:// 广告是APP推广， 点击后进行跳转的链接地址
				ad.setAppname(clkinfo.getString("appname"));
				ad.setUrl(clkinfo.getString("url"));
				break;
			case 3:// 广告是拨打电话，点击后拨打tel
				// The number becomes a tel: URI, e.g. tel "123" gives url "tel:123".
				ad.setUrl("tel:" + clkinfo.getString("tel"));
				break;
			case 4:// 广告是视频，点击后调用播放器打开url
				ad.setUrl(clkinfo.getString("url"));
				break;
			case 5:// 广告是短信，点击后向某个电话号码发送预设的短信
				// SMS ads keep the number and text separately and leave url unset, which onAdClick
				// relies on for type 5.
				ad.setSms_tel(clkinfo.getString("tel"));
				ad.setSms_text(clkinfo.getString("text"));
				break;
			case 6:
				ad.setUrl(clkinfo.getString("url"));
				break;
			case 7:
				ad.setUrl(clkinfo.getString("url"));
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return ad;
	}

	/**
	 * The TreeMap sorts keys so the result does not depend on HashMap order. Pairs are joined as
	 * key=value with no separator, the secret is appended, and the UTF-8 bytes are MD5-hashed into
	 * lowercase hex. Example: {b=2, a=1} with secret s hashes "a=1b=2s". Keys and values must be
	 * Strings, or the casts throw.
	 */
	public static String buildSignature(HashMap params, String secret) {
		Map sortedParams = new TreeMap(params);
		Set entrys = sortedParams.entrySet();

		StringBuilder basestring = new StringBuilder();
		Iterator iterator = entrys.iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			basestring.append((String) entry.getKey()).append("=")
					.append((String) entry.getValue());
		}
		basestring.append(secret);
		byte[] signature = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			signature = md.digest(basestring.toString().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (GeneralSecurityException e) {
		}

		StringBuilder hexstring = new StringBuilder();
		for (int i = 0; i < signature.length; ++i) {
			// Masking with 0xFF stops negative bytes from sign-extending, and single-digit results
			// get a leading zero, so 0x0a becomes "0a" and every byte yields two characters.
			String hex = Integer.toHexString(0xFF & signature[i]);
			if (hex.length() == 1) {
				hexstring.append("0");
			}
			hexstring.append(hex);
		}
		return hexstring.toString();
	}

	// 用广告HTML创建并加载WebView
	static void loadAdHtml(BeiJingMobileInterstitialApiAdapter adapter, String html) {
		WeakReference<Activity> activityReference = adapter.configInterface
				.getActivityReference();
		// With no Activity the WebView cannot be constructed, so the request is failed here.
		if (activityReference == null) {
			adapter.sendInterstitialRequestResult(false);
			return;
		}
		Activity activity = activityReference.get();
		if (activity == null) {
			adapter.sendInterstitialRequestResult(false);
			return;
		}
		adapter.webView = new WebView(activity);
		adapter.webView.getSettings().setJavaScriptEnabled(true);
		adapter.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		adapter.webView.setHorizontalScrollBarEnabled(false);
		adapter.webView.setVerticalScrollBarEnabled(false);
		// Page scripts reach BeiJingInterstitialImageInterface under the name javaScriptInterface,
		// which needs JavaScript enabled as above.
		adapter.webView.addJavascriptInterface(
				new BeiJingInterstitialImageInterface(adapter),
				"javaScriptInterface");
		adapter.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		adapter.webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		adapter.webView.setWebViewClient(new BeiJingWebViewClient2(adapter));
		// Touch handling is attached only for display type 3, whose creative is an HTML body.
		if (adapter.adData != null && adapter.adData.getAd_type() == 3) {
			adapter.webView.setOnTouchListener(new InterstitialTouchListener(adapter));
		}
	}

	@Override
	public void finish() {
		
	}
	
	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		// After the base class's timeout handling, the timeout is reported as a failed request.
		sendInterstitialRequestResult(false);
		Logger.e("Sample SDK", "BeiJingMobile API time out");
		
	}
	
	@Override
	public void closeInterstitialAD() {
		super.closeInterstitialAD();
		Logger.d("Sample SDK", "BeiJingMobile closeInterstitialAD");
		// The dialog exists only after showInterstitialAd has run.
		if(fullScreenDialog != null) {
			fullScreenDialog.closeDialog();
		}
	}
	
	@Override
	public void showInterstitialAd() {
		
		WeakReference<Activity> activityReference = configInterface
				.getActivityReference();

		Activity activity = null;
		if (activityReference != null) {
			activity = activityReference.get();
			if (activity != null) {
				// Nothing is shown and no result is sent if the Activity is gone or finishing.
				if (activity.isFinishing()) {
					return;
				}
			} else {
				return;
			}
		} else {
			return;
		}
		super.showInterstitialAd();
		fullScreenDialog = new ShowFullScreenDialog(
				activity, false, 0, 1);
		fullScreenDialog.setXAdapter(this);
		// Shows the WebView built by loadAdHtml at the fixed width and height.
		fullScreenDialog.showFullAdDialog(webView, true,
				width, height, true);
		// Display trackers are pinged on a separate UrlPingThread each time the ad is shown.
		if (adData != null && adData.getDisplay_count().size() > 0) {
			UrlPingThread pingThread = new UrlPingThread(this,
					adData.getDisplay_count());
			pingThread.start();
		}
		sendInterstitialShowSucceed();
	}
	
	@Override
	public void clearCache() {
		if(webView != null) {
			// The WebView is destroyed and the field cleared, so a second clearCache call does
			// nothing.
			webView.destroy();
			webView = null;
		}
	}
	
	public final void onAdClick() {
		// 获取activity实例
		WeakReference<Activity> activityReference = configInterface
				.getActivityReference();

		Activity activity = null;
		if (activityReference != null) {
			activity = activityReference.get();
			if (activity == null) {
				return;
			}
		} else {
			return;
		}
		// For ad type 128 the interstitial is closed before the click target opens.
		if (configCenter.getAdType() == 128) {
			closeInterstitialAD();
		}
		if (activity == null)
			return;
		//点击上报
		if (adData != null && adData.getClick_count().size() > 0 && countClickPending) {
			UrlPingThread pingThread = new UrlPingThread(this,
					adData.getClick_count());
			pingThread.start();
			countClickPending = false;
		} 
		// Click types 5, 4 and 6 count the click, then launch an SMS composer, a video player or
		// an audio player, and return. A launch failure is only logged.
		if(adData != null && adData.getClick_type() == 5) {
			countClick();
			//点击类型：短信
			//发送短信，sms_tel为发送短信的目标号码，sms_text为发送短信的内容 
			try {
				Uri smsToUri = Uri.parse("smsto:" + adData.getSms_tel());
				Intent mIntent = new Intent( Intent.ACTION_SENDTO, smsToUri);
				mIntent.putExtra("sms_body", adData.getSms_text());
				activity.startActivity(mIntent);
			} catch (Exception e) {
				Logger.w("Sample SDK", "beiJingMoblie API send sms error ", e);
			}
			return;
		} 
		if(adData != null && adData.getClick_type() == 4) {
			countClick();
			try {
		        Intent it = new Intent();
		        it.setAction("android.intent.action.VIEW");
		        it.setDataAndType(Uri.parse(adData.getUrl()), "video/*");
		        activity.startActivity(it);
			} catch (Exception e) {
				Logger.w("Sample SDK", "beiJingMoblie API video error ", e);
			}
			return;
		}
		
        if(adData != null && adData.getClick_type() == 6) {
        	countClick();
			try {
		        Intent it = new Intent();
		        it.setAction("android.intent.action.VIEW");
		        it.setDataAndType(Uri.parse(adData.getUrl()), "audio/*");
		        activity.startActivity(it);
			} catch (Exception e) {
				Logger.w("Sample SDK", "BeiJingMobile API audio error ", e);
			}
			return;
        }
		// All other click types open adData's url in XWebView. The adapter is stored in
		// SendClickSingleton's map under its toString() key, and that key is passed in the bundle
		// as sendClickSingleton. If starting XWebView throws, the entry is removed, the url goes
		// to an ACTION_VIEW intent, and the click is counted here.
		SendClickSingleton.getInstance();
		String sendClick = this.toString();
		try {// 尝试使用内部WEBVIEW打开连接
			Intent intent = new Intent(activity, XWebView.class);
			Bundle bundle = new Bundle();
			bundle.putString("link", adData.getUrl());
			SendClickSingleton.getMap().put(sendClick,
					this);
			bundle.putString("sendClickSingleton", sendClick);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		} catch (Exception e) {
			// 内部WEBVIEW打开连接失败，尝试使用外部浏览器打开连接
			SendClickSingleton.getMap().remove(
					sendClick);
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setData(Uri.parse(adData.getUrl()));
			activity.startActivity(intent);
			countClick();
		}
	}

	/**
	 * Sends the count to XCore for ad type 2 or to XInterstitialCore for ad type 128. Any other
	 * type, or a core that has been collected, counts nothing.
	 */
	private void countClick() {
		if (configCenter.getAdType() == 2) {
			if (adsMogoCoreReference != null) {
				XCore adsMogoCore = adsMogoCoreReference.get();
				if (adsMogoCore != null) {
					adsMogoCore.countClick(getRation());
				}
			}
			
		} else if (configCenter.getAdType() == 128) {
			if (adsMogoInterstitialCoreReference != null) {
				XInterstitialCore adsMogoCore = adsMogoInterstitialCoreReference
						.get();
				if (adsMogoCore != null) {
					adsMogoCore.countClick(getRation());
				}
			}
		}
	}

}
