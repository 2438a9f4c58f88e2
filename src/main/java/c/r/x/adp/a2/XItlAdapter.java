/*
 * Requests one interstitial ad from a server, parses the XML reply into an AdSpec, builds a web
 * view or popup for it, shows it in a dialog or an activity, and routes clicks by the ad's
 * landing-action type. handle() reads config, starts the timeout timer and captures the user
 * agent, then starts a RequestTask on a new thread; buildRequestUrl, postS2sRequest and
 * parseS2sXml form the network half, while loadAdView, loadJsResources, handshake and
 * showInterstitialAd act on the parsed entity. State lives on the adapter: adEntity, webView,
 * configCenter, isPopAd, injectedJs, and the shared Ration whose nid, type and thirdDomain are
 * rewritten during a request. sendInterstitialRequestResult reports the outcome to the core
 * listener once, then drops the listener.
 */
package c.r.x.adp.a2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import ads.adapter.NetworkAdapterFactory;
import ads.adapter.XAdapter;
import c.r.x.adview.AdWebView2;
import c.r.x.adview.InterstitialDialog;
import c.r.x.adview.ShowFullScreenDialog;
import c.r.x.adview.ShowInfoDialog;
import c.r.x.adview.XWebView;
import ads.controller.JsSingleton;
import ads.controller.SendClickSingleton;
import ads.controller.XNetWorkHelper;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import c.r.x.itl.InterstitialAdapterRegistry;
import c.r.x.itl.InterstitialHelper;
import c.r.x.itl.XConfigInterface;
import c.r.x.itl.XInterstitialCore;
import c.r.x.model.obj.AdSpec;
import c.r.x.model.obj.Extra;
import c.r.x.model.obj.Ration;
import ads.mriad.view.XRMWebView;
import ads.util.GetUserInfo;
import ads.util.Logger;
import ads.util.RepeatCheck;
import ads.util.XRequestDomain;
import ads.util.XScreenCalc;
import ads.util.XUtil;
import ads.util.XUtilTool;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Fields fill in stages: handle sets configCenter and density, buildRequestParams records adKey,
 * macAddress and isHorizontal, parsing yields adEntity, and loadAdView creates webView. Later
 * methods read these fields without re-fetching them, so the call order of a request matters.
 */
public class XItlAdapter extends XAdapter {


    /**
     * Created only on the non-rich-media show path; while it is non-null, handleClick and
     * closeInterstitialAD tell the bridge the ad closed and then close it.
     */
    private ShowFullScreenDialog fullScreenDialog;

    XConfigCenter configCenter;
    WebView webView;

    double density;
    /**
     * Stays -1 until loadAdView runs; 1 when the inline ad HTML contains the load marker URL,
     * otherwise 0, including the URL-loaded and rich-media paths.
     */
    int loadScriptFlag = -1;

    /**
     * Scripts that handshake runs in the web view, one javascript: load per entry; set by
     * loadJsResources from the ad's own script URLs or from the config center's list.
     */
    private List injectedJs = null;

    /**
     * adNid and adType keep the ration's values from construction, because parsing may overwrite
     * getRation().nid and type and a failed request must restore them.
     */
    private String adNid = "";
    private int adType = 0;
    private String userAgent = "";
    private String adKey;

    /**
     * Close-button mode from the config extra's ib value; passed unchanged to
     * ShowFullScreenDialog.
     */
    private int closeButtonMode = 1;
    AdSpec adEntity;
    /**
     * MessageHandler gets this adapter, so messages posted to it can act on the adapter.
     */
    public Handler handler = new MessageHandler(this);

    int retryCount = 0;

    /**
     * Set by buildRequestParams from the screen orientation and sent as P32; showInterstitialAd
     * reads it later to choose the sizing axes.
     */
    private boolean isHorizontal = false;
    /**
     * Five placeholders, filled in order by buildRequestUrl with the second-level domain, the
     * third-level domain, the service id, the app id and the ad type.
     */
    private String requestUrlFormat = "http://api2.%s%s/ad/%s/%s/%s";

    /**
     * Three placeholders: the scheme (which may carry a leading quote, as loadAdView uses it), the
     * host label and the middle label.
     */
    String urlFormat = "%s://%s.%s.example";
    private String appId;
    private String macAddress;

    /**
     * Set when parsing sees an ad_pop tag; the shown code never sets it back to false, so it holds
     * for the rest of this adapter's life.
     */
    boolean isPopAd = false;

    InterstitialDialog adDialog;
    InterstitialHelper interstitialHelper;

    /**
     * Copies the ration's nid and type before any request can change them;
     * sendInterstitialRequestResult restores them on failure.
     */
    public XItlAdapter (XConfigInterface configInterface, Ration ration) {
        super(configInterface, ration);
        adNid = ration.nid;
        adType = ration.type;
        Logger.d("Sample SDK", "start XItlAdapter");
    }

    /**
     * Serializes a map of tag name to text into a JSON object string; it gives null for a null map
     * or when the conversion throws, and parseS2sXml then treats that as empty.
     */
    private static String mapToJson(HashMap m)
    {
        String strRst = null;
        if (m != null) {
            try
            {
                JSONObject json = new JSONObject(m);
                strRst = json.toString();
            }
            catch (Exception ex)
            {
                strRst = null;
            }
        }
        return strRst;
    }

