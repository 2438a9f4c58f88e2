/*
 * Interstitial adapter that fetches ad HTML and shows it full screen in a dialog. handle requires
 * ad type 128, creates the dialog, starts a timer and runs a request task on a new thread.
 * loadInterstitialHtml builds the WebView page whose script signals image load or failure through
 * the web view client; onAdReady reports success, and showInterstitialAd later places the WebView
 * in the dialog. A type mismatch, a failed thread start, a timeout or a missing WebView at show
 * time all report failure through sendInterstitialRequestResult(false).
 */
package c.r.x.adp.a2;

import android.app.Activity;
import android.webkit.WebView;

import ads.adapter.XAdapter;
import c.r.x.adview.ShowFullScreenDialog;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import c.r.x.itl.XConfigInterface;
import c.r.x.model.obj.Ration;
import ads.util.Logger;
import ads.util.XScreenCalc;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

public class SXmXaXaXtXoInterstitialAdapter extends XAdapter {
	/**
	 * Created by loadInterstitialHtml and shown by showInterstitialAd; stays null until HTML has
	 * been loaded.
	 */
	private WebView interstitialWebView;
	private ShowFullScreenDialog fullScreenDialog;
	/**
	 * Set true only by onAdReady.
	 */
	boolean adReady = false;
	Activity activity;
	String userAgent = "";
	private static WebView probeWebView; 
	XConfigInterface configInterface;
	private XConfigCenter configCenter;
	/**
	 * Package-private; showInterstitialAd passes them to the dialog truncated to int.
	 */
	double adWidth;
	double adHeight;
	double density;
	
	/**
	 * Format arguments in order: adspace, pub, device, dimension, ownid; unlike the banner
	 * template, the dimension is a parameter here.
	 */
	static String requestUrlTemplate = "http://soma.smaato.net/oapi/reqAd.jsp?adspace=%s&pub=%s&beacon=true&device=%s&dimension=%s&client=somaapi-401&format=img&response=HTML&ownid=%s&formatstrict=TRUE";

	public SXmXaXaXtXoInterstitialAdapter(XConfigInterface adsMogoConfigInterface,
			Ration ration) {
		super(adsMogoConfigInterface, ration);
	}

	@Override
	public void closeInterstitialAD() {
		// The superclass runs first; the dialog is closed only if handle created it.
		super.closeInterstitialAD();
		Logger.d("AdsMOGO SDK", "smaato api closeInterstitialAD");
		if(this.fullScreenDialog != null){
			this.fullScreenDialog.closeDialog();
		}
	}

	@Override
	public void finish() {
		Logger.d( "AdsMOGO SDK", "Smaato Finished" );
		// With the listener cleared, later callbacks through it stop being delivered.
		this.adsMogoCoreListener = null;
	}

	
	private static String urlEncode(String str) {
		try {
			str = URLEncoder.encode(str, "utf-8");;
		} catch (UnsupportedEncodingException e) {
		}
		return str;
	}

	
	
	@Override
	public Ration click() {
	
		return null;
	}

