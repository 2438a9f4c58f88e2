/*
 * Static helpers for an ad mediation layer. The main ones keep an hourly mark per app, placement
 * and device, map numeric network ids to adapter class names, hash strings, launch a download
 * service, and adjust WebViews. checkMark is the entry point for the mark. It reads the mark from
 * a SharedPreferences file and falls back to checkMarkOnSdcard when that is empty, and both paths
 * rewrite a one-file folder on external storage through resetMarkFile so the two copies match. The
 * class has no fields; its only shared state is that preferences file and that folder.
 */
package ads.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import ads.adapter.NetworkAdapterFactory;
import ads.controller.service.UpdateService;
import c.r.x.model.PlatformInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Every member is static, so the class is used without creating an instance.
 */
public class XUtilTool {

	// Returns 2 when the day changed, 3 when only the hour changed, 0 when unchanged, 1 otherwise.
	public static synchronized int checkMark(Context context, String adsId){
		// Being static synchronized, checkMark holds the XUtilTool class lock for the whole read,
		// compare and write, so two threads cannot interleave updates to the same mark.
		String packageName = GetUserInfo.getPackageName(context);
		int markFlag = 1;
		// The key joins package name, adsId and the colon-free ID from getIDByMAC. Each placement
		// on each device therefore gets its own preferences file and its own folder name on
		// external storage.
		String name = packageName + adsId + GetUserInfo.getIDByMAC(context).replaceAll(":","");
		SharedPreferences sharedpreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		Editor editor = sharedpreferences.edit();
		// A stored mark has the form prefix + "Delimiter" + an eight-digit yyMMddHH time, where
		// prefix is the key built above.
		String mark = sharedpreferences.getString("mark", "");
		// An empty mark means this preferences file was never written or has been cleared, so the
		// copy on external storage decides the result and refills the preferences.
		if(TextUtils.isEmpty(mark)){
			markFlag = checkMarkOnSdcard(name, editor);
		}else{
			// If the stored mark holds no "Delimiter" part, names[1] throws
			// ArrayIndexOutOfBoundsException. Non-digit text makes the parseInt calls below throw
			// NumberFormatException, and neither exception is caught here.
			String[] names = mark.split("Delimiter");

			// For "24031509", storedDate is 240315 (the yyMMdd part) and storedHour is 9 (the HH part).
			// Eight digits stay below Integer.MAX_VALUE, so parseInt cannot overflow.
			int storedDate = Integer.parseInt(names[1].substring(0, names[1].length()-2));
			int storedHour = Integer.parseInt(names[1].substring(names[1].length()-2, names[1].length()));

			// currentTime is read once here, so every comparison below uses the same hour.
			String currentTime = currentDateHour();

			int currentDate = Integer.parseInt(currentTime.substring(0, currentTime.length()-2));
			int currentHour = Integer.parseInt(currentTime.substring(currentTime.length()-2, currentTime.length()));

			// A current date below the stored one, as when the clock is set back or the two-digit
			// year wraps, rewrites both copies with the current time but leaves markFlag at its
			// initial 1.
			if(currentDate < storedDate){
				// The new mark keeps the prefix taken from the stored value rather than rebuilding
				// it from name.
				currentTime = names[0] + "Delimiter" + currentTime;
				editor.putString("mark", currentTime);
				editor.commit();
				// The external-storage copy is rewritten after each commit so that it never lags
				// behind the preferences value.
				resetMarkFile(name, currentTime);
			}else if(currentDate > storedDate){
				currentTime = names[0] + "Delimiter" + currentTime;
				editor.putString("mark", currentTime);
				editor.commit();
				resetMarkFile(name, currentTime);
				markFlag = 2;
			}else if(currentHour > storedHour){
				currentTime = names[0] + "Delimiter" + currentTime;
				editor.putString("mark", currentTime);
				editor.commit();
				resetMarkFile(name, currentTime);
				markFlag = 3;
			}else if(Integer.parseInt(names[1]) == Integer.parseInt(currentTime)){
				resetMarkFile(name, mark);
				markFlag = 0;
			}else{
				markFlag = 0;
			}
		}

		return markFlag;
	}

