/*
 * Adapter that fetches a banner from an HTTP ad service. handle resolves the activity and config
 * through weak references, rejects any ad type other than 2, starts an extended request timer,
 * records the banner size and WebView user agent, then queues an ApiRequestTask on the config's
 * scheduler. parseAdJson fills adData from the response, loadBanner renders returned HTML in a
 * WebView driven by ApiWebViewClient, and notifyResult reports the outcome once to the core
 * listener. Clicks open the link through openLink and are counted by reportClick, which sends the
 * click event at most once per adapter.
 */
package c.r.x.adp.a2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import ads.adapter.XAdapter;
import c.r.x.adview.XWebView;
import ads.controller.SendClickSingleton;
import ads.controller.XCore;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import c.r.x.itl.XConfigInterface;
import c.r.x.model.obj.AdData;
import c.r.x.model.obj.Ration;
import ads.util.Logger;
import ads.util.ScheduledTaskExecutor;
import ads.util.XScreenCalc;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class APIAdapter extends XAdapter {

	AdData adData;

	/**
	 * One worker thread shared by every instance, so event reports from all adapters run one after
	 * another.
	 */
	public static final ScheduledExecutorService scheduler = Executors
			.newScheduledThreadPool(1);

	private double density;
	private double bannerWidth;
	private double bannerHeight;
	/**
	 * Set by the first reportClick, so later clicks still reach the core's counter but send no
	 * further event.
	 */
	private boolean clickReported = false;

	String sessionId;

	WebView webView;

	Activity activity;

	String sdkVersion;

	XConfigInterface configInterface;
	XConfigCenter configCenter;

	public APIAdapter(XConfigInterface xConfigInterface, Ration ration) {
		super(xConfigInterface, ration);
		this.sdkVersion = "1.0.1";
	}

	// eventUrlTemplate = type,appId,sessionId
	static String eventUrlTemplate = "http://api.adlumo.example/Event.mh?type=%s&appid=%s&sessionid=%s";

	/**
	 * String.format fills these placeholders by position, so arguments must follow the parameter
	 * order listed here.
	 */
	static String adUrlTemplate = "http://api.adlumo.example/ad.mh?"
			+ "appid=%s&"
			+ "width=%s&"
			+ "height=%s&"
			+ "imei=%s&"
			+ "mac=%s&"
			+ "v=%s&"
			+ "imsi=%s&"
			+ "net=%s&"
			+ "mno=%s&"
			+ "manu=%s&"
			+ "device=%s&"
			+ "os=%s&"
			+ "screen_w=%s&"
			+ "screen_h=%s&"
			+ "la=%s&"
			+ "ua=%s&"
			+ "cell=%s&"
			+ "lac=%s&"
			+ "sd=%s&"
			+ "desity=%s&"
			+ "pkg=%s&" + "pn=%s&" + "androidid=%s";
	static String userAgent = "";

	private static WebView sharedWebView;

	/**
	 * Returns "" when the key is absent or reading fails, so callers never get null.
	 */
	private static String getJsonString(JSONObject jsonObject, String key) {
		String value = "";
		try {
			if (jsonObject.has(key))
				value = jsonObject.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Returns 0 for a missing key or a value that is not an int; for example {"ad_type":"x"} makes
	 * getInt throw, and 0 is returned.
	 */
	static int getJsonInt(JSONObject jsonObject, String key) {
		int value = 0;
		try {
			if (jsonObject.has(key))
				value = jsonObject.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	// Opens the link in the in-app browser, or in an external one if that fails
	static void openLink(APIAdapter adapter, Context context, String link) {
		// Registers the adapter under its toString key and passes that key in the extras next to
		// the link.
		SendClickSingleton.getInstance();
		String adapterKey = adapter.toString();
		try {
			SendClickSingleton.getMap().put(adapterKey, adapter);
			Intent intent = new Intent(context, XWebView.class);
			Bundle bundle = new Bundle();
			bundle.putString("link", link);
			bundle.putString("sendClickSingleton", adapterKey);
			intent.putExtras(bundle);
			context.startActivity(intent);
		} catch (Exception e) {
			// If the in-app browser cannot start, the map entry is removed, the link goes to any
			// ACTION_VIEW handler, and the click is reported right here.
			SendClickSingleton.getMap().remove(adapterKey);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(link));
			context.startActivity(intent);
			adapter.reportClick();
		}
	}

	static void parseAdJson(APIAdapter adapter, String json) {
		if (TextUtils.isEmpty(json)) {
			Logger.w("Adlumo SDK", "API request Fail at json is null");
			adapter.notifyResult(false, null);
		} else {
			try {
				// Missing fields become "" or 0 through the helpers; only unparseable JSON reports
				// failure.
				JSONObject jsonObject = new JSONObject(json);
				adapter.adData = new AdData();
				adapter.adData.setId(getJsonString(jsonObject, "sid"));
				adapter.adData.setText(getJsonString(jsonObject, "ad_text"));
				adapter.adData.setImg(getJsonString(jsonObject, "ad_img"));
				adapter.adData.setLink_Url(getJsonString(jsonObject, "link_url"));
				adapter.adData.setApk(getJsonString(jsonObject, "apk"));
				adapter.adData.setType(getJsonInt(jsonObject, "ad_type"));
				adapter.adData.setLink_Type(getJsonInt(jsonObject, "link_type"));
			} catch (JSONException e) {
				Logger.w("Adlumo SDK", "API analysis json Fail :" + e);
				adapter.notifyResult(false, null);
			}
		}
	}

	static void loadBanner(APIAdapter adapter, String html) {
		if (adapter.activity != null) {
			Logger.d("Adlumo SDK", "Serving API type: banner");
			// JavaScript is enabled, and the HTML is loaded with no base URL, so relative links in
			// it have no origin to resolve against.
			adapter.webView = new WebView(adapter.activity);
			adapter.webView.getSettings().setJavaScriptEnabled(true);
			adapter.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			adapter.webView.setHorizontalScrollBarEnabled(false);
			adapter.webView.setVerticalScrollBarEnabled(false);
			adapter.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			adapter.webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			adapter.webView.setWebViewClient(new ApiWebViewClient(adapter));
		}
	}

	void notifyResult(boolean result, ViewGroup viewGroup) {
		// Stops the request timer first, then reports only if the activity is live and a listener
		// remains; clearing the listener afterwards makes the report one-shot, so a later timeout
		// or repeat call does nothing.
		this.shoutdownTimer();
		if (this.activity == null || this.activity.isFinishing()) {
			return;
		}
		if (this.adsMogoCoreListener == null) {
			return;
		}
		if (!result) {
			this.adsMogoCoreListener.requestAdFail(viewGroup);
		} else {
			this.adsMogoCoreListener.requestAdSuccess(viewGroup,
					66, (int) this.bannerWidth,
					(int) this.bannerHeight);
		}
		this.adsMogoCoreListener = null;
	}

	final public void reportClick() {
		// 计费
		final XCore core = adsMogoCoreReference.get();
		if (core != null) {
			core.countClick(getRation());
		}

		if (!clickReported) {
			clickReported = true;

			// The event carries type "2" with the session and ad ids and runs on the shared
			// scheduler with no delay.
			scheduler.schedule(new EventReportTask(this, "2", sessionId,
					adData.id), 0, TimeUnit.MILLISECONDS);
		}
	}

	@Override
	public void clearCache() {
		if (webView != null) {
			webView.clearView();
			webView = null;
		}
	}

	@Override
	public Ration click() {
		return null;
	}

	@Override
	public void finish() {
		Logger.d("Adlumo SDK", "API Finished");
		adsMogoCoreListener = null;
	}

	@Override
	public void handle() {
		// A missing config, activity reference, activity, scheduler or config center ends the call
		// without reporting anything.
		configInterface = adsMogoConfigInterfaceReference.get();

		if (configInterface == null) {
			return;
		}

		WeakReference<Activity> activityRef = configInterface
				.getActivityReference();
		if (activityRef == null) {
			return;
		}

		activity = activityRef.get();

		if (activity == null) {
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

		if (configCenter.getAdType() != 2) {
			Logger.e("Adlumo SDK", "nonsupport type");
			notifyResult(false, null);
			return;
		}

		// Allows 8000 ms beyond XAdapter.TIMEOUT_TIME before the request timer fires.
		startTimer(XAdapter.TIMEOUT_TIME + 8000);

		density = XScreenCalc.getDensity(activity);
		bannerHeight = XScreenCalc.convertToScreenPixels(50,
				density);
		bannerWidth = XScreenCalc.convertToScreenPixels(320, density);

		configCenter.adsMogoConfigDataList.getCurConfigData().getExtra();

		// A WebView is created only to read its default user agent string, then released.
		sharedWebView = new WebView(activity);
		userAgent = activity == null ? "" : sharedWebView.getSettings()
				.getUserAgentString();
		sharedWebView = null;

		if (scheduler.scheduleDelayed(new ApiRequestTask(this,
				this.getRation()), 0L, TimeUnit.SECONDS)) {
			notifyResult(false, null);
		}
	}

	@Override
	public void onPageComplete() {
		reportClick();
	}

	@Override
	public void requestTimeOut() {
		Logger.e("Adlumo SDK", "API time out");
		// Fails with whatever banner WebView exists, possibly null; this is ignored if a result
		// was already sent.
		notifyResult(false, webView);
	}
}
