/*
 * Base for banner adapters backed by a custom event platform. handle() starts the full-ad timeout
 * and then calls the subclass's startRequestBannerAd. The subclass passes its view to addAdView,
 * which centres it in the config's layout, and then calls notifyAdsmogoAdRequestAdSuccess or
 * notifyAdsmogoAdRequestAdFail. Each result, including a timeout, goes through
 * notifyRequestResult, which stops the timer and reports to the core listener once.
 */
package ads.adapter;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import c.r.x.itl.XConfigInterface;
import c.r.x.model.obj.Ration;
import ads.util.L;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public abstract class XBannerCustomEventPlatformAdapter extends XAdapter {

    /**
     * Holds the last view passed to addAdView and is reported with the result; success is ignored
     * while it is null.
     */
    private ViewGroup adView = null;

    public XBannerCustomEventPlatformAdapter(XConfigInterface _adsMogoLayoutInterface,
            Ration ration) {
        super(_adsMogoLayoutInterface, ration);
        L.d("AdsMOGO SDK", "XBannerCustomEventPlatform start,name:" + ration.name);
    }

    /**
     * Parses ration.key as JSON on every call. It returns an empty string when the key is not
     * valid JSON or lacks the field. Example: a key of {"APPID-1":"abc"} yields "abc" for
     * getAPPID_1 and "" for getAPPID_2.
     */
    private String getAppId(String id) {
        L.d("AdsMOGO SDK", "XBannerCustomEventPlatform getAPPID");
        String APPID = "";
        try {
            JSONObject jsonObject = new JSONObject(getRation().key);
            APPID = jsonObject.getString(id);
        }
        catch (Exception e) {
            L.e("AdsMOGO SDK", "CustomEventPlatform getAPPID error:" + e.getMessage());
        }
        return APPID;

    }

    /**
     * The timer is stopped first so that it cannot report again. If the activity is gone or
     * finishing, nothing is reported and the listener is kept.
     */
    private void notifyRequestResult(boolean isSuccess) {
        shoutdownTimer();
        Activity mcontext = getXActivity();
        if (mcontext == null || mcontext.isFinishing()) {
            return;
        }
        if (super.adsMogoCoreListener != null) {
            if (!isSuccess) {
                super.adsMogoCoreListener.requestAdFail(adView);
            }
            else {
                super.adsMogoCoreListener.requestAdSuccess(adView, getRation().type);
            }
            super.adsMogoCoreListener = null;
        }
    }

    /**
     * The view is stored before it is added. If the config is gone, failure is reported instead;
     * success is never reported here.
     */
    public void addAdView(ViewGroup view) {
        L.d("AdsMOGO SDK", "XBannerCustomEventPlatform adView:" + view);
        adView = view;
        RelativeLayout.LayoutParams adViewLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adViewLayout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        XConfigInterface configView = super.adsMogoConfigInterfaceReference.get();
        if (configView != null) {
            configView.addMogoView(view, adViewLayout);
        }
        else {
            notifyRequestResult(false);
        }
    }

    /**
     * The adapter is unregistered first, then the subclass releases its resources.
     */
    @Override
    public void clearCache() {
        L.d("AdsMOGO SDK", "XBannerCustomEventPlatform onFinishClearCache");
        super.clearCache();
        onFinishClearCache();
    }

    /**
     * 
     * click:(点击) 广告对象
     */
    @Override
    public Ration click() {
        return this.getRation();
    }

    @Override
    public void finish() {

    }

    public String getAPPID_1() {
        L.d("AdsMOGO SDK", "XBannerCustomEventPlatform getAPPID_1");
        return getAppId("APPID-1");
    }

    public String getAPPID_2() {
        L.d("AdsMOGO SDK", "XBannerCustomEventPlatform getAPPID_2");
        return getAppId("APPID-2");
    }

    protected String getAdsPlatformName() {
        String name = "";
        if (getRation() != null) {
            name = getRation().name;
        }
        L.d("AdsMOGO SDK", "XBannerCustomEventPlatform getAdsPlatformName:" + name);
        return name;

    }

    /**
     * Each path that returns null also stops the timeout timer.
     */
    protected Activity getXActivity() {
        L.d("AdsMOGO SDK", "XBannerCustomEventPlatform getXActivity");
        XConfigInterface configView = adsMogoConfigInterfaceReference.get();
        if (configView == null) {
            // no activity to notify through; only stop the timeout timer
            shoutdownTimer();
            return null;
        }
        WeakReference activityWeakReference = configView.getActivityReference();
        Activity activity;
        if (activityWeakReference == null) {
            shoutdownTimer();
            return null;
        }
        activity = (Activity) activityWeakReference.get();
        if (activity == null) {
            shoutdownTimer();
        }
        return activity;
    }

    /**
     * Banners here use the full-ad timeout, not the banner one.
     */
    @Override
    public void handle() {
        startFullTimer();
        L.d("AdsMOGO SDK", "XBannerCustomEventPlatform startRequestBannerAd");
        startRequestBannerAd();
    }

    protected void notifyAdsmogoAdRequestAdFail() {
        L.d("AdsMOGO SDK", "XBannerCustomEventPlatform notifyAdsmogoAdRequestAdFail");
        notifyRequestResult(false);
    }

    protected void notifyAdsmogoAdRequestAdSuccess() {
        L.d("AdsMOGO SDK", "XBannerCustomEventPlatform notifyAdsmogoAdRequestAdSuccess");
        if (adView != null) {
            notifyRequestResult(true);
        }
    }

    public abstract void onFinishClearCache();

    @Override
    public void requestTimeOut() {
        super.requestTimeOut();
        L.e("AdsMOGO SDK", "ad : " + getAdsPlatformName() + " time out");
        notifyRequestResult(false);
    }

    /**
     * 
     * startRequestBannerAd:请求广告，由handle方法调用
     */
    public abstract void startRequestBannerAd();

}
