/*
 * Base class for ad adapters that ties one Ration to the controllers and listeners it reports to.
 * Each instance runs two timers: a request timeout, started by startTimer, startFullTimer or
 * startSplashTimer, and an expiry timer that sendInterstitialRequestResult starts after a success
 * reported to the core listener. Result, show and close calls stop both timers, update the
 * requestSucceed and interstitialEnded flags, and notify the matching listener once before
 * dropping it. Controllers are held through weak references, so callers must handle a collected
 * one. Timeout and expiry settings are static, so every adapter shares them, and each constructor
 * or timer start can overwrite them.
 */
package ads.adapter;

import android.text.TextUtils;

import ads.controller.XCore;
import app.ads.controller.count.AdsCount;
import c.r.x.controller.listener.XCoreListener;
import c.r.x.itl.XConfigInterface;
import c.r.x.itl.XInterstitialCloseedListener;
import c.r.x.itl.XInterstitialCore;
import c.r.x.itl.XInterstitialCount;
import c.r.x.itl.XInterstitialShowListener;
import c.r.x.model.obj.Ration;
import ads.splash.XSplashCore;
import ads.splash.XSplashListener;
import ads.util.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;

public abstract class XAdapter {

    /**
     * Custom creative type codes. MOGO_TYPE_BANNER and MOGO_TYPE_ICON reuse the values 1 and 2 of
     * CUSTOM_TYPE_BANNER and CUSTOM_TYPE_ICON.
     */
    public static final int CUSTOM_TYPE_BANNER = 1;
    public static final int CUSTOM_TYPE_FULL = 3;
    public static final int CUSTOM_TYPE_GIF = 7;
    public static final int CUSTOM_TYPE_HTML = 6;
    public static final int CUSTOM_TYPE_ICON = 2;
    public static final int MOGO_TYPE_BANNER = 1;

    public static final int MOGO_TYPE_ICON = 2;
    /**
     * Network codes compared against Ration.type. In this class only NETWORK_TYPE_GUANGDIANTONG is
     * checked, in sendInterstitialShowSucceed.
     */
    public static final int NETWORK_TYPE_4399YUANCHUANG = 135;
    public static final int NETWORK_TYPE_4THSCREEN = 13;
    public static final int NETWORK_TYPE_ADARRIVE = 99;
    public static final int NETWORK_TYPE_ADCHINA = 21;
    public static final int NETWORK_TYPE_ADER = 57;
    public static final int NETWORK_TYPE_ADFONIC = 70;
    public static final int NETWORK_TYPE_ADMOB = 1;
    public static final int NETWORK_TYPE_ADMOGO = 10;
    public static final int NETWORK_TYPE_ADMORE = 39;
    public static final int NETWORK_TYPE_ADSAME = 108;
    public static final int NETWORK_TYPE_ADSENSE = 14;
    public static final int NETWORK_TYPE_ADTOUCH = 28;
    public static final int NETWORK_TYPE_ADUU = 60;
    public static final int NETWORK_TYPE_ADWALKER = 114;
    public static final int NETWORK_TYPE_ADWO = 33;
    public static final int NETWORK_TYPE_AIRAD = 32;
    public static final int NETWORK_TYPE_ALIMAMA = 55;
    public static final int NETWORK_TYPE_ALLYES = 59;
    public static final int NETWORK_TYPE_API = 66;
    public static final int NETWORK_TYPE_APPMEDIA = 36;
    public static final int NETWORK_TYPE_BAIDU = 44;

    public static final int NETWORK_TYPE_BEIJINGMOBILE = 115;
    public static final int NETWORK_TYPE_CHARBOOST = 74;
    public static final int NETWORK_TYPE_CUSTOM = 9;
    public static final int NETWORK_TYPE_CUSTOM_EVENT_PLATFORM_1 = 81;
    public static final int NETWORK_TYPE_CUSTOM_EVENT_PLATFORM_2 = 82;
    public static final int NETWORK_TYPE_CUSTOM_EVENT_PLATFORM_3 = 83;
    public static final int NETWORK_TYPE_DOMOB = 29;
    public static final int NETWORK_TYPE_DOUBLECLICK = 15;
    public static final int NETWORK_TYPE_DYD = 166;
    public static final int NETWORK_TYPE_EVENT = 17;
    public static final int NETWORK_TYPE_EXCHANGE = 45;
    public static final int NETWORK_TYPE_FRACTAL = 50;
    public static final int NETWORK_TYPE_GREYSTRIP = 7;
    public static final int NETWORK_TYPE_GUANGDIANTONG = 107;
    public static final int NETWORK_TYPE_GUOMENG = 75;
    public static final int NETWORK_TYPE_HAOBAI = 95;
    public static final int NETWORK_TYPE_IISENSE = 106;
    public static final int NETWORK_TYPE_INMOBI = 18;
    public static final int NETWORK_TYPE_IZP = 40;
    public static final int NETWORK_TYPE_JUDIAN = 67;
    public static final int NETWORK_TYPE_JUMPTAP = 2;

