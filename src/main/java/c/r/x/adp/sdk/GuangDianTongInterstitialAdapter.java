/*
 * Loads and shows a full-screen interstitial ad from the com.qq.e SDK in two separate steps.
 * handle guards on the weak config interface and activity, parses appid and pid from the ration
 * key and, for ad type 128 only, starts the full-screen timer. It then checks the SDK version,
 * creates an InterstitialAd with a listener and calls loadAd. The load outcome reaches the base
 * class through sendInterstitialRequestResult: true when the ad is received, false on SDK failure,
 * timeout, exception or an unsupported SDK. Later callbacks forward exposure, clicks and close.
 * showInterstitialAd relies on the config interface and iad that handle stored, so it must follow
 * a successful load.
 */
package c.r.x.adp.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.WindowManager;

import ads.adapter.XAdapter;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import c.r.x.itl.XConfigInterface;
import c.r.x.model.obj.Ration;
import ads.util.L;
import ads.util.XUtilTool;

import com.qq.e.ads.InterstitialAd;
import com.qq.e.ads.InterstitialAdListener;
import com.qq.e.comm.SDKSrcConfig;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class GuangDianTongInterstitialAdapter extends XAdapter {

    private XConfigCenter configCenter;
    /**
     * Created in handle and shown later by showInterstitialAd.
     */
    private InterstitialAd iad;

    /**
     * Captured in handle and reused by showInterstitialAd to reach the activity again.
     */
    private XConfigInterface adsMogoConfigInterface;

    public GuangDianTongInterstitialAdapter(XConfigInterface configInterface, Ration ration) {
        super(configInterface, ration);
    }

    @Override
    public Ration click() {
        // Returns no ration here; clicks are reported through sendInterstitialClickCount in the
        // onClicked callback.
        return null;
    }

    @Override
    public void finish() {
        L.d("AdsMOGO SDK", "GuangDianTong finish");
    }

    @Override
    public void handle() {
        // Each guard returns before the timer starts, with no result reported.
        this.adsMogoConfigInterface = adsMogoConfigInterfaceReference.get();
        if (adsMogoConfigInterface == null)
            return;

        WeakReference<Activity> activityReference = adsMogoConfigInterface.getActivityReference();
        if (activityReference == null)
            return;
        Activity activity = activityReference.get();
        if (activity == null)
            return;

        configCenter = adsMogoConfigInterface.getXConfigCenter();
        if (configCenter == null) return;


        try {
            JSONObject jsonObject = new JSONObject(getRation().key);
            String appId = jsonObject.getString("appid");
            String pid = jsonObject.getString("pid");
            // Only ad type 128 is handled. Any other type creates nothing and reports nothing.
            if (configCenter.getAdType() == 128) {
                // The timer starts before the version check and the load, so a load that never
                // calls back still ends through requestTimeOut.
                startFullTimer();

                // An unsupported SDK is reported as a failed request before any ad object is
                // created, so iad keeps its earlier value.
                if(isUnsupportedSdk())
                {
                    showLog(activity);
                    sendInterstitialRequestResult(false);
                    return ;
                }
                SDKSrcConfig.setSdkSrc("ADSMOGO");

                iad = new InterstitialAd(activity, appId, pid);
                iad.setAdListener(new InterstitialAdListener() {


                    @Override
                    public void onAdReceive() {
                        // Receiving the ad only marks it ready, and it is not shown here. Display
                        // waits for showInterstitialAd.
                        sendReadyed();
                    }

                    @Override
                    public void onBack() {
                        // The close is reported with false, through the base class.
                        sendInterstitialCloseed(false);
                    }

                    @Override
                    public void onExposure() {
                        L.d_developer("AdsMOGO SDK", "GuangDianTong onExposure show");
                        // Exposure counts as a successful show, which is separate from the earlier
                        // load success.
                        sendInterstitialShowSucceed();
                    }

                    @Override
                    public void onClicked() {
                        L.d("AdsMOGO SDK", "GuangDianTong onClicked");
                        sendInterstitialClickCount();
                    }

                    @Override
                    public void onFail() {
                        sendInterstitialRequestResult(false);
                    }


                });

                // Loading is asynchronous. The result arrives through onAdReceive or onFail, or
                // through the timer if neither fires.
                iad.loadAd();
            }
        } catch (Exception e) {
            L.e("AdsMOGO SDK", "gdt fail error:" + e.getMessage());
            sendInterstitialRequestResult(false);
        }
    }

    @Override
    public void requestTimeOut() {
        // Reports the load as failed after the base class handles the timeout.
        super.requestTimeOut();
        L.e("AdsMOGO SDK", "gdt requestTimeOut");
        sendInterstitialRequestResult(false);
    }


    /**
     * Wraps the success report for a loaded ad.
     */
    private void sendReadyed() {
        sendInterstitialRequestResult(true);

    }

    @Override
    public void showInterstitialAd() {
        WeakReference<Activity> activityReference = adsMogoConfigInterface.getActivityReference();
        if (activityReference == null)
            return;

        Activity activity = activityReference.get();
        if (activity == null)
            return;

        if (activity.isFinishing()) return;


        super.showInterstitialAd();
        iad.show();

    }
    /**
     * Uses reflection to check the SDK. It returns true when the InterstitialAdListener class is
     * absent or lacks either the onExposure or the onClicked no-argument method.
     */
    private boolean isUnsupportedSdk() {
        try {
            @SuppressWarnings("unused")
            Class aClass = Class.forName("com.qq.e.ads.InterstitialAdListener");
            try {

                aClass.getMethod("onExposure");
                aClass.getMethod("onClicked");
            } catch (NoSuchMethodException e) {
                return true;
            }

        } catch (ClassNotFoundException e) {
            return true;
        }
        return false;
    }
    /**
     * Logs the same Chinese and English notice about the SDK version. On an emulator with a live
     * activity, it also shows a dialog whose two buttons both just cancel it.
     */
    private void showLog(Activity activity){
        Log.e("AdsMOGO SDK", "您使用的广点通SDK不是最佳版本。");
        Log.e("AdsMOGO SDK", "建议您使用在芒果官网下载(即芒果SDK中附带)的广点通SDK，");
        Log.e("AdsMOGO SDK", "此SDK是广点通与芒果技术联调测试通过后双方认证的最稳定版本，");
        Log.e("AdsMOGO SDK", "可以最大程度的保证广告的正常展示及您的APP稳定运行。");

        Log.e("AdsMOGO SDK", "The GuangDianTong SDK you are using is not the optimum one.");
        Log.e("AdsMOGO SDK", "An updated version from AdsMoGo website is highly recommanded.  It has passed the joint debugging and test of GuangDianTong and AdsMOGO. A more stable version can best optimise your APP performance.");
        if(activity==null)return;
        if(activity.isFinishing())return;
        try {
            if(XUtilTool.isEmulator(activity)){
                AlertDialog.Builder b= new AlertDialog.Builder(activity);
                String message = "您使用的广点通SDK不是最佳版本。" +
                        "建议您使用在芒果官网下载(即芒果SDK中附带)的广点通SDK，" +
                        "此SDK是广点通与芒果技术联调测试通过后双方认证的最稳定版本，" +
                        "可以最大程度的保证广告的正常展示及您的APP稳定运行。";
                b.setMessage(message)
                        .setTitle("提示")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                AlertDialog omDialog =b.create();
                // Showing a system alert window needs the matching permission on Android. If that
                // fails, the empty catch swallows the exception.
                omDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                omDialog.show();
            }
        }catch (Exception e){

        }
    }
}