	@Override
	public void handle() {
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

		configCenter = configInterface.getXConfigCenter();
		if (configCenter == null) {
			return;
		}
		
		// Any type other than 128 fails at once, before the dialog or timer exist.
		if(configCenter.getAdType() !=128){
			Logger.e( "AdsMOGO SDK", "nonsupport type" );
			sendInterstitialRequestResult(false);
			return;
		}
		// The dialog is created and linked to this adapter before the request starts, so
		// showInterstitialAd can find it.
		fullScreenDialog = new ShowFullScreenDialog(activity);
		fullScreenDialog.setXAdapter(this);
		// Allows TIMEOUT_TIME plus 15000, more headroom than the banner's 8000.
		startTimer(TIMEOUT_TIME + 15000);
		probeWebView = new WebView(activity);
		userAgent = activity == null ? "" : urlEncode(probeWebView.getSettings().getUserAgentString());
		probeWebView = null;
		density = XScreenCalc.getDensity(activity);
		
		try{
			// Runs on a new plain thread rather than the config scheduler; only a failure to start
			// the thread is reported here.
			new Thread(new SmaatoInterstitialRequestTask(this, getRation())).start();
		}
		catch(Exception e)
		{
			sendInterstitialRequestResult(false);	
		}
	}
	

	
	/**
	 * Builds the same zero-margin page and script as the banner adapter, but inserts the markup
	 * unchanged, with no width rewriting; returns without loading if activity is null.
	 */
	public final void loadInterstitialHtml(final String htmlSnippet) {
		
		if(this.activity == null){
			return;
		}
		Logger.d("AdsMOGO SDK", "Serving Smaato type: Interstitial");
		
		interstitialWebView = new WebView(activity);
		interstitialWebView.getSettings().setJavaScriptEnabled(true);
		interstitialWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		interstitialWebView.setHorizontalScrollBarEnabled(false); 
		interstitialWebView.setVerticalScrollBarEnabled(false);
		StringBuilder htmlSnippetSB = new StringBuilder();
		htmlSnippetSB.append("<style type='text/css'>");
	    htmlSnippetSB.append("*{padding:0px;margin:0px;}");
	    htmlSnippetSB.append("</style>");
	    htmlSnippetSB.append("<body >");
	    htmlSnippetSB.append(htmlSnippet);
	    // the script reports image load success or failure through adsmogo:// navigations
	    String jsHtml = "<script language='javascript' type='text/javascript'>var timer;function loadAdTimeOut()";
	    jsHtml += "{window.location.href='adsmogo://adsmogo.maato.com/?action=fail'}function clearAdTimeout(){clearTimeout(timer);}";
	    jsHtml += "var imgs = document.getElementsByTagName('img');if(imgs.length<1){window.location.href='adsmogo://adsmogo.maato.com/?action=fail'}else{";
	    jsHtml += "timer = setTimeout('loadAdTimeOut()',15000);for(i = 0;i < imgs.length; i++){imgs[i].imgIndex = i+1;";
	    jsHtml += "imgs[i].onload=function(){with(new Image){src = this.src;window.location.href='adsmogo://adsmogo.maato.com/?action=onload&width='+width+'&height='+height+'&length='+imgs.length+'&index='+this.imgIndex;}}}}";
	    jsHtml += "</script>";
	    htmlSnippetSB.append(jsHtml);
	    htmlSnippetSB.append("</body>");
	    
	    interstitialWebView.loadData(htmlSnippetSB.toString(), "text/html", "UTF-8");
	    interstitialWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	    
	    interstitialWebView.setWebViewClient(new SmaatoInterstitialWebViewClient(this));
	    
			
	}

	@Override
	public void onPageComplete() {
		// Each page-complete callback counts a click through sendInterstitialClickCount.
		sendInterstitialClickCount();
	}

	@Override
	public void requestTimeOut() {
		Logger.e( "AdsMOGO SDK", "smaato API time out" );
		sendInterstitialRequestResult(false);
	}

	/**
	 * After the superclass call, does nothing if the activity is gone or finishing. When both the
	 * dialog and the WebView exist, it shows the WebView full screen and reports the show;
	 * otherwise it reports a failed request.
	 */
	@Override
	public void showInterstitialAd() {
		super.showInterstitialAd();
		if (activity == null || activity.isFinishing()) {
			return;
		}
        if(fullScreenDialog !=  null && interstitialWebView != null){
        	fullScreenDialog.showFullAdDialog(interstitialWebView, true, (int) adWidth, (int) adHeight);
        	sendInterstitialShowSucceed();
        }
        else
        {
			sendInterstitialRequestResult(false);
        }
        
	}
	
	/**
	 * Marks the ad ready and reports a successful request; the ad appears only when
	 * showInterstitialAd is called later.
	 */
	public final void onAdReady(){
		this.adReady = true;
		sendInterstitialRequestResult(true);
		
	}
}
