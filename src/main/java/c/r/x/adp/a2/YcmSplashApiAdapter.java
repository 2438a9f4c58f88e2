/*
 * Splash adapter that drives a third-party full-screen ad and turns its callbacks into splash
 * listener events. handle starts the splash timer and the ad. Receiving the ad stops the timer and
 * shows it, display reports success, finishing reports playEnd once, and failure or timeout
 * reports ErrorPlayEnd. Each terminal path drops the core listener so no later callback reports
 * again.
 */
package c.r.x.adp.a2;

import android.app.Activity;

import ads.adapter.XAdapter;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import c.r.x.itl.XConfigInterface;
import c.r.x.model.obj.Ration;
import ads.splash.XSplashCore;
import ads.util.Logger;
import c.r.x.ycm.android.ads.api.AdFsListener;
import c.r.x.ycm.android.ads.api.AdFullScreen;

import java.lang.ref.WeakReference;

public class YcmSplashApiAdapter extends XAdapter implements AdFsListener {
	private AdFullScreen fullScreenAd;
	/**
	 * True until the first onFinishFullScreenAd; handle resets it so a new request can report its
	 * end again.
	 */
	private boolean playEndPending = true;
	private XConfigCenter configCenter;
	private XConfigInterface configInterface;
	private Activity activity;

	public YcmSplashApiAdapter(XConfigInterface configInterface,Ration currentRation) {
		super(configInterface, currentRation);
	}

	@Override
	public void finish() {
		if (fullScreenAd != null) {
			// Stops the ad and drops the listener, so nothing is reported after the host finishes.
			fullScreenAd.stop();
		}
		if (this.adsMogoCoreListener != null) {
			this.adsMogoCoreListener=null;
		}
	}

	@Override
	public void handle() {
		Logger.d("Adlumo SDK", "adchina api splash handle");
		configInterface = this.adsMogoConfigInterfaceReference.get();
		WeakReference<Activity> weakActivity = null;
		if (configInterface != null) {
			weakActivity = configInterface.getActivityReference();
			if (weakActivity!=null) {
				activity=weakActivity.get();
				if (activity==null) {
					return;
				}
			}else {
				return;
			}
		}else {
			return;
		}
		configCenter = configInterface.getXConfigCenter();
		if (configCenter ==null) {
			return;
		}
		startSplashTimer();
		this.playEndPending=true;
		fullScreenAd = new AdFullScreen(this.activity, this.getRation().key);
		fullScreenAd.setAdFsListener(this);
		fullScreenAd.start();
	}

	@Override
	public Ration click() {
		return null;
	}

	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		Logger.e("Adlumo SDK", "AdChina splash Time out");
		try {
			// Detaching the ad's listener keeps a late receive, display or finish from reporting
			// after the timeout; any exception from these calls is only logged.
			this.adsMogoCoreListener.ErrorPlayEnd();
			if (fullScreenAd!=null) {
				fullScreenAd.setAdFsListener(null);
			}
		} catch (Exception e) {
			Logger.e("Adlumo SDK", "AdChina splash error "+e.getMessage());
		}
		adsMogoCoreListener=null;
	}

	// AdFsListener callbacks
	@Override
	public void onClickFullScreenAd() {
		Logger.d("Adlumo SDK", " adchana splash onClickFullScreenAd");
		final XSplashCore splashCore = this.adsmogosplashCoreReference.get();
		if (splashCore != null) {
			// Clicks are counted through the splash core, if it is still alive.
			splashCore.countClick(getRation());
		}
	}

	@Override
	public void onDisplayFullScreenAd() {
		Logger.d_developer("Adlumo SDK", "adchinaSplash onDisplayFullScreenAd");
		// The timer is stopped here as well as on receipt, and success is reported with no view.
		this.shoutdownTimer();
		if (this.adsMogoCoreListener!=null) {
			this.adsMogoCoreListener.requestAdSuccess(null, 21);
		}
	}

	@Override
	public void onEndFullScreenLandpage() {

	}

	@Override
	public void onFailedToReceiveFullScreenAd() {
		Logger.e("Adlumo SDK", "adchina splash onFailedToReceiveFullScreenAd");
		this.shoutdownTimer();
		try {
			if (this.adsMogoCoreListener!=null) {
				this.adsMogoCoreListener.ErrorPlayEnd();
			}
		} catch (Exception e) {
			Logger.e("Adlumo SDK", "adchina splash onFailedToReceiveFullScreenAd  "+e.getMessage());
		}
		adsMogoCoreListener=null;
	}

	@Override
	public void onFinishFullScreenAd() {
		// The flag makes playEnd fire once even if the finish callback repeats.
		if (playEndPending) {
			Logger.d("Adlumo SDK", "adchina splash onFinishFullScreenAd");
			if (this.adsMogoCoreListener!=null) {
				this.adsMogoCoreListener.playEnd();
				this.adsMogoCoreListener=null;
			}
			playEndPending=false;
		}
	}

	@Override
	public void onReceiveFullScreenAd() {
		Logger.d("Adlumo SDK", "adchina splash onReceiveFullScreenAd ");
		this.shoutdownTimer();
		if (fullScreenAd != null) {
			// Receiving only stops the timer and shows the ad; success waits for
			// onDisplayFullScreenAd.
			fullScreenAd.showFs();
		}
	}

	@Override
	public void onStartFullScreenLandPage() {
	
	}
}
