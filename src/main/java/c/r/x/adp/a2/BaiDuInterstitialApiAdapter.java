/*
 * handle checks that the config interface, activity, scheduler and config center are all present,
 * and accepts only ad type 128. It then creates the dialog, starts the timer and schedules the
 * request. adData, adWidth, adHeight and adContent are written by requestAd on the scheduler
 * thread and read later on the UI thread. webView exists only after loadAdHtml has run, so a show
 * before that reports failure.
 */
package c.r.x.adp.a2;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import ads.adapter.XAdapter;
import ads.controller.XNetWorkHelper;
import ads.util.GetUserInfo;
import ads.util.Logger;
import ads.util.ScheduledTaskExecutor;
import c.r.x.adview.ShowFullScreenDialog;
import c.r.x.itl.XConfigInterface;
import c.r.x.model.obj.BaiDuAdData;
import c.r.x.model.obj.Ration;
import sdk.controller.adsmogoconfigsource.XConfigCenter;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Interstitial adapter of network type 44. BaiDuRequestTask, on the scheduler, makes the request
 * (requestAd): JSON with status (0 = an ad), the ad's html, its size w x h (dp), its click
 * action act (1 = open, 2 = download) and appname. BaiDuLoadTask loads the HTML into a web view on
 * the UI thread (loadAdHtml); its BaiDuWebViewClient reports the ad ready once the page has
 * loaded. The show puts that web view in a full-screen dialog. A click on a link
 * (act 1) goes through ClickLogLoadTask: the click URL answers with the landing page's URL
 * (openLandingPage), which opens in the in-app browser.
 */
public class BaiDuInterstitialApiAdapter extends XAdapter {
	// id (the ration's key), width, height (dp), package name
	static String adUrlTemplate = "http://api.itlad.example/ad?id=%s&w=%s&h=%s&pkg=%s";

	XConfigInterface configInterface;
	XConfigCenter configCenter;
	/**
	 * The ad's HTML as received. requestAd sets it before posting the load task.
	 */
	String adContent;
	private Activity activity;
	private BaiDuAdData adData;
	private WebView webView;
	private ShowFullScreenDialog dialog;
	/**
	 * Size taken from the answer's w and h, defaulting to 300 x 250, and passed to the full-screen
	 * dialog.
	 */
	private int adWidth;
	private int adHeight;

	public BaiDuInterstitialApiAdapter(XConfigInterface configInterface, Ration ration) {
		super(configInterface, ration);
	}

	@Override
	public void handle() {
		// If any of the checks below finds nothing, handle returns without reporting a result.
		configInterface = adsMogoConfigInterfaceReference.get();
		if (configInterface == null) {
			return;
		}
		WeakReference<Activity> activityReference = configInterface.getActivityReference();
		if (activityReference == null) {
			return;
		}
		activity = activityReference.get();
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
		// Any ad type other than 128 is reported as a failed request at once.
		if (configCenter.getAdType() != 128) {
			Logger.e("Sample SDK", "nonsupport type");
			sendInterstitialRequestResult(false);
			return;
		}
		dialog = new ShowFullScreenDialog(activity);
		dialog.setXAdapter(this);
		// The timer runs 15 s beyond the network timeout, leaving room for both the request and
		// the page load. When it expires, requestTimeOut reports failure.
		startTimer(TIMEOUT_TIME + 15000);
		// A true result from scheduleDelayed is reported as a failed request.
		if (scheduler.scheduleDelayed(new BaiDuRequestTask(this), 0, TimeUnit.SECONDS)) {
			sendInterstitialRequestResult(false);
		}
	}

