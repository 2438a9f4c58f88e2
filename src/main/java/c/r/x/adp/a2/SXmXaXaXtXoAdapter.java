/*
 * Banner adapter that fetches ad HTML and shows it in a WebView. handle checks the config chain,
 * requires ad type 2, starts a timeout timer, computes a 320x50 dp banner size in pixels and
 * schedules a request task. loadBannerHtml then wraps the returned markup in a script whose
 * custom-scheme navigations are picked up by the web view client. notifyRequestResult reports
 * success or failure once and then clears the listener, so later timeouts or callbacks are
 * ignored.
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

public class SXmXaXaXtXoAdapter extends XAdapter {
	Activity activity;
	String userAgent = "";
	private WebView bannerWebView;
	/**
	 * Static, and used only briefly in handle to read the user agent before being reset to null.
	 */
	private static WebView probeWebView; 
	XConfigInterface configInterface;
	private XConfigCenter configCenter;
	/**
	 * Pixel size of a 320 by 50 banner at the current density; both are truncated to int when a
	 * success is reported.
	 */
	private double bannerWidth;
	private double bannerHeight;
	private double density;
	
	/**
	 * Format arguments in order: adspace, pub, device, ownid.
	 */
	static String requestUrlTemplate = "http://soma.smaato.net/oapi/reqAd.jsp?adspace=%s&pub=%s&beacon=true&device=%s&dimension=xxlarge&client=somaapi-401&format=img&response=HTML&ownid=%s&formatstrict=TRUE";

	public SXmXaXaXtXoAdapter(XConfigInterface adsMogoConfigInterface,
			Ration ration) {
		super(adsMogoConfigInterface, ration);
	}

	@Override
	public void clearCache() {

		// Clears the banner WebView's cache, including disk files, and drops the reference before
		// the superclass clears its own state.
		if (bannerWebView != null) {
			bannerWebView.clearCache(true);
			bannerWebView = null;
		}
		super.clearCache();
	}

	@Override
	public void finish() {
		Logger.d( "AdsMOGO SDK", "Smaato Finished" );
		// With the listener gone, any later notifyRequestResult returns without reporting.
		this.adsMogoCoreListener = null;
	}
	
	
	/**
	 * Stops the timer first so a timeout cannot report after a result. Returns silently when the
	 * activity is gone or finishing or the listener is already null; otherwise it reports success
	 * with the banner size, or failure, then clears the listener so only the first result is ever
	 * delivered.
	 */
	final void notifyRequestResult(boolean succeeded, ViewGroup v) {
		shoutdownTimer();
		if (activity == null || activity.isFinishing()
				|| adsMogoCoreListener == null) {
			return;
		}
		
		if (!succeeded) {
			adsMogoCoreListener.requestAdFail(v);
		} else {
			adsMogoCoreListener.requestAdSuccess(v, 35, (int) bannerWidth, (int) bannerHeight);
		}
		
		adsMogoCoreListener = null;
		return;
	}

	
	private static String urlEncode(String str) {
		try {
			str = URLEncoder.encode(str, "utf-8");;
		} catch (UnsupportedEncodingException e) {
		}
		return str;
	}

	/**
	 * 上报统计Smaato
	 */
	final void reportClick() {
		// Counts a click for this ration through the core only while the weak reference still
		// holds it; exceptions are printed and swallowed.
		try{
		XCore xCore = adsMogoCoreReference.get();
		if(xCore != null){
			xCore.countClick(super.getRation());
		}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Ration click() {

		return null;
	}

	@Override
	public void handle() {
		// Each missing link (config interface, activity reference, activity, scheduler, config
		// center) ends the call silently, with no result reported and no timer started.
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
		if (activity == null) {
			return;
		}
		ScheduledTaskExecutor scheduler = configInterface
				.getScheduler();
		if (scheduler == null) {
			return;
		}
		configCenter = configInterface.getXConfigCenter();
		if (configCenter == null) {
			return;
		}
		
		// Any type other than 2 fails at once, before the timer starts.
		if(configCenter.getAdType() !=2){
			Logger.e( "AdsMOGO SDK", "nonsupport type" );
			notifyRequestResult(false, null);
			return;
		}
		// The timer gets TIMEOUT_TIME plus 8000 to cover both the request and the page load; when
		// it expires, requestTimeOut reports failure.
		startTimer(TIMEOUT_TIME+8000);
		probeWebView = new WebView(activity);
		userAgent = activity == null ? "" : urlEncode(probeWebView.getSettings().getUserAgentString());
		probeWebView = null;
		
		density = XScreenCalc.getDensity(activity);
		bannerHeight = XScreenCalc.convertToScreenPixels(50, density); 
		bannerWidth = XScreenCalc.convertToScreenPixels(320, density);
		this.configCenter.adsMogoConfigDataList.getCurConfigData().getExtra();
		
		// A true return from scheduleDelayed is treated as failure and reported immediately.
		if (scheduler.scheduleDelayed(new SmaatoBannerRequestTask(this, getRation()), 0, TimeUnit.SECONDS)) {
			notifyRequestResult(false, null);
			return;
		}
	}
	
	
	/**
	 * Returns without showing anything if activity is null. Builds a page with zero padding and
	 * margins and rewrites width="300" attributes to width="320". The appended script navigates to
	 * the fail URL at once when there are no img elements; otherwise a 15000 ms JavaScript timer
	 * navigates to fail, and each image's onload navigates to an onload URL carrying its width,
	 * height, the image count and its 1-based index.
	 */
	public final void loadBannerHtml(final String htmlSnippet) {
		
		if(this.activity == null){
			return;
		}
		Logger.d("AdsMOGO SDK", "Serving Smaato type: banner");
		
		bannerWebView = new WebView(this.activity);
		bannerWebView.getSettings().setJavaScriptEnabled(true);
		bannerWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		bannerWebView.setHorizontalScrollBarEnabled(false);
		bannerWebView.setVerticalScrollBarEnabled(false);
		StringBuilder htmlSnippetSB = new StringBuilder();
		htmlSnippetSB.append("<style type='text/css'>");
	    htmlSnippetSB.append("*{padding:0px;margin:0px;}");
	    htmlSnippetSB.append("</style>");
	    htmlSnippetSB.append("<body >");
	    htmlSnippetSB.append(htmlSnippet.replace("width=\"300\"", "width=\"320\""));
	    // the script reports image load success or failure through adsmogo:// navigations
	    String jsHtml = "<script language='javascript' type='text/javascript'>var timer;function loadAdTimeOut()";
	    jsHtml += "{window.location.href='adsmogo://adsmogo.maato.com/?action=fail'}function clearAdTimeout(){clearTimeout(timer);}";
	    jsHtml += "var imgs = document.getElementsByTagName('img');if(imgs.length<1){window.location.href='adsmogo://adsmogo.maato.com/?action=fail'}else{";
	    jsHtml += "timer = setTimeout('loadAdTimeOut()',15000);for(i = 0;i < imgs.length; i++){imgs[i].imgIndex = i+1;";
	    jsHtml += "imgs[i].onload=function(){with(new Image){src = this.src;window.location.href='adsmogo://adsmogo.maato.com/?action=onload&width='+width+'&height='+height+'&length='+imgs.length+'&index='+this.imgIndex;}}}}";
	    jsHtml += "</script>";
	    htmlSnippetSB.append(jsHtml);
	    htmlSnippetSB.append("</body>");
	    
	    bannerWebView.loadData(htmlSnippetSB.toString(), "text/html", "UTF-8");
	    bannerWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	    
	    bannerWebView.setWebViewClient(new SmaatoBannerWebViewClient(this));
	    
			
	}

	@Override
	public void onPageComplete() {
		// Each page-complete callback counts a click through reportClick.
		reportClick();

	}

	@Override
	public void requestTimeOut() {
		Logger.e( "AdsMOGO SDK", "smaato API time out" );
		// Passes bannerWebView, which is still null if no HTML has been loaded yet.
		notifyRequestResult(false, bannerWebView);

	}
}