    public static final int NETWORK_TYPE_LEADBOLT = 89;
    public static final int NETWORK_TYPE_LIVERAIL = 5;
    public static final int NETWORK_TYPE_LMMOB = 46;
    public static final int NETWORK_TYPE_LOMARK = 85;
    public static final int NETWORK_TYPE_LSENSE = 34;
    public static final int NETWORK_TYPE_MDOTM = 12;
    public static final int NETWORK_TYPE_MEDIALETS = 4;
    public static final int NETWORK_TYPE_MILLENNIAL = 6;
    public static final int NETWORK_TYPE_MIX = 88;
    public static final int NETWORK_TYPE_MOBCLIX = 11;
    public static final int NETWORK_TYPE_MOBFOX = 90;
    public static final int NETWORK_TYPE_MOBGI = 168;
    public static final int NETWORK_TYPE_MOBISAGE = 31;
    public static final int NETWORK_TYPE_MOBWIN = 53;
    public static final int NETWORK_TYPE_MOGO = 27;
    public static final int NETWORK_TYPE_MOJIVA = 91;
    public static final int NETWORK_TYPE_MOMARK = 69;
    public static final int NETWORK_TYPE_Midi = 63;
    public static final int NETWORK_TYPE_OTOMOD = 104;
    public static final int NETWORK_TYPE_OWBO = 23;
    public static final int NETWORK_TYPE_PINGCOO = 80;
    public static final int NETWORK_TYPE_PREMIUMAD = 48;

    public static final int NETWORK_TYPE_PUNCHBOX = 79;
    public static final int NETWORK_TYPE_QUATTRO = 8;
    public static final int NETWORK_TYPE_RECOMMENDAD = 54;
    public static final int NETWORK_TYPE_RENREN = 110;
    public static final int NETWORK_TYPE_S2S = 20000;
    public static final int NETWORK_TYPE_SMAATO = 35;
    public static final int NETWORK_TYPE_SMART = 26;
    public static final int NETWORK_TYPE_VIDEOEGG = 3;
    public static final int NETWORK_TYPE_VPON = 30;

    public static final int NETWORK_TYPE_VUNGLE = 92;
    public static final int NETWORK_TYPE_WEIQIAN = 56;
    public static final int NETWORK_TYPE_WINSMEDIA = 52;
    public static final int NETWORK_TYPE_WIYUN = 22;
    public static final int NETWORK_TYPE_WWWUMENG = 62;
    public static final int NETWORK_TYPE_YJF = 77;
    public static final int NETWORK_TYPE_YOUMI = 24;
    public static final int NETWORK_TYPE_ZESTADZ = 20;
    public static final int NETWORK_TYPE_ZHIDIAN = 47;
    public static final int NETWORK_TYPE_ZMEDIA = 145;

