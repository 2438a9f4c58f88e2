/*
 * Runs one full-screen interstitial request for ad type 128 and shows the result in a dialog.
 * handle() gets the activity, scheduler and config center, starts the timeout, takes the screen
 * size as the ad size and schedules LmMobInterstitialLoadTask. parseResponse() fills an
 * LmMobAdResponse, and loadAdHtml() builds the WebView. Failures go out through
 * sendInterstitialRequestResult(false). showInterstitialAd() later puts the WebView in a
 * ShowFullScreenDialog, which closeInterstitialAD() dismisses.
 */
package c.r.x.adp.a2;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import ads.adapter.XAdapter;
import c.r.x.adview.ShowFullScreenDialog;
import ads.controller.XCore;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import c.r.x.itl.XConfigInterface;
import c.r.x.itl.XInterstitialCore;
import c.r.x.model.obj.LmMobAdResponse;
import c.r.x.model.obj.Ration;
import ads.util.L;
import ads.util.ScheduledTaskExecutor;
import ads.util.XScreenCalc;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class LXmXMXoXbInterstitialAPIAdapter extends XAdapter {

	WebView webView;

	XConfigCenter configCenter;
	XConfigInterface configInterface;

	LmMobAdResponse response;

	/**
	 * Overwritten in handle(): the format becomes 8, and the size becomes the screen size when one
	 * is available.
	 */
	int adFormat = 2;
	int adWidth = 320;
	int adHeight = 50;

	/**
	 * Nine positional placeholders: account id, ad unit, bundle id, uid, minimum price, ad format,
	 * encoded user agent, height and width.
	 */
	static String requestUrlTemplate = "http://adserving.immob.cn/squeryad?"
			+ "accountId=%s&adunit=%s&bundleid=%s&uid=%s&minprice=%s&adformat=%s"
			+ "&ua=%s&height=%s&width=%s&returnformat=2&pv=2.2s&page=0";

	/**
	 * Created on each showInterstitialAd() call; closeInterstitialAD() closes the most recent one.
	 */
	private ShowFullScreenDialog fullScreenDialog = null;

	public LXmXMXoXbInterstitialAPIAdapter(XConfigInterface configInterface,
			Ration ration) {
		super(configInterface, ration);
	}

	// URL-encoded "manufacturer/model/android/release"
	static String getUserAgent() {
		return urlEncode(new StringBuffer().append(Build.MANUFACTURER + "/")
				.append(Build.MODEL + "/").append("android/")
				.append(Build.VERSION.RELEASE).toString());
	}

	/**
	 * Returns the input unchanged if UTF-8 is rejected; otherwise spaces become '+' and reserved
	 * characters are percent-encoded.
	 */
	static String urlEncode(String input) {
		try {
			input = URLEncoder.encode(input, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return input;
	}

	/**
	 * Every failure goes through sendInterstitialRequestResult(false); a complete parse reports
	 * nothing and only fills adapter.response.
	 */
	static void parseResponse(LXmXMXoXbInterstitialAPIAdapter adapter,
			String json) {
		if (TextUtils.isEmpty(json)) {
			L.w("AdsMOGO SDK", "LmMob request Fail at json is null");
			adapter.sendInterstitialRequestResult(false);
		} else {
			try {
				L.w("AdsMOGO SDK", json);
				JSONObject object = new JSONObject(json);
				adapter.response = new LmMobAdResponse();
				adapter.response.setStatuscode(object.getInt("statuscode"));
				if (adapter.response.getStatuscode() != 200) {
					L.w("AdsMOGO SDK", "LmMob request Fail at statuscode:"
							+ adapter.response.getStatuscode());
					adapter.sendInterstitialRequestResult(false);
				} else {
					adapter.response.setType(object.getInt("type"));
					JSONObject campaign = object.getJSONObject("data")
							.getJSONObject("camp1");
					adapter.response.setClickurl(campaign.getString("clickurl"));
					JSONObject beaconObject = campaign.getJSONObject("beacon");
					int beaconCount = beaconObject.getInt("beaconnum");
					Vector<String> beacons = new Vector<String>();
					// Reads beacon1 to beaconN by key; a beaconnum above the keys present throws
					// into the catch and fails the request.
					for (int index = 0; index < beaconCount; index++) {
						beacons.add(beaconObject.getString("beacon" + (index + 1)));
					}
					adapter.response.setBeacon(beacons);
					// Icon type 8 stores its URL in imgurl, the same field that types 2 and 5 use.
					switch (adapter.response.getType()) {
					case 2:
					case 5:
						adapter.response.setImgurl(campaign.getJSONObject(
								"content").getString("imgurl"));
						break;
					case 3:
						adapter.response.setTxt(campaign.getJSONObject(
								"content").getString("txt"));
						break;
					case 8:
						adapter.response.setImgurl(campaign.getJSONObject(
								"content").getString("iconurl"));
						break;
					default:
						L.w("AdsMOGO SDK", "LmMob type error");
						adapter.sendInterstitialRequestResult(false);
						break;
					}
				}
			} catch (Exception e) {
				L.w("AdsMOGO SDK", "LmMob analysis json Fail :" + e);
				adapter.sendInterstitialRequestResult(false);
			}
		}
	}

	/**
	 * Takes a fresh activity from the config interface and fails the request if the activity has
	 * gone. It needs configInterface to have been set by handle() beforehand.
	 */
	static void loadAdHtml(LXmXMXoXbInterstitialAPIAdapter adapter,
			String html) {
		WeakReference<Activity> temp = adapter.configInterface
				.getActivityReference();
		if (temp == null) {
			adapter.sendInterstitialRequestResult(false);
		} else {
			Activity activity = temp.get();
			if (activity == null) {
				adapter.sendInterstitialRequestResult(false);
			} else {
				adapter.webView = new WebView(activity);
				adapter.webView.getSettings().setJavaScriptEnabled(true);
				adapter.webView.getSettings()
						.setJavaScriptCanOpenWindowsAutomatically(true);
				adapter.webView.setHorizontalScrollBarEnabled(false);
				adapter.webView.setVerticalScrollBarEnabled(false);
				adapter.webView.loadDataWithBaseURL(null, html, "text/html",
						"UTF-8", null);
				adapter.webView
						.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
				adapter.webView.setWebViewClient(new LmMobInterstitialWebViewClient(
						adapter));
			}
		}
	}

	/**
	 * Sends the click count to the banner core for type 2 or to the interstitial core for type
	 * 128, each only while its weak reference still holds.
	 */
	final void reportClick() {
		if (2 == configCenter.getAdType()) {
			if (adsMogoCoreReference != null) {
				XCore core = adsMogoCoreReference.get();
				if (core != null)
					core.countClick(getRation());
			}
		} else if (128 == configCenter
				.getAdType()) {
			if (adsMogoInterstitialCoreReference != null) {
				XInterstitialCore core = adsMogoInterstitialCoreReference.get();
				if (core != null)
					core.countClick(getRation());
			}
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

	/**
	 * The base class runs first; a dialog is closed only if showInterstitialAd() created one.
	 */
	@Override
	public void closeInterstitialAD() {
		super.closeInterstitialAD();
		L.d("AdsMOGO SDK", "XItlAdapter closeInterstitialAD");
		if (fullScreenDialog != null) {
			fullScreenDialog.closeDialog();
		}
	}

	@Override
	public void finish() {
		L.d("AdsMOGO SDK", "LmMob Finished");
		adsMogoCoreListener = null;
	}

	/**
	 * A missing dependency returns silently, without a failure result and before the timer starts.
	 */
	@Override
	public void handle() {

		configInterface = adsMogoConfigInterfaceReference.get();
		if (configInterface != null) {
			Activity activity = null;
			WeakReference<Activity> temp = configInterface
					.getActivityReference();
			if (temp != null)
				activity = temp.get();
			else
				return;
			if (activity == null)
				return;

			ScheduledTaskExecutor scheduler = configInterface.getScheduler();
			if (scheduler == null)
				return;

			configCenter = configInterface.getXConfigCenter();
			if (configCenter == null)
				return;

			if (128 == configCenter.getAdType()) {

				// Armed before scheduling, so a load that never answers still fails through
				// requestTimeOut(); the margin over TIMEOUT_TIME is 15000 here.
				startTimer(TIMEOUT_TIME + 15000);

				adFormat = 8;
				int[] screenWidthAndHeight = XScreenCalc
						.getWidthAndHeight(activity);
				// A lookup that returns fewer than two values keeps the 320 by 50 defaults.
				if (screenWidthAndHeight.length > 1) {
					adWidth = screenWidthAndHeight[0];
					adHeight = screenWidthAndHeight[1];
				}

				boolean scheduleDelayed = scheduler.scheduleDelayed(
						new LmMobInterstitialLoadTask(this, getRation()),
						0, TimeUnit.SECONDS);
				if (scheduleDelayed) {
					sendInterstitialRequestResult(false);
				}
			} else {
				L.e("AdsMOGO SDK", "nonsupport type");
				sendInterstitialRequestResult(false);
				return;
			}
		}
	}

	@Override
	public void onPageComplete() {
		reportClick();
	}

	/**
	 * Only sends a failure result; the WebView and the dialog are left untouched.
	 */
	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "LmMbob API time out");
		sendInterstitialRequestResult(false);
	}

	@Override
	public void showInterstitialAd() {
		// Shows nothing when the activity is gone or finishing, so no show event is sent either;
		// configInterface must already be set by handle().
		Activity activity = null;
		WeakReference<Activity> temp = configInterface.getActivityReference();
		if (temp != null)
			activity = temp.get();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		super.showInterstitialAd();

		// A new dialog on each call wraps the existing WebView at three quarters of the ad size. A
		// 1080 by 1920 screen gives 810 by 1440, and the 320 by 50 defaults give 240 by 37 after
		// integer division.
		fullScreenDialog = new ShowFullScreenDialog(activity);
		fullScreenDialog.setXAdapter(this);

		fullScreenDialog.showFullAdDialog(webView, true, adWidth * 3 / 4,
				adHeight * 3 / 4);

		// Show success is reported after the dialog has been asked to show.
		sendInterstitialShowSucceed();
	}
}
