/*
 * Banner adapter for an XML ad API. handle() requires the config interface, activity, scheduler
 * and config center, accepts only ad type 2, arms a timeout, records the URL-encoded user agent
 * and the 320x50 banner size in pixels, and then schedules a MobFoxRequestTask. parseXml turns a
 * server reply into a response object, and loadBannerHtml builds the WebView for the returned
 * HTML. notifyAdResult reports one outcome to the core listener and then clears it, so a later
 * timeout or callback reports nothing.
 */
package c.r.x.adp.a2;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import ads.adapter.XAdapter;
import ads.controller.XCore;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import c.r.x.itl.XConfigInterface;
import com.sdk.ads.model.obj.MobFoxResponse;
import c.r.x.model.obj.Ration;
import ads.util.Logger;
import ads.util.ScheduledTaskExecutor;
import ads.util.XScreenCalc;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MobFoxBannerApiAdapter extends XAdapter {

	/**
	 * These fields are filled by handle(). They stay null if handle() returned early, which makes
	 * notifyAdResult and loadBannerHtml return without doing anything.
	 */
	Activity activity;
	XConfigInterface configInterface;
	XConfigCenter configCenter;

	/**
	 * Stored already URL-encoded, so it can go straight into a query string.
	 */
	String userAgent;
	private double bannerHeight;
	private double bannerWidth;
	private double density;

	public MobFoxBannerApiAdapter(XConfigInterface xConfigInterface, Ration ration) {
		super(xConfigInterface, ration);
		Logger.i("Kestrel Mediation", "start Mobfox api");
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
	
	/**
	 * Set only by loadBannerHtml. The WebView created in handle() is a local used only to read the
	 * default user agent.
	 */
	WebView webView;
	/**
	 * "v=%s%s" joins two arguments with no separator between them.
	 */
	String requestUrlFormat = "http://my.mobfox.com/request.php?rt=api&s=%s&u=%s&i=%s&m=%s&c_mraid=%s&o=%s&v=%s%s&adspace.width=%s&adspace.height=%s";
	MobFoxResponse response;

	@Override
	public void handle() {

		configInterface = adsMogoConfigInterfaceReference
				.get();
		if (configInterface == null) {
			return;
		}

		WeakReference weakReference = configInterface.getActivityReference();
		if (weakReference == null) {
			return;
		}

		activity = (Activity) weakReference.get();
		if (activity == null) {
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
		// Only banners are supported. Other types fail immediately, before the timer starts.
		if (configCenter.getAdType() != 2) {
			Logger.e("Kestrel Mediation", "nonsupport type");
			notifyAdResult(false,null);
			return;
		}
		// The timer is armed before the task is scheduled, so a request that never finishes ends
		// in requestTimeOut.
		startTimer(TIMEOUT_TIME + 8000);
        WebView webView = new WebView(activity);
        userAgent = urlEncode(webView.getSettings().getUserAgentString());
        
        density = XScreenCalc.getDensity(activity);
        // The 50 and 320 banner sizes are converted using the screen density. The results are
        // truncated to int when success is reported.
        bannerHeight = XScreenCalc.convertToScreenPixels(50, density);
        bannerWidth = XScreenCalc.convertToScreenPixels(320, density);

		// A true return is treated as the executor refusing the task, so failure is reported at
		// once.
		boolean rejected = scheduledTaskExecutor.scheduleDelayed(new MobFoxRequestTask(this),
				0L, TimeUnit.SECONDS);
		if (rejected) {
			notifyAdResult(false,null);
		}
	}

	/**
	 * The timer is stopped first, so it cannot fire after a result. Nulling the listener makes
	 * this one-shot: a second call, for example a timeout after success, finds it null and
	 * returns. A missing or finishing activity also suppresses the report.
	 */
	final void notifyAdResult(boolean result,ViewGroup adView) {
		shoutdownTimer();
		if (activity == null || activity.isFinishing() || adsMogoCoreListener == null) {
			return;
		}
		if (!result) 
			adsMogoCoreListener.requestAdFail(adView);
		else
		adsMogoCoreListener.requestAdSuccess(adView,90,
				(int)bannerWidth, (int)bannerHeight);
		adsMogoCoreListener = null;
	}

	/**
	 * Falls back to the unencoded string if UTF-8 is reported as unsupported.
	 */
	private static String urlEncode(String str) {
		String enc;
		try {
			enc = URLEncoder.encode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
			enc = str;
		}
		return enc;
	}

	/**
	 * Returns null when an error element appears, when parsing throws, or when no request element
	 * was seen. Child elements that arrive before request are ignored because rsp is still null.
	 * The type comes from request's first attribute, whatever its name.
	 */
	public static MobFoxResponse parseXml(String xml) {
		MobFoxResponse ret = null;
		try {
			Logger.v("Kestrel Mediation", "MobFox parsesXml:" + xml);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser pullParser = factory.newPullParser();
			pullParser.setInput(new ByteArrayInputStream(xml.getBytes()),
					"UTF-8");
			Logger.i("Kestrel Mediation", "PullParseXML start");
			int event = pullParser.getEventType();
			MobFoxResponse rsp = null;
			while (event != XmlPullParser.END_DOCUMENT) {
				String nodeName = pullParser.getName();
				switch (event) {
				case XmlPullParser.START_TAG:
					if ("error".equals(nodeName)) {
						String err = pullParser.nextText();
						Logger.e("Kestrel Mediation", "mobfox err:" + err);
						// An error element discards any partial response and ends parsing.
						return null;
					} else if ("request".equals(nodeName)) {
						rsp = new MobFoxResponse();
						rsp.setType(pullParser.getAttributeValue(0));
					} else if ("htmlString".equals(nodeName)) {
						if (rsp != null) {
							rsp.setHtmlString(pullParser.nextText());
						}
					} else if ("clicktype".equals(nodeName)) {
						if (rsp != null) {
							rsp.setClicktype(pullParser.nextText());
						}
					} else if ("clickurl".equals(nodeName)) {
						if (rsp != null) {
							rsp.setClickurl(pullParser.nextText());
						}
					}
					break;
				}
				// nextText() has already moved to the element's end tag, so next() continues after
				// it.
				event = pullParser.next();
			}
			Logger.i("Kestrel Mediation", "PullParseXML end");
			ret = rsp;
		} catch (Exception e) {
			Logger.e("Kestrel Mediation", "mobfox pullparsexml err:" + e);
		}
		return ret;
	}

	// Builds the banner WebView and loads the returned ad HTML into it.
	static void loadBannerHtml(MobFoxBannerApiAdapter adapter, String html) {
		if (adapter.activity == null) {
			return;
		}
		Logger.d("Kestrel Mediation", "Serving LmMob type: banner");
		// Each call replaces any earlier WebView in the field.
		adapter.webView = new WebView(adapter.activity);
		adapter.webView.setBackgroundColor(2);
		adapter.webView.getSettings().setJavaScriptEnabled(true);
		adapter.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		adapter.webView.setHorizontalScrollBarEnabled(false);
		adapter.webView.setVerticalScrollBarEnabled(false);
		adapter.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		adapter.webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		adapter.webView.setWebViewClient(new MobFoxWebViewClient(adapter));
	}

	@Override
	public void onPageComplete() {
		// Page completion is counted as a click through reportClick.
		reportClick();

	}

	final void reportClick() {
		// The core is held weakly; if it is gone, nothing is counted.
		XCore core = adsMogoCoreReference.get();
		if (core != null)
			core.countClick(getRation());
	}

	@Override
	public void requestTimeOut() {
		Logger.e("Kestrel Mediation", "mobfox time out");
		// Reports failure with whatever WebView exists, which is null if the HTML never loaded.
		notifyAdResult(false,webView);
	}
}
