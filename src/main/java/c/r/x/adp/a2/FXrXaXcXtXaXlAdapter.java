/*
 * handle checks the config interface, activity, scheduler and config center, and accepts only ad
 * type 2. It starts a timer 8 s past the network timeout, works out the banner's pixel size and
 * schedules the request. Every result goes through notifyAdResult, which stops the timer and
 * clears the core listener on its first report, so a later timeout or answer reaches no one.
 */
package c.r.x.adp.a2;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import ads.adapter.XAdapter;
import ads.controller.XNetWorkHelper;
import ads.util.L;
import ads.util.ScheduledTaskExecutor;
import ads.util.XScreenCalc;
import c.r.x.itl.XConfigInterface;
import c.r.x.model.obj.Ration;
import sdk.controller.adsmogoconfigsource.XConfigCenter;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

/**
 * Banner adapter of network type 50. RationRequestTask, on the scheduler, fetches the ad content
 * (HTML) for the ration's key (requestAdContent); AdContentTask, on the UI thread,
 * puts it in the banner's web view and reports the banner (processAdContent). An empty answer is
 * no ad.
 */
public class FXrXaXcXtXaXlAdapter extends XAdapter {
	// key, width, height (dp)
	static String adUrlTemplate = "http://api.adcontent.example/ad?key=%s&w=%s&h=%s";

	private Activity activity;
	private XConfigInterface configInterface;
	private WebView webView;
	/**
	 * Banner size in screen pixels, computed once in handle from 320 x 50 and the density. It is
	 * cast to int when reported.
	 */
	private double bannerWidth;
	private double bannerHeight;

	public FXrXaXcXtXaXlAdapter(XConfigInterface configInterface, Ration ration) {
		super(configInterface, ration);
	}

	@Override
	public void handle() {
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
		XConfigCenter configCenter = configInterface.getXConfigCenter();
		if (configCenter == null) {
			return;
		}
		if (configCenter.getAdType() != 2) {
			L.e("AdKit SDK", "nonsupport type");
			notifyAdResult(false, null);
			return;
		}
		startTimer(TIMEOUT_TIME + 8000);
		double density = XScreenCalc.getDensity(activity);
		bannerWidth = XScreenCalc.convertToScreenPixels(320, density);
		bannerHeight = XScreenCalc.convertToScreenPixels(50, density);
		// A true result from scheduleDelayed is reported as a failure at once.
		if (scheduler.scheduleDelayed(new RationRequestTask(this, getRation()), 0, TimeUnit.SECONDS)) {
			notifyAdResult(false, null);
		}
	}

	/** On the scheduler: fetches the ad content for the key and hands it to the UI thread. */
	final void requestAdContent(String key) {
		try {
			// The key is URL-encoded, and the size is always 320 x 50, the same size handle
			// converted to pixels.
			String content = new XNetWorkHelper(TIMEOUT_TIME).getContentByGetType(
					String.format(adUrlTemplate, URLEncoder.encode(key, "UTF-8"), "320", "50"));
			Handler handler = configInterface.getHandler();
			if (TextUtils.isEmpty(content) || handler == null) {
				L.w("AdKit SDK", "type 50 request Fail, no ad");
				notifyAdResult(false, null);
				return;
			}
			// The web view is built in the posted task, on the UI thread.
			handler.post(new AdContentTask(this, content));
		} catch (Exception e) {
			L.w("AdKit SDK", "type 50 request Fail :" + e);
			notifyAdResult(false, null);
		}
	}

	/** On the UI thread: the banner's web view with the ad content, reported to the core. */
	final void processAdContent(String content) {
		if (activity == null) {
			return;
		}
		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		// A head with no margins is prepended to the content as received, and JavaScript is
		// enabled for it.
		webView.loadDataWithBaseURL(null,
				"<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;}</style>"
						+ content, "text/html", "UTF-8", null);
		// Success is reported as soon as loading begins, not when the page has finished loading.
		notifyAdResult(true, webView);
	}

	private void notifyAdResult(boolean success, ViewGroup adView) {
		shoutdownTimer();
		// The timer is stopped first, even when the report is then dropped because the activity is
		// gone or a result was already sent.
		if (activity == null || activity.isFinishing() || adsMogoCoreListener == null) {
			return;
		}
		if (success) {
			// 50 is passed as the network type, along with the banner size in pixels.
			adsMogoCoreListener.requestAdSuccess(adView, 50, (int) bannerWidth, (int) bannerHeight);
		} else {
			adsMogoCoreListener.requestAdFail(adView);
		}
		// Clearing the listener makes this report one-shot.
		adsMogoCoreListener = null;
	}

	@Override
	public void requestTimeOut() {
		L.e("AdKit SDK", "type 50 time out");
		// The web view is null here unless processAdContent has already run.
		notifyAdResult(false, webView);
	}

	// Its web view has no client of its own: a tap on the banner is counted by the layout
	// (XCore.clickAd), as for the networks shown through an outside SDK.
	@Override
	public Ration click() {
		return getRation();
	}

	@Override
	public void finish() {
	}
}
