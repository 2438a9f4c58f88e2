/*
 * Fetches a banner ad as HTML and renders it in a WebView. handle() gathers the activity,
 * scheduler and config center, accepts only ad type 2, starts an extended timer, reads the
 * device's URL-encoded default user agent, computes a 320 by 50 size scaled by screen density, and
 * schedules an AdfonicScheduledTask with zero delay. loadHtml() builds the WebView with an
 * AdfonicWebViewClient bound to this adapter. notifyAdResult() is the single path for reporting
 * success or failure to the core listener.
 */
package c.r.x.adp.a2;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import ads.adapter.XAdapter;
import ads.controller.XCore;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import c.r.x.itl.XConfigInterface;
import c.r.x.model.obj.Ration;
import ads.util.XScreenCalc;
import ads.util.ScheduledTaskExecutor;
import ads.util.L;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

public class AXdXfXoXnXiXcAdapter extends XAdapter {
	private int adWidth;
	private int adHeight;
	String userAgent = "";
	Activity activity;
	XConfigInterface configInterface;
	private XConfigCenter configCenter;
	private double density;
	private WebView webView, tempWebView;

	public AXdXfXoXnXiXcAdapter(XConfigInterface configInterface, Ration ration) {
		super(configInterface, ration);
		L.v("AdsMOGO SDK", "AdfonicAdapter API start");
	}

	final void notifyAdResult(boolean success, ViewGroup adView) {
		// The timer is stopped first; the listener is then cleared after one report, so later
		// calls, such as a timeout, only stop the timer.
		shoutdownTimer();
		if (this.activity != null && !this.activity.isFinishing()
				&& adsMogoCoreListener != null) {
			if (!success) {
				adsMogoCoreListener.requestAdFail(adView);
			} else {
				// Success passes the adWidth and adHeight computed in handle().
				adsMogoCoreListener.requestAdSuccess(adView,
						70, adWidth, adHeight);
			}

			adsMogoCoreListener = null;
		}
	}

	/**
	 * If encoding throws, the input string is returned unchanged.
	 */
	private static String encodeUrl(String url) {
		try {
			url = URLEncoder.encode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 encoding should always be defined
		}
		return url;
	}

	/**
	 * Counts a click only while the core is still referenced; onPageComplete() calls this.
	 */
	final void reportClick() {
		XCore core = adsMogoCoreReference.get();
		if (core != null) {
			core.countClick(this.getRation());
		}
	}

	public final void loadHtml(String html) {
		if (!TextUtils.isEmpty(html) && activity != null) {
			// The head declares UTF-8 and zeroes padding and margin on every element so the ad
			// fills the view edge to edge.
			String head = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;}</style>";
			html = head + html;
			webView = new WebView(activity);
			// Color.alpha(0) is 0, giving a fully transparent background.
			webView.setBackgroundColor(Color.alpha(0));
			webView.setWebViewClient(new AdfonicWebViewClient(this));
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		}
	}

	@Override
	public void clearCache() {
		if (webView != null) {
			webView = null;
		}
	}

	@Override
	public Ration click() {
		// Returns no ration; clicks are counted through reportClick() instead.
		return null;
	}

	@Override
	public void finish() {
	}

	@Override
	public void handle() {
		configInterface = adsMogoConfigInterfaceReference.get();
		if (configInterface == null) {
			return;
		}
		WeakReference activityReference = configInterface
				.getActivityReference();
		if (activityReference == null
				|| (this.activity = (Activity) activityReference.get()) == null) {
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
		int adtype = configCenter.getAdType();
		// Any ad type other than 2 is reported as a failed request at once.
		if (adtype != 2) {
			L.e("AdsMOGO SDK", "nonsupport type");
			notifyAdResult(false, null);
			return;
		}
		// The timeout is TIMEOUT_TIME plus 8000 ms for this request.
		this.startTimer(TIMEOUT_TIME + 8000);
		this.density = XScreenCalc.getDensity(activity);
		// a throwaway WebView is only needed to read the default user agent
		tempWebView = new WebView(this.activity);
		userAgent = encodeUrl(tempWebView.getSettings().getUserAgentString());
		tempWebView = null;
		this.adHeight = XScreenCalc.convertToScreenPixels(50, density);
		this.adWidth = XScreenCalc.convertToScreenPixels(320, density);
		// A true return from scheduleDelayed is reported as a failed request.
		if (scheduler.scheduleDelayed(new AdfonicScheduledTask(this), 0,
				TimeUnit.SECONDS)) {
			notifyAdResult(false, null);
		}
	}

	@Override
	public void onPageComplete() {
		reportClick();
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "adfonic time out");
		// Passes the current webView, which is null when no HTML has been loaded yet.
		notifyAdResult(false, webView);
	}
}
