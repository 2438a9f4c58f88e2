/*
 * Fetches ad data over HTTP for banner (ad type 2), interstitial (16) and splash (32) slots, turns
 * it into a WebView page or stored splash data, and reports the outcome to the core listener.
 * handle() takes the activity and config from weak references, starts a timeout and sizes the
 * request, then starts a background thread, because requestCustomAd blocks on the network and
 * parses the reply into CustomAdData. serveCustomAd works from the ad held in customAd: it builds
 * HTML and posts it to the UI handler, or writes splash fields to SharedPreferences. loadAdHtml
 * creates the WebView, whose image callbacks end in notifyAdResult. handleClick and
 * toggleTwoClickOverlay handle user taps.
 */
package c.r.x.adp.a2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import ads.adapter.NetworkAdapterFactory;
import c.r.x.adview.AdWebView2;
import c.r.x.adview.ShowInfoDialog;
import c.r.x.adview.SplashAd2;
import c.r.x.adview.XWebView;
import ads.controller.JsSingleton;
import ads.controller.SendClickSingleton;
import ads.controller.XCore;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import ads.controller.service.CountService;
import android.util.Base64;
import c.r.x.itl.XConfigInterface;
import c.r.x.itl.XInterstitialCore;
import c.r.x.model.obj.CustomAdData;
import c.r.x.model.obj.Extra;
import c.r.x.model.obj.Ration;
import ads.mriad.view.XRMWebView;
import ads.splash.XSplashCore;
import ads.util.GetUserInfo;
import ads.util.Logger;
import ads.util.RepeatCheck;
import ads.util.XRequestDomain;
import ads.util.XScreenCalc;
import ads.util.XUtil;
import ads.util.XUtilTool;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

/**
 * adapter public custom
 */
public class PublicCustomAdapter extends PublicCustomSuperAdapter {

    /**
     * Five %s slots stay open here; clickCountUrlFormat only prefixes a random imp host, so the
     * caller must fill all five with String.format.
     */
    String clickPathFormat = "/pclk/%s/%s/%s/%s?cp=%s";

    /**
     * configCenter2, configInterface2 and activity are set only by handle(); most other methods
     * dereference them without checks, so handle() must have passed its early returns first.
     */
    XConfigCenter configCenter2;
    XConfigInterface configInterface2;
    Activity activity;

    /**
     * Three-slot template of scheme, subdomain and domain, used by loadAdHtml to build the two
     * rich-media script URLs.
     */
    private String schemeHostFormat = "%s://%s.%s.com";
    /**
     * The ad now being served, read by serveCustomAd, loadAdHtml, handleClick and sendHandshake;
     * the code assumes it is non-null in several places.
     */
    public CustomAdData customAd;
    /**
     * Set by loadAdHtml to either an XRMWebView or an AdWebView2; the bridge tracking calls
     * throughout run only when it is an AdWebView2.
     */
    public WebView webView;
    /**
     * Ad size in screen pixels, first 320x50 converted with density in handle(), then replaced by
     * the ad's pw/ph in serveCustomAd and by the configured size for interstitials in
     * notifyAdResult; it also sizes the two-click overlay and the handshake width/height.
     */
    double adWidthPx;
    double adHeightPx;
    double density;
    /**
     * Once true, toggleTwoClickOverlay no longer starts TwoClickCountThread, so the two-click
     * count goes out at most once while it stays set.
     */
    boolean countSent = false;
    /**
     * splash objects
     */
    String orientation;
    /**
     * Created only for splash ads (type 32) in handle(), before the fetch thread starts.
     */
    SplashAd2 splashView;

    /**
     * two-click overlay objects
     */
    WebView overlayWebView;
    /**
     * container exists only after notifyAdResult delivers a banner with isCc set, and
     * toggleTwoClickOverlay does nothing while it is null; overlay is built on the first toggle
     * and nulled by clearCache.
     */
    RelativeLayout overlay;
    RelativeLayout container;

    /**
     * animations
     */
    TranslateAnimation showAnim, hideAnim;
    /**
     * Tracking scripts picked by loadAdHtml and run by sendHandshake; it stays null when neither
     * the ad nor the config supplies any.
     */
    private List jsList = null;

    public PublicCustomAdapter(XConfigInterface adsMogoConfigInterface, Ration ration) {
        super(adsMogoConfigInterface, ration);
        Logger.v("AdsMOGO SDK", "start public custom Api Adapter ");
    }

    @Override
    public Ration click() {
        return null;
    }

    @Override
    public void finish() {
        adsMogoCoreListener = null;
        adsMogoInterstitialCloseedListener = null;
        Logger.e("AdsMOGO SDK", "Ad Finished");
    }

    /**
     * 请求超时时调用此方法
     */
    @Override
    public void requestTimeOut() {
        // The webView may still be null here if the page was never built, and the listener then
        // gets a null view.
        Logger.e("AdsMOGO SDK", "html img load time out");
        notifyAdResult(false, webView);
    }

    @Override
    public void handle() {
        // Every early return below comes before startTimer, so a rejected call leaves no timer
        // running and reports nothing.
        configInterface2 = adsMogoConfigInterfaceReference.get();
        if (configInterface2 == null) {
            return;
        }
        WeakReference actRef = configInterface2.getActivityReference();
        if (actRef == null) {
            return;
        }
        activity = (Activity) actRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Object task = configInterface2.getScheduler();
        if (task == null) {
            return;
        }
        configCenter2 = configInterface2.getXConfigCenter();
        if (configCenter2 == null) return;
        // The timer gets 8000 more than the TIMEOUT_TIME used below for the HTTP connect and read
        // timeouts; notifyAdResult stops it with shoutdownTimer.
        startTimer(TIMEOUT_TIME + 8000);
        density = XScreenCalc.getDensity(activity);
        adWidthPx = XScreenCalc.convertToScreenPixels(320, density);
        adHeightPx = XScreenCalc.convertToScreenPixels(50, density);
        // 为广告查询图片时获取activity宽高
        if (configCenter2.getAdSize() == 3) {
            int[] arr = XScreenCalc.getWidthAndHeight(activity);
            if (arr.length > 1) {
                requestWidth = (int) (arr[0] / density);
                requestHeight = (int) (arr[0] * 0.156);
                requestHeight = (int) (requestHeight / density);
            } else {
                requestWidth = 320;
                requestHeight = 50;
            }
        } else {
            requestWidth = 320;
            requestHeight = 50;
        }
        // Splash ads stop the timeout and build SplashAd2 now, posting SplashShowRunnable to the
        // UI handler; the fetch thread below still starts for them.
        if (configCenter2.getAdType() == 32) {
            shoutdownTimer();
            Handler handler = configInterface2.getHandler();
            if (handler == null) {
                return;
            }
            XSplashCore splashCore = adsmogosplashCoreReference.get();
            if (splashCore == null) {
                return;
            }
            if (getRation() == null) {
                return;
            }
            splashView = new SplashAd2(configCenter2.getView(), configCenter2.getCustomView(), configCenter2.getAppid() + "MOGO", getRation().type, activity,
                    adsMogoCoreListener, splashCore, RIBAdcount, configInterface2);
            handler.post(new SplashShowRunnable(this));
        }
        // requestCustomAd does blocking HTTP, so the fetch runs on a new thread; if the thread
        // can't be started, failure is reported at once with no view.
        try {
            Thread t = new Thread(new AdFetchRunnable(this));
            t.start();
        } catch (Exception e) {
            e.printStackTrace();
            notifyAdResult(false, null);
        }
    }