    /**
     * Static and therefore shared by all adapters; the constructor replaces it with any nonzero
     * ration.timeOut, so the last adapter built sets it for everyone.
     */
    public static int TIMEOUT_TIME = 15000; // 请求广告超时时间
    /**
     * Expiry delay in minutes. The default of -1 keeps startStaleDatedTimer from ever scheduling,
     * because it requires a value above zero. The constructor replaces it with a positive
     * ration.ate, and the new value is shared by all adapters.
     */
    static protected int STALE_DATED = -1;// 单位分钟
    /**
     * Request timeouts in milliseconds. startFullTimer and startTimer() overwrite fullTimeout and
     * bannerTimeout with a nonzero ration.timeOut, and the new value persists for later adapters
     * whose ration has timeOut 0.
     */
    private static int fullTimeout = 15000;
    private static int bannerTimeout = 8000;
    private static int splashTimeout = 3000;
    /**
     * Every constructor adds the new adapter to this list and clearCache removes it. Adapters
     * therefore stay strongly reachable here until clearCache runs.
     */
    public static ArrayList mogoAdapterList = new ArrayList();
    /**
     * Weak references do not keep the config or the cores alive, so get() may return null at any
     * time and every use checks it.
     */
    public final WeakReference<XConfigInterface> adsMogoConfigInterfaceReference;
    /**
     * Assigned only by setXCore with a non-null core; it stays null if that setter is never
     * called.
     */
    public WeakReference<XCore> adsMogoCoreReference;// 控制器
    public WeakReference<XInterstitialCore> adsMogoInterstitialCoreReference;
    protected WeakReference<XSplashCore> adsmogosplashCoreReference;
    /**
     * Listeners are held strongly. The core and closed listeners are set to null after their first
     * notification, so each one hears a single result or close.
     */
    protected XCoreListener adsMogoCorePlayEndListener;
    protected XCoreListener adsMogoCoreListener;
    protected XSplashListener adsMogoSplashListener;
    protected XInterstitialCloseedListener adsMogoInterstitialCloseedListener;
    protected XInterstitialShowListener adsMogoInterstitialShowListener;
    protected XInterstitialCount RIBInterstitialCount;
    protected AdsCount RIBAdcount;
    /**
     * Each java.util.Timer runs its own background thread. startTimer replaces this timer and
     * shoutdownTimer cancels it and sets it to null.
     */
    private Timer timeoutTimer;
    private Timer staleDatedTimer;

    /**
     * Blocks the show-success notification once the ad has ended, closed or failed. Only
     * sendInterstitialShowSucceed sets it back to false, and only for NETWORK_TYPE_GUANGDIANTONG.
     */
    private boolean interstitialEnded = false;

    private Ration ration = null; // 广告平台投放数据

    /**
     * True from a successful request result until show, close, cancel or startVideo clears it.
     * startStaleDatedTimer reads it to allow a restart even after expiry.
     */
    private boolean requestSucceed = false;// 是否请求广告成功

    /**
     * Set by onStaleDatedTimeOut. In this class only setStaleDated clears it again.
     */
    private boolean staleDated = false;// 标识是否已过期

    private boolean s2s = false;

    /**
     * When false, startStaleDatedTimer never schedules the expiry timer.
     */
    private boolean supportLoad = true;

    /**
     * The ration must be non-null, because its timeOut and ate fields are read right after the
     * adapter is registered in mogoAdapterList.
     */
    public XAdapter(XConfigInterface _adsMogoConfigInterface, Ration ration) {
        adsMogoConfigInterfaceReference = new WeakReference(_adsMogoConfigInterface);
        this.ration = ration;
        if (mogoAdapterList != null) {
            mogoAdapterList.add(this);
        }
        // A timeOut of 0 means keep the current shared TIMEOUT_TIME.
        if (ration.timeOut != 0) {
            TIMEOUT_TIME = ration.timeOut;
        }
        // An ate of zero or less leaves STALE_DATED as it was, including any value set by an
        // earlier adapter.
        if (ration.ate > 0) {
            STALE_DATED = ration.ate;
        }
    }

    /**
     * Empty hooks that subclasses override as needed; they have no default behaviour.
     */
    public void PauseVideo() {

    }

    public void ResumeVideo() {

    }

    /**
     * Stops both timers and clears requestSucceed without notifying any listener.
     */
    public void cancelTimer() {
        setRequestSucceed(false);
        shoutdownTimer();
        shoutdownStaleDatedTimer();
    }

    public void changeCurrentActivity() {

    }

    /**
     * Only unregisters the adapter; subclasses override this to release their own resources and
     * call super.
     */
    public void clearCache() {
        if (mogoAdapterList != null) {
            mogoAdapterList.remove(this);
        }

    }

    public abstract Ration click();