	/**
	 * Reached only when the preferences hold no mark. It rebuilds the mark from the folder on
	 * external storage, so the hourly state survives a cleared preferences file. It returns 1
	 * whenever it has to create a fresh mark, and otherwise applies the same date and hour rules
	 * as checkMark.
	 */
	private static int checkMarkOnSdcard(String name, Editor editor){
		int markFlag = 1;
		String filePath = GetUserInfo.getSDcardPath();
		// With no external storage path, the mark lives only in the preferences and the result
		// stays 1.
		if(!TextUtils.isEmpty(filePath)){
			String path = filePath + "/MOGO_AUDIANCE";
			File f = new File(path);
			// When the top folder is missing, the key's subfolder and its single marker file are
			// created, and 1 is returned.
			if(!f.exists()){
				f.mkdir();
				String innerPath = path + "/" + name;
				File innerF = new File(innerPath);
				innerF.mkdir();
				// The marker is an empty file; all the state is carried in its name, which matches
				// the preferences mark exactly.
				File inner = new File(innerPath + "/" +  name + "Delimiter" + currentDateHour());
				try {
					inner.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}

				editor.putString("mark", name + "Delimiter" + currentDateHour());
				editor.commit();
			}else{
				String innerPath = path + "/" + name;
				File innerF = new File(innerPath);
				// The top folder exists but this key has no subfolder yet, so the same first-time
				// setup runs and 1 is returned.
				if(!innerF.exists()){
					innerF.mkdir();
					File inner = new File(innerPath + "/" +  name + "Delimiter" + currentDateHour());
					try {
						inner.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}

					editor.putString("mark", name + "Delimiter" + currentDateHour());
					editor.commit();
				}else{
					// A valid folder holds exactly one marker file. Zero files, or more than one,
					// cannot be trusted, so both cases start a fresh mark and return 1.
					File[] fs = innerF.listFiles();
					if(fs.length == 0){
						String currentTime = name + "Delimiter" + currentDateHour();
						editor.putString("mark", currentTime);
						editor.commit();
						resetMarkFile(name, currentTime);
					}else if(fs.length > 1){
						String currentTime = name + "Delimiter" + currentDateHour();
						editor.putString("mark", currentTime);
						editor.commit();
						resetMarkFile(name, currentTime);
					}else{
						// With exactly one file, its name is split and parsed like the preferences
						// mark in checkMark. Names that do not match that form throw here as well.
						String fileName = fs[0].getName();
						String[] names = fileName.split("Delimiter");

						int storedDate = Integer.parseInt(names[1].substring(0, names[1].length()-2));
						int storedHour = Integer.parseInt(names[1].substring(names[1].length()-2, names[1].length()));

						String currentTime = currentDateHour();

						int currentDate = Integer.parseInt(currentTime.substring(0, currentTime.length()-2));
						int currentHour = Integer.parseInt(currentTime.substring(currentTime.length()-2, currentTime.length()));

						if(currentDate < storedDate){
							currentTime = names[0] + "Delimiter" + currentTime;
							editor.putString("mark", currentTime);
							editor.commit();
							resetMarkFile(name, currentTime);
						}else if(currentDate > storedDate){
							// As in checkMark, the new mark keeps the prefix from the file name
							// and a later day returns 2.
							currentTime = names[0] + "Delimiter" + currentTime;
							editor.putString("mark", currentTime);
							editor.commit();
							resetMarkFile(name, currentTime);
							markFlag = 2;
						}else if(currentHour > storedHour){
							currentTime = names[0] + "Delimiter" + currentTime;
							editor.putString("mark", currentTime);
							editor.commit();
							resetMarkFile(name, currentTime);
							markFlag = 3;
						}else if(Integer.parseInt(names[1]) == Integer.parseInt(currentTime)){
							editor.putString("mark", fileName);
							editor.commit();
							markFlag = 0;
						}else{
							markFlag = 0;
						}
					}
				}
			}
		}else{
			// Without external storage, only the preferences value is created.
			editor.putString("mark", name + "Delimiter" + currentDateHour());
			editor.commit();
		}

		return markFlag;
	}