    /**
     * 请求服务端，获取广告数据
     *
     * @param params 参数
     * @param networkType 类型
     * @return 广告数据封装结构
     */
    public final CustomAdData requestCustomAd(String params, int networkType) {
        if (activity == null) {
            return null;
        }
        // Density becomes a path-safe token: 1.5 gives "1_5" and 2.0 gives "2_0".
        String size = "" + density;
        size = size.replaceAll("\\.", "_");

        String type = "";

        if (XScreenCalc.getScreenIsHorizontal(activity)) {
            orientation = "2";
        } else {
            orientation = "1";
        }

        String url = null;
        String signature = "";
        try {
            String appid = configCenter2.getAppid();
            int adType = configCenter2.getAdType();

            // Maps ad type to the request type string used by every URL branch below: 2 to "1", 16
            // to "10", 32 to "12", and anything else to an empty string.
            if (adType == 2) {
                type = "1";
            } else if (adType == 16) {
                type = "10";
            } else if (adType == 32) {
                type = "12";
            } else {
                type = "";
            }
            String cc = configCenter2.getCountryCode();
            String deviceId = GetUserInfo.getDeviceID(activity);
            String nt = GetUserInfo.getNetworkType(activity);
            String cn = configCenter2.getCityName();
            // A missing city becomes "n", and any country code that is not exactly two characters
            // falls back to "cn", so these two URL values are never empty.
            cn = TextUtils.isEmpty(cn) ? "n" : cn;
            if (TextUtils.isEmpty(cc) || cc.length() != 2) {
                cc = "cn";
            }

            // The exchange endpoints take only splash and banner; interstitial and other types
            // fail here.
            if (networkType == NETWORK_TYPE_EXCHANGE) {
                if (type.equals("12")) {
                    url = String.format(XRequestDomain.urlExchange_splash, appid, cc, type, "2", // exchange first fetch
                            nt, cn, deviceId, configCenter2.getAdps(), orientation);
                } else if (type.equals("1")) {
                    url = String.format(XRequestDomain.urlExchange, appid, cc, type, "2", // exchange first fetch
                            nt, cn, requestWidth, requestHeight, size, deviceId);
                } else {
                    Logger.e("AdsMOGO SDK", "nonsupport type");
                    notifyAdResult(false, null);
                    return null;
                }
            } else if (networkType == NETWORK_TYPE_MOGO) {
                // Only the MOGO network signs its request: appid, type, country, "2", network
                // type, device id and params are joined in that order with a fixed suffix, passed
                // through XUtilTool.convertToHex and sent below as header c.
                url = String.format(XRequestDomain.urlPlatform, appid, cc, params, type, "2", nt, cn, deviceId);
                String authentication = appid + type + cc + "2" + nt + deviceId + params;
                authentication += "SIGNING_SALT_PLACEHOLDER";
                signature = XUtilTool.convertToHex(authentication);
            } else if (networkType == NETWORK_TYPE_PREMIUMAD) {
                // Premium accepts interstitial ("10") with the configured width and height, splash
                // with the ad position and orientation, and banner with the request size and
                // density token.
                if (type.equals("10")) {
                    url = String.format(XRequestDomain.urlPremium_defind, appid, cc, params, type, "2", nt, cn, configCenter2.getWidth(), configCenter2.getHeight(), deviceId);
                } else if (type.equals("12")) {
                    url = String.format(XRequestDomain.urlPremium_splash, appid, cc, params, type, "2", nt, cn, configCenter2.getWidth(), configCenter2.getHeight(), deviceId, configCenter2.getAdps(),
                            orientation);
                } else if (type.equals("1")) {
                    url = String.format(XRequestDomain.urlPremium, appid, cc, params, type, "2", nt, cn, requestWidth, requestHeight, size, deviceId);
                } else {
                    Logger.e("AdsMOGO SDK", "nonsupport type");
                    notifyAdResult(false, null);
                    return null;
                }
            } else if (networkType == NETWORK_TYPE_RECOMMENDAD) {
                // Recommend accepts only splash and banner, like exchange, but also passes params.
                if (type.equals("12")) {
                    url = String.format(XRequestDomain.urlRecommend_splash, appid, cc, params, type, "2", nt, cn, deviceId, configCenter2.getAdps(), orientation);
                } else if (type.equals("1")) {
                    url = String.format(XRequestDomain.urlRecommend, appid, cc, params, type, "2", nt, cn, requestWidth, requestHeight, size, deviceId);
                } else {
                    Logger.e("AdsMOGO SDK", "nonsupport type");
                    notifyAdResult(false, null);
                    return null;
                }
            } else {
                // Any other network type uses the custom endpoints, where a banner or empty type
                // falls to urlCustom, so nothing is rejected on this path.
                if (type.equals("10")) {
                    url = String.format(XRequestDomain.urlCustom_defind, appid, cc, params, type, configCenter2.getWidth(), configCenter2.getHeight(), deviceId);
                } else if (type.equals("12")) {
                    url = String.format(XRequestDomain.urlCustom_splash, appid, cc, params, type, configCenter2.getWidth(), configCenter2.getHeight(), deviceId, configCenter2.getAdps(), orientation);
                } else {
                    url = String.format(XRequestDomain.urlCustom, appid, cc, params, type, requestWidth, requestHeight, size, deviceId);
                }
            }
        } catch (Exception e1) {
            Logger.e("AdsMOGO SDK", "getPublicCustom err:" + e1);
            notifyAdResult(false, null);
            return null;
        }
        HttpGet getRequest = new HttpGet(PublicCustomAdapter.buildCustomUrl(url));
        Logger.i("AdsMOGO SDK", "getAD Url:" + PublicCustomAdapter.buildCustomUrl(url));
        if (networkType == NETWORK_TYPE_MOGO) {
            getRequest.setHeader("c", signature);
        }
        try {
            // Connect and socket-read timeouts both use TIMEOUT_TIME, in milliseconds as
            // HttpConnectionParams expects.
            HttpParams params_temp = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params_temp, TIMEOUT_TIME);
            HttpConnectionParams.setSoTimeout(params_temp, TIMEOUT_TIME);
            HttpClient client = new DefaultHttpClient(params_temp);

            HttpResponse res = client.execute(getRequest);
            HttpEntity entity = res.getEntity();
            if (entity != null) {
                String jsonString = EntityUtils.toString(entity, "UTF-8");
                if (TextUtils.isEmpty(jsonString)) {
                    Logger.e("AdsMOGO SDK", "PublicCustom jsonString is null");
                    return null;
                }
                // The body is read as UTF-8 and handed to parseCustom, whose result is returned as
                // is.
                return parseCustom(jsonString);

            } else {
                Logger.e("AdsMOGO SDK", "PublicCustom entity is null");
                return null;
            }
        } catch (ClientProtocolException e) {
            Logger.e("AdsMOGO SDK", "Caught ClientProtocolException in getAd()", e);
        } catch (IOException e) {
            Logger.e("AdsMOGO SDK", "Caught IOException in getAd()", e);
        }
        return null;
    }

    /**
     * 通知服务器,countclick
     */
    public final void countClick() {
        // Counting through the core happens only when JS counting is off and the ad is a banner or
        // interstitial; after loadAdHtml has picked tracking scripts, getIsJsCount is true and
        // this only logs.
        if (!configCenter2.getIsJsCount() && (configCenter2.getAdType() == 2 || configCenter2.getAdType() == 16)) {
            XCore core = this.adsMogoCoreReference.get();
            if (core != null) {
                core.countClick(getRation());
            }
        }
        Logger.v("AdsMOGO SDK", "sendCountClick finish");

    }

    // 1表示跳应用内 2表示下载 3表示拨打电话 4表示跳转一个短视频 5表示一段音频 7表示打开应用
    public final void handleClick() {
        /**
         * 点击监测
         */
        if (webView != null && customAd != null) {
            // The click is reported to the bridge before any branching, so it goes out even when
            // the link turns out to be null.
            if (customAd.link != null && webView instanceof AdWebView2) {
                AdWebView2 adWebView = (AdWebView2) webView;
                adWebView.adsBridge.reportClick(customAd.link, "", configCenter2.getAdType() + "");

            }
        }

        if (activity != null) {
            // listUrl is the link config passed on to the download service, the dialogs and the
            // browser helper; reading it needs the config reference to still be live.
            List listUrl = adsMogoConfigInterfaceReference.get().getXConfigCenter().adsMogoConfigDataList.getCurConfigData().getLinkConfig();
            // For resource type 8 with a click URL, that URL overwrites customAd.link, so every
            // branch below opens it instead of the original link.
            if (!TextUtils.isEmpty(customAd.ad_res_clkUrl) && customAd.ad_res_type == 8) {
                customAd.link = customAd.ad_res_clkUrl;
            }
            if ((customAd != null) && (customAd.link != null)) {
                // Dispatch on linkType. Each branch reports an open mode to the bridge: 1 for the
                // in-app XWebView, 2 for everything leaving the app.
                if (customAd.linkType == 2) {
                    /**
                     * 点击监测
                     */
                    if (webView != null && webView instanceof AdWebView2) {
                        AdWebView2 adWebView = (AdWebView2) webView;
                        adWebView.adsBridge.reportOpenMode(2);

                    }
                    // launchType 2 downloads, behind a confirm dialog when the config asks for
                    // one; any other launchType shows ShowInfoDialog with the app's icon, texts
                    // and screenshots, and that path calls startCountService but not countClick.
                    if (customAd.launchType == 2) {
                        if (configInterface2.getDownloadIsShowDialog()) {
                            String message = "";
                            String title = "";
                            String confirmText = "";
                            String cancelText = "";
                            // The dialog is worded in Chinese when the country code is cn, English
                            // otherwise. The confirm and cancel listeners get this adapter and,
                            // for confirm, listUrl.
                            if (configCenter2.getCountryCode().equalsIgnoreCase("cn")) {
                                title = "提示";
                                message = "确定要下载吗?";
                                confirmText = "确认";
                                cancelText = "取消";
                            } else {
                                title = "Message";
                                message = "Are you sure you want to download?";
                                confirmText = "OK";
                                cancelText = "Cancel";
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage(message).setTitle(title)
                                    .setPositiveButton(confirmText, new ConfirmDownloadListener(this, listUrl))
                                    .setNegativeButton(cancelText, new CancelDownloadListener(this));
                            builder.create();
                            builder.show();

                            /**
                             * 展现弹窗
                             */
                            if (webView != null && webView instanceof AdWebView2) {
                                AdWebView2 adWebView = (AdWebView2) webView;
                                adWebView.adsBridge.reportDownloadPrompt("", getRation().type + "", customAd.appName, "" + customAd.promptInstall);

                            }
                        } else {
                            // Without a dialog the download starts at once, then the click is
                            // counted, the install-tracking service is started and the
                            // installed-package check runs, in that order.
                            XUtilTool.startDownloadService(customAd.promptInstall, customAd.link, customAd.appName, activity, customAd.cpapkg, customAd.cpaiurl, customAd.cparurl, customAd.cpadurl, listUrl);
                            countClick();
                            startCountService(getRation().type);
                            checkAppRepeated();
                        }

                    } else {
                        // Square or undefined orientation leaves isLandscape false, as portrait
                        // does.
                        Configuration cfg = activity.getResources().getConfiguration();
                        boolean isLandscape = false;
                        if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE)
                            isLandscape = true;
                        else if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT)
                            isLandscape = false;
                        new ShowInfoDialog(activity, customAd.iconLink, customAd.appName, customAd.appDes, customAd.imageUrlList, customAd.link, customAd.promptInstall,
                                customAd.cpapkg, customAd.cpaiurl, customAd.cparurl, customAd.cpadurl, isLandscape, configCenter2.getPngSize(), new InfoDialogListener(this), listUrl).show();
                        if (webView != null && webView instanceof AdWebView2) {
                            AdWebView2 adWebView = (AdWebView2) webView;
                            adWebView.adsBridge.reportDownloadPrompt("", getRation().type + "", customAd.appName, "" + customAd.promptInstall);

                        }
                        startCountService(getRation().type);
                    }
                } else if (customAd.linkType == 1) {
                    if (webView != null && webView instanceof AdWebView2) {
                        AdWebView2 adWebView = (AdWebView2) webView;
                        adWebView.adsBridge.reportOpenMode(1);

                    }
                    SendClickSingleton.getInstance();
                    JsSingleton.getInstance();
                    // The adapter is registered in both singleton maps under its toString(), the
                    // same name put in the bundle as sendClickSingleton. The catch removes both
                    // entries again and falls back to the system browser.
                    String name = this.toString();
                    try {
                        SendClickSingleton.getMap().put(name, this);
                        JsSingleton.getMap().put(name, this);
                        Intent intent = new Intent(activity, XWebView.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("link", customAd.link);
                        bundle.putString("sendClickSingleton", name);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                        countClick();
                    } catch (Exception e) {
                        SendClickSingleton.getMap().remove(name);
                        JsSingleton.getMap().remove(name);
                        if (webView != null && webView instanceof AdWebView2) {
                            AdWebView2 adWebView = (AdWebView2) webView;
                            adWebView.adsBridge.reportOpenMode(2);
                        }
                        NetworkAdapterFactory.openUrlInBrowser(activity, listUrl, customAd.link);
                        countClick();
                    }
                } else if (customAd.linkType == 7) {
                    if (webView != null && webView instanceof AdWebView2) {
                        AdWebView2 adWebView = (AdWebView2) webView;
                        adWebView.adsBridge.reportOpenMode(2);

                    }
                    // The click is counted before the launch attempt, so it counts even if opening
                    // the app fails.
                    countClick();
                    try {
                        Uri uri = Uri.parse(customAd.link);
                        // A link containing :// opens as a VIEW intent in a new task; otherwise
                        // the app is launched by pendingPackage, not by the link.
                        if (customAd.link.contains("://")) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        } else {
                            Intent mainIntent = activity.getPackageManager().getLaunchIntentForPackage(pendingPackage);
                            activity.startActivity(mainIntent);
                        }
                    } catch (Exception e) {
                        Logger.w("AdsMOGO SDK", "onclick open activity err:" + e);
                        Toast.makeText(activity, "打开应用失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (webView != null && webView instanceof AdWebView2) {
                        AdWebView2 adWebView = (AdWebView2) webView;
                        adWebView.adsBridge.reportOpenMode(2);

                    }
                    // Uri.parse sits outside the try, but countClick sits inside it and runs only
                    // if startActivity didn't throw.
                    Uri uri = Uri.parse(customAd.link);
                    try {

                        // Only dial and the browser fallback add FLAG_ACTIVITY_NEW_TASK; video and
                        // audio VIEW intents carry a MIME type instead.
                        if (customAd.linkType == 3) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        } else if (customAd.linkType == 4) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(uri, "video/*");
                            activity.startActivity(intent);
                        } else if (customAd.linkType == 5) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(uri, "audio/*");
                            activity.startActivity(intent);
                        } else {
                            switch (customAd.linkType) {
                                case 7:

                                    break;
                            }
                            NetworkAdapterFactory.openUrlInBrowser(activity, listUrl, customAd.link);
                        }

                        countClick();
                    } catch (Exception e) {
                        Logger.w("AdsMOGO SDK", "onclick open activity err:" + e);
                    }
                }

            } else {
                Logger.w("AdsMOGO SDK", "In onInterceptTouchEvent(), but custom.link is null");
            }
        }
    }

    /**
     * 获取图片，并保存到本地
     *
     * @param urlStr 图片url
     * @param imgName 图片名称
     * @return 图片bitmap对象
     */
    public final Bitmap downloadBitmap(String urlStr, String imgName) {
        Bitmap bitmap = null;
        InputStream is = null;
        SharedPreferences sp = activity.getSharedPreferences(configCenter2.getAppid() + "MOGO" + getRation().type, Context.MODE_PRIVATE);
        int imgState = 1;
        try {
            HttpURLConnection conn = null;

            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();

            is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            // The PNG is saved under the app's data directory with the md5 of imgName as file
            // name, so the same imgName always maps to the same file and overwrites it.
            String filePath = activity.getApplicationInfo().dataDir + "/" + XUtilTool.md5(imgName);
            try (FileOutputStream out = new FileOutputStream(filePath)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            is.close();
            conn.disconnect();
            imgState = 0;
            Logger.i("AdsMOGO SDK", "splashAD load img ok");
            return bitmap;
        } catch (Exception e) {
            Logger.e("AdsMOGO SDK", "splashAD network resource failed");
            imgState = 1;
            e.printStackTrace();
        } finally {
            sp.edit().putInt("imgstate", imgState).commit();
        }
        return null;
    }

    /**
     * This and the next three callbacks forward in-app browser events to the bridge, and only when
     * the page is an AdWebView2.
     */
    @Override
    public void openMogoBrowser() {
        if (webView != null && webView instanceof AdWebView2) {
            AdWebView2 adWebView = (AdWebView2) webView;
            adWebView.adsBridge.onBrowserOpen();
        }

    }

    @Override
    public void mogoBrowserClose() {
        if (webView != null && webView instanceof AdWebView2) {
            AdWebView2 adWebView = (AdWebView2) webView;
            adWebView.adsBridge.onBrowserClose();
        }
    }

    @Override
    public void mogoBrowserJump() {
        if (webView != null && webView instanceof AdWebView2) {
            AdWebView2 adWebView = (AdWebView2) webView;
            adWebView.adsBridge.onBrowserJump();
        }
    }

    @Override
    public void mogoBrowserFinish() {
        if (webView != null && webView instanceof AdWebView2) {
            AdWebView2 adWebView = (AdWebView2) webView;
            adWebView.adsBridge.onBrowserFinish();
        }
    }

    /**
     * 启动推送应用任务,点击下载后开启任务
     *
     * @param appType 应用类型
     */
    void startCountService(int appType) {
        if (customAd.al != 1) return; // 不启动统计阿拉丁接口
        if (appType == NETWORK_TYPE_EXCHANGE || appType == NETWORK_TYPE_CUSTOM) return;

        Logger.d("AdsMOGO SDK", "start CountService");
        Intent intent = new Intent(activity, CountService.class);
        intent.putExtra("package_name", customAd.pn);
        intent.putExtra("package_time", System.currentTimeMillis());
        intent.putExtra("appid", configCenter2.getAppid());
        intent.putExtra("cid", customAd.cid);
        intent.putExtra("uuid", GetUserInfo.getDeviceID(activity));
        intent.putExtra("country", configCenter2.getCountryCode());
        intent.putExtra("adtype", "1");
        intent.putExtra("type", getRation().type + "");
        intent.putExtra("actype", "" + 3);
        intent.putExtra("secondDomain", XRequestDomain.getSecondDomain());
        activity.startService(intent);
    }

    /**
     * 构建url（根据随机数获取子域名）
     *
     * @param urlPathSegment 请求路径
     * @return 完整url
     */
    private static String buildCustomUrl(String urlPathSegment) {
        List list = XRequestDomain.getThirdDomains();
        double rdm = new Random().nextDouble();

        int size = list.size();

        int index = (int) (rdm * size);
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("https://cus.").append(XRequestDomain.getSecondDomain()).append((String) list.get(index)).append(urlPathSegment);
        return urlBuilder.toString();
    }

    // 显示或隐藏二次点击浮层
    static void toggleTwoClickOverlay(PublicCustomAdapter adapter, int x, int y) {
        if (adapter.container != null) {
            if (adapter.overlay == null || adapter.container == null) {
                adapter.overlay = null;
                adapter.overlay = new RelativeLayout(adapter.activity);
                adapter.overlay.setBackgroundColor(Color.parseColor("#80000000"));
                adapter.overlay.setVisibility(View.GONE);
                adapter.overlayWebView = null;
                adapter.overlayWebView = new WebView(adapter.activity);
                adapter.overlayWebView.setBackgroundColor(2);
                InputStream buttonStream;
                // A download ad (linkType 2) gets the download button, anything else the open-web
                // button; png size 3 picks the 640 image, otherwise 320. Each is looked up as a
                // class resource first, then as an asset.
                if (adapter.customAd != null && adapter.customAd.linkType == 2) {
                    if (adapter.configCenter2.getPngSize() == 3) {
                        buttonStream = adapter.getClass()
                                .getResourceAsStream("/c/r/x/assets/tow_click_download_btn_640.gif");
                        if (buttonStream == null) {
                            buttonStream = XUtilTool.readAssetStream(adapter.activity, "tow_click_download_btn_640.gif");
                        }
                    } else {
                        buttonStream = adapter.getClass()
                                .getResourceAsStream("/c/r/x/assets/tow_click_download_btn_320.gif");
                        if (buttonStream == null) {
                            buttonStream = XUtilTool.readAssetStream(adapter.activity, "tow_click_download_btn_320.gif");
                        }
                    }
                } else if (adapter.configCenter2.getPngSize() == 3) {
                    buttonStream = adapter.getClass()
                            .getResourceAsStream("/c/r/x/assets/tow_click_open_webview_btn_640.gif");
                    if (buttonStream == null) {
                        buttonStream = XUtilTool.readAssetStream(adapter.activity, "tow_click_open_webview_btn_640.gif");
                    }
                } else {
                    buttonStream = adapter.getClass()
                            .getResourceAsStream("/c/r/x/assets/tow_click_open_webview_btn_320.gif");
                    if (buttonStream == null) {
                        buttonStream = XUtilTool.readAssetStream(adapter.activity, "tow_click_open_webview_btn_320.gif");
                    }
                }
                byte[] buttonBytes;
                try {
                    // The image is read byte by byte into memory so it can be inlined below as a
                    // base64 data URI.
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    while (true) {
                        int read = buttonStream.read();
                        if (read == -1) {
                            break;
                        }
                        stream.write(read);
                    }
                    stream.flush();
                    buttonStream.close();
                    buttonBytes = stream.toByteArray();
                } catch (Exception e) {
                    e.printStackTrace();
                    buttonBytes = null;
                }
                // The page draws the button at 100x38, matching the 100x38 converted to pixels for
                // its WebView below, so the image fills the view.
                String buttonHtml = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} </style><img width='100' height='38' src=\"data:image/jpeg;base64,"
                        + Base64.encodeToString(buttonBytes, Base64.DEFAULT) + "\" />";
                adapter.overlayWebView.loadDataWithBaseURL(null, buttonHtml, "text/html", null, null);
                adapter.overlayWebView.setFocusable(true);
                // OverlayTouchListener keeps the touch point that opened the overlay.
                adapter.overlayWebView.setOnTouchListener(new OverlayTouchListener(adapter, x, y));
                // The overlay is the ad's pixel size centered in container, covering the banner;
                // the button is vertically centered at its right edge with a 10 px right margin.
                RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams((int) adapter.adWidthPx, (int) adapter.adHeightPx);
                overlayParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                adapter.container.addView(adapter.overlay, overlayParams);
                int buttonWidth = XScreenCalc.convertToScreenPixels(100, adapter.density);
                int buttonHeight = XScreenCalc.convertToScreenPixels(38, adapter.density);
                RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(buttonWidth,
                        buttonHeight);
                buttonParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                buttonParams.setMargins(0, 0, 10, 0);
                adapter.overlay.addView(adapter.overlayWebView, buttonParams);
            }
            // The slide distance is the container width plus 30 converted pixels, so the button
            // starts or ends fully off the right edge; both animations last 200 ms and are built
            // once from the width at that time.
            if (adapter.overlay.getVisibility() == View.VISIBLE) {
                if (adapter.hideAnim == null) {
                    adapter.hideAnim = new TranslateAnimation(0.0F,
                            XScreenCalc.convertToScreenPixels(30, adapter.density) + adapter.container.getWidth(), 0.0F, 0.0F);
                    adapter.hideAnim.setDuration(200L);
                    adapter.hideAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                    adapter.hideAnim.setAnimationListener(new OverlayHideListener(adapter));
                }
                adapter.overlayWebView.startAnimation(adapter.hideAnim);
            } else {
                // Showing reports the touch point as "x,y" to the bridge, hides the close button,
                // makes the overlay visible, then slides the button in.
                if (adapter.webView != null) {
                    ((AdWebView2) adapter.webView).adsBridge.reportOverlayShow(x + "," + y, "", "" + adapter.getRation().type, "2");
                }
                adapter.configInterface2.setCloseButtonVisibility(View.GONE);
                adapter.overlay.setVisibility(View.VISIBLE);
                if (adapter.showAnim == null) {
                    adapter.showAnim = new TranslateAnimation(XScreenCalc.convertToScreenPixels(30, adapter.density)
                            + adapter.container.getWidth(), 0.0F, 0.0F, 0.0F);
                    adapter.showAnim.setDuration(200L);
                    adapter.showAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                }
                adapter.overlayWebView.startAnimation(adapter.showAnim);
            }
            // The two-click count goes out on the first toggle only, and only when JS counting is
            // off; a thread that fails to start still sets countSent.
            if (!adapter.countSent && !adapter.configCenter2.getIsJsCount()) {
                try {
                    new TwoClickCountThread(adapter, x, y).start();
                } catch (Exception e) {
                }
                adapter.countSent = true;
            }
        }
    }

    // 根据广告类型组织html并展示
    static void serveCustomAd(PublicCustomAdapter adapter) {
        if (adapter.configCenter2 != null) {
            int adWidth = 320;
            int adHeight = 50;
            // pw and ph replace the 320x50 default and the pixel size only when both are non-zero;
            // a 0 in either keeps the defaults.
            if (adapter.customAd.pw != 0 && adapter.customAd.ph != 0) {
                adWidth = adapter.customAd.pw;
                adHeight = adapter.customAd.ph;
                adapter.adWidthPx = XScreenCalc.convertToScreenPixels(adapter.customAd.pw, adapter.density);
                adapter.adHeightPx = XScreenCalc.convertToScreenPixels(adapter.customAd.ph, adapter.density);
            }
            Logger.d("AdsMOGO SDK", "getHtmlPublicAD pw  " + adWidth);
            Logger.d("AdsMOGO SDK", "getHtmlPublicAD ph  " + adHeight);
            Logger.d("AdsMOGO SDK", "getHtmlPublicAD px320  " + adapter.adWidthPx);
            Logger.d("AdsMOGO SDK", "getHtmlPublicAD px50  " + adapter.adHeightPx);
            // Interstitial markup uses the configured width and height and wraps the content in a
            // fixed anchor. The image templates call the JS interface on load and error, so for
            // those types success waits for the image.
            if (adapter.configCenter2.getAdType() == 16) {
                String html;
                switch (adapter.customAd.type) {
                    case 1:
                        Logger.d("AdsMOGO SDK", "Serving custom type: image");
                        if (TextUtils.isEmpty(adapter.customAd.imageLink)) {
                            Logger.e("AdsMOGO SDK", "image  imageLink is null");
                            adapter.notifyAdResult(false, null);
                            return;
                        }
                        html = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>"
                                + String.format("<a href='http://www.abcdefg.com'><img onerror=\"window.javaScriptInterface.adsmogoImageOnError();\" onload=\"window.javaScriptInterface.adsmogoImageOnload();\" width='%s' height='%s' src='%s'></img></a>",
                                Integer.valueOf(adapter.configCenter2.getWidth()), Integer.valueOf(adapter.configCenter2.getHeight()),
                                adapter.customAd.imageLink);
                        break;
                    case 2:
                        {
                            Logger.d("AdsMOGO SDK", "Serving custom type: icon");
                            if (TextUtils.isEmpty(adapter.customAd.imageLink)) {
                                Logger.e("AdsMOGO SDK", "icon imageLink is null");
                                adapter.notifyAdResult(false, null);
                                return;
                            }
                            if (TextUtils.isEmpty(adapter.customAd.adText)) {
                                Logger.e("AdsMOGO SDK", "icon adText is null");
                                adapter.notifyAdResult(false, null);
                                return;
                            }
                            Extra extra;
                            try {
                                extra = adapter.configCenter2.adsMogoConfigDataList.getCurConfigData().getExtra();
                            } catch (Exception e) {
                                Logger.e("AdsMOGO SDK", "icon extra is null:" + e);
                                adapter.notifyAdResult(false, null);
                                return;
                            }
                            if (extra == null) {
                                Logger.e("AdsMOGO SDK", "icon extra is null");
                                adapter.notifyAdResult(false, null);
                                return;
                            }
                            // Icon ads need both colors from the current config's Extra, each
                            // prefixed with # for CSS: a bgColor of ffffff becomes #ffffff.
                            String bgColor = extra.bgColor;
                            String textColor = extra.textColor;
                            if (!TextUtils.isEmpty(textColor) && !TextUtils.isEmpty(bgColor)) {
                                html = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>"
                                        + String.format("<a href='http://www.abcdefg.com'><div style='width:%spx;height:%spx;background-color:%s'><img onerror=\"window.javaScriptInterface.adsmogoImageOnError();\" onload=\"window.javaScriptInterface.adsmogoImageOnload();\" style='width:44px;height:44px;float:left;padding-bottom:3; padding-left:3; padding-right:6; padding-top:3;' src='%s'></img> <table width=\"267\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" ><tr height=\"50\"><td height=\"50\"align=\"left\" style=\"color:%s\">%s</td></tr></table></div></a>",
                                        Integer.valueOf(adapter.configCenter2.getWidth()), Integer.valueOf(adapter.configCenter2.getHeight()),
                                        "#" + bgColor, adapter.customAd.imageLink, "#" + textColor, adapter.customAd.adText);
                                break;
                            }
                            Logger.e("AdsMOGO SDK", "icon fgColor or bgColor is null");
                            adapter.notifyAdResult(false, null);
                            return;
                        }
                    case 6:
                        Logger.d("AdsMOGO SDK", "Serving custom type: html");
                        if (TextUtils.isEmpty(adapter.customAd.adText)) {
                            Logger.e("AdsMOGO SDK", "html adText is null");
                            adapter.notifyAdResult(false, null);
                            return;
                        }
                        // HTML ads use adText as the whole page, so no template onload callback
                        // fires for them.
                        html = adapter.customAd.adText;
                        break;
                    case 7:
                        Logger.d("AdsMOGO SDK", "Serving custom type: gif");
                        if (TextUtils.isEmpty(adapter.customAd.imageLink)) {
                            Logger.e("AdsMOGO SDK", "gif imageLink is null");
                            adapter.notifyAdResult(false, null);
                            return;
                        }
                        html = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>"
                                + String.format("<a href='http://www.abcdefg.com'><img onerror=\"window.javaScriptInterface.adsmogoImageOnError();\" onload=\"window.javaScriptInterface.adsmogoImageOnload();\" width='%s' height='%s' src='%s'></img></a>",
                                Integer.valueOf(adapter.configCenter2.getWidth()), Integer.valueOf(adapter.configCenter2.getHeight()),
                                adapter.customAd.imageLink);
                        break;
                    default:
                        Logger.e("AdsMOGO SDK", "Unknown custom type!");
                        adapter.notifyAdResult(false, null);
                        return;
                }
                if (TextUtils.isEmpty(html)) {
                    Logger.e("AdsMOGO SDK", "mogoHtml is null");
                    adapter.notifyAdResult(false, null);
                } else {
                    Handler handler = adapter.configInterface2.getHandler();
                    if (handler != null) {
                        handler.post(new LoadHtmlRunnable(adapter, html));
                    }
                }
            } else if (adapter.configCenter2.getAdType() == 32) {
                // Splash ads are not rendered here. Their fields are written into the same
                // preferences file downloadBitmap uses, each with its own synchronous commit,
                // before SplashLoadRunnable starts on its own thread.
                SharedPreferences sp = adapter.activity.getSharedPreferences(adapter.configCenter2.getAppid() + "MOGO"
                        + adapter.getRation().type, Context.MODE_PRIVATE);
                sp.edit().putString("adt", adapter.customAd.adt).commit();
                sp.edit().putString("ade", adapter.customAd.ade).commit();
                sp.edit().putString("link", adapter.customAd.link).commit();
                sp.edit().putInt("linkType", adapter.customAd.linkType).commit();
                sp.edit().putString("cid", adapter.customAd.cid).commit();
                sp.edit().putString("nid", adapter.getRation().nid).commit();
                sp.edit().putInt("type", adapter.getRation().type).commit();
                sp.edit().putString("appName", adapter.customAd.appName).commit();
                sp.edit().putString("pkg", adapter.customAd.pn).commit();
                sp.edit().putInt("cw", adapter.customAd.cW).commit();
                sp.edit().putInt("ch", adapter.customAd.cH).commit();
                sp.edit().putString("dr", adapter.orientation).commit();
                sp.edit().putString("country", adapter.configCenter2.getCountryCode()).commit();
                sp.edit().putString("iurl", adapter.customAd.impUrlStrings).commit();
                sp.edit().putString("curl", adapter.customAd.clickUrlStrings).commit();
                new Thread(new SplashLoadRunnable(adapter)).start();
            } else if (adapter.configCenter2.getAdType() == 2) {
                String html;
                switch (adapter.customAd.type) {
                    case 1:
                        Logger.d("AdsMOGO SDK", "Serving custom type: image");
                        if (TextUtils.isEmpty(adapter.customAd.imageLink)) {
                            Logger.e("AdsMOGO SDK", "image  imageLink is null");
                            adapter.notifyAdResult(false, null);
                            return;
                        }
                        // Banner markup has no anchor. Ad size 3 stretches the image to 100% of
                        // the view; otherwise it uses adWidth x adHeight from above, which are
                        // 320x50 unless pw/ph replaced them.
                        html = adapter.configCenter2.getAdSize() == 3
                                ? "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>"
                                + String.format("<img onerror=\"window.javaScriptInterface.adsmogoImageOnError();\" onload=\"window.javaScriptInterface.adsmogoImageOnload();\" width='%s' height='%s' src='%s'></img>",
                                "100%", "100%", adapter.customAd.imageLink)
                                : "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>"
                                + String.format("<img onerror=\"window.javaScriptInterface.adsmogoImageOnError();\" onload=\"window.javaScriptInterface.adsmogoImageOnload();\" width='%s' height='%s' src='%s'></img>",
                                Integer.valueOf(adWidth), Integer.valueOf(adHeight), adapter.customAd.imageLink);
                        break;
                    case 2:
                        {
                            Logger.d("AdsMOGO SDK", "Serving custom type: icon");
                            if (TextUtils.isEmpty(adapter.customAd.imageLink)) {
                                Logger.e("AdsMOGO SDK", "icon imageLink is null");
                                adapter.notifyAdResult(false, null);
                                return;
                            }
                            if (TextUtils.isEmpty(adapter.customAd.adText)) {
                                Logger.e("AdsMOGO SDK", "icon adText is null");
                                adapter.notifyAdResult(false, null);
                                return;
                            }
                            Extra extra;
                            try {
                                extra = adapter.configCenter2.adsMogoConfigDataList.getCurConfigData().getExtra();
                            } catch (Exception e) {
                                Logger.e("AdsMOGO SDK", "icon extra is null:" + e);
                                adapter.notifyAdResult(false, null);
                                return;
                            }
                            if (extra == null) {
                                Logger.e("AdsMOGO SDK", "icon extra is null");
                                adapter.notifyAdResult(false, null);
                                return;
                            }
                            String bgColor = extra.bgColor;
                            String textColor = extra.textColor;
                            if (!TextUtils.isEmpty(textColor) && !TextUtils.isEmpty(bgColor)) {
                                // The banner icon layout is fixed at 320x50 whatever pw and ph
                                // say.
                                html = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>"
                                        + String.format("<div style='width:320px;height:50px;background-color:%s'><img onerror=\"window.javaScriptInterface.adsmogoImageOnError();\" onload=\"window.javaScriptInterface.adsmogoImageOnload();\" style='width:44px;height:44px;float:left;padding-bottom:3; padding-left:3; padding-right:6; padding-top:3;' src='%s'></img> <table width=\"267\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" ><tr height=\"50\"><td height=\"50\"align=\"left\" style=\"color:%s\">%s</td></tr></table></div>",
                                        "#" + bgColor, adapter.customAd.imageLink, "#" + textColor, adapter.customAd.adText);
                                break;
                            }
                            Logger.e("AdsMOGO SDK", "icon fgColor or bgColor is null");
                            adapter.notifyAdResult(false, null);
                            return;
                        }
                    case 6:
                        Logger.d("AdsMOGO SDK", "Serving custom type: html");
                        if (TextUtils.isEmpty(adapter.customAd.adText)) {
                            Logger.e("AdsMOGO SDK", "html adText is null");
                            adapter.notifyAdResult(false, null);
                            return;
                        }
                        html = adapter.customAd.adText;
                        break;
                    case 7:
                        Logger.d("AdsMOGO SDK", "Serving custom type: gif");
                        if (TextUtils.isEmpty(adapter.customAd.imageLink)) {
                            Logger.e("AdsMOGO SDK", "gif imageLink is null");
                            adapter.notifyAdResult(false, null);
                            return;
                        }
                        html = adapter.configCenter2.getAdSize() == 3
                                ? "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>"
                                + String.format("<img onerror=\"window.javaScriptInterface.adsmogoImageOnError();\" onload=\"window.javaScriptInterface.adsmogoImageOnload();\" width='%s' height='%s' src='%s'></img>",
                                "100%", "100%", adapter.customAd.imageLink)
                                : "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>"
                                + String.format("<img onerror=\"window.javaScriptInterface.adsmogoImageOnError();\" onload=\"window.javaScriptInterface.adsmogoImageOnload();\" width='%s' height='%s' src='%s'></img>",
                                Integer.valueOf(adWidth), Integer.valueOf(adHeight), adapter.customAd.imageLink);
                        break;
                    default:
                        Logger.e("AdsMOGO SDK", "Unknown custom type!");
                        adapter.notifyAdResult(false, null);
                        return;
                }
                if (TextUtils.isEmpty(html)) {
                    Logger.e("AdsMOGO SDK", "mogoHtml is null");
                    adapter.notifyAdResult(false, null);
                } else {
                    Handler handler = adapter.configInterface2.getHandler();
                    if (handler != null) {
                        handler.post(new LoadHtmlRunnable(adapter, html));
                    }
                }
            } else {
                Logger.e("AdsMOGO SDK", "nonsupport type");
                adapter.notifyAdResult(false, null);
            }
        }
    }

    /**
     * Uses the same uniform host pick as buildCustomUrl, but over http with the imp. prefix; the
     * result still has clickPathFormat's five open slots.
     */
    static String clickCountUrlFormat(PublicCustomAdapter adapter) {
        int index = (int) (new Random().nextDouble() * XRequestDomain.getThirdDomains().size());
        return "http://imp." + XRequestDomain.getSecondDomain() + XRequestDomain.getThirdDomains().get(index)
                + adapter.clickPathFormat;
    }

    /**
     * 根据请求结果通知core的监听器
     */
    public final void notifyAdResult(boolean result, ViewGroup adView) {
        if (configCenter2.getAdType() == 32) {

        } else {
            // On success with an AdWebView2 the show is reported before the listener hears of it.
            if (result && webView != null && webView instanceof AdWebView2) {
                AdWebView2 adWebView = (AdWebView2) webView;

                adWebView.adsBridge.reportShow(adView, "", getRation().type + "");
            }
            shoutdownTimer();

            if (adsMogoCoreListener != null) {
                if (RIBAdcount == null) {
                    Logger.e("AdsMOGO SDK", "RIBAdcount is null");
                } else {
                    String cid = "";
                    if (customAd != null && !TextUtils.isEmpty(customAd.cid)) {
                        cid = customAd.cid;
                    }
                    // Records cid|type in the shared map whatever the result: cid 88 with type 9
                    // gives key and value "88|9", or "|9" with no cid.
                    RIBAdcount.getNidAndType().put(cid + "|" + getRation().type, cid + "|" + getRation().type);

                    if (!result) {
                        adsMogoCoreListener.requestAdFail(adView);
                    } else {
                        // Interstitials convert the configured size to pixels. Banners use the ad
                        // pixel size and, when isCc is set, are wrapped in a centered container
                        // that toggleTwoClickOverlay later draws into.
                        if (configCenter2.getAdType() == 16) {// 插屏广告
                            adWidthPx = XScreenCalc.convertToScreenPixels(configCenter2.getWidth(), density);
                            adHeightPx = XScreenCalc.convertToScreenPixels(configCenter2.getHeight(), density);
                            adsMogoCoreListener.requestAdSuccess(adView, getRation().type, (int) adWidthPx, (int) adHeightPx);
                        } else if (configCenter2.getAdType() == 2) {// banner广告
                            if (!customAd.isCc) {
                                adsMogoCoreListener.requestAdSuccess(adView, getRation().type, (int) adWidthPx, (int) adHeightPx);
                            } else {
                                container = new RelativeLayout(activity);
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) adWidthPx, (int) adHeightPx);
                                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                                container.addView(adView, layoutParams);
                                adsMogoCoreListener.requestAdSuccess(container, getRation().type, (int) adWidthPx, (int) adHeightPx);
                            }
                        }
                    }
                    // Clearing the listener means only the first result reaches it; later calls,
                    // including timeouts, skip it.
                    adsMogoCoreListener = null;
                }
            }
        }
    }

    /**
     * 选择统计js并把广告html载入webview
     */
    public final void loadAdHtml(String html) {
        if (customAd.ad_js_list != null && customAd.ad_js_list.size() > 0) {
            Logger.e("AdsMOGO SDK", "使用AD中的js");
            jsList = customAd.ad_js_list;
            configCenter2.setIsJsCount(true);
        } else if (configCenter2.getMogo_js() != null && configCenter2.getMogo_js().size() > 0) {
            Logger.e("AdsMOGO SDK", "使用getinfo中的js");
            jsList = configCenter2.getMogo_js();
            configCenter2.setIsJsCount(true);
        } else {
            Logger.e("AdsMOGO SDK", "使用之前逻辑发送统计");
            configCenter2.setIsJsCount(false);
        }
        if (activity != null && !TextUtils.isEmpty(html)) {
            // Rich-media HTML ads that load mraid.js get an XRMWebView; the quoted "mraid.js"
            // source is replaced so the page loads the bridge script and then the mraid script
            // from the two built URLs.
            if (customAd.isRm && customAd.type == CUSTOM_TYPE_HTML && html.indexOf("mraid.js") > 0) {
                String rmHtml = html.replace("\"mraid.js\"",
                        String.format(schemeHostFormat, "\"http", "my", "adsmogo")
                        + "/SDK/IOS/rm/mogoRM/android_mogo_bridge.js\"></script><script type=\"application/javascript\" src=\""
                        + String.format(schemeHostFormat, "http", "my", "adsmogo") + "/SDK/IOS/rm/mogoRM/android_mraid.js\"");
                webView = new XRMWebView(activity, new RichMediaListener(this), true);
                webView.setOnTouchListener(new BannerTouchListener(this));
                webView.loadDataWithBaseURL(null, rmHtml, "text/html", "UTF-8", null);
            } else {
                // Every other ad gets an AdWebView2 with JavaScript on and this adapter's
                // interface registered as javaScriptInterface, the name the templates in
                // serveCustomAd call.
                webView = new AdWebView2(activity, configCenter2.getIsJsCount());
                webView.setWebViewClient(new CustomAdWebViewClient(this));
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDefaultTextEncodingName("UTF-8");
                webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                webView.addJavascriptInterface(new MyJavaScriptInterface(this), "javaScriptInterface");
                if (Build.VERSION.SDK_INT >= 11) {
                    // 通过反射关闭硬件加速
                    try {
                        // Failure to find or call setLayerType is ignored; either way the
                        // background is set transparent.
                        webView.getClass().getMethod("setLayerType", int.class, Paint.class)
                                .invoke(webView, View.class.getField("LAYER_TYPE_SOFTWARE").getInt(View.class), null);
                    } catch (Exception e) {
                    }
                    webView.setBackgroundColor(0);
                } else {
                    webView.setBackgroundColor(0);
                }
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                // Two-click banners mark the ration isCc and get TwoClickTouchListener; plain
                // banners and interstitials get BannerTouchListener.
                if (configCenter2.getAdType() == 2) {
                    if (customAd != null) {
                        if (!customAd.isCc) {
                            webView.setOnTouchListener(new BannerTouchListener(this));
                        } else {
                            getRation().isCc = true;
                            webView.setOnTouchListener(new TwoClickTouchListener(this));
                        }
                    }
                } else if (configCenter2.getAdType() == 16) {
                    webView.setOnTouchListener(new BannerTouchListener(this));
                }
            }
        }
    }

    /**
     * 载入js代码
     */
    public final void sendHandshake() {
        // Needs loadAdHtml to have run first so webView and jsList are set. Each tracking script
        // is loaded as a javascript: URL before the handshake script, so the scripts are in the
        // page when the handshake runs.
        if (webView != null) {
            /**
             * 在runjs之前，先把从js中获取要执行的js载入webview进行解析。
             */
            if (jsList.size() > 0) {
                for (int i = 0; i < jsList.size(); i++) {
                    String js = "javascript:" + (String) jsList.get(i);
                    webView.loadUrl(js);
                }
            }
            String events = "25";
            // Event list "24,25" is sent only when XUtil.supportsExtendedEvents allows it;
            // otherwise "25".
            if (XUtil.supportsExtendedEvents(activity)) {
                events = "24,25";
            } else {
                events = "25";
            }
            // Impression and click URLs from the ad are copied into JSON arrays; any error leaves
            // an array partly filled or empty rather than failing the handshake.
            JSONArray imp = new JSONArray();
            try {
                if (customAd != null) {
                    if (customAd.impUrls != null && customAd.impUrls.size() > 0) {
                        ArrayList<String> impUrls = customAd.impUrls;
                        for (int i = 0; i < impUrls.size(); i++) {
                            String jStr = impUrls.get(i);
                            imp.put(jStr);
                        }
                    }
                }
            } catch (Exception e) {
            }
            JSONArray clk = new JSONArray();
            try {
                if (customAd != null) {
                    if (customAd.clickUrls != null && customAd.clickUrls.size() > 0) {
                        ArrayList<String> clickUrls = customAd.clickUrls;
                        for (int i = 0; i < clickUrls.size(); i++) {
                            String jStr = clickUrls.get(i);
                            clk.put(jStr);
                        }
                    }
                }
            } catch (Exception e) {
            }
            String width = adWidthPx + "";
            String height = adHeightPx + "";
            String cid = "";
            if (customAd != null) {
                if (!TextUtils.isEmpty(customAd.cid)) {
                    cid = customAd.cid;
                }
            }
            String fstart = "0";
            // fstart is "3" only for linkType 2 with launchType 1, "0" otherwise.
            if (customAd.linkType == 2 && customAd.launchType == 1) {
                fstart = "3";
            } else {
                fstart = "0";
            }
            // The current cid|type key is added only while the nid string is formatted and removed
            // right after. When RIBAdcount has no map, a throwaway map is used.
            HashMap<String, String> map = RIBAdcount.getNidAndType();
            if (map == null) {
                map = new HashMap<String, String>();
            }
            map.put(cid + "|" + getRation().type, cid + "|" + getRation().type);
            String nid = XUtil.formatNidAndType(map);
            map.remove(cid + "|" + getRation().type);
            // Format is 10 for interstitials and 1 for banners and every other type.
            int format = 1;
            if (configCenter2.getAdType() == 16) {
                format = 10;
            } else if (configCenter2.getAdType() == 2) {
                format = 1;
            }
            String load = XUtil.buildHandshakeJs(activity, events, format, XUtil.getTimestamp(), XUtil.getTimestamp(), XUtil.getSdkVersion(), "", nid, getRation().type + "", cid,
                    configCenter2.getAppid(), configCenter2.getCountryCode(), imp, clk, width, height, fstart);
            Logger.e("AdsMOGO SDK", "握手JS   " + load);
            webView.loadUrl(load);
        } else {
            Logger.d("AdsMOGO SDK", "记载JS，握手时webview为null");
        }
    }

    @Override
    public void clearCache() {
        // Drops the WebView and hides the overlay before the superclass clears its own state. With
        // overlay null, the next toggle builds a new one.
        if (webView != null) {
            webView.clearCache(true);
            webView.clearView();
            webView = null;
        }
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
            overlay = null;
        }
        super.clearCache();
    }

    /**
     * Skips when there is no ad, no package name, or the ad is marked isExtend; otherwise
     * RepeatCheck checks the package against the device.
     */
    public final void checkAppRepeated() {
        if (customAd == null) {
            return;
        }
        if (TextUtils.isEmpty(customAd.pn)) {
            return;
        }
        if (customAd.isExtend) {
            return;
        }
        // 检测是否已安装了某个APP
        RepeatCheck.isAppRepeated(activity, customAd.pn);

    }

    /**
     * Same as countClick, with the same JS-count and ad-type gate.
     */
    public final void sendCountClick() { // 计数
        countClick();
    }

    @Override
    public boolean onClickCloseButton() {
        XInterstitialCore interstitialCore = adsMogoInterstitialCoreReference.get();
        return (interstitialCore == null) ? false : interstitialCore.onClickCloseButton();
    }
}
