/*
 * Banner adapter for a query-string ad API. It follows the same flow as the other banner adapter:
 * handle() checks its dependencies, accepts only ad type 2, arms a timeout, records the
 * URL-encoded user agent and banner size, and schedules a MojivaRequestTask. loadBannerHtml wraps
 * the returned HTML in a script that measures the ad image. notifyAdResult reports one outcome to
 * the core listener and then clears it.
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
import ads.util.Logger;
import ads.util.ScheduledTaskExecutor;
import ads.util.XScreenCalc;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

public class MojivaAdapter extends XAdapter {

	/**
	 * Filled by handle(); they stay null if it returned early, which makes notifyAdResult and
	 * loadBannerHtml do nothing.
	 */
	Activity activity;
	XConfigInterface configInterface;
	XConfigCenter configCenter;

	String userAgent;
	double bannerHeight;
	double bannerWidth;
	double density;

	public MojivaAdapter(XConfigInterface xConfigInterface, Ration ration) {
		super(xConfigInterface, ration);
		Logger.i("Kestrel Mediation", "start mojiva api");
	}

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

	@Override
	public void finish() {

	}

	WebView webView;
	/**
	 * Fourteen positional placeholders, filled in this order.
	 */
	String urlFormat = "http://ads.mojiva.com/ad?zone=%s&ip=%s&ua=%s&udid=%s&macaddress=%s&odin1=%s&androidid=%s&key=%s&type=%s&adstype=%s&size_x=%s&size_y=%s&size_required=%s&timeout=%s";

	@Override
	public void handle() {

		configInterface = adsMogoConfigInterfaceReference.get();
		if (configInterface == null) {
			return;
		}

		WeakReference weakReference = configInterface.getActivityReference();
		if (weakReference == null) {
			return;
		}

		this.activity = (Activity) weakReference.get();

		if (this.activity == null) {
			return;
		}

		ScheduledTaskExecutor scheduledTaskExecutor = configInterface.getScheduler();
		if (scheduledTaskExecutor == null) {
			return;
		}

		configCenter = configInterface.getXConfigCenter();
		if (configCenter == null) {
			return;
		}
		if (configCenter.getAdType() != 2) {
			Logger.e("Kestrel Mediation", "nonsupport type");
			notifyAdResult(false, null);
			return;
		}
		// Armed before scheduling, so a request that never finishes ends in requestTimeOut.
		startTimer(TIMEOUT_TIME + 8000);
		WebView webView = new WebView(activity);
		userAgent = urlEncode(webView.getSettings().getUserAgentString());

		density = XScreenCalc.getDensity(activity);
		bannerHeight = XScreenCalc.convertToScreenPixels(50, density);
		bannerWidth = XScreenCalc.convertToScreenPixels(320, density);

		// A true return is treated as rejection, and failure is reported at once.
		boolean rejected = scheduledTaskExecutor.scheduleDelayed(new MojivaRequestTask(this),
				0L, TimeUnit.SECONDS);
		if (rejected) {
			notifyAdResult(false, null);
		}
	}

	/**
	 * Stops the timer, then reports at most once: nulling the listener makes any later call return
	 * early.
	 */
	final void notifyAdResult(boolean result, ViewGroup adView) {
		shoutdownTimer();
		if (activity == null || activity.isFinishing() || adsMogoCoreListener == null) {
			return;
		}
		if (!result)
			adsMogoCoreListener.requestAdFail(adView);
		else
			adsMogoCoreListener.requestAdSuccess(adView, 91, (int) bannerWidth, (int) bannerHeight);
		adsMogoCoreListener = null;
	}

	private static String urlEncode(String str) {
		String enc;
		try {
			enc = URLEncoder.encode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
			enc = str;
		}
		return enc;
	}

	// Builds the banner WebView; the injected script reports the largest image size back through the JS interface.
	static void loadBannerHtml(MojivaAdapter adapter, String html) {
		if (adapter.activity == null) {
			return;
		}
		adapter.webView = new WebView(adapter.activity);
		adapter.webView.getSettings().setJavaScriptEnabled(true);
		adapter.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// The injected script calls this interface as window.javaScriptInterface, so the
		// registered name must match.
		adapter.webView.addJavascriptInterface(new MojivaImageSizeInterface(adapter), "javaScriptInterface");
		adapter.webView.setHorizontalScrollBarEnabled(false);
		adapter.webView.setVerticalScrollBarEnabled(false);
		// On window load, the script keeps an image's size when its width or height beats the
		// current best. For example, 300x50 followed by 320x40 yields 320x40, because the larger
		// width replaces both values.
		adapter.webView.loadDataWithBaseURL(null,
				"<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;}</style><script type='text/javascript'>function getImageSize(){var image_array = document.getElementsByTagName('img');var image_size;var width=0;var height=0;for(i=0;i<image_array.length;i++){if(image_array[i].width>width || image_array[i].height>height){width = image_array[i].width;height = image_array[i].height;}}window.javaScriptInterface.adsmogoGetImageSize(width,height);}window.onload = getImageSize;</script>"
						+ html, "text/html", "UTF-8", null);
		adapter.webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		adapter.webView.setWebViewClient(new MojivaWebViewClient(adapter));
	}

	final void reportClick() {
		XCore core = adsMogoCoreReference.get();
		if (core != null)
			core.countClick(getRation());
	}

	@Override
	public void requestTimeOut() {
		Logger.e("Kestrel Mediation", "mojiva time out");
		// Reports failure with the current WebView, which is null if no HTML was loaded.
		notifyAdResult(false, webView);
	}

	@Override
	public void onPageComplete() {
		// Page completion is counted as a click.
		reportClick();
	}

}