	/**
	 * Fills a new PlatformInfo from a fixed table keyed by adsId. Each ad format has a type plus
	 * an API class name and an SDK class name, and there are also enableFlag and shortcutFlag.
	 * Fields that a case does not assign keep whatever the PlatformInfo constructor gives them.
	 */
	public static PlatformInfo getPlatformInfo(int adsId){
		L.i("ExampleAds SDK", "getPlatformInfo type:"+adsId);
		PlatformInfo platformInfo = new PlatformInfo();
		// Id 2000 is tested before the switch. It gets API-only banner, interstitial and splash
		// entries and no video entry.
		if (adsId == 2000) {

			platformInfo.bannerType = 1;
			platformInfo.bannerApiClass = "c.r.x.adp.a2.XS2sAdapter";
			platformInfo.bannerSdkClass = "";
			platformInfo.interstitialType = 1;
			platformInfo.interstitialApiClass = "c.r.x.adp.a2.XItlAdapter";
			platformInfo.interstitialSdkClass = "";
			platformInfo.enableFlag = 1;
			platformInfo.splashType = 1;
			platformInfo.splashApiClass = "c.r.x.adp.a2.XS2sAdapter";
			platformInfo.splashSdkClass = "";
		}else{

			// Across the cases, type 0 mostly comes with only an SDK class, type 1 with only an
			// API class, type 2 with both, and type 3 with neither. Ids 40, 89 and 91 set type 2
			// with only one class filled.
			switch (adsId) {
			case 1:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.GoogleServiceAdMobAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.GoogleServiceInterstitialAdMobAdapter";
				platformInfo.enableFlag = 1;
				break;
			case 6:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.MillennialAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.MillennialInterstitialAdapter";
				platformInfo.enableFlag = 0;
				break;
			case 7:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.GreystripeAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.GreystripeInterstitialAdapter";
				platformInfo.enableFlag = 1;
				break;
			// These five ids fall through to one shared entry. It is the only entry that sets
			// every format plus shortcutFlag using API classes alone.
			case 9:
			case 27:
			case 45:
			case 48:
			case 54:
				platformInfo.bannerType = 1;
				platformInfo.bannerApiClass = "c.r.x.adp.a2.PublicCustomAdapter";
				platformInfo.bannerSdkClass = "";
				platformInfo.interstitialType = 1;
				platformInfo.interstitialApiClass = "c.r.x.adp.a2.PublicCustomInterstitialAdapter";
				platformInfo.interstitialSdkClass = "";
				platformInfo.videoType = 1;
				// Video reuses the same API class that serves interstitials for these ids.
				platformInfo.videoApiClass = "c.r.x.adp.a2.PublicCustomInterstitialAdapter";
				platformInfo.videoSdkClass = "";
				platformInfo.enableFlag = 1;
				platformInfo.shortcutFlag = 1;
				platformInfo.splashType = 1;
				platformInfo.splashApiClass = "c.r.x.adp.a2.PublicCustomAdapter";
				platformInfo.splashSdkClass = "";
				break;
			// This entry and several others, such as 20, 22, 28 and 32, never assign enableFlag,
			// so it keeps its constructor value.
			case 12:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.MdotMAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "";
				break;
			case 18:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.InmobiSdkAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.InmobiInterstitialSdkAdapter";
				platformInfo.enableFlag = 1;
				break;
			case 20:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.ZestAdzAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "";
				break;
			case 21:
				platformInfo.bannerType = 2;
				platformInfo.bannerApiClass = "c.r.x.adp.a2.YcmBannerApiAdapter";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.AdChinaAdapter";
				platformInfo.interstitialType = 2;
				platformInfo.interstitialApiClass = "c.r.x.adp.a2.AXdXCXhXiXnXaXInterstitalApiAdapter";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.AdChinaInterstitalAdapter";
				platformInfo.videoType = 2;
				platformInfo.videoApiClass = "c.r.x.adp.a2.AXdXCXhXiXnXaVideoApiAdapter";
				platformInfo.videoSdkClass = "c.r.x.adp.sdk.AdChinaInterstitalAdapter";
				platformInfo.splashType = 2;
				platformInfo.splashApiClass = "c.r.x.adp.a2.YcmSplashApiAdapter";
				platformInfo.splashSdkClass = "c.r.x.adp.sdk.AdChinaSplashAdapter";
				platformInfo.enableFlag = 1;
				platformInfo.shortcutFlag = 1;
				break;
			case 22:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.WiyunAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "";
				break;
			case 23:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.WoobooAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.WoobooInterstitialAdapter";
				platformInfo.enableFlag = 0;
				break;
			case 24:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.YoumiAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.YoumiInterstitialAdapter";
				platformInfo.enableFlag = 0;
				break;
			case 26:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.SmartMADAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.SmartMADInterstitialAdapter";
				platformInfo.enableFlag = 1;
				break;
			case 28:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.AdTouchAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "";
				break;
			case 29:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.DomobAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.DomobInterstitialAdapter";
				platformInfo.enableFlag = 1;
				platformInfo.splashType = 0;
				platformInfo.splashApiClass = "";
				platformInfo.splashSdkClass = "c.r.x.adp.sdk.DomobSplashAdapter";
				break;
			case 30:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.VponCNAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.VponCNInterstitialAdapter";
				platformInfo.enableFlag = 1;
				break;
			case 31:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.MobiSageAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.MobiSageInterstitialAdapter";
				platformInfo.enableFlag = 1;
				platformInfo.splashType = 0;
				platformInfo.splashApiClass = "";
				platformInfo.splashSdkClass = "c.r.x.adp.sdk.MobiSageSplashAdapter";
				break;
			case 32:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.AirAdAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "";
				break;
			case 33:
				platformInfo.bannerType = 2;
				platformInfo.bannerApiClass = "c.r.x.adp.a2.AXdXwXoApiAdapter";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.AdwoAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.AdwoInterstitialAdapter";
				platformInfo.enableFlag = 1;
				platformInfo.splashType = 0;
				platformInfo.splashApiClass = "";
				platformInfo.splashSdkClass = "c.r.x.adp.sdk.AdwoSplashAdapter";
				break;
			case 34:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.LSenseAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.LSenseInterstitialAdapter";
				platformInfo.enableFlag = 0;
				break;
			case 35:
				platformInfo.bannerType = 1;
				platformInfo.bannerApiClass = "c.r.x.adp.a2.SXmXaXaXtXoAdapter";
				platformInfo.bannerSdkClass = "";
				platformInfo.interstitialType = 1;
				platformInfo.interstitialApiClass = "c.r.x.adp.a2.SXmXaXaXtXoInterstitialAdapter";
				platformInfo.interstitialSdkClass = "";
				platformInfo.enableFlag = 1;
				break;
			case 36:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.AppMediaAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "";
				break;

			case 39:
				platformInfo.bannerType = 1;
				platformInfo.bannerApiClass = "c.r.x.adp.a2.AnMobAPIAdapter";
				platformInfo.bannerSdkClass = "";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "";
				platformInfo.enableFlag = 0;
				break;
			case 40:
				platformInfo.bannerType = 2;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.IZPAdAdapter";
				platformInfo.interstitialType = 1;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "";
				platformInfo.enableFlag = 1;
				break;
			case 44:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.BaiduJsonAdapter";
				platformInfo.interstitialType = 2;
				platformInfo.interstitialApiClass = "c.r.x.adp.a2.BaiDuInterstitialApiAdapter";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.BaiduInterstitialAdapter";
				platformInfo.enableFlag = 1;
				platformInfo.splashType = 0;
				platformInfo.splashApiClass = "";
				platformInfo.splashSdkClass = "c.r.x.adp.sdk.BaiduSplashAdapter";
				break;
			case 46:
				platformInfo.bannerType = 1;
				platformInfo.bannerApiClass = "c.r.x.adp.a2.LXmXMXoXbAPIAdapter";
				platformInfo.bannerSdkClass = "";
				platformInfo.interstitialType = 1;
				platformInfo.interstitialApiClass = "c.r.x.adp.a2.LXmXMXoXbInterstitialAPIAdapter";
				platformInfo.interstitialSdkClass = "";
				platformInfo.enableFlag = 1;
				break;
			case 47:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.ZhidianAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "";
				break;
			case 50:
				platformInfo.bannerType = 2;
				platformInfo.bannerApiClass = "c.r.x.adp.a2.FXrXaXcXtXaXlAdapter";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.FractalSDKAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.FractalInterstitialSDKAdapter";
				platformInfo.enableFlag = 0;
				break;
			case 53:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.MobWINAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "";
				break;

			case 55:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.AlimamaAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.AlimamaInterstitialAdapter";
				platformInfo.enableFlag = 0;
				break;
			case 56:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.WeiQianAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.WeiQianInterstitialAdapter";
				platformInfo.enableFlag = 1;
				break;
			case 57:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.AdAderInterstitialAdapter";
				platformInfo.enableFlag = 1;
				break;
			case 59:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.AllYesAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "";
				break;
			case 60:
				platformInfo.bannerType = 2;
				platformInfo.bannerApiClass = "c.r.x.adp.a2.AXdXuXuAdapter";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.AdAduuAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.AdAduuInterstitialAdapter";
				platformInfo.enableFlag = 1;
				platformInfo.splashType = 0;
				platformInfo.splashApiClass = "";
				platformInfo.splashSdkClass = "c.r.x.adp.sdk.AdAduuSplashAdapter";
				break;
			case 62:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.UmengWWWAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "";
				break;
			case 63:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.MidiAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.MidiInterstitialAdapter";
				platformInfo.enableFlag = 1;
				break;
			case 66:
				platformInfo.bannerType = 1;
				platformInfo.bannerApiClass = "c.r.x.adp.a2.APIAdapter";
				platformInfo.bannerSdkClass = "";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "";
				break;
			case 67:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.JuDianAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "";
				break;
			case 69:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.MomarkAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "";
				break;
			case 70:
				platformInfo.bannerType = 1;
				platformInfo.bannerApiClass = "c.r.x.adp.a2.AXdXfXoXnXiXcAdapter";
				platformInfo.bannerSdkClass = "";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "";
				break;
			case 74:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.ChartboostInterstitialAdapter";
				platformInfo.enableFlag = 1;
				break;
			case 75:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.GuoMengAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.GuoMengInterstitialAdapter";
				platformInfo.enableFlag = 0;
				break;
			case 77:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.YJFAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.YJFInterstitialAdapter";
				platformInfo.enableFlag = 1;
				break;
			case 79:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.PunchBoxAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.PunchBoxInterstitialAdapter";
				platformInfo.enableFlag = 1;
				break;
			case 80:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.PingCooAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.PingCooInterstitialAdapter";
				platformInfo.enableFlag = 0;
				break;
			case 81:
				// Ids 81, 82 and 83 use type 3 with empty class names in both formats and are
				// enabled.
				platformInfo.bannerType = 3;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "";
				platformInfo.interstitialType = 3;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "";
				platformInfo.enableFlag = 1;
				break;
			case 82:
				platformInfo.bannerType = 3;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "";
				platformInfo.interstitialType = 3;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "";
				platformInfo.enableFlag = 1;
				break;
			case 83:
				platformInfo.bannerType = 3;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "";
				platformInfo.interstitialType = 3;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "";
				platformInfo.enableFlag = 1;
				break;
			case 85:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.LomarkAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.LomarkInterstitialAdapter";
				platformInfo.enableFlag = 1;
				break;
			case 88:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.MixInterstitialAdapter";
				platformInfo.enableFlag = 0;
				break;
			case 89:
				platformInfo.bannerType = 2;
				platformInfo.bannerApiClass = "c.r.x.adp.a2.LeadboltAdapter";
				platformInfo.bannerSdkClass = "";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "";
				break;
			case 90:
				platformInfo.bannerType = 2;
				platformInfo.bannerApiClass = "c.r.x.adp.a2.MobFoxBannerApiAdapter";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.MobFoxBannerAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.MobFoxInterstitialAdapter";
				platformInfo.enableFlag = 1;
				break;
			case 91:
				platformInfo.bannerType = 2;
				platformInfo.bannerApiClass = "c.r.x.adp.a2.MojivaAdapter";
				platformInfo.bannerSdkClass = "";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "";
				break;
			case 92:
				// Id 92 sets only the video fields and shortcutFlag; banner and interstitial
				// fields keep their defaults.
				platformInfo.videoType = 0;
				platformInfo.videoApiClass = "";
				platformInfo.videoSdkClass = "c.r.x.adp.sdk.VungleVideoAdapter";
				platformInfo.shortcutFlag = 0;
				break;
			case 95:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.HaoBaiAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "";
				platformInfo.enableFlag = 0;
				break;
			case 99:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.AdarriveAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.AdarriveInterstitialAdapter";
				platformInfo.enableFlag = 1;
				platformInfo.splashType = 0;
				platformInfo.splashApiClass = "";
				platformInfo.splashSdkClass = "c.r.x.adp.sdk.AdarriveSplashAdapter";
				break;
			case 104:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.OtomodAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.OtomodInterstitialAdapter";
				platformInfo.enableFlag = 0;
				platformInfo.splashType = 0;
				platformInfo.splashApiClass = "";
				platformInfo.splashSdkClass = "c.r.x.adp.sdk.OtomodSplashAdapter";
				break;
			case 106:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				// Id 106 assigns only the banner fields.
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.IiSenseAdapter";
				break;
			case 107:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.GuangDianTongAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.GuangDianTongInterstitialAdapter";
				platformInfo.enableFlag = 1;
				platformInfo.splashType = 0;
				platformInfo.splashApiClass = "";
				platformInfo.splashSdkClass = "c.r.x.adp.sdk.GuangDianTongSplashAdapter";
				break;
			case 108:
				platformInfo.bannerType = 2;
				platformInfo.bannerApiClass = "c.r.x.adp.a2.AdsameApiAdapter";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.AdsameAdapter";
				platformInfo.interstitialType = 1;
				platformInfo.interstitialApiClass = "c.r.x.adp.a2.AdsameInterstitialApiAdapter";
				platformInfo.interstitialSdkClass = "";
				platformInfo.enableFlag = 1;
				platformInfo.splashType = 0;
				platformInfo.splashApiClass = "";
				platformInfo.splashSdkClass = "c.r.x.adp.sdk.AdsameSplashAdapter";
				break;
			case 110:
				platformInfo.bannerType = 2;
				platformInfo.bannerApiClass = "c.r.x.adp.a2.RenrenApiAdapter";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.RenRenAdapter";
				platformInfo.interstitialType = 2;
				platformInfo.interstitialApiClass = "c.r.x.adp.a2.RenrenInterstitialApiAdapter";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.RenRenInterstitalAdapter";
				platformInfo.enableFlag = 1;
				break;
			case 114:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.AdWalkerInterstitialAdapter";
				platformInfo.enableFlag = 1;
				break;
			case 115:
				platformInfo.bannerType = 2;
				platformInfo.bannerApiClass = "c.r.x.adp.a2.BeiJingMobileApiAdapter";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.BeiJingMoblieAdAdapter";
				platformInfo.interstitialType = 2;
				platformInfo.interstitialApiClass = "c.r.x.adp.a2.BeiJingMobileInterstitialApiAdapter";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.BeiJingMoblieAdInterstitialAdapter";
				platformInfo.enableFlag = 1;
				break;
			case 135:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.YuanChuangAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.YuanChuangInterstitialAdapter";
				platformInfo.enableFlag = 1;
				break;
			case 145:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.ZMediaAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.ZMediaInterstitialAdapter";
				platformInfo.enableFlag = 1;
				break;
			case 166:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.DydInterstitialAdapter";
				platformInfo.enableFlag = 1;
				break;
			case 168:
				platformInfo.bannerType = 0;
				platformInfo.bannerApiClass = "";
				platformInfo.bannerSdkClass = "c.r.x.adp.sdk.MobgiAdapter";
				platformInfo.interstitialType = 0;
				platformInfo.interstitialApiClass = "";
				platformInfo.interstitialSdkClass = "c.r.x.adp.sdk.MobgiInterstitialAdapter";
				platformInfo.enableFlag = 0;
				break;

			// Unknown ids return a PlatformInfo with every field at its constructor value.
			default:
				break;
			}
		}

		return platformInfo;
	}