    /**
     * Object.clone makes a shallow copy, so the copy shares the ration, listeners, timers and weak
     * references. If the runtime class does not implement Cloneable, the exception is printed and
     * null is returned.
     */
    @Override
    public Object clone() {

        XAdapter copy = null;
        try {
            copy = (XAdapter) super.clone();

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }

    public void closeInterstitialAD() {

    }

    /**
     * Ends the interstitial: stops both timers, sends onInterstitialEnd to the closed listener,
     * then drops that listener so a repeat call notifies nothing.
     */
    public void coreSendInterstitialEnd() {
        interstitialEnded = true;
        this.setRequestSucceed(false);
        shoutdownTimer();
        shoutdownStaleDatedTimer();
        if (adsMogoInterstitialCloseedListener != null) {
            adsMogoInterstitialCloseedListener.onInterstitialEnd();
        }
        adsMogoInterstitialCloseedListener = null;
    }

    /**
     * With a core listener set, this reports requestAdFail; without one, it falls through to
     * coreSendInterstitialEnd.
     */
    public void coreSendInterstitialFailure() {
        this.sendInterstitialRequestResult(false);
    }

    @Override
    protected void finalize() {
        L.v("AdsMOGO SDK", "XAdapter finalize,type:" + getRation().type);
    }

    public abstract void finish();

    public AdsCount getRIBAdcount() {
        return RIBAdcount;
    }

    public XInterstitialCount getRIBInterstitialCount() {
        return RIBInterstitialCount;
    }

    public Ration getRation() {
        return ration;
    }

    /**
     * The getXCore, getXInterstitialCore and getXSplashCore getters return the raw WeakReference,
     * which is null until its setter is called with a non-null value.
     */
    public WeakReference getXCore() {
        return adsMogoCoreReference;
    }

    public XCoreListener getXCoreListener() {
        return adsMogoCoreListener;
    }

    public XCoreListener getXCorePlayEndListener() {
        return adsMogoCorePlayEndListener;
    }

    public XInterstitialCloseedListener getXInterstitialCloseedListener() {
        return adsMogoInterstitialCloseedListener;
    }

    public WeakReference getXInterstitialCore() {
        return adsMogoInterstitialCoreReference;
    }

    public XInterstitialShowListener getXInterstitialShowListener() {
        return adsMogoInterstitialShowListener;
    }

    public WeakReference getXSplashCore() {
        return adsmogosplashCoreReference;
    }

    public XSplashListener getXSplashListener() {
        return adsMogoSplashListener;
    }

    public abstract void handle();

    public boolean isRequestSucceed() {
        return requestSucceed;
    }

    public boolean isS2s() {
        return s2s;
    }

    /**
     * Staledated:过期的
     */
    public boolean isStaleDated() {
        return staleDated;
    }

    public boolean isSupportLoad() {
        return supportLoad;
    }

    /**
     * Empty browser hooks for subclasses.
     */
    public void mogoBrowserClose() {
    }

    public void mogoBrowserFinish() {
    }

    public void mogoBrowserJump() {
    }

    /**
     * Lets the interstitial core decide whether the close button was handled, and returns false
     * once the core has been collected. setXInterstitialCore must have been called first, because
     * the reference itself is dereferenced.
     */
    public boolean onClickCloseButton() {
        XInterstitialCore core = adsMogoInterstitialCoreReference.get();
        if (core != null) {
            return core.onClickCloseButton();
        }
        else {
            return false;
        }
    }

    /**
     * Empty video hooks; onInterstitialVideoSendClick reports false unless a subclass overrides
     * it.
     */
    public void onInterstitialVideoEndSendResult() {

    }

    public boolean onInterstitialVideoSendClick() {
        return false;
    }

    public void onInterstitialVideoSendCloseed() {

    }

    public void onInterstitialVideoSendResult(boolean isSuccess) {

    }

    public void onPageComplete() {
    }

    public void openMogoBrowser() {

    }

    /**
     * Default timeout handler does nothing; subclasses override it to report the failure.
     */
    public void requestTimeOut() {

    }

    public void sendAdapterCancel() {
    }

    public void sendAdapterIswait(boolean isSuccess) {
    }

    /**
     * 
     * sendInterstitialClickCount:全屏，插屏广告平台点击的回调
     */
    public void sendInterstitialClickCount() {
        // Any exception from the count, including one from an unset core reference, is printed and
        // swallowed.
        L.d("AdsMOGO SDK", "sendInterstitialClickCount");
        try {
            XInterstitialCore core = adsMogoInterstitialCoreReference.get();
            if (core != null) {
                core.countClick(getRation());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 回传广告关闭
     * 
     * @param isAuto
     *            是否自动关闭
     */
    public void sendInterstitialCloseed(boolean isAuto) {
        // isAuto only chooses which close callback is called. Both branches drop the listener, so
        // a second close notifies nothing.
        interstitialEnded = true;
        this.setRequestSucceed(false);
        shoutdownStaleDatedTimer();
        shoutdownTimer();
        if (isAuto) {
            if (adsMogoInterstitialCloseedListener != null) {
                adsMogoInterstitialCloseedListener.onInterstitialAutomaticClosingCloseed();
            }
            adsMogoInterstitialCloseedListener = null;
        }
        else {
            if (adsMogoInterstitialCloseedListener != null) {
                adsMogoInterstitialCloseedListener.onInterstitialCloseed();
            }
            adsMogoInterstitialCloseedListener = null;
        }
    }

    /**
     * 回传广告请求结果
     * 
     * @param isSuccess
     */
    public void sendInterstitialRequestResult(boolean isSuccess) {
        // The flag is set before startStaleDatedTimer runs so that its requestSucceed check passes
        // even for an adapter already marked stale.
        this.setRequestSucceed(isSuccess);
        shoutdownTimer();
        shoutdownStaleDatedTimer();
        // With a core listener, success calls requestAdSuccess with a null view and the ration
        // type, then starts the expiry timer. Failure marks the ad ended, calls requestAdFail and
        // drops the closed listener without calling it. The core listener is then dropped, so
        // later results go unreported.
        if (adsMogoCoreListener != null) {
            if (!isSuccess) {
                interstitialEnded = true;
                adsMogoCoreListener.requestAdFail(null);
                adsMogoInterstitialCloseedListener = null;
            }
            else {
                adsMogoCoreListener.requestAdSuccess(null, getRation().type);
                startStaleDatedTimer();
            }
            adsMogoCoreListener = null;
        }
        else if (!isSuccess) {
            coreSendInterstitialEnd();
        }
    }

    /**
     * 
     * sendInterstitialShowSucceed:展示成功
     */
    public void sendInterstitialShowSucceed() {
        // Showing consumes the loaded ad, so both timers stop and requestSucceed is cleared before
        // the core is told.
        shoutdownTimer();
        shoutdownStaleDatedTimer();
        this.setRequestSucceed(false);
        // The core is notified only while the ad has not ended, and then the flag is set. For most
        // types a second call is silent, and no call is forwarded after a failure or close.
        if (!interstitialEnded) {
            interstitialEnded = true;
            XInterstitialCore core = adsMogoInterstitialCoreReference.get();
            if (core != null) {
                core.sendInterstitialShowSucceed(getRation());
            }
        }
        interstitialEnded = true;
        try {
            // For NETWORK_TYPE_GUANGDIANTONG the flag is reset to false, so each later call
            // notifies the core again. Any exception from this check is swallowed.
            if (getRation() != null && getRation().type == NETWORK_TYPE_GUANGDIANTONG) {
                interstitialEnded = false;
                L.d("AdsMOGO SDK", "show type is gdt");
            }
        }
        catch (Exception e) {
        }
    }

    public void setAdCount(AdsCount adscount) {
        this.RIBAdcount = adscount;
    }

    public void setRIBInterstitialCount(XInterstitialCount RIBInterstitialCount) {
        this.RIBInterstitialCount = RIBInterstitialCount;
    }

    public void setRation(Ration ration) {
        this.ration = ration;
    }

    public void setRequestSucceed(boolean requestSucceed) {
        this.requestSucceed = requestSucceed;
    }

    public void setS2s(boolean s2s) {
        this.s2s = s2s;
    }

    /**
     * Staledated:过期的
     */
    public void setStaleDated(boolean staleDated) {
        this.staleDated = staleDated;
    }

    public void setSupportLoad(boolean supportLoad) {
        this.supportLoad = supportLoad;
    }

    /**
     * A null argument is ignored and the previous reference is kept. The same holds for
     * setXInterstitialCore and setXSplashCore.
     */
    public void setXCore(XCore controll) {
        if (controll != null) {
            adsMogoCoreReference = new WeakReference(controll);
        }
    }

    public void setXCoreListener(XCoreListener adsMogoCoreListener) {
        this.adsMogoCoreListener = adsMogoCoreListener;
    }

    public void setXCorePlayEndListener(XCoreListener adsMogoCorePlayEndListener) {
        this.adsMogoCorePlayEndListener = adsMogoCorePlayEndListener;
    }

    public void setXInterstitialCloseedListener(
            XInterstitialCloseedListener adsMogoInterstitialCloseedListener) {
        this.adsMogoInterstitialCloseedListener = adsMogoInterstitialCloseedListener;
    }

    public void setXInterstitialCore(XInterstitialCore core) {
        if (core != null) {
            adsMogoInterstitialCoreReference = new WeakReference(core);
        }
    }

    public void setXInterstitialShowListener(
            XInterstitialShowListener adsMogoInterstitialShowListener) {
        this.adsMogoInterstitialShowListener = adsMogoInterstitialShowListener;
    }

    public void setXSplashCore(XSplashCore controll) {
        if (controll != null) {
            adsmogosplashCoreReference = new WeakReference(controll);
        }
    }

    public void setXSplashListener(XSplashListener adsMogoSplashListener) {
        this.adsMogoSplashListener = adsMogoSplashListener;
    }

    /**
     * Can be called repeatedly; nothing happens when no expiry timer is running.
     */
    protected void shoutdownStaleDatedTimer() {
        if (staleDatedTimer != null) {
            L.i("AdsMOGO SDK", "shoutdownStaleDatedTimer");
            staleDatedTimer.cancel();
            staleDatedTimer = null;

        }
    }

    /**
     * 释放请求广告超时计时器
     */
    public void shoutdownTimer() {

        // Logs on every call, even when no timer is running.
        L.i("AdsMOGO SDK", "shoutdownTimer");
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }

    }

    public void showInterstitialAd() {
        this.setRequestSucceed(false);
    }

    /**
     * 启动请求广告超时计时器
     */
    public void startFullTimer() {

        // Example: a ration with timeOut 10000 sets the shared fullTimeout to 10000. A later
        // adapter whose ration has timeOut 0 then also waits 10000 ms instead of the default
        // 15000.
        if (getRation().timeOut != 0) {
            fullTimeout = getRation().timeOut;
        }
        startTimer(fullTimeout);

    }

    /**
     * 启动启动页超时计时器
     */
    public void startSplashTimer() {

        // Splash requests always use the fixed 3000 ms, ignoring ration.timeOut.
        startTimer(splashTimeout);
    }

    protected void startStaleDatedTimer() {
        // The timer starts when the ad has not yet expired, or when a request has just succeeded
        // so that a reloaded ad gets a fresh expiry.
        if (!staleDated || this.requestSucceed) {
            if (supportLoad && STALE_DATED > 0) {
                L.d("AdsMOGO SDK", "startStaleDatedTimer");
                // Cancelling first keeps at most one expiry pending. Example: a STALE_DATED of 30
                // gives 30 * 1000 * 60 = 1,800,000 ms. The product is int arithmetic, so it holds
                // up to 35791 minutes.
                shoutdownStaleDatedTimer();
                staleDatedTimer = new Timer();
                staleDatedTimer.schedule(new StaleDatedTimeOutTask(this), STALE_DATED * 1000 * 60);
            }
        }
    }

    /**
     * 启动请求广告超时计时器
     */
    public void startTimer() {

        // Banner path, with an 8000 ms default that a nonzero ration.timeOut overwrites for all
        // adapters.
        if (getRation().timeOut != 0) {
            bannerTimeout = getRation().timeOut;
        }
        startTimer(bannerTimeout);
    }

    /**
     * 启动请求广告超时计时器
     */
    public void startTimer(int time) {
        L.i("AdsMOGO SDK", "startTimer time:" + time);
        // A negative time is logged and ignored, leaving any running timer in place. A time of 0
        // schedules the task to run at once.
        if (time < 0) {
            L.e("AdsMOGO SDK", "startTimer time < 0");
            return;
        }

        // Replacing rather than adding keeps at most one timeout task pending per adapter.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        timeoutTimer = new Timer();
        // The task runs on the Timer's background thread, not the UI thread.
        timeoutTimer.schedule(new RequestTimeOutTask(this), time);
    }

    /**
     * Like showInterstitialAd, this marks the loaded ad as used by clearing requestSucceed.
     */
    public void startVideo() {
        this.setRequestSucceed(false);

    }

    /**
     * Marks the ad expired and reports to the interstitial core with the ration name, or a fixed
     * fallback label when the name is null or empty. It requires setXInterstitialCore to have been
     * called, because the reference itself is dereferenced.
     */
    protected void onStaleDatedTimeOut() {
        L.d("AdsMOGO SDK", "onStaleDatedTimeOut");
        this.setStaleDated(true);
        XInterstitialCore core = adsMogoInterstitialCoreReference.get();
        if (core != null) {
            core.onStaleDated((!TextUtils.isEmpty(getRation().name) ? getRation().name : "补余"));
        }
    }
}
