/*
 * Hosts ad content in one of three modes chosen from launch intent extras: an ad landing page in
 * an AdWebView, a landscape full-screen video interstitial built from a serialized AdSpec, or a
 * plain WebView browser with a five-button bottom toolbar and a progress bar. In browser mode the
 * link first goes through dispatchUrl, and only links it declines are loaded into the page. Helper
 * classes in this package receive the activity and call back into its package-private methods and
 * fields (refreshNavButtons, showPauseButton, startVideo, closeBrowser, isPaused, customView).
 * Static listeners and the ad entity are set before launch and read in onCreate. Adapter entries
 * shared through singleton maps under one key are removed in onDestroy or closeBrowser.
 */
package c.r.x.adview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ads.adapter.XAdapter;
import ads.controller.SendClickSingleton;
import ads.controller.JsSingleton;
import c.r.x.itl.InterstitialAdapterRegistry;
import c.r.x.model.obj.AdSpec;
import ads.splash.XSplash;
import ads.util.L;
import ads.util.XScreenCalc;
import ads.util.XUtilTool;
import c.r.x.ycm.android.ads.base.AdEntity;
import c.r.x.ycm.android.ads.base.RecordThread;
import c.r.x.ycm.android.ads.conListener.AdBannerLaunchListener;
import c.r.x.ycm.android.ads.conListener.AdFsLaunchListener;
import c.r.x.ycm.android.ads.conListener.AdVideoLaunchListener;
import c.r.x.ycm.android.ads.controller.AdBaseController;
import c.r.x.ycm.android.ads.listener.OnLandingPageListener;
import c.r.x.ycm.android.ads.util.EncryptUtil;
import c.r.x.ycm.android.ads.util.LogUtil;
import c.r.x.ycm.android.ads.util.Utils;
import c.r.x.ycm.android.ads.views.AdWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XWebView extends Activity implements DownloadListener {

	/**
	 * Browser-mode values read from the "durl", "rurl", "iurl" and "pkg" extras only when isSplash
	 * is false; for a splash page they stay null.
	 */
	String downloadUrl;

	String redirectUrl;

	String installUrl;

	/**
	 * Taken from the "mogo_title" extra; an empty or missing value becomes "APK".
	 */
	String title;
	
	String packageName;

	/**
	 * Key shared by SendClickSingleton and JsSingleton maps; when empty or null, no timeout timer
	 * is scheduled, nothing is reported and no map entry is removed.
	 */
	private String adapterKey;
	/**
	 * Created hidden, in browser-mode onCreate and in addBottomBar, as an overlay across the top
	 * of its frame.
	 */
	WebViewProgressBar progressBar;
	/**
	 * Adapter found in SendClickSingleton under adapterKey; it is told openMogoBrowser at start,
	 * onPageComplete when no JS adapter is registered, and mogoBrowserClose in onDestroy.
	 */
	XAdapter adapter;
	
	/**
	 * From the "promptInstall" extra, defaulting to 0 when absent or on a splash page.
	 */
	int promptInstall = 0;
	
	/**
	 * Plain-browser view; stays null in ad mode and interstitial mode, so code using it must check
	 * the mode first.
	 */
	WebView webView;

	/**
	 * Toolbar buttons get fixed ids (1 back, 2 forward, 4 share, 5 close), and refreshButton's id
	 * switches between 3 (refresh image) and 6 (pause image) as its picture changes.
	 */
	ImageView backButton;

	ImageView forwardButton;

	ImageView refreshButton;
	
	/**
	 * Shared as the background of all five toolbar buttons; pressedBackground is decoded alongside
	 * it and kept in a field for package access.
	 */
	BitmapDrawable normalBackground;

	BitmapDrawable pressedBackground;
	
	/**
	 * True while refreshButton shows the pause image (set by showPauseButton) and false once a
	 * refresh method swaps in the refresh image.
	 */
	boolean isPaused = false;
	
	/**
	 * Timeout timer for page-complete reporting; cancelTimer both cancels and nulls it so later
	 * calls are harmless.
	 */
	private Timer timer;

	
	/**
	 * Each image is looked up first as a classpath resource under /c/r/x/assets and, if that
	 * returns null, read from the app's assets through XUtilTool. All five buttons share the
	 * passed layout params, whose weight of 1 splits the bar evenly. An exception anywhere (for
	 * example an image missing from both places) is printed and the rest of the method is skipped,
	 * leaving the bar partly built or empty.
	 */
	private void addNavButtons(LinearLayout linearLayout, LinearLayout.LayoutParams layout) {
		try {
			InputStream normalIs = getClass().getResourceAsStream("/c/r/x/assets/webview_bar_bgimg.png");
			
			if (normalIs==null){
				normalIs = XUtilTool.readAssetStream(this,"webview_bar_bgimg.png");
			}
			// BitmapDrawable decodes the stream inside its constructor, so closing the stream
			// right afterwards does not affect the drawable.
			normalBackground = new BitmapDrawable(normalIs);
			normalIs.close();
			
			
			InputStream selectIs = getClass().getResourceAsStream("/c/r/x/assets/webview_bar_bgimg_prs.png");
			if (selectIs==null){
				selectIs = XUtilTool.readAssetStream(this, "webview_bar_bgimg_prs.png");
			}
			pressedBackground = new BitmapDrawable(selectIs);
			selectIs.close();
			
	        
	        InputStream backgroundIs = getClass().getResourceAsStream("/c/r/x/assets/webview_bar_back_grey.png");
	        if (backgroundIs==null){
	        	backgroundIs = XUtilTool.readAssetStream(this, "webview_bar_back_grey.png");
	        }
	        BitmapDrawable backgroundImage = new BitmapDrawable(backgroundIs);
	        backgroundIs.close();
	        
	        
	        InputStream forwardIs = getClass().getResourceAsStream("/c/r/x/assets/webview_bar_next_grey.png");
	        if (forwardIs==null){
	        	forwardIs = XUtilTool.readAssetStream(this, "webview_bar_next_grey.png");
	        }
	        BitmapDrawable forwardImage = new BitmapDrawable(forwardIs);
	        forwardIs.close();	
	        
	        InputStream refreshIs = getClass().getResourceAsStream("/c/r/x/assets/webview_bar_pause.png");   
	        if (refreshIs==null){
	        	refreshIs = XUtilTool.readAssetStream(this, "webview_bar_pause.png");
	        }
	        BitmapDrawable refreshImage = new BitmapDrawable(refreshIs);
	        refreshIs.close();
	        
	        InputStream shareIs = getClass().getResourceAsStream("/c/r/x/assets/webview_bar_share.png");    
	        if (shareIs==null){
	        	shareIs = XUtilTool.readAssetStream(this, "webview_bar_share.png");
	        }
	        BitmapDrawable shareImage = new BitmapDrawable(shareIs);
	        shareIs.close();
	        
	        InputStream closeIs = getClass().getResourceAsStream("/c/r/x/assets/webview_bar_close.png");
	        if (closeIs==null){
	        	closeIs = XUtilTool.readAssetStream(this, "webview_bar_close.png");
	        }
	        
	        BitmapDrawable closeImage = new BitmapDrawable(closeIs);
	        closeIs.close();
	        
	        // Back and forward start with grey images and no touch listener, so they ignore
	        // touches until refreshNavButtons finds history to move through.
	        backButton = new ImageView(this);
	        backButton.setId(1);
	        
	        backButton.setImageDrawable(backgroundImage);
	        backButton.setBackgroundDrawable(normalBackground);
	        backButton.setPadding(0, 12, 0, 12);
	        
	        forwardButton = new ImageView(this);
	        forwardButton.setId(2);
	        
	        forwardButton.setBackgroundDrawable(normalBackground);
	        forwardButton.setImageDrawable(forwardImage);
	        forwardButton.setPadding(0, 12, 0, 12);
	        
	        // The refresh button starts with the pause image and id 6, matching what
	        // showPauseButton sets, but with no touch listener until showPauseButton or a refresh
	        // method attaches one.
	        refreshButton = new ImageView(this);
	        refreshButton.setId(6);
	        refreshButton.setImageDrawable(refreshImage);
	        refreshButton.setBackgroundDrawable(normalBackground);
	        refreshButton.setPadding(0, 12, 0, 12);
	        
	        ImageView shareButton = new ImageView(this);
	        shareButton.setId(4);
	        shareButton.setImageDrawable(shareImage);
	        shareButton.setBackgroundDrawable(normalBackground);
	        // Share and close get their listeners at once because they work regardless of page
	        // history.
	        shareButton.setOnTouchListener(new ToolbarTouchListener(this));
	        shareButton.setPadding(0, 12, 0, 12);
	        
	        
	        ImageView closeButton = new ImageView(this);
	        closeButton.setId(5);
	        closeButton.setImageDrawable(closeImage);
	        closeButton.setBackgroundDrawable(normalBackground);
	        closeButton.setOnTouchListener(new ToolbarTouchListener(this));
	        closeButton.setPadding(0, 12, 0, 12);
	   	        
	        // Insertion order fixes left-to-right order in the horizontal bar.
	        linearLayout.addView(backButton, layout);
	        linearLayout.addView(forwardButton, layout);
	        linearLayout.addView(refreshButton, layout);
	        linearLayout.addView(shareButton, layout);
	        linearLayout.addView(closeButton, layout);
	               
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Handles tel:, market:// and direct mp3/mp4 links outside the web view.
	 * Returns 0 when the link was handled, -1 when it should be loaded in the page.
	 */
	final int dispatchUrl(String url) {
		int ret = 0;
		// A dial link finishes this activity right after handing the number to the dialer.
		if (url.startsWith("tel:")) {
			try {
				Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(i);
				finish();
			}catch (Exception e) {
				L.w("AdsMOGO SDK", "open tel err:" + e);
			}
		} else if (url.contains("market://")) {
			Uri uri = Uri.parse(url);
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			// Checking for a resolving activity first avoids the exception startActivity throws
			// when no market app is installed; a toast is shown instead.
			List<ResolveInfo> infos = getPackageManager()
					.queryIntentActivities(goToMarket, 0);
			if (infos.size() > 0) {
				startActivity(goToMarket);
			} else {
				Toast.makeText(this, "无可用市场", 200).show();
			}
		} else if ((url.startsWith("http:") && url.toLowerCase().endsWith(
				".mp3"))
				|| (url.startsWith("http:") && url.toLowerCase().endsWith(
						".mp4"))) {

			// The suffix is re-tested here because the outer condition accepts either extension;
			// mp3 gets an audio type and mp4 a video type so a matching player resolves.
			if (url.toLowerCase().endsWith(".mp3")) {
				try {
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					Uri url1 = Uri.parse(url);
					intent.setDataAndType(url1, "audio/*");
					this.startActivity(intent);
				}catch (Exception e) {
					L.e("AdsMOGO SDK",
							"splash startActivity err(mp3):" + e);
				}
				
			} else if (url.toLowerCase().endsWith(".mp4")) {				
				try {
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					Uri url1 = Uri.parse(url);
					intent.setDataAndType(url1, "video/*");
					this.startActivity(intent);
				}catch (Exception e) {
					L.e("AdsMOGO SDK",
							"splash startActivity err(mp4):" + e);
				}
			

			}

		} else {
			ret = -1;
		}
		return ret;
	}

	
	/**
	 * A null argument is ignored and keeps the previous entity; closeBrowser clears it in ad mode.
	 */
	public static void setAdEntity (AdEntity entity){
		if(entity != null)
		adEntity = entity;
	}
	/**
	 * These listeners are static and shared by every instance, so they must be set before launch;
	 * ad-mode onCreate calls their LandingPageParse methods and closeBrowser calls
	 * LandingPageResume and then clears them.
	 */
	public static final void setBannerListener(AdBannerLaunchListener listener){
		bannerListener = listener;
	}
	public static final void setFullScreenListener(AdFsLaunchListener listener){
		fullScreenListener = listener;
	}
	public static final void setVideoListener(AdVideoLaunchListener listener){
		videoListener = listener;
	}
	public static void setLandingPageListener(OnLandingPageListener listener) {
		landingPageListener = listener;
	}

	/**
	 * Blocking copy from an HTTP URL into savePath with 30-second connect and read timeouts, so it
	 * must run off the main thread. Returns false on any IOException, including an error status
	 * because getInputStream throws for it; a partly written file may then remain at savePath.
	 */
	public static boolean downloadFile(String srcUrl, String savePath) {  
		try {
			URL url = new URL(srcUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setDoInput(true);
			conn.connect();

			try (InputStream inStream = conn.getInputStream();
					FileOutputStream fs = new FileOutputStream(savePath)) {
				byte[] buffer = new byte[1024];
				int byteread;
				// read returns -1 at end of stream; with a non-empty buffer it never returns 0, so
				// the > 0 test only stops at the end.
				while ((byteread = inStream.read(buffer)) > 0) {
					fs.write(buffer, 0, byteread);
				}
			}
			return true;
		} catch (IOException e) {  
			e.printStackTrace();  
			return false;  
		}  
	}

	/**
	 * Shares linkUrl as plain text through a chooser; linkUrl is set only in browser mode, so
	 * other modes share a null text.
	 */
	final void shareLink() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "");
		intent.putExtra(Intent.EXTRA_TEXT, linkUrl);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, "选择分享方式"));
	}
	
	private void cancelTimer(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
	
	private boolean reported = false;
	/**
	 * Sends the page-complete notice at most once per activity. The timer is cancelled even on
	 * repeat calls so the timeout task cannot fire later. A JS adapter registered under adapterKey
	 * takes priority and is removed from its map as it is notified; otherwise the click adapter is
	 * notified. With an empty key the flag is still set and nobody is notified.
	 */
	final void reportPageComplete() {
		
		cancelTimer();
		if (reported) {
			return;
		}
		reported = true;
		if (!TextUtils.isEmpty(adapterKey)) {
			if (JsSingleton.getInstance().getMap()
					.containsKey(adapterKey)) {
				XAdapter jsAdapter = (XAdapter) JsSingleton
						.getInstance().getMap().remove(adapterKey);
				jsAdapter.onPageComplete();
			} else if (adapter != null) {
				adapter.onPageComplete();
			}
		}
	}

	// Updates back/forward images for the plain web view and shows the refresh button.
	final void refreshNavButtons() {
		// The back and forward images are re-decoded from their streams on every call. A disabled
		// button has its touch listener removed so touches on the grey image do nothing.
		try {
			isPaused = false;
			if (webView.canGoBack()) {
				InputStream backIs = getClass().getResourceAsStream("/c/r/x/assets/webview_bar_back.png");
				if (backIs == null) {
					backIs = XUtilTool.readAssetStream(this, "webview_bar_back.png");
				}
				backButton.setImageDrawable(new BitmapDrawable(backIs));
				backIs.close();
				backButton.setOnTouchListener(new ToolbarTouchListener(this));
			} else {
				InputStream backIs = getClass().getResourceAsStream("/c/r/x/assets/webview_bar_back_grey.png");
				if (backIs == null) {
					backIs = XUtilTool.readAssetStream(this, "webview_bar_back_grey.png");
				}
				backButton.setImageDrawable(new BitmapDrawable(backIs));
				backIs.close();
				backButton.setOnTouchListener(null);
			}
			if (webView.canGoForward()) {
				InputStream forwardIs = getClass().getResourceAsStream("/c/r/x/assets/webview_bar_next.png");
				if (forwardIs == null) {
					forwardIs = XUtilTool.readAssetStream(this, "webview_bar_next.png");
				}
				forwardButton.setImageDrawable(new BitmapDrawable(forwardIs));
				forwardIs.close();
				forwardButton.setOnTouchListener(new ToolbarTouchListener(this));
			} else {
				InputStream forwardIs = getClass().getResourceAsStream("/c/r/x/assets/webview_bar_next_grey.png");
				if (forwardIs == null) {
					forwardIs = XUtilTool.readAssetStream(this, "webview_bar_next_grey.png");
				}
				forwardButton.setImageDrawable(new BitmapDrawable(forwardIs));
				forwardIs.close();
				forwardButton.setOnTouchListener(null);
			}
			InputStream refreshIs = getClass().getResourceAsStream("/c/r/x/assets/webview_bar_refresh.png");
			if (refreshIs == null) {
				refreshIs = XUtilTool.readAssetStream(this, "webview_bar_refresh.png");
			}
			refreshButton.setImageDrawable(new BitmapDrawable(refreshIs));
			refreshIs.close();
			// Id 3 marks the button as refresh rather than pause (id 6) for the shared toolbar
			// touch listener.
			refreshButton.setId(3);
			refreshButton.setOnTouchListener(new ToolbarTouchListener(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Updates back/forward images for the ad web view and shows the refresh button.
	final void refreshAdNavButtons() {
		// The buttons are created only by addNavButtons or addBottomBar; if neither has run, the
		// first access throws and the catch just prints it.
		try {
			isPaused = false;
			if (adWebView.canGoBack()) {
				InputStream backIs = getClass().getResourceAsStream("/c/r/x/assets/webview_bar_back.png");
				if (backIs == null) {
					backIs = XUtilTool.readAssetStream(this, "webview_bar_back.png");
				}
				backButton.setImageDrawable(new BitmapDrawable(backIs));
				backIs.close();
				backButton.setOnTouchListener(new ToolbarTouchListener(this));
			} else {
				InputStream backIs = getClass().getResourceAsStream("/c/r/x/assets/webview_bar_back_grey.png");
				if (backIs == null) {
					backIs = XUtilTool.readAssetStream(this, "webview_bar_back_grey.png");
				}
				backButton.setImageDrawable(new BitmapDrawable(backIs));
				backIs.close();
				backButton.setOnTouchListener(null);
			}
			if (adWebView.canGoForward()) {
				InputStream forwardIs = getClass().getResourceAsStream("/c/r/x/assets/webview_bar_next.png");
				if (forwardIs == null) {
					forwardIs = XUtilTool.readAssetStream(this, "webview_bar_next.png");
				}
				forwardButton.setImageDrawable(new BitmapDrawable(forwardIs));
				forwardIs.close();
				forwardButton.setOnTouchListener(new ToolbarTouchListener(this));
			} else {
				InputStream forwardIs = getClass().getResourceAsStream("/c/r/x/assets/webview_bar_next_grey.png");
				if (forwardIs == null) {
					forwardIs = XUtilTool.readAssetStream(this, "webview_bar_next_grey.png");
				}
				forwardButton.setImageDrawable(new BitmapDrawable(forwardIs));
				forwardIs.close();
				forwardButton.setOnTouchListener(null);
			}
			InputStream refreshIs = getClass().getResourceAsStream("/c/r/x/assets/webview_bar_refresh.png");
			if (refreshIs == null) {
				refreshIs = XUtilTool.readAssetStream(this, "webview_bar_refresh.png");
			}
			refreshButton.setImageDrawable(new BitmapDrawable(refreshIs));
			refreshIs.close();
			refreshButton.setId(3);
			refreshButton.setOnTouchListener(new ToolbarTouchListener(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Swaps refreshButton to the pause image with id 6; refreshNavButtons or refreshAdNavButtons
	 * later switch it back to refresh with id 3.
	 */
	final void showPauseButton() {
		try {
			isPaused = true;
			InputStream pauseIs = getClass().getResourceAsStream("/c/r/x/assets/webview_bar_pause.png");
			if (pauseIs == null) {
				pauseIs = XUtilTool.readAssetStream(this, "webview_bar_pause.png");
			}
			refreshButton.setImageDrawable(new BitmapDrawable(pauseIs));
			pauseIs.close();
			refreshButton.setId(6);
			refreshButton.setOnTouchListener(new ToolbarTouchListener(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	boolean resultPending = true;

	/**
	 * Set from the "isSplash" extra; on back press a splash page also notifies XSplash's listener
	 * that the splash closed.
	 */
	boolean isSplash = false;
	private AdSpec adSpec;
	AdWebView adWebView;
	/**
	 * Static, so it outlives the instance; when true this activity registers itself as
	 * AdBaseController.browserView, and closeBrowser clears that reference.
	 */
	private static boolean isOpenWeb = false;
	private static AdBannerLaunchListener bannerListener;
	private static AdFsLaunchListener fullScreenListener;
	private static AdVideoLaunchListener videoListener;
	static OnLandingPageListener landingPageListener;

	/**
	 * Registered only on adWebView, so it fires only in ad mode. When adWebView has no loaded URL
	 * (the download was the first navigation), the API level is 9 or more, the type is an APK and
	 * external storage is mounted, the file is queued with the system DownloadManager through
	 * reflection. Every other case hands the URL to an ACTION_VIEW intent. If the web view still
	 * has no URL afterwards, the browser closes, since it would show an empty page.
	 */
	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLenght) {
		
		try {		
			LogUtil.addLog("onDownloadStart");
	        
			// Build.VERSION.SDK is the API level as a string, parsed here to an int.
			int apiLevel = Integer.valueOf(android.os.Build.VERSION.SDK);
			
			if (adWebView.getUrl() == null  && apiLevel >= 9){
			    if (mimetype.equalsIgnoreCase("application/vnd.android.package-archive") && android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			        		        	
			        try {
			            // DownloadManager and its Request are reached only by reflection,
			            // including the DOWNLOAD_SERVICE name, so nothing in this class links to
			            // API 9 types directly.
			            Object downloadService = getSystemService(
			                    Context.class.getField("DOWNLOAD_SERVICE").get(null).toString());

			            Uri uri = Uri.parse(url);

			            Class DownloadManagerRequestClass = getClass().getClassLoader().loadClass("android.app.DownloadManager$Request");

			            Object request = DownloadManagerRequestClass.getConstructor(new Class[] {
			                    Uri.class
			            }).newInstance(uri);

			            // Allowed networks are the bitwise OR of the mobile and Wi-Fi flags, so
			            // either may carry the download; roaming is turned off on the next call.
			            DownloadManagerRequestClass.getMethod("setAllowedNetworkTypes", new Class[] {
			                    int.class
			            }).invoke(request,
			                    DownloadManagerRequestClass.getField("NETWORK_MOBILE").getInt(null)
			                            | DownloadManagerRequestClass.getField("NETWORK_WIFI").getInt(null));

			            DownloadManagerRequestClass.getMethod("setAllowedOverRoaming", new Class[] {
			                    boolean.class
			            }).invoke(request, false);

			            // The MIME type is derived from the URL's extension, not taken from the
			            // mimetype argument; a URL without a recognizable extension yields a null
			            // type.
			            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
			            String mineType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			            DownloadManagerRequestClass.getMethod("setMimeType", new Class[] {
			                    String.class
			            }).invoke(request, mineType);

			            DownloadManagerRequestClass.getMethod("setShowRunningNotification", new Class[] {
			                    boolean.class
			            }).invoke(request, true);

			            DownloadManagerRequestClass.getMethod("setVisibleInDownloadsUi", new Class[] {
			                    boolean.class
			            }).invoke(request, true);
			            
				        
			            boolean external = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
			            
			            Method setPathMethod = DownloadManagerRequestClass.getMethod("setDestinationInExternalPublicDir",
	                            new Class[] {
	                                    String.class, String.class
	                            });
			            
			            
			            // file name: last URL segment with a timestamp before ".apk"
			            java.util.Date dt = new java.util.Date();
	                    // With stamp S, a URL ending "/Game.APK" is lower-cased to "game.apk" and
	                    // becomes "gameS.apk"; one ending "/get" becomes "getS.apk"; one ending in
	                    // "/" leaves an empty segment and keeps "S.apk".
	                    java.text.Format sdf = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
	                    String stamp = sdf.format(dt);
	                    String newFileName = stamp + ".apk";

	                    if (url != null) {
	                        int pos = url.lastIndexOf("/");

	                        if (pos != -1) {
	                            String aFileName = url.substring(pos + 1);

	                            if (aFileName != null && aFileName.length() > 0) {
	                                String appName = aFileName;

	                                if (!(appName.toLowerCase().contains(".apk"))) {
	                                    appName = appName + stamp;
	                                    appName += ".apk";
	                                } else {
	                                    appName = appName.toLowerCase().replace(".apk", stamp
	                                            + ".apk");
	                                }

	                                newFileName = appName;

	                            }

	                        }
	                    }
	                    
	                    // A filename parameter in Content-Disposition overrides the URL-derived
	                    // name. For the header attachment; filename="d/x.apk" the regex stops at
	                    // the quote or semicolon, captures "d/x.apk", and lastPathSegment reduces
	                    // it to "x.apk". No filename parameter keeps the earlier name.
	                    if (external) {
	                        if (contentDisposition != null) {
	                            // the file name is the header's filename parameter, if it has one
	                            Matcher filename = Pattern.compile("filename\\s*=\\s*\"?([^\";]*)", Pattern.CASE_INSENSITIVE)
	                                    .matcher(contentDisposition);
	                            String dispositionName = filename.find() ? lastPathSegment(filename.group(1).trim()) : "";
	                            if (dispositionName.length() > 0) {
	                                newFileName = dispositionName;
	                            }
	                        }
	                        // The public downloads directory name is read reflectively; if it
	                        // comes back empty, a "download" folder under Utils.getSDPath() is
	                        // used instead.
	                        String dirType = Environment.class.getField("DIRECTORY_DOWNLOADS").get(null).toString();
	                        if (dirType.length() == 0) {
	                            dirType = Utils.getSDPath() + "/download";
	                        }
	                        setPathMethod.invoke(request, dirType, newFileName);
	                        
			        }

						DownloadManagerRequestClass.getMethod("setTitle",
								new Class[]{CharSequence.class}).invoke(request,
								"下载应用");

						Class downLoadManager = getClass().getClassLoader()
								.loadClass("android.app.DownloadManager");

						// enqueue returns the id DownloadManager assigns; it is used below to name
						// the tracking file.
						long downLoadId = (Long) downLoadManager.getMethod("enqueue",
								new Class[]{DownloadManagerRequestClass}).invoke(
								downloadService, request);
						// When tracking data came with the launch intent, it is encrypted and
						// written to an app-private file whose name carries a fresh stamp and the
						// download id, tying the file to this download.
						if (downloadTrack != null && downloadTrack.length() > 0) {
							 java.util.Date dt_track = new java.util.Date();
		                     String stamp_track = sdf.format(dt_track);
		                     String filename1 = "ad_download" + "_"
								+ stamp_track + "_"
								+ downLoadId + ".txt";
		                     FileOutputStream fos = openFileOutput(
										filename1,
										Context.MODE_PRIVATE);
		                     byte[] bytes = EncryptUtil.encrypt(downloadTrack.getBytes());
		                     fos.write(bytes);
		                     fos.flush();
		                     fos.close();
						}
			        } catch (Exception e) {
			            e.printStackTrace();
			            
			        }
			        
			    } else {
			        Uri uri = Uri.parse(url);
			        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        if (mimetype.equalsIgnoreCase("video/mp4")) { 
			        	intent.setDataAndType(uri, mimetype); 
			        } 
			        startActivity(intent);
			        
			    }

			} else {
				Uri uri = Uri.parse(url);
		        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        if (mimetype.equalsIgnoreCase("video/mp4")) { 
		        	intent.setDataAndType(uri, mimetype); 
		        } 
		        startActivity(intent);
			}
		
			
			// Runs after either path, so a download that was the first navigation always ends the
			// empty landing page.
			if (adWebView.getUrl() == null) {
				closeBrowser();
			}
		} catch(Exception e){
			LogUtil.addErrorLog(e.getMessage());
		}
    	
	}

	/**
	 * Drops everything up to the last forward or back slash, and rejects "." and ".." so the
	 * caller keeps the URL-derived name. For example "a\\b.apk" gives "b.apk", while "d/.." gives
	 * "".
	 */
	private static String lastPathSegment(String name) {
		int pos = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String segment = name.substring(pos + 1);
		if (segment.equals(".") || segment.equals("..")) {
			return "";
		}
		return segment;
	}

	/**
	 * Ad-mode view tree fields; contentLayout is created in ad-mode onCreate and must exist before
	 * setupWebView or addBottomBar use it.
	 */
	private RelativeLayout rootLayout;
	private FrameLayout webFrame;
	private FrameLayout contentLayout;
	private boolean isAdMode  = false;
	/**
	 * Defaults to true but is overwritten from the "istransparent" extra, which reads false when
	 * the key is absent.
	 */
	private boolean transparent = true;
	static AdEntity adEntity;
	/**
	 * Builds the ad-mode hierarchy only once: later calls (from onConfigurationChanged) find
	 * rootLayout and adWebView already set, skip both blocks, and so neither rebuild nor reload
	 * the page.
	 */
	private void setupWebView(){

		Display display = getWindowManager().getDefaultDisplay();
		int fullWidth = display.getWidth();
		int fullHeight = display.getHeight();
		if (rootLayout == null) {
			rootLayout = new RelativeLayout(getApplicationContext());
			rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
			contentLayout.addView(rootLayout);
			setContentView(contentLayout);
		}
		
		if (adWebView == null) {
			adWebView = new AdWebView(XWebView.this);
			// On API 11 and up the view is switched to a software layer through reflection, and
			// its background colour 0 is fully transparent, letting the content behind show
			// through.
			if(transparent){
				int currentapiVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
				if(currentapiVersion >= 11){
					try{
						Method m = adWebView.getClass().getMethod("setLayerType",  
						      int.class, Paint.class);  
						  int c = View.class.getField("LAYER_TYPE_SOFTWARE").getInt(View.class);  
						  m.invoke(adWebView, c, null);	
						}catch(Exception e){}	
				}
				 adWebView.setBackgroundColor(0);  
			}
			 
			WebSettings webSettings = adWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);

			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
			adWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			
			// containerLayout holds a hidden full-screen container for a custom view and, beside
			// it, a linear layout whose frame holds the web view; webFrame is kept in a field so
			// closeBrowser can detach the web view.
			containerLayout = new FrameLayout(this);
			containerLayout.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT));

			customViewContainer = new FrameLayout(this);
			customViewContainer.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT));
			
			customViewContainer.setVisibility(View.GONE);
			containerLayout.addView(customViewContainer);
			
			LinearLayout nonCustomViewConrainer = new LinearLayout(this);
			nonCustomViewConrainer.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT));
			webFrame = new FrameLayout(this);
			webFrame.setLayoutParams(new LinearLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT));
			nonCustomViewConrainer.addView(webFrame);
			webFrame.addView(adWebView);
			containerLayout.addView(nonCustomViewConrainer);
			rootLayout.addView(containerLayout);
			
			
			// This activity is the download listener, so file links in the page reach
			// onDownloadStart.
			adWebView.setAdWebOldSdkListener(new WebOldSdkListener(this));
			adWebView.setOnActionListener(new ShareActionListener(this));
			adWebView.setWebViewClient(new XWebViewClient(this));
			adWebView.setWebChromeClient(new AdChromeClient(this));
			adWebView.setDownloadListener(this);
			adWebView.setOnTouchListener(new ZoomTouchListener(this));
		}
		int buttonWidth = Utils.dip2px(this, 64);
    	int buttonHeight = Utils.dip2px(this, 64);
    	RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
    	l.addRule(RelativeLayout.CENTER_IN_PARENT);
	}
	/**
	 * customView and customViewCallback are set outside this file; closeBrowser hides the view,
	 * empties the container and then calls the callback.
	 */
	FrameLayout customViewContainer;

	private FrameLayout containerLayout;
	View customView;
	WebChromeClient.CustomViewCallback customViewCallback;
	/**
	 * Each call starts a new thread; synchronized covers only creating and starting it, not the
	 * thread's work.
	 */
	final synchronized void addBookmark(String json) {
		AddBookmarkThread addThread = new AddBookmarkThread(
				XWebView.this, json);
		addThread.start();
	}
	/**
	 * Only ad mode tears down state: the web view is stopped, detached from webFrame before being
	 * destroyed and released, any custom view is hidden, the record thread is stopped, and each
	 * static listener is told the landing page closed before being cleared. Other modes just
	 * finish.
	 */
	final void closeBrowser() {
		LogUtil.addLog("closeXWebView");


		if(isAdMode){
			if(adWebView != null){
				adWebView.stopLoading();
				adWebView.clearCache(false);
				webFrame.removeView(adWebView);
				adWebView.clearHistory();
				adWebView.freeMemory();
				adWebView.destroy();
				adWebView = null;
			}
			
			if(null != customView){
				customView.setVisibility(View.GONE);
				customViewContainer.removeView(customView);
				customView = null;
				customViewContainer.setVisibility(View.GONE);
				// Called after the view is removed; it assumes a callback was stored whenever
				// customView was.
				customViewCallback.onCustomViewHidden();
			}
			try {
				if(recordThread != null){
					recordThread.stopBlow();
					recordThread = null;
				}
				if(bannerListener != null) bannerListener.bannerLandingPageResume();
				if(fullScreenListener != null) fullScreenListener.fsLandingPageResume();
				if(videoListener != null) videoListener.videoLandingPageResume();
				
				bannerListener = null;
				fullScreenListener = null;
				videoListener = null;
				// The static browserView reference is cleared only when this activity registered
				// itself there at creation.
				if(isOpenWeb) AdBaseController.browserView = null;
				adEntity = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		finish();
	}
	
	String linkUrl;
	private boolean isInterstitial = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		// This boolean extra alone selects ad mode; a missing extra reads false.
		isAdMode = i.getBooleanExtra("isaXdXcXhXiXnXa", false);
		
		L.e("AdsMOGO SDK", "adsmogowebview isaXdXcXhXiXnXa: "+isAdMode);
		
		if(isAdMode){
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			DisplayMetrics metrics = new DisplayMetrics();
	        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        
	        float density = metrics.density;
	        // The fields start at 48 from their initializers, which run before onCreate, so a
	        // density of 2.0 gives 96 pixels for each.
	        buttonWidth = (int)(buttonWidth * density);
	        buttonHeight = (int)(buttonHeight * density);
			LogUtil.addLog("XWebView onCreate");	
			String url = "";
			Bundle extras1 = getIntent().getExtras();
			if (extras1 != null) {
				// Extras are optional; without them url stays "", isOpenWeb and transparent stay
				// at their previous values, and the empty URL is still loaded.
				isOpenWeb = extras1.getBoolean("isopenweb");
				transparent = extras1.getBoolean("istransparent");
				url = extras1.getString("browserurl");
				downloadTrack = extras1.getString("downloadtrack");
				
				if (isOpenWeb) {
					AdBaseController.browserView = XWebView.this;
				}
			}
			
			if(bannerListener != null) bannerListener.bannerLandingPageParse();
			if(fullScreenListener != null) fullScreenListener.fsLandingPageParse();
			if(videoListener != null) videoListener.videoLandingPageParse();
			

			if(contentLayout == null){
				contentLayout = new FrameLayout(this);
				contentLayout.setLayoutParams(new ViewGroup.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
			}
			
			
			// The handler and the notify thread are created before setupWebView, so they exist
			// before the page starts loading.
			handler = new WebViewHandler(this);
			
			NotifyHandlerThread notifyHandlerThread = new NotifyHandlerThread(this);
			notifyHandlerThread.start();
			setupWebView();
			
			adWebView.loadUrl(url);
			LogUtil.addLog(url);
		}else{
			// Interstitial mode needs both a serialized AdSpec under "s2s" and a non-empty send
			// count; if either is missing the activity finishes without building a view.
			isInterstitial = i.getBooleanExtra("isItl", false); 
			if(isInterstitial ){
				L.d("AdsMOGO SDK", "adsmogowebview :　s2s video ");
				
				this.requestWindowFeature(Window.FEATURE_NO_TITLE);
				this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
						WindowManager.LayoutParams.FLAG_FULLSCREEN); 
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				
				try {
					// A failed cast or deserialization finishes the activity and returns before
					// anything else is set up.
					adSpec = (AdSpec)i.getSerializableExtra("s2s");
				} catch (Exception e) {
					
					L.e("AdsMOGO SDK", "XInterstitialActivity getS2s err:"+e);
					finish();
					return;
				}
				sendCount = getIntent().getStringExtra("adsMogoInterstitialSendCount");
				if(adSpec == null || TextUtils.isEmpty(sendCount)){
					finish();
					L.e("AdsMOGO SDK", "XInterstitialActivity s2s:"+adSpec+" and adsMogoInterstitialSendCount:"+sendCount);
				}else{
				    setupVideo();
				}
			}else {
				// The toolbar height and progress bar height come from 43 and 10 units converted
				// with the screen density.
				double screenDensity = XScreenCalc.getDensity(this);
				
				double width = XScreenCalc.convertToScreenPixels(43, screenDensity);
				double progressBarHeight = XScreenCalc.convertToScreenPixels(10, screenDensity);
				
				FrameLayout root = new FrameLayout(this);
				
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
				FrameLayout.LayoutParams progressBarLayoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,(int)progressBarHeight);
				progressBar = new WebViewProgressBar(this);
				progressBar.setVisibility(View.GONE);
				
				RelativeLayout rootLayout = new RelativeLayout(this);
				RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				// The web view is laid out above the view with id 51, which is the toolbar's id
				// set below; both must agree.
				rootLayoutParams.addRule(RelativeLayout.ABOVE, 51);
				RelativeLayout.LayoutParams bottomLayout = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, (int)width);
				bottomLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				
				webView = new WebView(this);
				webView.setVerticalScrollBarEnabled(false);
				
				LinearLayout linearLayout = new LinearLayout(this);
				linearLayout.setId(51);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)width, 1);
				param.gravity = Gravity.CENTER_VERTICAL;
				addNavButtons(linearLayout,param);
				
				rootLayout.addView(linearLayout, bottomLayout);
				rootLayout.addView(webView, rootLayoutParams);
				root.addView(rootLayout, layoutParams);	
				root.addView(progressBar, progressBarLayoutParams);
				
				addContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				
				webView.setWebViewClient(new OpenWebViewClient(this));
				
				Bundle extras = getIntent().getExtras();
				linkUrl = extras.getString("link");
				adapterKey = extras.getString("sendClickSingleton");
				// The adapter is told the browser opened only when the key is non-empty and
				// present in SendClickSingleton's map.
				if(!TextUtils.isEmpty(adapterKey))
				if (SendClickSingleton.getInstance().getMap()
						.containsKey(adapterKey)) {
					adapter = (XAdapter) SendClickSingleton
							.getInstance().getMap().get(adapterKey);
					if (adapter != null) {
						adapter.openMogoBrowser();
					}
				}
				isSplash = extras.getBoolean("isSplash", false);
				title = extras.getString("mogo_title");
				title = !TextUtils.isEmpty(title) ? title : "APK";
				if (!isSplash) {
					L.d("AdsMOGO SDK", "adsmogowebview :　mogo public webview ");
					
					downloadUrl = extras.getString("durl");
					redirectUrl = extras.getString("rurl");
					installUrl = extras.getString("iurl");
					packageName = extras.getString("pkg");
					
					promptInstall = extras.getInt("promptInstall", 0);
				} else {
					L.d("AdsMOGO SDK", "adsmogowebview :　mogo splash webview ");
				}
				
				// A 2000 ms timeout task is scheduled only when there is an adapter key;
				// reportPageComplete cancels it.
				if (!TextUtils.isEmpty(adapterKey)) {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					timer = new Timer();
					timer.schedule(new BrowserTimeoutTask(this), 2000L);
				}
				
				// Links handled outside the page (dial, market, direct media) report completion
				// and close at once; only a -1 result sets up and loads the web view.
				int ret = dispatchUrl(linkUrl);
				if (ret != -1) {
					reportPageComplete();
					finish();
				} else {
					webView.setDownloadListener(new WebDownloadListener(this));
					webView.setWebChromeClient(new DownloadChromeClient(this));	
					
					WebSettings webViewSettings = webView.getSettings();
					webViewSettings.setUseWideViewPort(true);
					webViewSettings.setJavaScriptEnabled(true);
					// Plugins are enabled through PluginState on API 8 and up and through the
					// older boolean setter below that.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
						webViewSettings.setPluginState(WebSettings.PluginState.ON);
					}
					else{
						webViewSettings.setPluginsEnabled(true);
					}
						
					webViewSettings.setSupportZoom(true);
					webViewSettings.setBuiltInZoomControls(true);
					XUtilTool.disableZoomControls(webViewSettings, webView);
					// An initial scale of 25 makes the page start at 25 percent zoom.
					webView.setInitialScale(25);
					webView.loadUrl(linkUrl);
				}
			
			}
		}
		
	}

	/**
	 * Scaled by display density in ad-mode onCreate.
	 */
	private int buttonWidth = 48;
	private int buttonHeight = 48;
	
	/**
	 * Builds the same five-button toolbar and progress bar as browser mode, but attaches them to
	 * contentLayout, so it only works after ad-mode onCreate has created that layout. The progress
	 * bar is added after the toolbar layout and therefore draws over it. Any failure, including a
	 * missing image, is printed and leaves the bar unattached.
	 */
	public final void addBottomBar() {
		double screenDensity = XScreenCalc.getDensity(this);
		double width = XScreenCalc.convertToScreenPixels(43, screenDensity);
		double progressBarHeight = XScreenCalc.convertToScreenPixels(10, screenDensity);
		
		FrameLayout.LayoutParams progressBarLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,(int)progressBarHeight);
		progressBar = new WebViewProgressBar(this);
		progressBar.setVisibility(View.GONE);
		
		RelativeLayout rootLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		rootLayoutParams.addRule(RelativeLayout.ABOVE, 51);
		RelativeLayout.LayoutParams bottomLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, (int)width);
		bottomLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		LinearLayout linearLayout = new LinearLayout(this);
		 
		linearLayout.setId(51);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)width, 1);
		param.gravity = Gravity.CENTER_VERTICAL;
		try {
			InputStream normalIs = getClass().getResourceAsStream("/c/r/x/assets/webview_bar_bgimg.png");
			if (normalIs==null){
				normalIs = XUtilTool.readAssetStream(this,"webview_bar_bgimg.png");
			}
			normalBackground = new BitmapDrawable(normalIs);
			normalIs.close();
			
			InputStream selectIs = getClass().getResourceAsStream("/c/r/x/assets/webview_bar_bgimg_prs.png");
			if (selectIs==null){
				selectIs = XUtilTool.readAssetStream(this, "webview_bar_bgimg_prs.png");
			}
			pressedBackground = new BitmapDrawable(selectIs);
			selectIs.close();
			
	        InputStream backgroundIs = getClass().getResourceAsStream("/c/r/x/assets/webview_bar_back_grey.png");
	        if (backgroundIs==null){
	        	backgroundIs = XUtilTool.readAssetStream(this, "webview_bar_back_grey.png");
	        }
	        BitmapDrawable backgroundImage = new BitmapDrawable(backgroundIs);
	        backgroundIs.close();
	        
	        InputStream forwardIs = getClass().getResourceAsStream("/c/r/x/assets/webview_bar_next_grey.png");
	        if (forwardIs==null){
	        	forwardIs = XUtilTool.readAssetStream(this, "webview_bar_next_grey.png");
	        }
	        BitmapDrawable forwardImage = new BitmapDrawable(forwardIs);
	        forwardIs.close();	
	        
	        InputStream refreshIs = getClass().getResourceAsStream("/c/r/x/assets/webview_bar_pause.png");   
	        if (refreshIs==null){
	        	refreshIs = XUtilTool.readAssetStream(this, "webview_bar_pause.png");
	        }
	        BitmapDrawable refreshImage = new BitmapDrawable(refreshIs);
	        refreshIs.close();
	        
	        InputStream shareIs = getClass().getResourceAsStream("/c/r/x/assets/webview_bar_share.png");    
	        if (shareIs==null){
	        	shareIs = XUtilTool.readAssetStream(this, "webview_bar_share.png");
	        }
	        BitmapDrawable shareImage = new BitmapDrawable(shareIs);
	        shareIs.close();
	        
	        InputStream closeIs = getClass().getResourceAsStream("/c/r/x/assets/webview_bar_close.png");
	        if (closeIs==null){
	        	closeIs = XUtilTool.readAssetStream(this, "webview_bar_close.png");
	        }
	        BitmapDrawable closeImage = new BitmapDrawable(closeIs);
	        closeIs.close();
	        
	        backButton = new ImageView(this);
	        backButton.setId(1);
	        backButton.setImageDrawable(backgroundImage);
	        backButton.setBackgroundDrawable(normalBackground);
	        backButton.setPadding(0, 12, 0, 12);
	        
	        forwardButton = new ImageView(this);
	        forwardButton.setId(2);
	        forwardButton.setBackgroundDrawable(normalBackground);
	        forwardButton.setImageDrawable(forwardImage);
	        forwardButton.setPadding(0, 12, 0, 12);
	        
	        refreshButton = new ImageView(this);
	        refreshButton.setId(6);
	        refreshButton.setImageDrawable(refreshImage);
	        refreshButton.setBackgroundDrawable(normalBackground);
	        refreshButton.setPadding(0, 12, 0, 12);
	        
	        ImageView shareButton = new ImageView(this);
	        shareButton.setId(4);
	        shareButton.setImageDrawable(shareImage);
	        shareButton.setBackgroundDrawable(normalBackground);
	        shareButton.setOnTouchListener(new ToolbarTouchListener(this));
	        shareButton.setPadding(0, 12, 0, 12);
	        
	        ImageView closeButton = new ImageView(this);
	        closeButton.setId(5);
	        closeButton.setImageDrawable(closeImage);
	        closeButton.setBackgroundDrawable(normalBackground);
	        closeButton.setOnTouchListener(new ToolbarTouchListener(this));
	        closeButton.setPadding(0, 12, 0, 12);
	        
	        linearLayout.addView(backButton, param);
	        linearLayout.addView(forwardButton, param);
	        linearLayout.addView(refreshButton, param);
	        linearLayout.addView(shareButton, param);
	        linearLayout.addView(closeButton, param);
		
			rootLayout.addView(linearLayout, bottomLayout);
		    
			contentLayout.addView(rootLayout);
			contentLayout.addView(progressBar, progressBarLayoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Called only for configuration changes the manifest declares as handled; in ad mode
	 * setupWebView finds everything built and leaves the page alone.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(isAdMode){
			setupWebView();
		}
	}

	/**
	 * handler is created only in ad mode; timerHandler exists from construction in every mode.
	 */
	Handler handler;
	Handler timerHandler = new Handler();

	/**
	 * The adapter is closed in every mode. Interstitial mode removes its send-count entry from the
	 * registry. Browser mode cancels the timer, stops and destroys the web view, and removes the
	 * adapter key from both singleton maps. Ad-mode cleanup lives in closeBrowser, so destroying
	 * the activity without it skips that teardown.
	 */
	@Override
	protected void onDestroy() {
		if (adapter != null) {
			adapter.mogoBrowserClose();
			adapter = null;
		}
		if (!isAdMode) {

			if (isInterstitial) {

				HashMap map = InterstitialAdapterRegistry.getInstance().getMap();
				// sendCount may be null when the interstitial finished early; containsKey then
				// decides whether anything is removed.
				if (map != null && map.containsKey(sendCount)) {
					map.remove(sendCount);
				}
				
			} else {
				cancelTimer();
				if (webView != null) {
					webView.stopLoading();
					webView.destroy();
					webView = null;
				}
				if (!TextUtils.isEmpty(adapterKey))
					if (JsSingleton.getInstance().getMap()
							.containsKey(adapterKey)) {
						JsSingleton.getInstance().getMap().remove(
								adapterKey);
					}
				if (!TextUtils.isEmpty(adapterKey))
					SendClickSingleton.getInstance().getMap().remove(adapterKey);
			}
		}	
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Ad mode walks back through page history before closing and always consumes the key;
		// interstitial mode consumes it and ignores it; browser mode notifies the splash listener
		// when relevant, finishes, and falls through to super, returning false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isAdMode) {
				if (adWebView != null && adWebView.canGoBack()) {
					adWebView.goBack();
				} else {
					closeBrowser();
				}
				return true;
			} else {
				if (isInterstitial) {
					return true;
				} else {
					if(XSplash.splashListener != null && isSplash){
						XSplash.splashListener.onSplashClose();
					}
					finish();
				}
			}
		}
		super.onKeyDown(keyCode, keyEvent);
		return false;
	}

	RecordThread recordThread;

	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * Prepares interstitial playback. CJK ideographs in the video URL are percent-encoded in UTF-8
	 * one at a time, so "中" becomes "%E4%B8%AD"; replaceAll swaps every copy of that character on
	 * its first match, so later matches of the same character change nothing. When the ad spec
	 * gives a file extension the video is cached on external storage: an existing file plays
	 * locally, otherwise the URL streams while a background thread saves it for next time.
	 */
	private void setupVideo() {
		
		// percent-encode Chinese characters in the video URL
		String path = adSpec.getVideoUrl();
		 Pattern pChinese  = Pattern.compile(chineseCharRegex);
		 Matcher mChinese = pChinese.matcher(path);
		   while (mChinese.find()) {
		    // groupCount is 0 for this pattern, so the loop visits only group 0, the matched
		    // character.
		    for (int i = 0; i <= mChinese.groupCount(); i++) {
		     try
		     {
		      path = path.replaceAll(mChinese.group(i),URLEncoder.encode(mChinese.group(i), "utf-8"));
		     }
		     catch(Exception e)
		     {
		     e.printStackTrace();
		     }
		    }
		  }
		
		Uri path1 = Uri.parse(path);
		
		hintText = new TextView(this);
		hintText.setVisibility(View.GONE);
		hintText.setBackgroundColor(Color.argb(100, 128, 155, 173));
		hintText.setTextColor(Color.WHITE);

		// A close button exists only when the spec's closable value is 1; it stays hidden until
		// playback starts or focus returns.
		if (adSpec.getVideoClosable() == 1) {
			closeButton = new ImageView(this);
			closeButton.setVisibility(View.GONE);
			try {
				InputStream is = getClass().getResourceAsStream(
						"/c/r/x/assets/mg_fullad_close.png");
				if (is == null) {
					is = XUtilTool.readAssetStream(this,
							"mg_fullad_close.png");
				}
				BitmapDrawable bd = new BitmapDrawable(is);
				is.close();
				closeButton.setBackgroundDrawable(bd);
			} catch (Exception e) {
				e.printStackTrace();
			}
			closeButton.setOnClickListener(new VideoCloseListener(this));
		}
		videoView = new AdVideoView(this);
		RelativeLayout rl = new RelativeLayout(this);
		MediaController mediaController = new MediaController(this);
		mediaController.hide();
		if(!TextUtils.isEmpty(adSpec.getVideoExt())){
			File mkdir = new File(Environment.getExternalStorageDirectory(), "MOGO_VIDEO");
			if(!mkdir.exists()){
				mkdir.mkdir();
			}
			// The cache name is the MD5 of the encoded URL plus the spec's extension, so the same
			// URL always maps to the same file.
			videoPath = mkdir.getPath()+"/"+XUtilTool.md5(path)+"."+adSpec.getVideoExt();
			File file = new File(videoPath);
			if(!file.exists()){
				videoView.setVideoURI(path1);
				new Thread(new VideoDownloadThread(this, path, videoPath)).start();
			} else videoView.setVideoPath(videoPath);
		} else videoView.setVideoURI(path1);
		
		
		// Error, prepared, completion and touch handling live in helper listener classes that call
		// back into this activity.
		videoView.setOnErrorListener(new VideoErrorListener(this));
		videoView.setOnPreparedListener(new VideoPreparedListener(this));
		videoView.setOnCompletionListener(new VideoCompletionListener(this));
		videoView.setOnTouchListener(new VideoClickListener(this));

		RelativeLayout.LayoutParams hintTextParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		hintTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		hintTextParams.setMargins(0, 2, 2, 0);
		RelativeLayout.LayoutParams closParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		closParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		closParams.setMargins(0, 0, 0, 0);
		rl.addView(videoView);
		if (null != closeButton) {
			rl.addView(closeButton, closParams);
		}
		rl.addView(hintText, hintTextParams);
		setContentView(rl);
	}
	/**
	 * Stays "" when the ad spec gives no extension and the video only streams.
	 */
	public String videoPath = "";
	private String downloadTrack;
	boolean pendingVideoPlay = false;
	/**
	 * videoStarted makes this run once, however many callers try to start playback; it also needs
	 * the views built by setupVideo.
	 */
	public final void startVideo() {
		if (videoView != null && hintText != null && !videoStarted) {
			videoStarted = true;
			new VideoStartThread(this).start();
			videoView.start();
			hintText.setVisibility(View.VISIBLE);
			if (null != closeButton) {
				closeButton.setVisibility(View.VISIBLE);
			}
		}
	}
	

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// seekPosition -2 means focus has never been lost, so the first focus gain does
			// nothing here. After a focus loss at 12000 ms, the next gain seeks to 12000, sets -1,
			// and restarts; later gains with -1 restart without seeking. Because a focus loss
			// overwrites the -2, the next gain starts playback even if startVideo has not run.
			if (videoView != null && seekPosition != -2) {
				if (seekPosition >= 0) {
					videoView.seekTo(seekPosition);
					seekPosition = -1;
				}
				hintText.setVisibility(View.VISIBLE);
				if (closeButton != null) {
					closeButton.setVisibility(View.VISIBLE);
				}
				videoView.start();
				pendingVideoPlay = false;
			}
		} else {
			if (videoView != null) {
				hintText.setVisibility(View.GONE);
				if (closeButton != null) {
					closeButton.setVisibility(View.GONE);
				}
				seekPosition = videoView.getCurrentPosition();
				videoView.pause();
			}
		}
	}
	
	AdVideoView videoView = null;
	TextView hintText = null;
	ImageView closeButton = null;
	boolean videoStarted = false;
	/**
	 * -2 is "never paused", -1 is "resume without seeking", and 0 or more is the position in
	 * milliseconds to seek to on regaining focus.
	 */
	private int seekPosition = -2;
	/**
	 * From the "adsMogoInterstitialSendCount" extra; it is the key of this activity's entry in
	 * InterstitialAdapterRegistry, removed in onDestroy.
	 */
	String sendCount;
	
	/**
	 * Matches one character from the CJK Unified Ideographs block per find.
	 */
	private String chineseCharRegex = "[\\u4e00-\\u9fa5]";

}