	/**
	 * Builds the eight-digit yyMMddHH stamp from the device clock in the default time zone and
	 * locale. A new SimpleDateFormat is made on each call because the class is not thread-safe.
	 */
	private static String currentDateHour(){
		DateFormat shortf = new SimpleDateFormat("yyMMddHH");
		return shortf.format(new Date());
	}

	/**
	 * Returns the MD5 of the UTF-8 bytes of pwd as 32 lower-case hex characters. It returns null
	 * if MD5 or UTF-8 is unavailable, and a null pwd throws NullPointerException.
	 */
	public static String md5(String pwd) {
		String reValue = null;
		MessageDigest mm;
		try {
			mm = MessageDigest.getInstance("MD5");
			mm.reset();
			mm.update(pwd.getBytes("UTF-8"));
			byte[] bb = mm.digest();
			StringBuffer tmpStr = new StringBuffer();
			for (int i = 0; i < bb.length; i++) {
				// Masking with 0xFF turns a negative byte into 0 to 255; for example, -1 becomes
				// 255, giving "ff". A single-digit result such as 0x0A gives "a", which is padded
				// to "0a" so that each byte takes two characters.
				if (Integer.toHexString(0xFF & bb[i]).length() == 1) {
					tmpStr.append("0").append(Integer.toHexString(0xFF & bb[i]));
				} else {
					tmpStr.append(Integer.toHexString(0xFF & bb[i]));
				}
			}
			reValue = tmpStr.toString();
		} catch (NoSuchAlgorithmException e) {
			return reValue;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return reValue;
	}

	/**
	 * Downloads go through UpdateService when this app declares it. Otherwise the link opens
	 * through NetworkAdapterFactory.openUrlInBrowser. A null context does nothing.
	 */
	public static void startDownloadService(int activityFlag, String app_url, String msgTitle, Context context, String pkg,  String iurl,  String rurl,  String durl, List<String> noReadyShowUrlList ){
		if(null == context){
			return;
		}

		Intent downLoadServ = new Intent(context, UpdateService.class);
		// resolveService with flags 0 returns null when no matching service is declared, and that
		// null selects the browser fallback.
		ResolveInfo resolveService = context.getPackageManager().resolveService(downLoadServ, 0);
		if(null == resolveService){
			// The fallback does not check app_url for null or empty; that check applies only on
			// the service path.
			NetworkAdapterFactory.openUrlInBrowser(context, noReadyShowUrlList, app_url);
		}else{
			if(app_url != null && !app_url.equals("")){
				Intent service1 = new Intent(context, UpdateService.class);
				// The extras carry the install-prompt flag, the title and the link under keys that
				// UpdateService reads.
				service1.putExtra("promptInstall", activityFlag);
				service1.putExtra("mogo_title", msgTitle);
				service1.putExtra("mogo_link", app_url);
				// The four tracking extras are added together as soon as any one of them is
				// non-empty, so some of the four may be passed as null or empty.
				if(!TextUtils.isEmpty(durl) || !TextUtils.isEmpty(iurl) || !TextUtils.isEmpty(rurl) || !TextUtils.isEmpty(pkg)){
					service1.putExtra("durl", durl);
					service1.putExtra("iurl", iurl);
					service1.putExtra("rurl", rurl);
					service1.putExtra("pkg", pkg);
				}
				context.startService(service1);
			}else{
				// An empty or null link shows a short Chinese toast naming msgTitle, and no
				// service is started.
				Toast.makeText(context, "\"" + msgTitle + "\"下载地址存在异常", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Checks an external ad SDK by loading two of its classes by name. When the first class loads
	 * but the second does not, it logs a warning in Chinese and English. On an emulator it also
	 * tries to show a dialog with the same text. ClassNotFoundException from the first lookup is
	 * swallowed, so an app without that SDK gets no effect.
	 */
	public static void checkBaiduSdk(final Activity context){
		try {
			Class<?> forName = Class.forName("com.baidu.mobads.AdView");
			if(null != forName){
				try {
					// Catching Exception here also covers ClassNotFoundException, which is what
					// marks the second class as missing.
					Class.forName("com.baidu.mobads.AdService");
					L.d("ExampleAds SDK", "com.baidu.mobads.AdService is exist");
				} catch (Exception e) {
					Log.e("ExampleAds SDK", "您使用的百度SDK不是最佳版本。");
					Log.e("ExampleAds SDK", "建议您使用在ExampleAds官网下载(即ExampleAdsSDK中附带)的百度SDK，");
					Log.e("ExampleAds SDK", "此SDK是百度与ExampleAds技术联调测试通过后双方认证的最稳定版本，");
					Log.e("ExampleAds SDK", "可以最大程度的保证广告的正常展示及您的APP稳定运行。");
					Log.e("ExampleAds SDK", "The Baidu SDK you are using is not the optimum one.");
					Log.e("ExampleAds SDK", "An updated version from ExampleAds website is highly recommanded.  It has passed the joint debugging and test of Baidu and ExampleAds. A more stable version can best optimise your APP performance.");
					// The dialog needs a live Activity, so a null or finishing one skips it.
					if(null != context){
						try {
							if(!context.isFinishing()){
								// The dialog is shown only when isEmulator reports true; on other
								// devices the log lines are the only output.
								if(isEmulator(context)){
									AlertDialog.Builder builder = new AlertDialog.Builder(context);
									builder.setMessage("您使用的百度SDK不是最佳版本。建议您使用在ExampleAds官网下载(即ExampleAdsSDK中附带)的百度SDK，此SDK是百度与ExampleAds技术联调测试通过后双方认证的最稳定版本，可以最大程度的保证广告的正常展示及您的APP稳定运行。")
											.setTitle("提示")
											.setPositiveButton("确认", new PositiveClickListener())
											.setNegativeButton("取消", new NegativeClickListener());
									AlertDialog dialog = builder.create();
									// The window type is set to TYPE_SYSTEM_ALERT before show. Any
									// exception from building or showing the dialog is caught and
									// ignored below, so it never reaches the caller.
									dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
									dialog.show();
								}
							}
						} catch (Exception e1) {
						}
					}
				}
			}
		} catch (ClassNotFoundException e) {
		}
	}

	/**
	 * Hides the WebView's zoom buttons. On API 11 and later it uses the public setting; on older
	 * versions it replaces a private WebView field through reflection.
	 */
	public static void disableZoomControls(WebSettings settings, WebView webView){
		boolean disableZoomControlsFlag = false;
		// setDisplayZoomControls exists only from API 11 (HONEYCOMB). The flag makes sure the
		// reflection path runs only below that level.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			settings.setDisplayZoomControls(false); 
			disableZoomControlsFlag = true;
		}

		if(!disableZoomControlsFlag){
			Field field;
			try {
				// If the field is missing, NoSuchFieldException is printed and the WebView is left
				// unchanged.
				field = WebView.class.getDeclaredField("mZoomButtonsController");
				field.setAccessible(true);
				// A new controller is built with its zoom controls set to GONE, then put into the
				// WebView. The WebView then holds a controller whose buttons stay hidden.
				ZoomButtonsController mZoomButtonsController= new ZoomButtonsController(webView); 
				mZoomButtonsController.getZoomControls().setVisibility(View.GONE); 
				try 
				{ 
					field.set(webView, mZoomButtonsController); 
				} 
				catch (IllegalArgumentException e) 
				{ 
					e.printStackTrace(); 
				} catch (IllegalAccessException e) { 
					e.printStackTrace(); 
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} 
		}
	}

	/**
	 * Deletes everything under a directory depth first, but keeps the directory itself. A plain
	 * file passed directly is deleted.
	 */
	private static void deleteRecursive(File fileOrDir){
		if(fileOrDir.isDirectory()){
			// listFiles is used without a null check, so this step expects a readable directory.
			for(File child: fileOrDir.listFiles()){
				deleteRecursive(child);
				// For a subdirectory, this call removes it once the recursion has emptied it. For
				// a plain file the recursion has already deleted it, so this second delete finds
				// nothing.
				child.delete();
			}
		}else{
			fileOrDir.delete();
		}
	}

	/**
	 * Keeps the key's folder holding a single empty file named currentTime. The folders are
	 * created when missing, and an existing folder is emptied first so that older marks do not
	 * remain. The caller passes the full mark string, prefix included, as currentTime.
	 */
	private static void resetMarkFile(String name, String currentTime){
		String filePath = GetUserInfo.getSDcardPath();
		String path = filePath + "/MOGO_AUDIANCE";
		File f = new File(path);
		if(!f.exists()){
			// mkdir creates only this last level; it does nothing if the storage path above it is
			// missing.
			f.mkdir();
		}

		String innerPath = path + "/" + name;
		File innerF = new File(innerPath);
		if(!innerF.exists()){
			innerF.mkdir();
			File inner = new File(innerPath + "/" + currentTime);
			try {
				inner.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			// deleteRecursive leaves innerF itself in place, so the mkdir below finds it already
			// there and only the new file is added.
			deleteRecursive(innerF);
			innerF.mkdir();
			File inner = new File(innerPath + "/" + currentTime);
			try {
				inner.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
	}

	/**
	 * Opens an asset by its path inside the APK assets. It returns null after logging if the asset
	 * cannot be opened, and otherwise the caller owns the stream and must close it.
	 */
	public static InputStream readAssetStream(Context context, String fileName) {
		AssetManager assets = context.getResources().getAssets();
		InputStream is = null;
		try {
			is = assets.open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
			L.e("ExampleAds SDK","Read assets images error"+e.getMessage());
		}
		return is;

	}
	
	/**
	 * Returns true only when the text parses as a JSON object that has an "rts" key, whatever its
	 * value. Any exception while parsing gives false.
	 */
	public static boolean isRtsJson(String rtsJson) {
		boolean rts = false;
		try {
			JSONObject json = new JSONObject(rtsJson);
			if(json.has("rts")){
				rts = true;
			}
		} catch (Exception e) {
			rts = false;
		}
		return rts;
	}
	
	/**
	 * Returns the lower-case hex MD5 of source, or "" for null or empty input or a missing MD5
	 * algorithm. Unlike md5, it hashes with the platform default charset, so non-ASCII input can
	 * give a different result from md5.
	 */
	public static String convertToHex(String source) {
		try {
			if(!TextUtils.isEmpty(source)){
				// This one fixed input is not hashed; the result is the input written twice
				// followed by "00".
				if(source.equals("000000000000000")){
					return source + source +"00";
				}
				byte[] hash = MessageDigest.getInstance("MD5").digest(source.getBytes());
				StringBuffer hex = new StringBuffer();
				for (int i = 0; i < hash.length; i++) {
					// Values below 0x10 get a leading "0", so every byte takes exactly two
					// characters.
					if ((0xFF & hash[i]) < 0x10) {
						hex.append("0" + Integer.toHexString((0xFF & hash[i])));
					} else {
						hex.append(Integer.toHexString(0xFF & hash[i]));
					}
				}
				return hex.toString();
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Hashes source with MD5 and writes 32 characters, taking each 4-bit half from the custom
	 * table below instead of standard hex digits. It returns null if MD5 is unavailable, and a
	 * null source throws NullPointerException.
	 */
	public static String encrypt(String source) { 
		
		// The order of this table sets the output characters. Changing it changes every result, so
		// stored or compared values would no longer match.
		char hexDigits[] = {'9','0','6','e','d','c','1','b','3','8','7','2','a','5','f','4'};   
		String s = null;  
		try{  
			java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");  
			md.update(source.getBytes());  
			byte tmp[] = md.digest();           
			char str[] = new char[16 * 2];      
			int k = 0;  
			// MD5 always yields 16 bytes, which fills the 32-character array exactly.
			for (int i = 0; i < 16; i++) {          
				byte b = tmp[i];          
				// The & 0xf is needed because b is sign-extended before the shift. For b =
				// (byte)0xA7, b >>> 4 is 0x0FFFFFFA, and masking gives index 10, while b & 0xf
				// gives index 7.
				str[k++] = hexDigits[b >>> 4 & 0xf];         
				str[k++] = hexDigits[b & 0xf];              
			}           
			s = new String(str);                                   
		}catch (NoSuchAlgorithmException e){}     
		return s;  
	}
	
	/**
	 * Reads the package name from an APK file on disk without installing it. It returns null when
	 * the package manager cannot parse the archive.
	 */
	public static String getApkPackageName(Context context, String filepath){  
		PackageManager pm = context.getPackageManager();      
		PackageInfo info = pm.getPackageArchiveInfo(filepath, PackageManager.GET_ACTIVITIES);        
		String packageName = null;    
		if(info != null){    
			ApplicationInfo appInfo = info.applicationInfo;      
			packageName = appInfo.packageName;    
		} 
		return packageName;
	}
	
	/**
	 * Reports an emulator when the telephony device ID equals a fixed literal, or else when
	 * Build.MODEL is "sdk" or "google_sdk". Any exception, such as a SecurityException when the
	 * phone-state permission is missing, is swallowed and the result stays false.
	 */
	public static boolean isEmulator(Context context) {    
        boolean is = false;  
        try {
	        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
	        // A null device ID, as on devices without telephony, goes to the model check.
	        String DEVICE_ID = tm.getDeviceId();   
	        if (DEVICE_ID != null && DEVICE_ID.equals("000000000000000")) {    
	            is = true;    
	        } else{
	        	is = Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk");
	        }
        } catch (Exception e) {
        }
        return is;
	}  
}
