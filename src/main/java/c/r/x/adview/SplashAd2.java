/*
 * Shows a cached splash image for one ad slot, reading the ad's details from a per-slot
 * SharedPreferences file and a bitmap in the app data dir. show2 checks orientation, one-shot
 * state and expiry, and fills the package-private fields that SplashClickListener reads. It then
 * posts numbered messages to SplashHandler, which counts the exposure, attaches the view and calls
 * the listener. A timer posts message 5 to end the splash.
 */
package c.r.x.adview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import app.ads.controller.count.AdsCount;
import c.r.x.controller.listener.XCoreListener;
import c.r.x.itl.XConfigInterface;
import c.r.x.model.obj.Ration;
import ads.splash.XSplashCore;
import ads.util.L;
import ads.util.XScreenCalc;
import ads.util.XUtilTool;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public final class SplashAd2 {
	private String orientation;
    String packageName;
    String appName = "";
    ImageView splashImage;
    private String adId;
    private String sid;
    private String appId;
    private String adKey;
    private String typeText;
    private long delayMillis;
    private String adExpireDate;
    private boolean expired = false;
    int linkType;
    int laType;
    int promptInstall;
    String link;
    boolean jumped;
    ViewGroup container;
    ViewGroup altContainer;
    Activity activity;
    int adType;
    private String adSlotKey;
    /**
     * Used by scheduleTimeout and cancelled by the click listener and the handler; once cancelled,
     * a Java Timer accepts no further tasks.
     */
    Timer timer = new Timer();
    TimerTask timerTask = null;
    XCoreListener listener;
    XSplashCore splashCore;
    private ArrayList impressionUrls;
    private ArrayList clickUrls;
    Ration ration;
    /**
     * The no-arg Handler constructor binds to the looper of the thread that builds this object, so
     * construct it on a thread with a Looper; message 3 touches views.
     */
    public Handler handler = new SplashHandler(this);
    private AdsCount adsCount;
    XConfigInterface configInterface;
    
    public SplashAd2(ViewGroup viewGroup, ViewGroup viewGroup2, String key, int type, Activity activity,
            XCoreListener listener, XSplashCore splashCore, AdsCount adsCount,
            XConfigInterface configInterface) {
        this.container = viewGroup;
        this.altContainer = viewGroup2;
        this.activity = activity;
        this.adType = type;
        this.adSlotKey = key;
        this.listener = listener;
        this.splashCore = splashCore;
        this.adsCount = adsCount;
        this.ration = new Ration();
        this.configInterface = configInterface;
    }

	/**
	 * Reads dataDir/md5(key), the same path clearCache deletes. Returns null when the file is
	 * missing or cannot be decoded, and the stream is always closed.
	 */
	private Bitmap loadBitmapFromFile(String key) {
		Bitmap bitmap = null;
		String mFullPath = activity.getApplicationInfo().dataDir + "/"
				+ XUtilTool.md5(key);

		try (FileInputStream in = new FileInputStream(mFullPath)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	    
	/**
	 * Returns the array's elements as strings, in order. Empty input or any parse error gives null
	 * rather than an empty list.
	 */
	private static ArrayList parseJsonList(String json) {
        try {
        	if (TextUtils.isEmpty(json)) {
        		return null;
        	}
        	JSONArray jsonArray = new JSONArray(json);
            int count = jsonArray.length();
            ArrayList list = new ArrayList();
            
            for (int i=0; i < count; i++) {
            		list.add(jsonArray.getString(i));
            }
            
            return list;
        } catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Posts message 5 after delayMillis, ending the splash when nobody taps.
	 */
	private void scheduleTimeout() {
        timerTask = new SplashTimeoutTask(this);
        timer.schedule(timerTask, delayMillis);
    }
	
	/**
	 * Uses a fresh Timer because the click listener has already cancelled the shared one. The task
	 * fires once after 3000 ms and then cancels this timer itself.
	 */
	final void scheduleJumpDelay() {
        Timer timer = new Timer();
        timerTask = new SplashDelayTask(this, timer);
        timer.schedule(timerTask, 3000);
    }
    
    // Every tap goes to the core: it reports each real click, and the click itself once per shown ad.
    final void reportClick() {
        splashCore.countClick(ration);
    }

    /**
     * The name adSlotKey + adType is used both for the prefs file and for the image path. An
     * orientation mismatch, a spent imgstate or a missing expiry sends message 2 without starting
     * any timer. Every other path starts the timeout.
     */
    public final void show2() {
        SharedPreferences sp = activity.getSharedPreferences(adSlotKey + adType, Context.MODE_PRIVATE);
        adExpireDate = sp.getString("ade", "000000");
        orientation = sp.getString("dr", "1");      //1代表广告是竖屏，2代表广告是横屏
        
        if (orientation.equals(XScreenCalc.getScreenIsHorizontal(activity) ? "2" : "1")) {   //判断广告的方向和屏幕的方向是否一致
            int imageState = sp.getInt("imgstate", 1);
            L.d("AdsMOGO SDK","splash imageState:  "+imageState);
            
            // Proceeds only when imgstate is not 1 and there is a real expiry value. imgstate is
            // set to 1 at once, so a second call takes the failure branch until the stored value
            // changes.
            if (imageState != 1 && !adExpireDate.equals("") && !adExpireDate.equals("000000")) {
                sp.edit().putInt("imgstate", 1).commit();
                link = sp.getString("link", "");
                // For these ad types only cid is read. The others also read appid, sid and key and
                // hand them to adsCount when it is present.
                if (9 == adType || 27 == adType || 45 == adType || 48 == adType || 54 == adType) {
                    adId = sp.getString("cid", "");
                } else {
                    adId = sp.getString("nid", "");
                    sid = sp.getString("sid", "");
                    appId = sp.getString("appid", "");
                    adKey = sp.getString("key", "");
                    try {
						if (adsCount != null) {
						    adsCount.setAid(appId);
						    adsCount.setS2sSid(sid);
						    adsCount.setS2sKey(adKey);
						}
					} catch (Exception e) {
					}
                }
                packageName = sp.getString("pkg", "");
                promptInstall = sp.getInt("promptInstall", 0);
                appName = sp.getString("appName", "");
                linkType = sp.getInt("linkType", 0);
                laType = sp.getInt("laType", 0);
                typeText = String.valueOf(sp.getInt("type", 0));
                
                // Both sides are six-digit yyMMdd numbers, so the ad counts as expired on its
                // expiry day itself, not only after it. A non-numeric stored value throws out of
                // show2.
                boolean notExpired = Integer.parseInt((new SimpleDateFormat("yyMMdd")).format(new Date())) < Integer.parseInt(this.adExpireDate);
                if(notExpired) {
                    L.i("AdsMOGO SDK", "splash is not Expire");
                    expired = false;
                } else {
                    L.i("AdsMOGO SDK", "splash is Expire");
                    expired = true;
                }
                
                impressionUrls = parseJsonList(sp.getString("iurl", ""));
                clickUrls = parseJsonList(sp.getString("curl", ""));
                
                ration.type = Integer.parseInt(typeText);
                ration.nid = adId;
                
                try {
					if (adsCount != null) {
					    adsCount.setS2sType(typeText);
					    adsCount.setClickList(clickUrls);
					    adsCount.setImpList(impressionUrls);
					}
				} catch (Exception e) {
				}

                // adt is in seconds with three zeros appended: "5" gives 5000 ms, and the default
                // "2" gives 2000 ms. An expired ad always waits 2000 ms.
                if(expired) {
                    delayMillis = 2000L;
                } else {
					delayMillis = Long.parseLong(sp.getString("adt", "2")
							+ "000");
                }

				if (!expired) {
					splashImage = new ImageView(activity);

					if (!TextUtils.isEmpty(link)) {
						splashImage.setOnClickListener(new SplashClickListener(this));
					}

					Bitmap bitmap = loadBitmapFromFile(adSlotKey + adType);
					
					if (bitmap != null) {
						// sendMessage only queues. When show2 runs on the handler's thread,
						// messages 1 and 3 are handled after the bitmap and animation below are
						// set.
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);

						splashImage.setScaleType(ImageView.ScaleType.FIT_XY);
						splashImage.setImageBitmap(bitmap);

						AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
						aa.setDuration(500L);
						splashImage.startAnimation(aa);

						Message msg2 = new Message();
						msg2.what = 3;
						handler.sendMessage(msg2);

						scheduleTimeout();
					 } else {
						// Without a bitmap, no success or failure message is sent; only the
						// timeout ends the splash.
						L.i("AdsMOGO SDK", "getBitmapFromFile is null");
						scheduleTimeout();
					 }

				} else {
					// An expired ad is never displayed. If its image is present, it reports
					// failure through message 2.
					Bitmap bitmap = loadBitmapFromFile(adSlotKey + adType);

					if (bitmap != null) {
						L.e("AdsMOGO SDK", "MOGO Splash ad expired.");

						Message msg = new Message();
						msg.what = 2;
						msg.obj = "MOGO Splash ad expired.";
						handler.sendMessage(msg);
						scheduleTimeout();					
					} else {
						L.i("AdsMOGO SDK", " getBitmapFromFile is null");
						scheduleTimeout();
					}
				}
            } else {
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        } else {
            Message msg = new Message();
            msg.what = 2;
            handler.sendMessage(msg);
            L.e("AdsMOGO SDK","ShowSplash show failure ad is " + orientation + " Screen is " +
            	(XScreenCalc.getScreenIsHorizontal(activity) ? "2" : "1"));
        }
    }

    /**
     * Deletes the prefs and the image only when the image file exists; prefs without an image are
     * kept. The result is always false.
     */
    public final boolean clearCache() {
        String path = activity.getApplicationInfo().dataDir + "/"
                      + XUtilTool.md5(adSlotKey + adType);
        File file = new File(path);

        if(file.exists()) {
            SharedPreferences preferences = activity.getSharedPreferences(adSlotKey + adType, Context.MODE_PRIVATE);
            preferences.edit().clear().commit();
            L.d("AdsMOGO SDK", "delete splash cache" + file.delete());
        }

        return false;
    }
}
