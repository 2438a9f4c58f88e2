/*
 * Runs one banner request for ad type 2 and shows the returned markup in a WebView. handle() gets
 * the activity, scheduler and config center, starts the timeout, captures the WebView user agent,
 * sizes a 320x50 banner in screen pixels and schedules LeadboltLoadTask. loadAdHtml() builds the
 * WebView, and finishRequest() reports the outcome to the core listener at most once.
 */
package c.r.x.adp.a2;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import ads.adapter.XAdapter;
import ads.controller.XCore;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import c.r.x.itl.XConfigInterface;
import c.r.x.model.obj.Ration;
import ads.util.L;
import ads.util.ScheduledTaskExecutor;
import ads.util.XScreenCalc;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

public class LeadboltAdapter extends XAdapter {

	Activity activity;

	WebView webView;

	private XConfigCenter configCenter;
	XConfigInterface configInterface;

	private double density;
	private double bannerWidth;
	private double bannerHeight;

	/**
	 * Eighteen positional placeholders, filled strictly in the order their names appear.
	 */
	String requestUrlTemplate = "http://api.leadbolt.net/api/ad_feed?"
			+ "section_id=%s&" + "secret_key=%s&" + "client_ip=%s&"
			+ "user_agent=%s&" + "width=%s&" + "height=%s&" + "format=%s&"
			+ "scr_w=%s&" + "scr_h=%s&" + "ad_type=%s&" + "pf=%s&"
			+ "mac=%s&" + "mac=%s&" + "dev_mod=%s&" + "dev_con=%s&"
			+ "dev_mnf=%s&" + "dev_mod=%s&" + "ph_imei=%s"

	;

	/**
	 * The URL-encoded WebView user agent, set in handle() before the load task is scheduled.
	 */
	String userAgent;

	public LeadboltAdapter(XConfigInterface configInterface, Ration ration) {
		super(configInterface, ration);
		L.i("AdsMOGO SDK", "start Leadbolt api");
	}

	/**
	 * Puts a UTF-8 meta tag and a zero padding and margin rule in front of the ad markup so it
	 * fills the view edge to edge; does nothing without an activity.
	 */
	static void loadAdHtml(LeadboltAdapter adapter, String html) {
		if (adapter.activity != null) {
			adapter.webView = new WebView(adapter.activity);
			adapter.webView.setBackgroundColor(2);
			adapter.webView.getSettings().setJavaScriptEnabled(true);
			adapter.webView.getSettings()
					.setJavaScriptCanOpenWindowsAutomatically(true);
			adapter.webView.setHorizontalScrollBarEnabled(false);
			adapter.webView.setVerticalScrollBarEnabled(false);
			adapter.webView.loadDataWithBaseURL(null,
					"<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;}</style>"
							+ html, "text/html", "UTF-8", null);
			adapter.webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			adapter.webView.setWebViewClient(new LeadboltWebViewClient(adapter));
		}
	}

	/**
	 * Stops the timer, then reports once while the activity is alive and a listener is attached;
	 * clearing the listener makes later calls no-ops. Success is always sent here, with no ad type
	 * check.
	 */
	final void finishRequest(boolean success, ViewGroup adView) {

		shoutdownTimer();

		if (activity != null && !activity.isFinishing()
				&& adsMogoCoreListener != null) {

			if (!success) {
				adsMogoCoreListener.requestAdFail(adView);
			} else {
				adsMogoCoreListener.requestAdSuccess(adView,
						89, (int) bannerWidth,
						(int) bannerHeight);
			}

			adsMogoCoreListener = null;
		}
	}

	static String urlEncode(String input) {
		try {
			input = URLEncoder.encode(input, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return input;
	}

	final void reportClick() {
		XCore core = adsMogoCoreReference.get();
		if (core != null)
			core.countClick(getRation());
	}

	/**
	 * Only drops the reference, so the next loadAdHtml() creates a new WebView.
	 */
	@Override
	public void clearCache() {
		if (webView != null) {
			webView = null;
		}
	}

	@Override
	public Ration click() {
		return null;
	}

	/**
	 * Leaves the listener attached, so a pending finishRequest() can still report.
	 */
	@Override
	public void finish() {
	}

	@Override
	public void handle() {

		configInterface = adsMogoConfigInterfaceReference.get();
		if (configInterface != null) {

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

			if (2 == configCenter.getAdType()) {

				startTimer(TIMEOUT_TIME + 8000);

				// A throwaway WebView supplies the platform user agent, which is encoded once for
				// the request URL.
				userAgent = urlEncode(new WebView(activity).getSettings()
						.getUserAgentString());
				density = XScreenCalc.getDensity(activity);
				bannerHeight = XScreenCalc.convertToScreenPixels(50, density);
				bannerWidth = XScreenCalc
						.convertToScreenPixels(320, density);

				// Scheduled only after the user agent and banner size are set, since the load task
				// runs on the scheduler.
				boolean scheduleDelayed = scheduler.scheduleDelayed(
						new LeadboltLoadTask(this), 0, TimeUnit.SECONDS);
				if (scheduleDelayed) {
					finishRequest(false, null);
				}

			} else {
				L.e("AdsMOGO SDK", "nonsupport type");
				finishRequest(false, null);
				return;
			}
		}
	}

	@Override
	public void onPageComplete() {
		reportClick();
	}

	/**
	 * Fails with the current WebView, which is null if no markup has been loaded yet.
	 */
	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "Leadbolt time out");
		finishRequest(false, webView);
	}

}
