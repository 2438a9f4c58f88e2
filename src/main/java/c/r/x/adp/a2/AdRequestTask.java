/*
 * Fetches one ad for the owning interstitial adapter on a worker thread. It gathers device and app
 * details from the activity, builds the adapter's dispatch URL with a signature, performs a
 * blocking GET and parses the JSON reply into the adapter's adData field. A usable reply becomes
 * an HTML snippet whose layout depends on the ad's type, and that snippet is posted to the config
 * interface's handler as an HtmlLoadTask so that WebView work happens on the handler's thread.
 * Every failure path, including any exception, ends in sendInterstitialRequestResult(false). The
 * success path only posts the snippet and reports no result here.
 */
package c.r.x.adp.a2;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import ads.controller.XNetWorkHelper;
import ads.util.GetUserInfo;
import ads.util.Logger;
import ads.util.XScreenCalc;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

final class AdRequestTask implements Runnable
{
    /**
     * Owning adapter. It supplies the config interface, config center, ration key and URL format,
     * and it receives both the failure results and the parsed adData.
     */
    private BeiJingMobileInterstitialApiAdapter adapter;

    AdRequestTask(BeiJingMobileInterstitialApiAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public final void run()
    {
        // The activity is held weakly. If the reference or its target is gone, the request fails
        // at once without any network work.
        WeakReference weakReference = this.adapter.configInterface
                .getActivityReference();
        if (weakReference == null) {
            this.adapter.sendInterstitialRequestResult(false);
        } else {
            Activity activity = (Activity)weakReference.get();
            if (activity == null) {
                this.adapter.sendInterstitialRequestResult(false);
            } else
                try {
                    // The ration key is sent as the appid parameter and as the third URL argument.
                    String appKey = this.adapter.getRation().key;

                    String packageName = GetUserInfo.getPackageName(activity);

                    String imei = GetUserInfo.getImei(activity);

                    String providersName = GetUserInfo.getProvidersName(activity);

                    // Operator code: 1 = China Mobile, 2 = China Unicom, 3 = China Telecom, 4 = other
                    String operator = null;
                    // A null providers name throws here and is turned into a failed result by the
                    // catch below.
                    if (providersName.equals("中国移动"))
                        operator = "1";
                    else if (providersName.equals("中国联通"))
                        operator = "2";
                    else if (providersName.equals("中国电信"))
                        operator = "3";
                    else
                        operator = "4";

                    String ipAddress = GetUserInfo.getIpAddress();
                    String osVersion = Build.VERSION.RELEASE;

                    String adWidth = null;
                    String adHeight = null;
                    String adSpaceType = null;
                    // The config's ad type picks the requested slot. Type 2 asks for 320x50 with
                    // adspacetype 1. Type 128 asks for adspacetype 2, sized 780x400 in landscape
                    // and 480x700 in portrait. Any other type falls back to 480x700 with
                    // adspacetype 1.
                    if (this.adapter.configCenter.getAdType() == 2) {
                        adWidth = "320";
                        adSpaceType = "1";
                        adHeight = "50";
                    } else if (this.adapter.configCenter.getAdType() == 128) {
                        if (XScreenCalc.getScreenIsHorizontal(activity)) {
                            adWidth = "780";
                            adHeight = "400";
                        }
                        else {
                            adWidth = "480";
                            adHeight = "700";
                        }
                        adSpaceType = "2";
                    } else {
                        adWidth = "480";
                        adSpaceType = "1";
                        adHeight = "700";
                    }

                    // Current time in milliseconds, written as a decimal string.
                    String timestamp = "" + new Date().getTime();

                    String density = "" + XScreenCalc.getDensity(activity);
                    String screenHeight = "";
                    String screenWidth = "";
                    int[] widthAndHeight = XScreenCalc.getWidthAndHeight(activity);
                    // If the screen calculation returns fewer than two entries, pw and ph stay
                    // empty strings rather than failing the request.
                    if (widthAndHeight.length > 1) {
                        screenWidth = "" + widthAndHeight[0];
                        screenHeight = "" + widthAndHeight[1];
                    }
                    // This map is passed only to buildSignature. The URL itself is built
                    // separately from the same values, so a parameter added to one must also be
                    // added to the other.
                    HashMap params = new HashMap();
                    params.put("key", "YOUR_PARTNER_KEY");

                    params.put("plat", "3");

                    params.put("appid", appKey);

                    params.put("packagename", packageName);

                    params.put("uuid", imei);

                    params.put("client", "1");

                    params.put("operator", operator);

                    params.put("adspacetype", adSpaceType);

                    params.put("ip", ipAddress);

                    params.put("os_version", osVersion);

                    params.put("aw", adWidth);

                    params.put("ah", adHeight);

                    params.put("timestamp", timestamp);

                    params.put("density", density);

                    params.put("pw", screenWidth);

                    params.put("ph", screenHeight);

                    String signature = BeiJingMobileInterstitialApiAdapter
                            .buildSignature(params, "YOUR_PARTNER_KEY");

                    // The arguments are positional and must follow the placeholder order of
                    // dispatchUrlFormat: the signature sits between timestamp and density, and
                    // density and screen size come last. Reordering either side silently shifts
                    // every later parameter.
                    String reurl = String
                            .format(this.adapter.dispatchUrlFormat,
                                    new Object[] { "YOUR_PARTNER_KEY", "3", appKey,
                                            packageName, imei, "1", operator,
                                            adSpaceType, ipAddress, osVersion, adWidth, adHeight,
                                            timestamp, signature, density, screenWidth,
                                            screenHeight });

                    Logger.d("Kestrel Mediation", "BeiJingMobile api reurl:"
                            + reurl);

                    // Blocking GET bounded by the adapter's TIMEOUT_TIME. This is why the task has
                    // to run off the UI thread.
                    String htmlStr = new XNetWorkHelper(
                            BeiJingMobileInterstitialApiAdapter.TIMEOUT_TIME)
                            .getContentByGetType(reurl);
                    Logger.i("Kestrel Mediation",
                            "BeiJingMobile api htmlStr:" + htmlStr);

                    // A null or empty body counts as no ad, so the request fails before any JSON
                    // parsing.
                    if (TextUtils.isEmpty(htmlStr)) {
                        this.adapter.sendInterstitialRequestResult(false);
                        Logger.e("Kestrel Mediation",
                                "BeiJingMobile api htmlStr is null");
                        return;
                    }
                    // Malformed JSON or a missing status key throws, and the catch below reports
                    // failure.
                    JSONObject jsonObject = new JSONObject(htmlStr);
                    String status = jsonObject.getString("status");

                    // Only the exact string "100" counts as success; any other status fails the
                    // request and logs the value.
                    if (!status.equals("100")) {
                        this.adapter.sendInterstitialRequestResult(false);
                        Logger.e("Kestrel Mediation",
                                "BeiJingMobile api status is not 100  status == "
                                        + status);
                    } else {

                        // The same reply string is parsed a second time into the adapter's adData.
                        // A null result fails the request.
                        this.adapter.adData = BeiJingMobileInterstitialApiAdapter
                                .parseAdData(htmlStr);
                        if (this.adapter.adData == null) {
                            this.adapter.sendInterstitialRequestResult(false);
                        } else {

                            // Default preamble (charset meta plus zero padding and margin). Each
                            // ad type below either keeps it as the head or replaces the whole
                            // string.
                            String html = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>";
                            // ad_type selects the layout: 1 is a linked image, 2 is an icon plus
                            // text strip, 3 uses the server's body verbatim, and 4 is a fixed
                            // 320x50 linked image. Any other value fails the request.
                            switch (this.adapter.adData.getAd_type()) {
                            case 1:
                                if ((!TextUtils.isEmpty(this.adapter.adData
                                        .getUrl()))
                                        && (!TextUtils.isEmpty(this.adapter.adData
                                                .getImg()))) {
                                    // A banner config (ad type 2) gets a fixed 320x50 image, and
                                    // anything else stretches the image to fill the view. The img
                                    // onload and onerror handlers call window.javaScriptInterface,
                                    // so they only work if the WebView that loads this snippet
                                    // registers an interface under that name.
                                    if (this.adapter.configCenter.getAdType() == 2) {
                                        html = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>"
                                                + String.format(
                                                        "<a href='%s'><img onerror=\"window.javaScriptInterface.adsmogoImageOnError();\" onload=\"window.javaScriptInterface.adsmogoImageOnload();\"  width='320' height='50' src='%s'></img></a>",
                                                        new Object[] {
                                                                this.adapter.adData
                                                                        .getUrl(),
                                                                this.adapter.adData
                                                                        .getImg() });
                                    }
                                    else {
                                        // The "100%" values are passed as format arguments because
                                        // a bare % inside the pattern would be read as a format
                                        // specifier.
                                        html = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>"
                                                + String.format(
                                                        "<a href='%s'><img onerror=\"window.javaScriptInterface.adsmogoImageOnError();\" onload=\"window.javaScriptInterface.adsmogoImageOnload();\"  width='%s' height='%s' src='%s'></img></a>",
                                                        new Object[] {
                                                                this.adapter.adData
                                                                        .getUrl(),
                                                                "100%",
                                                                "100%",
                                                                this.adapter.adData
                                                                        .getImg() });
                                    }
                                } else {
                                    this.adapter.sendInterstitialRequestResult(false);
                                    return;
                                }

                                break;
                            case 2:
                                if ((!TextUtils.isEmpty(this.adapter.adData
                                        .getIconurl()))
                                        && (!TextUtils.isEmpty(this.adapter.adData
                                                .getAdtext()))) {
                                    String htmlHead = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>";

                                    // The reply's background colour gets a "#" prefix, so a value
                                    // such as "ff0000" becomes "#ff0000". Both the icon URL and
                                    // the ad text must be non-empty, or the request fails.
                                    String htmlBody = String
                                            .format("<div style='width:320px;height:50px;background-color:%s'><a href='%s'><img onerror=\"window.javaScriptInterface.adsmogoImageOnError();\" onload=\"window.javaScriptInterface.adsmogoImageOnload();\" style='width:44px;height:44px;float:left;padding-bottom:3; padding-left:3; padding-right:6; padding-top:3;' src='%s'></img> <table width=\"267\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" ><tr height=\"50\"><td height=\"50\"align=\"left\" >%s</td></tr></table></a></div>",
                                                    new Object[] {
                                                            "#"
                                                                    + this.adapter.adData
                                                                            .getBackgroundcolor(),
                                                            this.adapter.adData
                                                                    .getUrl(),
                                                            this.adapter.adData
                                                                    .getIconurl(),
                                                            this.adapter.adData
                                                                    .getAdtext() });

                                    html = htmlHead + htmlBody;
                                } else {
                                    this.adapter.sendInterstitialRequestResult(false);
                                    return;
                                }

                                break;
                            case 3:
                                if (TextUtils
                                        .isEmpty(this.adapter.adData.getBody())) {
                                    this.adapter.sendInterstitialRequestResult(false);
                                    return;
                                }

                                // The server body is used as is, without the meta and style
                                // preamble.
                                html = this.adapter.adData.getBody();

                                break;
                            case 4:
                                // Only the image is checked here; the link URL is not required to
                                // be non-empty.
                                if (!TextUtils.isEmpty(this.adapter.adData
                                        .getImg())) {
                                    String imageHtml = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>"
                                            + String.format(
                                                    "<a href='%s'><img onerror=\"window.javaScriptInterface.adsmogoImageOnError();\" onload=\"window.javaScriptInterface.adsmogoImageOnload();\" width='320' height='50' src='%s'></img></a>",
                                                    new Object[] { this.adapter.adData
                                                            .getUrl(), this.adapter.adData
                                                            .getImg() });

                                    html = imageHtml;
                                } else {
                                    this.adapter.sendInterstitialRequestResult(false);
                                    return;
                                }

                                break;
                            default:
                                this.adapter.sendInterstitialRequestResult(false);
                                return;
                            }

                            // The handler comes from the config interface. Without it the snippet
                            // cannot reach the UI thread, so the request fails.
                            Handler handler = this.adapter.configInterface
                                    .getHandler();
                            if (handler == null) {
                                this.adapter.sendInterstitialRequestResult(false);
                                Logger.e("Kestrel Mediation",
                                        "BeiJingMobile api handler is null");
                                return;
                            }

                            // Posting defers the WebView load to the handler's thread, and
                            // loadAdHtml runs later with this snippet.
                            handler.post(new HtmlLoadTask(this.adapter,
                                    html));

                            return;
                        }
                    }
                } catch (Exception e) {
                    // Catches everything in the request path, including network and JSON
                    // exceptions, and turns it into a failed result.
                    e.printStackTrace();

                    Logger.e("Kestrel Mediation",
                            "BeiJingMobile api RequestAd error : "
                                    + e.getMessage());

                    this.adapter.sendInterstitialRequestResult(false);
                }
        }
    }
}