    /**
     * A first pass over the reply that only reads the pn and opt texts under the root tag. The
     * result object is created when MogoADJson opens, so pn or opt tags before it are ignored; any
     * exception discards what was found and returns null, which the caller treats as both values
     * empty.
     */
    private PnOptResult parsePnOpt(InputStream inputStream, String attributePN, String attributeOPT) {
        PnOptResult pnOptResult = null;
        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(inputStream, "UTF-8");
            // getName is read for every event but is used only on START_TAG; on other event types
            // it is null and nothing matches.
            for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next()) {
                String name = xmlPullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("MogoADJson".equals(name)) {
                            pnOptResult = new PnOptResult(this);
                        } else if (attributePN.equals(name) && pnOptResult != null) {
                            // nextText moves the parser to the element's end tag, so the loop's
                            // next() continues after it.
                            pnOptResult.setPn(xmlPullParser.nextText());
                        } else if (attributeOPT.equals(name) && pnOptResult != null) {
                            pnOptResult.setOpt(xmlPullParser.nextText());
                        }
                        break;
                }
            }
        }
        catch (Exception exception)
        {
            pnOptResult = null;
        }
        return pnOptResult;
    }

    /**
     * Sends the signed POST and returns the response body only for HTTP 200; any other status or
     * any exception is logged and yields null. Connect and read timeouts both use TIMEOUT_TIME,
     * and a new client is built and shut down on each call.
     */
    final String postS2sRequest(String url)
    {
        String strRst = null;
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_TIME);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_TIME);
        HttpClient client = new DefaultHttpClient(httpParams);
        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("AuthKey", "AUTH_KEY_PLACEHOLDER");
        // buildRequestParams runs before the signature is built because it assigns adKey and
        // macAddress, both of which go into the signed string.
        ArrayList nameValuePairs = buildRequestParams();
        // The signature is the MD5 of a constant prefix, appId, the ration type, the key and the
        // MAC id, joined as text; appId is assigned in buildRequestUrl, so that method runs first
        // for the signature to carry the app id.
        String encodeStr = "329" + appId + getRation().type + adKey + macAddress;
        httpPost.setHeader("Signature", XUtilTool.md5(encodeStr));
        try {
            // The parameters are form-encoded as UTF-8; exceptions from encoding or from execute
            // fall to the catch and leave the result null.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = client.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
                strRst = EntityUtils.toString(response.getEntity());
            } else {
                Logger.e("Sample SDK", "S2S StatusCode :" + response.getStatusLine().getStatusCode());
            }
        } catch (Exception e) {
            Logger.e("Sample SDK", "httpRequesGetHtml err:" + e);
        } finally {
            // Shutting down in finally releases the connection on both success and failure, since
            // the client is not reused.
            client.getConnectionManager().shutdown();
        }
        return strRst;
    }

    /**
     * Builds the ad request URL and, as a side effect, stores the app id for postS2sRequest's
     * signature. For example, with app id A and ration type 6 the path ends in /ad/, then the
     * service id constant, then /A/6, after host labels taken from XRequestDomain and
     * pickThirdDomain. Any exception while formatting gives null.
     */
    final String buildRequestUrl() {
        String returnStr = null;
        XConfigInterface configInterfaceObj = adsMogoConfigInterfaceReference
                .get();
        // s2s urlFormat:http://api2.%s%s/ad/%s/%s/%s
        appId = configInterfaceObj.getXConfigCenter().getAppid();
        // Read before the reply is parsed, so this is the configured type; parseS2sXml may later
        // replace the ration's type with the one the server returns.
        String adType = getRation().type + "";
        try {
            String SAPPSEVICEID = "329";
            // pickThirdDomain may pick and cache a third-level domain on the ration, so later
            // requests on the same ration use the same host.
            returnStr = String.format(this.requestUrlFormat,
                    XRequestDomain.getSecondDomain(), pickThirdDomain(),
                    SAPPSEVICEID, appId, adType);
        } catch (Exception e) {
            Logger.e("Sample SDK", "getRequestUtl err:" + e);
            returnStr = null;
        }
        return returnStr;
    }

    /**
     * Reads the ad size from the wh field and posts the show task to the core handler.
     */
    static void s2sShowApiAd(XItlAdapter adapter) {
        // Size rules from wh: "300,250" gives 300 by 250; a value with no comma, or an empty wh,
        // gives 320 by 50; "a,b" fails to parse and gives 320 by 400. Width is assigned only after
        // both numbers parse, so "300,x" also keeps 320.
        int width = 320;
        Logger.i("Sample SDK", "s2sShowApiAd");
        int height;
        if (!TextUtils.isEmpty(adapter.adEntity.getWh())) {
            String[] wha = adapter.adEntity.getWh().split(",");
            if (wha.length > 1) {
                try {
                    int parsedWidth = Integer.parseInt(wha[0]);
                    height = Integer.parseInt(wha[1]);
                    width = parsedWidth;
                } catch (Exception e) {
                    height = 400;
                }
            } else {
                height = 50;
            }
        } else {
            height = 50;
        }
        // Density is read again from the current activity; a missing activity or config reference
        // throws here before anything is posted.
        adapter.density = XScreenCalc.getDensity((Activity) adapter.adsMogoConfigInterfaceReference.get()
                .getActivityReference().get());
        XScreenCalc.convertToScreenPixels(width, adapter.density);
        XScreenCalc.convertToScreenPixels(height, adapter.density);
        // Showing runs through a ShowApiAdTask posted to the core's handler, on that handler's
        // thread; when the core has no handler nothing is shown.
        Handler coreHandler = adapter.adsMogoConfigInterfaceReference.get().getHandler();
        if (coreHandler != null) {
            coreHandler.post(new ShowApiAdTask(adapter));
        }
    }

    /**
     * Reports the click to the ad web view and then handles the clicked url.
     */
    static void onAdClick(XItlAdapter adapter, String url) {
        // The click is reported to the bridge before handleClick, so the bridge records it even
        // when handleClick returns early for a missing activity or entity.
        if (adapter.webView != null && adapter.webView instanceof AdWebView2) {
            ((AdWebView2) adapter.webView).adsBridge.reportClick(url, adapter.adEntity.getSid(),
                    "" + adapter.adEntity.getType());
        }
        adapter.handleClick(url);
    }

    /**
     * Opens the clicked URL according to the entity's landing type. Each branch tells the bridge
     * which action followed (1 for the in-app browser, 2 for the other outcomes) and, unless page
     * scripts do the counting, sends the click count itself. It returns silently when the
     * activity, the entity or the URL is missing.
     */
    final void handleClick(String url) {
        Activity activity = null;
        try {
            XConfigInterface configInterface = adsMogoConfigInterfaceReference
                    .get();
            activity = (Activity) configInterface.getActivityReference()
                    .get();
        } catch (Exception e) {
        }
        // The activity lookup swallows its exceptions, so a missing config or activity reference
        // ends here as a silent return.
        if ((activity == null) || (adEntity == null)
                || TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        int laType;
        // The link config from the current config data lists browser packages that the download
        // and browser helpers are given to open links.
        List browserPackages = adsMogoConfigInterfaceReference
                .get().getXConfigCenter().adsMogoConfigDataList
                .getCurConfigData().getLinkConfig();

        // An entity parsed from ad_url2 or ad_html2 is a download extension, and its landing type
        // comes from la_type2 instead of la_type.
        if (adEntity.isDownloadExtension()) {
            laType = adEntity.getLa_type2();
        } else {
            laType = adEntity.getLa_type();
        }

        // Type 1 hands the URI to an ACTION_SENDTO intent; a failed start is logged, and the
        // bridge action and click count still follow.
        if (laType == 1) {
            // mailto
            try {
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                activity.startActivity(intent);
            } catch (Exception e) {
                Logger.e("Sample SDK", "s2s Can't mailto:" + e);
            }

            if(webView != null && webView instanceof AdWebView2){
                ((AdWebView2)webView).adsBridge.onClickAction(2);
            }
            // getIsJsCount is true when loadJsResources found scripts to inject; those scripts are
            // then left to count clicks, so the native count is sent only when it is false.
            if (!configCenter.getIsJsCount()) {
                sendInterstitialClickCount();
            }
        } else if (laType == 2) {
            // Type 2 with lat "0" starts the download service directly; any other lat value first
            // shows an info dialog that carries the same download fields.
            if (adEntity.getLat().trim().equals("0")) {
                XUtilTool.startDownloadService(adEntity.getPromptInstall(),
                        url, adEntity.getTitle(), activity,
                        adEntity.getPkg(), adEntity.getIurl(), adEntity.getRurl(),
                        adEntity.getDurl(), browserPackages);
                if(webView != null && webView instanceof AdWebView2){
                    ((AdWebView2)webView).adsBridge.onClickAction(2);
                }
                if (!configCenter.getIsJsCount()) {
                    sendInterstitialClickCount();
                }
            } else {
                // Any orientation other than landscape, including undefined, lays out the info
                // dialog as portrait.
                boolean isLandscape;
                Configuration configuration = activity.getResources()
                        .getConfiguration();
                int screenOrientation = configuration.orientation;
                if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    isLandscape = true;
                } else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    isLandscape = false;
                } else {
                    isLandscape = false;
                }
                if(webView != null && webView instanceof AdWebView2){
                    ((AdWebView2)webView).adsBridge.onClickAction(2);
                }
                XInterstitialCore interstitialCore = adsMogoInterstitialCoreReference
                        .get();
                // The callback holds both this adapter and the interstitial core, so actions taken
                // in the info dialog can reach either.
                ShowInfoCallback callback = new ShowInfoCallback(this, interstitialCore);
                ShowInfoDialog infoDialog = new ShowInfoDialog(activity,
                        adEntity.getAppIcon(), adEntity.getTitle(),
                        adEntity.getApp_desc(), adEntity.getAppImage(), url,
                        adEntity.getPromptInstall(), adEntity.getPkg(),
                        adEntity.getIurl(), adEntity.getRurl(), adEntity.getDurl(),
                        isLandscape, configCenter.getPngSize(), callback, browserPackages);
                infoDialog.show();
                // Only the dialog's display is reported here; no click count is sent on this
                // branch.
                if(webView != null && webView instanceof AdWebView2){
                    ((AdWebView2)webView).adsBridge.reportDownloadDialog("", getRation().type+"",adEntity.getTitle(),adEntity.getPromptInstall()+"");
                }
            }
        } else if (laType == 3) {
            // Type 3 opens the in-app XWebView activity. The adapter is put in the JsSingleton and
            // SendClickSingleton maps under its toString key, and that key travels in the
            // "sendClickSingleton" extra so the activity can find this adapter again.
            if(webView != null && webView instanceof AdWebView2){
                ((AdWebView2)webView).adsBridge.onClickAction(1);
            }
            Logger.d("Sample SDK", "s2s La_type : 3");
            SendClickSingleton.getInstance();
            JsSingleton.getInstance();
            String adapterKey = this.toString();
            try {
                JsSingleton.getMap().put(adapterKey, this);
                SendClickSingleton.getMap().put(adapterKey, this);
                Intent adapterIntent = new Intent(activity, XWebView.class);
                Bundle bundle = new Bundle();
                // Download fields go into the bundle only when at least one of durl, iurl, rurl or
                // pkg is non-empty; otherwise the four keys are left out.
                if (!TextUtils.isEmpty(adEntity.getDurl())
                        || !TextUtils.isEmpty(adEntity.getIurl())
                        || !TextUtils.isEmpty(adEntity.getRurl())
                        || !TextUtils.isEmpty(adEntity.getPkg()))
                {
                    bundle.putString("durl", adEntity.getDurl());
                    bundle.putString("iurl", adEntity.getIurl());
                    bundle.putString("rurl", adEntity.getRurl());
                    bundle.putString("pkg", adEntity.getPkg());
                }
                bundle.putString("mogo_title", adEntity.getTitle());
                bundle.putInt("promptInstall", adEntity.getPromptInstall());
                bundle.putString("link", url);
                bundle.putString("sendClickSingleton", adapterKey);
                adapterIntent.putExtras(bundle);
                activity.startActivity(adapterIntent);
                if (!configCenter.getIsJsCount()) {
                    sendInterstitialClickCount();
                }
            } catch (Exception e1) {
                // When the activity cannot start, the SendClickSingleton entry is removed and the
                // link goes to an external browser instead, reported to the bridge as action 2.
                try {
                    SendClickSingleton.getMap().remove(adapterKey);
                    NetworkAdapterFactory.openUrlInBrowser(activity,
                            browserPackages, url);
                    if(webView != null && webView instanceof AdWebView2){
                        ((AdWebView2)webView).adsBridge.onClickAction(2);
                    }
                    if (!configCenter.getIsJsCount()) {
                        sendInterstitialClickCount();
                    }
                } catch (Exception e2) {
                    Logger.e("Sample SDK", "s2s startActivity err:" + e2);
                }
            }
        } else if (laType == 4) {
            // sms
            try {
                // Type 4 uses the same send-to intent as type 1, with its own log text.
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                activity.startActivity(intent);
            } catch (Exception e) {
                Logger.e("Sample SDK", "s2s Can't sms:" + e);
            }

            if(webView != null && webView instanceof AdWebView2){
                ((AdWebView2)webView).adsBridge.onClickAction(2);
            }
            if (!configCenter.getIsJsCount()) {
                sendInterstitialClickCount();
            }
        } else if (laType == 5) {
            // tel
            try {
                // Type 5 opens the dialer with the URI; NEW_TASK is added to this intent.
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (Exception e) {
                Logger.e("Sample SDK", "s2s Can't call:" + e);
            }

            if(webView != null && webView instanceof AdWebView2){
                ((AdWebView2)webView).adsBridge.onClickAction(2);
            }
            if (!configCenter.getIsJsCount()) {
                sendInterstitialClickCount();
            }
        } else if (laType == 7) {
            try {
                // Type 7 goes straight to an external browser chosen from the link config's
                // packages.
                NetworkAdapterFactory.openUrlInBrowser(activity, browserPackages,
                        url);
            } catch (Exception e) {
                Logger.e("Sample SDK", "s2s startActivity err:" + e);
            }
            if(webView != null && webView instanceof AdWebView2){
                ((AdWebView2)webView).adsBridge.onClickAction(2);
            }
            if (!configCenter.getIsJsCount()) {
                sendInterstitialClickCount();
            }
        } else if (laType == 10) {
            if (url.toLowerCase().endsWith(".mp3")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setDataAndType(uri, "audio/*");
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Logger.e("Sample SDK", "s2s startActivity err(mp3):" + e);
                }
            } else if (url.toLowerCase().endsWith(".mp4")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setDataAndType(uri, "video/*");
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Logger.e("Sample SDK", "s2s startActivity err(mp4):" + e);
                }
            } else {
                NetworkAdapterFactory.openUrlInBrowser(activity, browserPackages,
                        url);
            }

            if(webView != null && webView instanceof AdWebView2){
                ((AdWebView2)webView).adsBridge.onClickAction(2);
            }
            if (!configCenter.getIsJsCount()) {
                sendInterstitialClickCount();
            }
        } else if (laType == 11) {
            // package
            if(webView != null && webView instanceof AdWebView2){
                ((AdWebView2)webView).adsBridge.onClickAction(2);
            }
            // Type 11 sends the bridge action and the click count before trying to open the app,
            // so the click counts even when the open fails.
            if (!configCenter.getIsJsCount()) {
                sendInterstitialClickCount();
            }
            try {
                // A URL containing "://" is opened as a VIEW intent; otherwise the launch intent
                // for the entity's pkg is started. A failure is logged and a short toast is shown.
                if (url.contains("://")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(uri);
                    activity.startActivity(intent);
                } else {
                    activity.startActivity(activity.getPackageManager()
                            .getLaunchIntentForPackage(adEntity.getPkg()));
                }
            } catch (Exception e) {
                Logger.w("Sample SDK", "onclick open activity err:" + e);
                Toast.makeText(activity, "打开应用失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Unrecognized landing types fall back to a VIEW intent, and the click is counted only
            // when the start succeeds.
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(uri);
                activity.startActivity(intent);
                if (!configCenter.getIsJsCount()) {
                    sendInterstitialClickCount();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // After every branch a full-screen dialog, if one exists, closes and the bridge hears
        // onAdClose; the rich-media InterstitialDialog is left open.
        if(fullScreenDialog != null){
            if(webView instanceof AdWebView2){
                ((AdWebView2) webView).adsBridge.onAdClose();
            }
            fullScreenDialog.closeDialog();
        }

    }

    /**
     * 随机获取三级域名
     */
    private String pickThirdDomain() {
        String returnStr = null;
        try {
            if (this.getRation().thirdDomain == null
                    || this.getRation().thirdDomain.equals("")) {
                Random mRandom = new Random();
                ArrayList thirdDomains = XRequestDomain
                        .getThirdDomains();
                int thirdDomainSize = thirdDomains.size();

                // Example: with three domains and a draw of 7, index 7 % 3 = 1 is chosen.
                int flag = Math.abs(mRandom.nextInt()) % thirdDomainSize;
                this.getRation().thirdDomain = (String) thirdDomains.get(flag);
                returnStr = this.getRation().thirdDomain;
            } else {
                returnStr = this.getRation().thirdDomain;
            }

        } catch (Exception e) {
            this.getRation().thirdDomain = "com";
            returnStr = "com";
        }
        return returnStr;
    }


    /**
     * Returns the UTF-8 URL-encoded text; if the encoding is reported unsupported, the input comes
     * back unchanged.
     */
    private static String urlEncode(String stringToEncode) {
        String returnStr = stringToEncode;
        try {
            returnStr = URLEncoder.encode(stringToEncode, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        return returnStr;
    }

    /**
     * Creates the ad view for the parsed entity: a pop ad, an MRAID web view or a plain web view.
     */
    static void loadAdView(XItlAdapter adapter) {
        Activity activity = null;
        try {
            activity = (Activity) adapter.adsMogoConfigInterfaceReference.get()
                    .getActivityReference().get();
        } catch (Exception e) {
        }
        // With no activity this returns without reporting any result to the core.
        if (activity == null) {
            return;
        }
        if (adapter.adEntity == null) {
            adapter.sendInterstitialRequestResult(false);
        } else if (adapter.isPopAd) {
            // A pop ad needs a non-blank title and no web page, so success is reported at once and
            // the popup is drawn later by InterstitialHelper in showInterstitialAd.
            if (adapter.adEntity.getTitle() != null && !adapter.adEntity.getTitle().trim().equals("")) {
                adapter.interstitialHelper = InterstitialHelper.getInstance();
                adapter.interstitialHelper.setListener(new PopAdListener(adapter));
                adapter.sendInterstitialRequestResult(true);
            } else {
                adapter.sendInterstitialRequestResult(false);
            }
        } else {
            // Rich-media path: the HTML, fetched from ad_url during parsing or taken from ad_html,
            // is used only when it names "mraid.js". The quoted reference is replaced by two
            // script sources, a bridge script followed by the mraid script, closing one script tag
            // and opening another between them. indexOf must be above 0, so a match at the very
            // first character does not count.
            if (adapter.adEntity.getRm() == 1) {
                adapter.webView = new XRMWebView(activity, new RmWebViewListener(adapter), false);
                adapter.webView.setOnTouchListener(new RmTouchListener(adapter));
                int mraidReplaced;
                if (!TextUtils.isEmpty(adapter.adEntity.getAd_url())) {
                    String rmHtml = adapter.adEntity.getRmHtml();
                    if (rmHtml != null && rmHtml.indexOf("mraid.js") > 0) {
                        rmHtml = rmHtml.replace("\"mraid.js\"",
                                String.format(adapter.urlFormat, "\"http", "my", "sample")
                                + "/SDK/IOS/rm/sampleRM/android_sample_bridge.js\"></script><script type=\"application/javascript\" src=\""
                                + String.format(adapter.urlFormat, "http", "my", "sample")
                                + "/SDK/IOS/rm/sampleRM/android_mraid.js\"");
                        mraidReplaced = 1;
                    } else {
                        mraidReplaced = 0;
                    }
                    Logger.d("Sample SDK", ">>rmHtml>>" + rmHtml);
                    // Rich-media HTML from a URL loads with that URL as its base, so its relative
                    // links resolve against the ad's address; inline ad_html loads with a null
                    // base.
                    if (mraidReplaced != 0) {
                        adapter.webView.loadDataWithBaseURL(adapter.adEntity.getAd_url(), rmHtml, "text/html", "UTF-8", null);
                    }
                } else if (!TextUtils.isEmpty(adapter.adEntity.getAd_html())) {
                    String adHtml = adapter.adEntity.getAd_html();
                    if (adHtml.indexOf("mraid.js") > 0) {
                        adHtml = adHtml.replace("\"mraid.js\"",
                                String.format(adapter.urlFormat, "\"http", "my", "sample")
                                + "/SDK/IOS/rm/sampleRM/android_sample_bridge.js\"></script><script type=\"application/javascript\" src=\""
                                + String.format(adapter.urlFormat, "http", "my", "sample")
                                + "/SDK/IOS/rm/sampleRM/android_mraid.js\"");
                        mraidReplaced = 1;
                    } else {
                        mraidReplaced = 0;
                    }
                    Logger.d("Sample SDK", ">>rmHtml>>" + adHtml);
                    if (mraidReplaced != 0) {
                        adapter.webView.loadDataWithBaseURL(null, adHtml, "text/html", "UTF-8", null);
                    }
                } else {
                    mraidReplaced = 0;
                }
                // After a rich-media load this arms a 10-second timer and returns without
                // reporting a result. With no mraid reference it falls through, and the plain web
                // view below replaces the rich-media view.
                if (mraidReplaced != 0) {
                    adapter.startTimer(10000);
                    adapter.loadScriptFlag = 0;
                    return;
                }
            }
            // The plain view gets the JS-count flag, an AdWebViewClient tied to this adapter,
            // JavaScript, UTF-8 as the default encoding and an outside-overlay scrollbar.
            adapter.webView = new AdWebView2(activity, adapter.configCenter.getIsJsCount());
            adapter.webView.setWebViewClient(new AdWebViewClient(adapter));
            adapter.webView.getSettings().setJavaScriptEnabled(true);
            adapter.webView.getSettings().setDefaultTextEncodingName("UTF-8");
            adapter.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            if (!TextUtils.isEmpty(adapter.adEntity.getAd_url())) {
                adapter.loadScriptFlag = 0;
                adapter.webView.loadUrl(adapter.adEntity.getAd_url());
            } else if (!TextUtils.isEmpty(adapter.adEntity.getAd_html())) {
                String adHtml = adapter.adEntity.getAd_html();
                String loadMarker = String.format(adapter.urlFormat, "sample", "www", "sample") + "?action=load";
                // The flag is 1 only when the inline HTML contains the load marker, built from
                // urlFormat plus "?action=load"; for example, HTML without that text gives 0.
                adapter.loadScriptFlag = adHtml.indexOf(loadMarker) == -1 ? 0 : 1;
                Logger.d("Sample SDK", "s2s adsmogoJs : " + adapter.loadScriptFlag);
                adapter.webView.loadDataWithBaseURL(null, adapter.adEntity.getAd_html(), "text/html", "UTF-8", null);
            } else {
                // With neither a URL nor inline HTML the request fails, though the touch listener
                // below is still set on the view.
                Logger.e("Sample SDK", "s2s Ad_url and Ad_html is null");
                adapter.sendInterstitialRequestResult(false);
            }
            adapter.webView.setOnTouchListener(new AdTouchListener(adapter));
        }
    }

    /*
     *
     * 请求参数列表
     */
    private ArrayList buildRequestParams() {
        Activity activity = null;
        try {
            XConfigInterface configInterface = adsMogoConfigInterfaceReference
                    .get();
            activity = (Activity) configInterface.getActivityReference().get();

        } catch (Exception e) {

        }
        if (activity == null) {
            return null;
        }
        adKey = getRation().key;
        String p05 = GetUserInfo.getApplicationName(activity);
        String p11 = this.userAgent;
        macAddress = GetUserInfo.getIDByMAC(activity);
        String p12 = macAddress;
        String p13 = GetUserInfo.getImei(activity);
        String p14 = GetUserInfo.getImsi(activity);
        String p16 = GetUserInfo.getS2sNetworkType(activity);
        Logger.d("Sample SDK", "s2s p16:" + p16);
        // P17 is the first five characters of the IMSI string.
        String p17 = GetUserInfo.getImsi(activity).substring(0, 5);
        // Model and manufacturer are URL-encoded here, and the form entity encodes them again when
        // the list is sent.
        String p18 = urlEncode(android.os.Build.MODEL);
        String p19 = "Android_" + android.os.Build.VERSION.RELEASE;
        // Index 0 is taken as width and index 1 as height; they go out as P21 and P20, and both
        // stay empty when fewer than two values come back.
        int[] widthAndHeight = XScreenCalc.getWidthAndHeight(activity);
        String outHeight = "";
        String outWidth = "";
        if (widthAndHeight.length > 1) {
            outHeight = String.valueOf(widthAndHeight[1]);
            outWidth = String.valueOf(widthAndHeight[0]);
        }
        String p21 = outWidth;
        String p20 = outHeight;

        String ll = adsMogoConfigInterfaceReference
                .get().getXConfigCenter().getLatitudeAndlongitude();
        String latitude = "";
        if (!TextUtils.isEmpty(ll)) {
            // Swaps the stored pair: "116.4,39.9" is sent as "39.9,116.4"; an empty or comma-less
            // value sends an empty P22.
            String[] la = ll.split(",");
            if (la.length > 1) {
                latitude = la[1] + "," + la[0];
            }
        }
        Logger
                .i("Sample SDK", "p22---->ll:" + ll + "p22:" + latitude);
        String p22 = latitude;
        // P23 is "0" in test mode and "1" otherwise.
        String p23 = getRation().testmodel ? "0" : "1";
        String p24 = GetUserInfo.getLanguage();
        Logger.d("Sample SDK", "s2s p24:" + p24);
        String p25 = GetUserInfo.getAndroidId(activity);
        String p26 = urlEncode(android.os.Build.MANUFACTURER);
        String p27 = GetUserInfo.IsCanUseSdCard() ? "1" : "0";
        String p28 = GetUserInfo.getLac(activity);
        String p29 = GetUserInfo.getCell(activity);
        // P30 is the density field set in handle; before handle runs it is 0.0.
        String p30 = density + "";
        String p31 = GetUserInfo.getPackageName(activity);
        isHorizontal = XScreenCalc.getScreenIsHorizontal(activity);
        // P32 is "2" for a horizontal screen and "1" otherwise; P37 below is "2" for a tablet and
        // "1" otherwise.
        String p32 = isHorizontal ? "2" : "1";
        String p33 = "128";
        String p35 = XUtil.clientVersion;
        String p37;
        if (GetUserInfo.isTabletDevice(activity)) {
            p37 = "2";
        } else {
            p37 = "1";
        }

        Logger.d("Sample SDK", "s2s P37:" + p37);
        ArrayList returnList = new ArrayList();
        returnList.add(new BasicNameValuePair("P01", adKey));
        returnList.add(new BasicNameValuePair("P02", "0"));
        returnList.add(new BasicNameValuePair("P03", "0"));
        returnList.add(new BasicNameValuePair("P04", "2"));
        returnList.add(new BasicNameValuePair("P05", p05));
        returnList.add(new BasicNameValuePair("P11", p11));
        returnList.add(new BasicNameValuePair("P12", p12));
        returnList.add(new BasicNameValuePair("P13", p13));
        returnList.add(new BasicNameValuePair("P14", p14));
        returnList.add(new BasicNameValuePair("P16", p16));
        returnList.add(new BasicNameValuePair("P17", p17));
        returnList.add(new BasicNameValuePair("P18", p18));
        // P19 always starts with "Android_", so the three guarded entries P19, P20 and P21 are all
        // added.
        if (!TextUtils.isEmpty(p19))
            returnList.add(new BasicNameValuePair("P19", p19));
        if (!TextUtils.isEmpty(p19))
            returnList.add(new BasicNameValuePair("P20", p20));
        if (!TextUtils.isEmpty(p19))
            returnList.add(new BasicNameValuePair("P21", p21));
        returnList.add(new BasicNameValuePair("P22", p22));
        returnList.add(new BasicNameValuePair("P23", p23));
        returnList.add(new BasicNameValuePair("P24", p24));
        returnList.add(new BasicNameValuePair("P25", p25));
        returnList.add(new BasicNameValuePair("P26", p26));
        returnList.add(new BasicNameValuePair("P27", p27));
        returnList.add(new BasicNameValuePair("P28", p28));
        returnList.add(new BasicNameValuePair("P29", p29));
        returnList.add(new BasicNameValuePair("P30", p30));
        returnList.add(new BasicNameValuePair("P31", p31));
        returnList.add(new BasicNameValuePair("P32", p32));
        returnList.add(new BasicNameValuePair("P33", p33));
        returnList.add(new BasicNameValuePair("P35", p35));
        returnList.add(new BasicNameValuePair("P37", p37));
        return returnList;
    }


    /**
     * Turns the server reply into an AdSpec in two passes. The first reads pn and opt; when the pn
     * app is installed, opt 0 replaces the reply with just its ad2 block under a new root with
     * status 1, and opt 1 switches to the ad_url2 and ad_html2 content. A required block that is
     * missing returns null. The main pull parse then fills the entity, and a final step sends the
     * tracking lists to RIBInterstitialCount.
     */
    public final AdSpec parseS2sXml(String s2sXml)
            throws IOException, XmlPullParserException {
        Logger.v("Sample SDK", "s2s parseS2sXml:" + s2sXml);
        String pnStr = "";
        String optStr = "";
        // parsePnOpt returns null on any parse error, which leaves both strings empty and selects
        // opt 0.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(s2sXml.getBytes());
        PnOptResult pnopt = parsePnOpt(inputStream,"pn","opt");
        if (pnopt != null) {
            pnStr = pnopt.getPn();
            optStr = pnopt.getOpt();
        }
        Logger.e("Sample SDK", "pn == " + pnStr + " opt == " + optStr);
        int opt = 0;
        String ad2 = "<ad2>";
        String ad2end = "</ad2>";

        if (!TextUtils.isEmpty(pnStr) && !TextUtils.isEmpty(optStr)) {
            boolean isInstall = RepeatCheck.isAppInstalled((Context) this.adsMogoConfigInterfaceReference.get().getActivityReference().get(), pnStr);
            if (isInstall) {
                // opt must be numeric; a non-numeric value throws NumberFormatException out of
                // this method. Values other than 0 and 1 act as 0.
                switch (Integer.parseInt(optStr)) {
                    case 0:
                        if (s2sXml.indexOf(ad2) != -1) {
                            // Example: for "...<ad2><ad_url>u</ad_url></ad2>..." the text after
                            // the first <ad2> is cut at </ad2>, leaving "<ad_url>u</ad_url>" to
                            // wrap in the new root.
                            String[] split = s2sXml.split(ad2);
                            String newS2sXml = split[1];
                            newS2sXml = newS2sXml.split(ad2end)[0];

                            s2sXml = "<?xml version=\"1.0\"?><MogoADJson xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><status>1</status>" + newS2sXml + "</MogoADJson>";
                            Logger.d("Sample SDK", "Remove duplicate  : " + s2sXml);
                            opt = 0;
                        } else {
                            Logger.e("Sample SDK", "Remove duplicate : ad2 does not exist");
                            return null;
                        }
                        break;

                    case 1:
                        String adurl2 = "<ad_url2>";
                        String adhtml2 = "<ad_html2>";

                        // Any one of ad_url2 or ad_html2 is enough for opt 1; the three
                        // found-branches differ only in their log text.
                        if (s2sXml.indexOf(adurl2) != -1 && s2sXml.indexOf(adhtml2) != -1) {
                            opt = 1;
                            Logger.d("Sample SDK", "Download extensions : ad_url2 and ad_html2 is exist ");
                        } else if (s2sXml.indexOf(adurl2) != -1) {
                            opt = 1;
                            Logger.d("Sample SDK", "Download extensions : ad_url2 is exist ");
                        } else if (s2sXml.indexOf(adhtml2) != -1) {
                            opt = 1;
                            Logger.d("Sample SDK", "Download extensions : ad_html2 is exist ");
                        } else {
                            Logger.e("Sample SDK", "Download extensions : ad_url2 and ad_html2 not exist");
                            return null;
                        }
                        break;

                    default:
                        opt = 0;
                        break;
                }
            } else {
                Logger.e("Sample SDK", "未安装");
                opt = 0;
            }
        } else {
            opt = 0;
        }

        String content = s2sXml;

        // Any remaining ad2 block is emptied before the main parse, so its tags are never read as
        // main-ad fields. replace removes every occurrence of the inner text, then the empty
        // <ad2></ad2> pair. After the opt 0 rewrite no <ad2> is left, so this step is skipped.
        if (content.indexOf(ad2) != -1) {
            String noAD2Xml = "";
            String split[] = content.split(ad2);
            String ad2Xml = split[1];
            ad2Xml = ad2Xml.split(ad2end)[0];
            noAD2Xml = content.replace(ad2Xml, "");
            noAD2Xml = noAD2Xml.replace("<ad2></ad2>", "");

            content = noAD2Xml;
        }

        // j picks which list a <url> feeds: 0 impressions, 1 clicks, 2 video URL, 3 script URLs, 4
        // images. i is 2 just after <ad_res> opens. i is reset at every end tag the loop sees, so
        // only a <type> met before any end tag after <ad_res> is read as the video type.
        AdSpec adEntity = null;
        int i = -1;
        int j = -1;
        ArrayList<Ration> networks = null;
        Ration ration = null;

        HashMap params = null;
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        InputStream stream = new ByteArrayInputStream(content.getBytes());
        parser.setInput(stream, "UTF-8");
        Logger.i("Sample SDK", "PullParseXML start");
        int eventType = parser.getEventType();
        ArrayList<String> strList = null;
        List<String> ls = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String nodeName = parser.getName();
            switch (eventType) {

                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    // Every field needs the root entity to exist first; tags seen before
                    // MogoADJson opens are ignored.
                    if ("MogoADJson".equals(nodeName)) {
                        adEntity = new AdSpec();
                    } else if ("status".equals(nodeName) && adEntity != null) {
                        adEntity.setStatus(Integer.parseInt(parser.nextText()));
                    } else if ("pit".equals(nodeName) && adEntity != null) {
                        adEntity.setPromptInstall(Integer.parseInt(parser
                                .nextText()));
                    } else if ("ad_url".equals(nodeName) && adEntity != null && opt == 0) {
                        adEntity.setAd_url(parser.nextText());
                    } else if ("ad_html".equals(nodeName) && adEntity != null && opt == 0) {
                        adEntity.setAd_html(parser.nextText());
                    } else if ("ad_pop".equals(nodeName) && adEntity != null) {
                        // ad_pop is a flag: its presence alone makes this a pop ad, and its
                        // content is never read.
                        isPopAd = true;
                    } else if ("title".equals(nodeName) && adEntity != null) {
                        adEntity.setTitle(parser.nextText());
                    } else if ("desc".equals(nodeName) && adEntity != null) {
                        adEntity.setDesc(parser.nextText());
                    } else if ("logo_H".equals(nodeName) && adEntity != null) {
                        adEntity.setLogo_h(parser.nextText());
                    } else if ("logo_L".equals(nodeName) && adEntity != null) {
                        adEntity.setLogo_l(parser.nextText());
                    } else if ("confirm".equals(nodeName) && adEntity != null) {
                        adEntity.setConfirm(parser.nextText());
                    } else if ("cancel".equals(nodeName) && adEntity != null) {
                        adEntity.setCancel(parser.nextText());
                    } else if ("clk".equals(nodeName) && adEntity != null) {
                        adEntity.setClk(parser.nextText());
                    } else if ("clktype".equals(nodeName) && adEntity != null) {
                        adEntity.setClktype(parser.nextText());
                    } else if ("ad_url2".equals(nodeName) && adEntity != null && opt == 1) {
                        adEntity.setAd_url(parser.nextText());
                        adEntity.setDownloadExtension(true);
                    } else if ("ad_html2".equals(nodeName) && adEntity != null && opt == 1) {
                        adEntity.setAd_html(parser.nextText());
                        adEntity.setDownloadExtension(true);
                    } else if ("la_type".equals(nodeName) && adEntity != null) {
                        adEntity.setLa_type(Integer.parseInt(parser.nextText()));
                    } else if ("la_type2".equals(nodeName) && adEntity != null) {
                        adEntity.setLa_type2(Integer.parseInt(parser.nextText()));
                    } else if ("wh".equals(nodeName) && adEntity != null) {
                        adEntity.setWh(parser.nextText());
                    } else if ("rm".equals(nodeName) && adEntity != null) {
                        adEntity.setRm(Integer.parseInt(parser.nextText()));
                    } else if ("sid".equals(nodeName) && adEntity != null) {
                        adEntity.setSid(parser.nextText());
                    } else if ("adid".equals(nodeName) && adEntity != null) {
                        adEntity.setAdid(parser.nextText());
                    } else if ("adsize".equals(nodeName) && adEntity != null) {
                        adEntity.setAdSize(Integer.parseInt(parser.nextText()));
                    } else if ("name".equals(nodeName) && adEntity != null) {
                        // name and title both set the title, so whichever comes later in the reply
                        // wins.
                        adEntity.setTitle(parser.nextText());
                    } else if ("ach".equals(nodeName) && adEntity != null) {
                        adEntity.setAch(Integer.parseInt(parser
                                .nextText()));
                    } else if ("imp_url".equals(nodeName) && adEntity != null) {
                        j = 0;
                    } else if ("clk_url".equals(nodeName) && adEntity != null) {
                        j = 1;
                    } else if ("jsurl".equals(nodeName) && adEntity != null) {
                        j = 3;
                    } else if ("durl".equals(nodeName) && adEntity != null) {
                        adEntity.setDurl(parser.nextText());
                    } else if ("iurl".equals(nodeName) && adEntity != null) {
                        adEntity.setIurl(parser.nextText());
                    } else if ("rurl".equals(nodeName) && adEntity != null) {
                        adEntity.setRurl(parser.nextText());
                    } else if ("pkg".equals(nodeName) && adEntity != null) {
                        adEntity.setPkg(parser.nextText());
                    } else if ("ad_res".equals(nodeName) && adEntity != null) {
                        j = 2;
                        i = 2;
                    } else if ("type".equals(nodeName) && adEntity != null) {
                        switch (i) {
                            case 2:
                                adEntity.setVideoType(Integer.parseInt(parser
                                        .nextText()));
                                break;

                            default:
                                adEntity.setType(Integer.parseInt(parser
                                        .nextText()));
                                // The top-level type also replaces the ration's type;
                                // sendInterstitialRequestResult puts the original back on failure.
                                getRation().type = adEntity.getType();
                                break;
                        }
                    } else if ("closable".equals(nodeName) && adEntity != null) {
                        adEntity.setVideoClosable(Integer.parseInt(parser
                                .nextText()));
                    } else if ("clkUrl".equals(nodeName) && adEntity != null) {
                        adEntity.setVideoClkUrl(parser.nextText());
                    } else if ("ext".equals(nodeName) && adEntity != null) {
                        adEntity.setVideoExt(parser.nextText());
                    } else if ("url".equals(nodeName) && adEntity != null) {
                        switch (j) {
                            case 0:
                                // Each list is created on its first <url> and appended afterwards,
                                // so repeated url tags under one marker collect in order.
                                if (adEntity.getImp_url() == null) {
                                    strList = new ArrayList<String>();
                                    strList.add(parser.nextText());
                                    adEntity.setImp_url(strList);
                                } else {
                                    adEntity.getImp_url().add(parser.nextText());
                                }
                                break;
                            case 1:
                                if (adEntity.getClk_url() == null) {
                                    strList = new ArrayList<String>();
                                    strList.add(parser.nextText());
                                    adEntity.setClk_url(strList);
                                } else {
                                    adEntity.getClk_url().add(parser.nextText());
                                }
                                break;
                            case 3:
                                if (adEntity.getMogo_adjs_url() == null) {
                                    strList = new ArrayList<String>();
                                    strList.add(parser.nextText());
                                    adEntity.setMogo_adjs_url(strList);
                                } else {
                                    adEntity.getMogo_adjs_url().add(
                                            parser.nextText());
                                }
                                break;
                            case 4:
                                if (adEntity.getAppImage() == null) {
                                    ls = new ArrayList<String>();
                                    ls.add(parser.nextText());
                                    adEntity.setAppImage(ls);
                                } else {
                                    adEntity.getAppImage().add(parser.nextText());

                                }
                                break;

                            case 2:
                                adEntity.setVideoUrl(parser.nextText());
                                break;
                            default:
                                break;
                        }
                    } else if ("ssid".equals(nodeName) && adEntity != null) {
                        adEntity.setSsid(parser.nextText());
                    } else if ("networks".equals(nodeName) && adEntity != null) {
                        networks = new ArrayList<Ration>();
                        adEntity.setNetworks(networks);
                    } else if ("nw".equals(nodeName) && adEntity != null) {
                        // The first attribute minus 2000 gives the ration type: "2027" becomes 27.
                        // A new params map then collects the entry's unrecognised child tags.
                        ration = new Ration();
                        ration.type = Integer
                                .parseInt(parser.getAttributeValue(0)) - 2000;
                        params = new HashMap();
                    } else if ("lat".equals(nodeName) && adEntity != null) {
                        adEntity.setLat(parser.nextText());
                    } else if ("package".equals(nodeName) && adEntity != null) {
                        adEntity.setPn(parser.nextText());
                    } else if ("icon".equals(nodeName) && adEntity != null) {
                        adEntity.setAppIcon(parser.nextText());
                    } else if ("des".equals(nodeName) && adEntity != null) {
                        adEntity.setApp_desc(parser.nextText());
                    } else if ("images".equals(nodeName) && adEntity != null) {

                        adEntity.setAppImage(new ArrayList<String>());
                        j = 4;
                    } else if (params != null && adEntity != null) {
                        params.put(nodeName, parser.nextText());
                    }
                    break;
                case XmlPullParser.TEXT:

                    break;
                case XmlPullParser.END_TAG:
                    i = -1;
                    if (params != null) {
                        String values = "";
                        // More than one collected value becomes a JSON object string used as the
                        // key; exactly one is used as it is: <nw a="2027"><k>abc</k></nw> gives
                        // key "abc" and type 27. With none the key is empty and the ration is not
                        // added.
                        if (params.size() > 1) {
                            values = mapToJson(params);
                        } else {
                            for (Iterator it = params.keySet().iterator(); it
                                    .hasNext(); ) {
                                values = (String) params.get(it.next());
                                break;
                            }
                        }

                        if (!TextUtils.isEmpty(values) && ration != null) {
                            ration.key = values;
                            // params is created only while the entity exists, so getNetworks is
                            // safe to call here.
                            networks = adEntity.getNetworks();
                            if (networks != null) {
                                networks.add(ration);
                            }
                        }
                        // Clearing params closes the entry, so later end tags skip this block
                        // until the next nw opens.
                        params.clear();
                        params = null;
                        i = -1;
                    }
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
        Logger.i("Sample SDK", "PullParseXML end");
        try {
            // Rich-media ads with a URL have their HTML fetched now, on the calling thread, so
            // loadAdView can load it with the mraid replacement; fetch failures are logged and
            // leave rmHtml unset.
            if (adEntity.getRm() == 1
                    && !TextUtils.isEmpty(adEntity.getAd_url())) {
                adEntity
                        .setRmHtml(new XNetWorkHelper().getContentByGetType(adEntity
                                        .getAd_url()
                        ));

                Logger.e("Sample SDK", "adurl to rehtml");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("Sample SDK", "adurl to rehtml err:" + e);
        }
        try {
            if (adEntity != null) {
                // For types 1027 and 2027, a non-empty adid replaces the ration's nid.
                if (!TextUtils.isEmpty(adEntity.getAdid())
                        && (adEntity.getType() == 1027 || adEntity.getType() == 2027)) {
                    getRation().nid = adEntity.getAdid();
                }
                if (adEntity.getClk_url() != null) {
                    RIBInterstitialCount.setClickList(adEntity.getClk_url());
                }
                if (adEntity.getImp_url() != null) {
                    RIBInterstitialCount.setImpList(adEntity.getImp_url());
                }
                // Click and impression lists and the sid are handed to RIBInterstitialCount,
                // followed by the ration's key and type, which may have been rewritten above.
                RIBInterstitialCount.setS2sSid(adEntity.getSid());
            }
            RIBInterstitialCount.setS2sKey(getRation().key);
            RIBInterstitialCount.setS2sType(getRation().type + "");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("Sample SDK", "s2sEntity adid e:" + e);
        }

        return adEntity;
    }

    /**
     * Runs after the page loads: each injected script is loaded as a javascript: URL, then one
     * handshake call hands the page its counting settings. injectedJs must already be set by
     * loadJsResources whenever webView exists. With no web view only a log line is written.
     */
    public final void handshake() {
        if (webView != null) {
            for (int i = 0; i < injectedJs.size(); i++) {
                String js = "javascript:" + (String) injectedJs.get(i);
                webView.loadUrl(js);
            }
            // default
            String events = XUtil.isExcessiveSupported((Activity) adsMogoConfigInterfaceReference
                    .get().getActivityReference().get()) ? "24,25" : "25";

            JSONArray imp = new JSONArray();
            if (adEntity != null && adEntity.getImp_url() != null
                    && adEntity.getImp_url().size() > 0) {
                ArrayList list = adEntity.getImp_url();
                for (int i = 0; i < list.size(); i++) {
                    imp.put(list.get(i));
                }
            }
            JSONArray clk = new JSONArray();
            if (adEntity != null && adEntity.getClk_url() != null
                    && adEntity.getClk_url().size() > 0) {
                ArrayList list = adEntity.getClk_url();
                for (int i = 0; i < list.size(); i++) {
                    clk.put(list.get(i));
                }
            }
            // Size strings: wh "300,250" gives "300" and "250"; wh with no comma leaves both
            // empty; an empty wh gives "320" and "400"; a null entity leaves both empty.
            String width = "";
            String height = "";
            if (adEntity != null) {
                String wh = adEntity.getWh();
                if (!TextUtils.isEmpty(wh)) {
                    String[] wha = wh.split(",");
                    if (wha.length > 1) {
                        height = "400";
                        try {
                            width = wha[0];
                            height = wha[1];
                        } catch (Exception e) {
                            width = "320";
                        }
                    }
                } else {
                    height = "400";
                    width = "320";
                }
            }

            // The {0} to {9} placeholders are left in the request, impression and click templates
            // for buildHandshakeJs to fill.
            String reqURL = "http://ins."
                    + XRequestDomain.getSecondDomain()
                    + XRequestDomain.getThirdDomain()
                    + "/ins/req/{0}/{1}/{2}/{3}/{4}/{5}?mac={6}&imei={7}&androidid={8}{9}";
            String impURL = "http://ins."
                    + XRequestDomain.getSecondDomain()
                    + XRequestDomain.getThirdDomain()
                    + "/ins/imp/{0}/{1}/{2}/{3}/{4}/{5}?mac={6}&imei={7}&androidid={8}{9}";
            String clkURL = "http://ins."
                    + XRequestDomain.getSecondDomain()
                    + XRequestDomain.getThirdDomain()
                    + "/ins/clk/{0}/{1}/{2}/{3}/{4}/{5}?mac={6}&imei={7}&androidid={8}{9}";

            HashMap map = RIBInterstitialCount.getNidAndType();
            if (map == null) {
                map = new HashMap();
            }
            // The current nid|type is added only while the record string is built and removed
            // right after, so the shared map keeps just its earlier entries. Entries added here
            // use '|', while sendInterstitialRequestResult adds them with '_'.
            map.put(getRation().nid + "|" + getRation().type, getRation().nid
                    + "|" + getRation().type);
            String recordNids = XUtil.formatNidAndType(map);
            map.remove(getRation().nid + "|" + getRation().type);
            String clickURLs = String
                    .format("http://api2.%s%s/clk/{0}/{1}/{2}/{3}",
                            XRequestDomain.getSecondDomain(),
                            XRequestDomain.getThirdDomain());

            String js = XUtil
                    .buildHandshakeJs((Context) adsMogoConfigInterfaceReference
                                    .get()
                                    .getActivityReference().get(), events, 6,
                            reqURL, impURL, clkURL,
                            clickURLs, recordNids, getRation().type + "",
                            getRation().nid, adsMogoConfigInterfaceReference
                            .get().getXConfigCenter().getAppid(),
                            adsMogoConfigInterfaceReference
                                    .get().getXConfigCenter()
                                    .getCountryCode(), imp, clk, width, height, "0");
            Logger.e("Sample SDK", "握手JS   " + js);
            webView.loadUrl(js);
        } else {
            Logger.d("Sample SDK", "记载JS，握手时webview为null");
        }
    }

    /**
     * Collects the ad's script URLs into injectedJs, reading each from the "adomogojs" preferences
     * cache or fetching it with a 5-second limit and caching it. It is all or nothing: one empty
     * script drops the whole list. It then falls back to the config center's scripts, and the
     * isJsCount flag it sets decides whether handleClick sends native click counts. It needs
     * adEntity set and does network I/O.
     */
    public final void loadJsResources() {
        Activity activity = null;
        try {
            XConfigInterface configInterface = adsMogoConfigInterfaceReference
                    .get();
            activity = (Activity) configInterface.getActivityReference().get();
        } catch (Exception e) {

        }
        if (activity == null) {
            return;
        }
        List<String> jsList = adEntity.getMogo_adjs_url();
        String content = "";
        List<String> contentList = new ArrayList<String>();
        SharedPreferences jsCache = activity.getSharedPreferences("adomogojs", Context.MODE_PRIVATE);
        if (jsList != null && jsList.size() > 0) {
            for (int i = 0; i < jsList.size(); i++) {
                String jsURL = jsList.get(i);
                Logger.e("Sample SDK", "s2s Interstitial ad js url ==  " + jsURL);
                // An empty cached value means not cached, so the URL is fetched again each time
                // until it returns content.
                if (TextUtils.isEmpty(jsCache.getString(jsURL, ""))) {// 从缓存里面读取
                    // 为空从新抓取并存入到本地
                    Logger.e("Sample SDK", "s2s Interstitial ad js " + " " + "从网络获取并缓存");
                    content = new XNetWorkHelper(5000).getContentByGetType(jsURL);
                    // The fetched text is saved even when empty, and commit writes it before the
                    // loop moves on.
                    jsCache.edit().putString(jsURL, content).commit();
                } else {
                    Logger.e("Sample SDK", "s2s Interstitial ad js " + "缓存中读取");
                    content = jsCache.getString(jsURL, "");
                }

                if (TextUtils.isEmpty(content)) {
                    Logger.e("Sample SDK", "s2s Interstitial ad js " + "存在异常");
                    // Replacing the list with an empty one makes the ad's scripts unused even when
                    // earlier URLs succeeded.
                    contentList = new ArrayList<String>();
                    break;
                }
                contentList.add(content);
            }
        } else {
            Logger.e("Sample SDK", "s2s Interstitial js url " + "没有返回");
        }
        if (contentList.size() > 0) {
            Logger.e("Sample SDK", "使用AD中的js");
            injectedJs = contentList;
            // With injected scripts, counting is left to them; with no scripts from either source
            // the flag is false and clicks are counted natively.
            configCenter.setIsJsCount(true);
        } else {
            try {
                if (configCenter.getMogo_js() != null && configCenter.getMogo_js().size() > 0) {
                    Logger.e("Sample SDK", "使用getinfo中的js");
                    injectedJs = configCenter.getMogo_js();
                    configCenter.setIsJsCount(true);
                } else {
                    Logger.e("Sample SDK", "之前逻辑发送统计");
                    configCenter.setIsJsCount(false);
                }
            } catch (Exception e) {
                Logger.e("Sample SDK", "之前逻辑发送统计");
                configCenter.setIsJsCount(false);
            }
        }

    }

    @Override
    public Ration click() {
        // Returns null.
        return null;
    }

    @Override
    public void clearCache() {
        if (webView != null) {
            // Only the reference is dropped here; the view itself is not destroyed in this method.
            webView = null;
        }
        super.clearCache();
    }

    @Override
    public void closeInterstitialAD() {
        // Both dialog types are handled: a full-screen dialog tells the bridge first, and a
        // rich-media view is told onCloseFull before its dialog is dismissed.
        super.closeInterstitialAD();
        Logger.d("Sample SDK", "XItlAdapter closeInterstitialAD");
        if (fullScreenDialog != null) {
            if (webView instanceof AdWebView2) {
                ((AdWebView2) webView).adsBridge.onAdClose();
            }
            fullScreenDialog.closeDialog();
        }
        if (adDialog != null) {
            if (webView != null) {
                try {
                    if (webView instanceof XRMWebView) {
                        ((XRMWebView) webView).onCloseFull();
                    }
                } catch (Exception e) {
                }
            }

            adDialog.dismissDialog();
        }
    }

    @Override
    public void finish() {

    }

    /**
     * Auto-close delay: first the config extra's ach value, then, when the entity's ach is
     * non-zero, that value in seconds times 1000, so ach 5 gives 5000. A non-zero delay starts the
     * full-screen dialog's thread.
     */
    private int autoCloseDelay = 0;

    /**
     * Starts a request. Missing config extra data fails it at once; otherwise this sets
     * configCenter and density, arms a timer of TIMEOUT_TIME plus 15000, reads the user agent that
     * buildRequestParams sends as P11, and then runs RequestTask on a new thread.
     */
    @Override
    public void handle() {
        try {
            XConfigInterface configInterface = adsMogoConfigInterfaceReference.get();
            Extra extra = configInterface.getXConfigCenter().adsMogoConfigDataList.getCurConfigData().getExtra();
            if (extra != null) {
                // Only values from a non-null extra are copied; a null extra keeps the defaults 0
                // and 1 and the request goes on.
                this.autoCloseDelay = extra.ach;
                this.closeButtonMode = extra.ib;
            } else {
                Logger.e("Sample SDK", " s2sInterstitial extra is null");
            }
        } catch (Exception e) {
            Logger.e("Sample SDK", " s2sInterstitial extra is null:" + e);
            sendInterstitialRequestResult(false);
            return;
        }

        try {
            XConfigInterface configInterface = adsMogoConfigInterfaceReference.get();
            configCenter = configInterface.getXConfigCenter();
        } catch (Exception e) {
            configCenter = null;
        }
        density = XScreenCalc.getDensity((Activity) adsMogoConfigInterfaceReference.get().getActivityReference().get());
        startTimer(TIMEOUT_TIME + 15000);
        try {
            Context context = (Context) this.adsMogoConfigInterfaceReference.get().getActivityReference().get();
            // The user agent is read from a fresh WebView on the calling thread before the
            // background task starts; on failure it stays an empty string.
            this.userAgent = new WebView(context).getSettings().getUserAgentString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Thread thread = new Thread(new RequestTask(this));
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
            sendInterstitialRequestResult(false);
        }
    }

    @Override
    public void mogoBrowserClose() {
        if(webView != null && webView instanceof AdWebView2){
            ((AdWebView2)webView).adsBridge.onBrowserClose();
        }
    }

    @Override
    public void mogoBrowserFinish() {
        if(webView != null && webView instanceof AdWebView2){
            ((AdWebView2)webView).adsBridge.onBrowserFinish();
        }
    }

    @Override
    public void mogoBrowserJump() {
        if(webView != null && webView instanceof AdWebView2){
            ((AdWebView2)webView).adsBridge.onBrowserJump();
        }
    }

    @Override
    public void onInterstitialVideoEndSendResult() {
        super.onInterstitialVideoEndSendResult();
        if (adsMogoCorePlayEndListener != null) {
            // The play-end listener is called once and cleared, so a repeated end event does not
            // reach it again.
            adsMogoCorePlayEndListener.playEnd();
            adsMogoCorePlayEndListener = null;
        }
    }

    @Override
    public boolean onInterstitialVideoSendClick() {
        Logger.d("Sample SDK", "onInterstitialVideoSendClick");
        boolean returnBoolean = false;
        // A video click is handled like a page click through handleClick, using the video click
        // URL; it returns true only when that URL is non-empty.
        if (adEntity != null && !TextUtils.isEmpty(adEntity.getVideoClkUrl())) {
            String url = adEntity.getVideoClkUrl();
            handleClick(url);
            returnBoolean = true;
        }
        return returnBoolean;
    }

    @Override
    public void onInterstitialVideoSendCloseed() {
        sendInterstitialCloseed(false);
    }

    @Override
    public void onInterstitialVideoSendResult(boolean succeed) {
        // On video failure, the registry entry that showInterstitialAd stored under this adapter's
        // toString key is removed; on success, the show is reported.
        if (!succeed) {
            InterstitialAdapterRegistry.getInstance();
            String adapterKey = this.toString();
            try {

                InterstitialAdapterRegistry.getMap().remove(adapterKey);
            } catch (Exception e) {
            }

        } else {
            sendInterstitialShowSucceed();
        }
    }

    @Override
    public void openMogoBrowser() {
        if(webView != null && webView instanceof AdWebView2){
            ((AdWebView2)webView).adsBridge.onBrowserOpen();
        }
    }

    @Override
    public void requestTimeOut() {
        Logger.e("Sample SDK", "s2s time out");
        sendInterstitialRequestResult(false);
    }

    @Override
    public void sendAdapterCancel() {
        if(webView != null && webView instanceof AdWebView2){
            ((AdWebView2)webView).adsBridge.onAdCancel();
        }
    }

    @Override
    public void sendAdapterIswait(boolean isWait) {
        super.sendAdapterIswait(isWait);
        if(webView != null && webView instanceof AdWebView2){
            ((AdWebView2)webView).adsBridge.setWaiting(isWait);
        }
    }

    @Override
    public void sendInterstitialClickCount() {
        super.sendInterstitialClickCount();
    }

    /**
     * Reports the request outcome once per listener. It sets the result and stops the timer,
     * restores the ration's nid and type on failure, and tells the bridge the ad loaded on
     * success, which needs adEntity set. It records nid_type in the shared map, notifies the core
     * listener and clears it. A later call with no listener only closes a video-type entity.
     */
    @Override
    public void sendInterstitialRequestResult(boolean isSucceed) {
        setRequestSucceed(isSucceed);
        shoutdownTimer();
        if(!isSucceed){
            getRation().nid = adNid;
            getRation().type = adType;
        }

        // The bridge hears onAdLoaded only on success and only for the plain AdWebView2;
        // rich-media and pop ads skip it.
        if(isSucceed)
            if(webView != null && webView instanceof AdWebView2){
                ((AdWebView2)webView).adsBridge.onAdLoaded(webView,adEntity.getSid(),adEntity.getType()+"");
            }
        if (RIBInterstitialCount == null) {
            Logger.e("Sample SDK", "RIBInterstitialCount is null");
            return;
        }
        RIBInterstitialCount.getNidAndType().put(
                getRation().nid + "_" + getRation().type,
                getRation().nid + "_" + getRation().type);
        if (adsMogoCoreListener != null) {
            if (!isSucceed)
                adsMogoCoreListener.requestAdFail(null);
            else {
                adsMogoCoreListener.requestAdSuccess(null, getRation().type);
                // Success also starts the stale-data timer.
                startStaleDatedTimer();
            }
            adsMogoCoreListener = null;

        } else if (adEntity != null && adEntity.getVideoType() == 8) {
            sendInterstitialCloseed(false);
        }
        return;
    }

    @Override
    public void sendInterstitialShowSucceed() {
        // Pop ads have no bridge view, so only web-view ads report onAdShow before the superclass
        // handles the show.
        if (!isPopAd) {
            if (webView instanceof AdWebView2) {
                ((AdWebView2) webView).adsBridge.onAdShow();
            }
        }
        super.sendInterstitialShowSucceed();
    }

    /**
     * Shows the loaded ad in one of three ways: a pop ad as an InterstitialHelper popup, a
     * video-type entity (type 8) in the XWebView activity, or the web view in a dialog. A missing
     * or finishing activity returns before anything is shown.
     */
    @Override
    public void showInterstitialAd() {
        Activity activity = null;
        try {
            XConfigInterface configInterface = adsMogoConfigInterfaceReference
                    .get();
            activity = (Activity) configInterface.getActivityReference().get();
        } catch (Exception e) {
        }

        if (activity == null || (activity.isFinishing())) {
            return;
        }
        super.showInterstitialAd();
        if (activity.isFinishing()) {
            return;
        }
        if (isPopAd) {
            interstitialHelper.showPopup(activity, adEntity.getTitle(), adEntity
                    .getLogo_h(), adEntity.getLogo_l(), adEntity.getDesc(),
                    adEntity.getConfirm(), adEntity.getCancel());
        } else if (adEntity.getVideoType() == 8) {
            // The adapter is registered under its toString key, and that key and the serialized
            // entity go to XWebView so the activity can report back through
            // onInterstitialVideoSendResult.
            InterstitialAdapterRegistry.getInstance();
            String idString = this.toString();
            try {
                InterstitialAdapterRegistry.getMap().put(idString,
                        this);
                Intent intent = new Intent(activity, XWebView.class);
                Bundle bundle = new Bundle();
                bundle
                        .putInt("promptInstall", adEntity.getPromptInstall());
                bundle.putSerializable("s2s", adEntity);
                bundle.putBoolean("isItl", true);
                bundle.putString("adsMogoInterstitialSendCount", idString);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            } catch (Exception e) {
                // If the activity cannot start, the registry entry is removed and the request is
                // reported as failed.
                InterstitialAdapterRegistry.getMap().remove(idString);
                Log.e("Sample SDK",
                        "You havn't register XWebView at AndroidManifest");
                sendInterstitialRequestResult(false);
            }
        } else {
            if (webView == null || adEntity == null) {
                return;
            }

            if (adEntity.getRm() == 1) {
                // The close button shows unless the rich-media view asks to use its own close
                // control; a failed cast or call keeps the button.
                boolean showCloseButton = true;
                try {
                    if (((XRMWebView) webView).getUseCustomClose()) {
                        showCloseButton = false;
                    }
                } catch (Exception e) {

                }
                if (webView != null) {
                    try {
                        if (webView instanceof XRMWebView) {
                            ((XRMWebView) webView).onShowFull();
                        }
                    } catch (Exception e) {

                    }
                }
                if (adEntity.getAch() != 0) {
                    autoCloseDelay = adEntity.getAch() * 1000;
                }
                // The rich-media dialog takes the view, the close-button choice and this adapter,
                // and the show is reported right after showDialog.
                adDialog = new InterstitialDialog(activity);
                adDialog.setAdapter(this);
                adDialog.showView(webView, showCloseButton);
                adDialog.showDialog();
                sendInterstitialShowSucceed();
            } else {

                int[] widthAndHeight = XScreenCalc
                        .getWidthAndHeight(activity);
                // The plain path needs the screen size and a "w,h" wh value; for example, wh "600"
                // or a non-numeric pair reports failure and shows nothing.
                if (widthAndHeight == null || widthAndHeight.length < 2) {
                    sendInterstitialRequestResult(false);
                    return;
                }
                String wh = adEntity.getWh();
                String[] whs = wh.split(",");
                if (whs == null || whs.length < 2) {
                    sendInterstitialRequestResult(false);
                    return;
                }

                float imgWidth = 0;
                float imgHeight = 0;
                try {
                    imgWidth = Integer.parseInt(whs[0]);
                    imgHeight = Integer.parseInt(whs[1]);
                } catch (Exception e) {
                    Logger.e("Sample SDK", "get imgWAndH err:" + e);
                    sendInterstitialRequestResult(false);
                    return;
                }
                boolean isSquare = false;
                // adSize 5 selects a square layout that scales the ad to fill the screen and crops
                // the overflow; other sizes are handed to the dialog unscaled.
                if (adEntity.getAdSize() == 5) {
                    isSquare = true;
                }

                if (adEntity.getAch() != 0) {
                    autoCloseDelay = adEntity.getAch() * 1000;
                }

                fullScreenDialog = new ShowFullScreenDialog(activity, isSquare,
                        autoCloseDelay, closeButtonMode);
                fullScreenDialog.setXAdapter(this);
                boolean isHasCloseBtn = true;
                if (adEntity.getRm() == 1) {

                    try {
                        isHasCloseBtn = !((XRMWebView) webView)
                                .getUseCustomClose();
                    } catch (Exception e) {
                        isHasCloseBtn = true;
                    }
                }
                if (isSquare) {
                    if (isHorizontal) {
                        // Horizontal square layout pairs screen index 1 with the ad width and
                        // index 0 with its height, and uses the larger ratio. With indexes
                        // {1280,720} and a 600x600 ad the ratios are 1.2 and 2.13, giving
                        // 1280x1280; the width overflow is 560 and the height overflow 0, so offY
                        // is 0 / 2 = 0 and offX stays 0.
                        double audienceHeightWidthRatio = widthAndHeight[1]
                                / imgWidth;
                        double advertHeightWidthRatio = widthAndHeight[0]
                                / imgHeight;
                        if (audienceHeightWidthRatio >= advertHeightWidthRatio) {
                            advertHeightWidthRatio = audienceHeightWidthRatio;
                        }

                        int needShowWidth = (int) (imgWidth * advertHeightWidthRatio);
                        int needShowHeight = (int) (imgHeight * advertHeightWidthRatio);
                        int needFixWidth = needShowWidth - widthAndHeight[1];
                        int needFixHeight = needShowHeight - widthAndHeight[0];
                        int offX = 0;
                        int offY = 0;
                        if (needFixWidth > needFixHeight) {
                            offY = needFixHeight / 2;
                        } else if (needFixHeight > needFixWidth) {
                            offX = needFixWidth / 2;
                        }
                        fullScreenDialog.showFullAdDialog(webView,
                                isHasCloseBtn, needShowWidth, needShowHeight,
                                offX, offY);
                        if (autoCloseDelay != 0) {
                            fullScreenDialog.startThread();
                        }
                    } else {
                        // Portrait square layout scales by the larger of screen/ad width and
                        // screen/ad height so the ad covers the screen, then centres the
                        // overflowing axis. With screen 720x1280 and a 600x600 ad the ratios are
                        // 1.2 and 2.13, giving 1280x1280; the width overflows by 560, so offX is
                        // 280.
                        double audienceWidthHeightRatio = widthAndHeight[0]
                                / imgWidth;
                        double advertWidthHeightRatio = widthAndHeight[1]
                                / imgHeight;
                        if (audienceWidthHeightRatio >= advertWidthHeightRatio) {
                            advertWidthHeightRatio = audienceWidthHeightRatio;
                        }

                        int needShowWidth = (int) (imgWidth * advertWidthHeightRatio);
                        int needShowHeight = (int) (imgHeight * advertWidthHeightRatio);
                        int needFixWidth = needShowWidth - widthAndHeight[0];
                        int needFixHeight = needShowHeight - widthAndHeight[1];
                        int offX = 0;
                        int offY = 0;
                        if (needFixWidth > needFixHeight) {
                            offX = needFixWidth / 2;
                        } else if (needFixHeight > needFixWidth) {
                            offY = needFixHeight / 2;
                        }
                        fullScreenDialog.showFullAdDialog(webView,
                                isHasCloseBtn, needShowWidth, needShowHeight,
                                offX, offY);
                        if (autoCloseDelay != 0) {
                            fullScreenDialog.startThread();
                        }

                    }
                } else {
                    // Non-square ads pass the ad size as it is, with width and height swapped when
                    // the screen is horizontal, plus a trailing true flag to the dialog.
                    if (isHorizontal) {
                        fullScreenDialog.showFullAdDialog(webView,
                                isHasCloseBtn, (int) imgHeight, (int) imgWidth,
                                true);
                        if (autoCloseDelay != 0) {
                            fullScreenDialog.startThread();
                        }
                    } else {
                        fullScreenDialog.showFullAdDialog(webView,
                                isHasCloseBtn, (int) imgWidth, (int) imgHeight,
                                true);
                        if (autoCloseDelay != 0) {
                            fullScreenDialog.startThread();
                        }
                    }
                }
                // Reached after every non-square and square layout, so the show is reported once
                // the dialog has been given the view.
                sendInterstitialShowSucceed();
            }
        }
    }
}
