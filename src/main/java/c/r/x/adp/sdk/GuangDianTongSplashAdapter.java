/*
 * Shows a splash ad from the com.qq.e SDK in the view provided by the config center. handle needs
 * the config interface, the activity, the config center and the splash core, and it returns
 * without reporting if any is missing. It then starts the splash timer, parses appid and pid and
 * constructs a SplashAd with a listener; no separate load call is made. Presenting the ad reports
 * success once, guarded by isSend. Dismissal ends playback, while failure and timeout end it with
 * an error. A success keeps the core listener so the later play-end report can still reach it.
 */
package c.r.x.adp.sdk;

import android.app.Activity;

import ads.adapter.XAdapter;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import c.r.x.itl.XConfigInterface;
import c.r.x.model.obj.Ration;
import ads.splash.XSplashCore;
import ads.util.L;

import com.qq.e.comm.SDKSrcConfig;
import com.qq.e.splash.SplashAd;
import com.qq.e.splash.SplashAdListener;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class GuangDianTongSplashAdapter extends XAdapter {

    private XConfigCenter configCenter;
    private XSplashCore core;
    private Activity activity;
    private XConfigInterface adsMogoConfigInterface;
    /**
     * Set after the first sendResult call that finds a listener, so at most one success or failure
     * is reported.
     */
    private boolean isSend = false;

    public GuangDianTongSplashAdapter(XConfigInterface configInterface, Ration ration) {
        super(configInterface, ration);
    }

    @Override
    public Ration click() {
        return null;
    }

    @Override
    public void finish() {
        L.d("AdsMOGO SDK", "gdt finish");
    }

    @Override
    public void handle() {
        L.d("AdsMOGO SDK", "gdt splash handle");
        // The whole setup is wrapped, so a JSON or SDK error reports failure through sendResult,
        // which also stops the timer.
        try {
            this.adsMogoConfigInterface = adsMogoConfigInterfaceReference.get();
            if (adsMogoConfigInterface == null)
                return;

            WeakReference<Activity> activityReference = adsMogoConfigInterface.getActivityReference();
            if (activityReference == null)
                return;
            activity = activityReference.get();
            if (activity == null)
                return;

            configCenter = adsMogoConfigInterface.getXConfigCenter();
            if (configCenter == null) return;

            // 获取splashCore核心类
            core = adsmogosplashCoreReference.get();
            if (null == core) {
                return;
            }

            // The timer starts only after every guard passes, so the early returns above leave no
            // timer running.
            startSplashTimer();
            JSONObject jsonObject = new JSONObject(getRation().key);
            String appId = jsonObject.getString("appid");
            String pid = jsonObject.getString("pid");
            SDKSrcConfig.setSdkSrc("ADSMOGO");

            // The ad object is not kept. Its listener is the only path back to this adapter.
            new SplashAd(activity, configCenter.getView() , appId, pid, new SplashAdListener() {

                /**广告展示成功，向广告商发送请求结果为成功*/
                @Override
                public void onAdPresent() {
                    sendResult(true);
                    L.d_developer("AdsMOGO SDK", "gdt onAdPresent");
                }


                @Override
                public void onAdDismissed() {
                    sendPlayEnd();
                }


				@Override
				public void onAdFailed(int ec) {
					// The error code is ignored, and every failure ends playback with an error.
					sendErrorPlayEnd();	
				}
            });
        } catch (Exception e) {
            L.e("AdsMOGO SDK", "gdt splash err" + e);
            sendResult(false);
        }
    }

    /**
     * 处理超时
     */
    @Override
    public void requestTimeOut() {
        super.requestTimeOut();
        L.e("AdsMOGO SDK", "gdt splash Time out");
        sendErrorPlayEnd();

    }


    /**
     * Stops the timer, then reports only if a listener exists and nothing was sent yet. The value
     * 107 is always passed as the type on success. A failure clears the listener, while a success
     * keeps it for sendPlayEnd or sendErrorPlayEnd.
     */
    public void sendResult( boolean success) {
        shoutdownTimer();
        if (adsMogoCoreListener != null && !isSend) {

            if (success) {
                adsMogoCoreListener.requestAdSuccess(null, 107);
            } else {
                adsMogoCoreListener.requestAdFail(null);
                adsMogoCoreListener = null;
            }
            isSend = true;

        }
    }

    /**
     * Called when the ad is dismissed. After this call the listener is cleared, so any later
     * report is ignored.
     */
    public void sendPlayEnd() {
        shoutdownTimer();
        if (adsMogoCoreListener != null) {
            adsMogoCoreListener.playEnd();
            adsMogoCoreListener = null;
        }
    }

    /**
     * An exception thrown by the listener is only logged. The listener is cleared either way, so
     * later timeouts or callbacks report nothing.
     */
    public void sendErrorPlayEnd() {
        try {
            if (adsMogoCoreListener != null) {
                adsMogoCoreListener.ErrorPlayEnd();
            }

        } catch (Exception e) {
            L.e("AdsMOGO SDK", "gdt splash " + e.getMessage());
        }
        adsMogoCoreListener = null;
    }

}