	// The request, on the scheduler; an ad is loaded on the UI thread by BaiDuLoadTask.
	static void requestAd(BaiDuInterstitialApiAdapter adapter) {
		try {
			// Always asks for 300 x 250. The key and package name are URL-encoded.
			String url = String.format(adUrlTemplate, URLEncoder.encode(adapter.getRation().key, "UTF-8"), "300",
					"250", URLEncoder.encode(GetUserInfo.getPackageName(adapter.activity), "UTF-8"));
			String answer = new XNetWorkHelper(TIMEOUT_TIME).getContentByGetType(url);
			JSONObject json = new JSONObject(answer);
			String html = json.optString("html");
			Handler handler = adapter.configInterface.getHandler();
			// A status other than 0 (a missing status reads as -1), an empty html or no UI handler
			// all fail the request, and the raw answer is logged.
			if (json.optInt("status", -1) != 0 || TextUtils.isEmpty(html) || handler == null) {
				Logger.w("Sample SDK", "BaiDuApiAdapter no ad:" + answer);
				adapter.sendInterstitialRequestResult(false);
				return;
			}
			BaiDuAdData data = new BaiDuAdData();
			// act defaults to 1 when the answer omits it.
			data.setAct(json.optInt("act", 1));
			data.setAppName(json.optString("appname"));
			adapter.adData = data;
			adapter.adWidth = json.optInt("w", 300);
			adapter.adHeight = json.optInt("h", 250);
			adapter.adContent = html;
			// The web view is created inside the posted task, on the UI thread.
			handler.post(new BaiDuLoadTask(adapter));
		} catch (Exception e) {
			Logger.w("Sample SDK", "BaiDuApiAdapter request Fail :" + e);
			adapter.sendInterstitialRequestResult(false);
		}
	}

	// On the UI thread: the ad's web view, with the ad's HTML.
	static void loadAdHtml(BaiDuInterstitialApiAdapter adapter, String content) {
		// Without the activity no web view can be built, and nothing is reported.
		if (adapter.activity == null) {
			return;
		}
		adapter.webView = new WebView(adapter.activity);
		adapter.webView.getSettings().setJavaScriptEnabled(true);
		adapter.webView.setHorizontalScrollBarEnabled(false);
		adapter.webView.setVerticalScrollBarEnabled(false);
		adapter.webView.setWebViewClient(new BaiDuWebViewClient(adapter, adapter.adData));
		adapter.webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
	}

	// A click on a link of the ad (act 1).
	static void followClickLink(BaiDuInterstitialApiAdapter adapter, String url) {
		// The click request runs on a new thread, because openLandingPage makes a blocking network
		// call.
		new Thread(new ClickLogLoadTask(adapter, url)).start();
	}

	// Off the UI thread: the click URL answers with the landing page's URL, which is opened.
	static String openLandingPage(BaiDuInterstitialApiAdapter adapter, String clickUrl) {
		// This is a blocking GET whose trimmed body is taken as the landing URL. A null or blank
		// body, or a lost activity, returns null and counts no click.
		String landing = new XNetWorkHelper(TIMEOUT_TIME).getContentByGetType(clickUrl);
		if (landing == null || landing.trim().length() == 0 || adapter.activity == null) {
			return null;
		}
		landing = landing.trim();
		// When the in-app browser starts, it counts the click later through onPageComplete. Only
		// the external-browser fallback counts it here.
		if (!ClickLinkOpener.open(adapter, adapter.activity, landing)) {
			adapter.reportClick();
		}
		return landing;
	}

	final void reportClick() {
		sendInterstitialClickCount();
	}

	@Override
	public void onPageComplete() {
		reportClick();
	}

	@Override
	public void showInterstitialAd() {
		super.showInterstitialAd();
		// The show is dropped without any report when the activity is gone or finishing.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (dialog != null && webView != null) {
			dialog.showFullAdDialog(webView, true, adWidth, adHeight, true);
			sendInterstitialShowSucceed();
		} else {
			// No dialog or no web view means no ad was loaded, so the show is reported as a failed
			// request.
			sendInterstitialRequestResult(false);
		}
	}

	@Override
	public void closeInterstitialAD() {
		super.closeInterstitialAD();
		if (dialog != null) {
			dialog.closeDialog();
		}
	}

	@Override
	public void requestTimeOut() {
		Logger.e("Sample SDK", "BaiDuApiAdapter time out");
		sendInterstitialRequestResult(false);
	}

	@Override
	public Ration click() {
		return null;
	}

	@Override
	public void finish() {
	}
}
