/*
 * Shows a banner ad from the com.qq.e SDK inside the host container. handle reads the config
 * interface and activity through weak references and stops without reporting if either is gone. It
 * parses appid and pid from the ration key and, for ad type 2 only, starts a timer, checks the SDK
 * version, builds and fetches an AdView, then sizes it and adds it to the container. Every outcome
 * goes through sendResult: an SDK callback, the timeout or an exception. sendResult stops the
 * timer, reports to the core listener and then drops the listener, so only the first outcome is
 * delivered.
 */
package c.r.x.adp.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import ads.adapter.XAdapter;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import c.r.x.itl.XConfigInterface;
import c.r.x.model.obj.Ration;
import ads.util.L;
import ads.util.XScreenCalc;
import ads.util.XUtilTool;

import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;
import com.qq.e.comm.SDKSrcConfig;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class GuangDianTongAdapter extends XAdapter {

	private XConfigCenter configCenter;
	/**
	 * Width and height in pixels for the layout params. For size 3 they hold WRAP_CONTENT instead,
	 * and both are cast to int when the params are built.
	 */
	private double px320 ;
	private double px50 ;	
	private Activity activity;
	/**
	 * Screen density from XScreenCalc, passed with the 320 and 50 dp sizes to
	 * convertToScreenPixels.
	 */
	private double density ;
	private XConfigInterface adsMogoConfigInterface;
	/**
	 * The current banner view. It survives across handle calls until clearCache, and failure
	 * reports pass it to the listener.
	 */
	private AdView adv = null;
	
	public GuangDianTongAdapter(XConfigInterface configInterface, Ration ration) {
		super(configInterface, ration);
	}

	@Override
	public Ration click() {
		return getRation();
	}

	@Override
	public void finish() {
		L.d("AdsMOGO SDK","GuangDianTong finish");
	}
	


	@Override
	public void handle() {
		// These guards return before the timer starts, so nothing needs cancelling and nothing is
		// reported.
		this.adsMogoConfigInterface = adsMogoConfigInterfaceReference.get();
		if(adsMogoConfigInterface==null)
			return;
		
		WeakReference<Activity> activityReference = adsMogoConfigInterface.getActivityReference();
		if(activityReference == null)
			return;
		activity = activityReference.get();
		if(activity == null)
			return;
		
		configCenter = adsMogoConfigInterface.getXConfigCenter();
		if(configCenter==null)return;
		
		this.density = XScreenCalc.getDensity((Activity) adsMogoConfigInterfaceReference.get().getActivityReference().get());
		
	
		try {
			// The key must be a JSON object with string fields appid and pid. If either is
			// missing, getString throws, and the catch below reports failure.
			JSONObject jsonObject = new JSONObject(getRation().key);
			String appId = jsonObject.getString("appid");
			String pid = jsonObject.getString("pid");
			// Any ad type other than 2 falls through with no request and no result.
			if(configCenter.getAdType() == 2) {
				// The timer starts before any failure path, so the shoutdownTimer call in
				// sendResult has a timer to stop. If the SDK never calls back, requestTimeOut
				// reports failure.
				startTimer();
				if(isUnsupportedSdk())
				{
					showLog(activity);
					sendResult(false,null);
					return ;
				}
				// When the size is neither standard (0) nor wrap-content (3) and other sizes are not
				// allowed, the request fails here. adv is whatever an earlier call left, which is
				// null on a first run.
				if(adsMogoConfigInterface.getIsOtherSizes() == false && configCenter.getAdSize() != 0
						&& configCenter.getAdSize() != 3) {
					sendResult(false,adv);
					return;
				}
				
				SDKSrcConfig.setSdkSrc("ADSMOGO");
                adv = new AdView(activity, AdSize.BANNER, appId, pid);
				
				AdRequest request = new AdRequest();
				request.setRefresh(0);
				request.setTestAd(false);
				adv.setAdListener(new AdListener() {
			
					@Override
					public void onAdExposure() {
					}
					
					@Override
					public void onAdClicked() {
					}
					
					@Override
					public void onAdReceiv() {
						L.d_developer("AdsMOGO SDK","gdt Succeed");
						sendResult(true,adv);
					}
					

					@Override
					public void onNoAd() {
						L.e("AdsMOGO SDK", "gdt fail");
						sendResult(false,adv);
					}
					
					@Override
					public void onBannerClosed() {}
				});

				// The fetch starts before the layout params are computed and the view is added, so
				// a callback can report a result for a view that is not yet placed.
				adv.fetchAd(request);

				// Size 3 uses WRAP_CONTENT. The other cases use 320x50 dp converted
				// with the screen density.
				if(configCenter.getAdSize() == 3) {
					px320 = RelativeLayout.LayoutParams.WRAP_CONTENT;
					px50 = RelativeLayout.LayoutParams.WRAP_CONTENT;
				} else if(configCenter.getAdSize() == 0) {
					px320 = XScreenCalc.convertToScreenPixels(320, density);
					px50 = XScreenCalc.convertToScreenPixels(50, density);
				} else if(adsMogoConfigInterface.getIsOtherSizes() == true){
					px320 = XScreenCalc.convertToScreenPixels(320, density);
					px50 = XScreenCalc.convertToScreenPixels(50, density);
				} else {
					sendResult(false,null);
					return;
				}

				 RelativeLayout.LayoutParams lp;
			     lp = new RelativeLayout.LayoutParams((int)px320,(int)px50);
				 // The banner is centred in its parent, whether it is wrap-content or fixed size.
				 lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				
				adsMogoConfigInterface.addMogoView(adv, lp);
		
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "gdt fail error:"+e.getMessage());
			sendResult(false,adv);
		}
	}
	
	/**
	 * The timer is stopped first, so the timeout cannot report after a result. If the activity is
	 * null or finishing, nothing is reported and the listener stays set. Otherwise the listener is
	 * cleared after one call, so a later timeout or callback finds it null and is ignored. A
	 * success report also passes the ration type.
	 */
	private void sendResult(boolean success, ViewGroup adsMogoLayout){
		shoutdownTimer();
		if(activity == null)return;
		if(activity.isFinishing())return;
		if(adsMogoCoreListener!=null){
			if(!success){
				adsMogoCoreListener.requestAdFail(adsMogoLayout);
			}else{
				adsMogoCoreListener.requestAdSuccess(adsMogoLayout, getRation().type);
			}
			adsMogoCoreListener = null;
		}
	}

	@Override
	public void requestTimeOut() {
		// If a result was already sent, the sendResult call that follows finds the listener null
		// and does nothing.
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "gdt requestTimeOut");
		sendResult(false, adv);
	}
	
	@Override
	public void clearCache() {
		// The view's children are removed and the reference dropped before the base class clears
		// its own cache.
		if(adv != null){
			adv.removeAllViews();
			adv = null;
		}
		super.clearCache();
	}
	/**
	 * Uses reflection to check the SDK. It returns true when the AdListener class is absent or has
	 * no public no-argument onAdClicked method, which makes handle fail the request.
	 */
	private boolean isUnsupportedSdk() {
		try {
			@SuppressWarnings("unused")
			Class aClass = Class.forName("com.qq.e.ads.AdListener");
			try {

				aClass.getMethod("onAdClicked");
			} catch (NoSuchMethodException e) {
				return true;
			}

		} catch (ClassNotFoundException e) {
			return true;
		}
		return false;
	}
	/**
	 * Logs a notice in Chinese and English that the SDK in use is not the recommended version. It
	 * also shows the Chinese text in a dialog, but only when XUtilTool.isEmulator reports an
	 * emulator and the activity is alive. Both buttons just cancel the dialog.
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
				// This window type needs the system alert window permission on Android. Without
				// it, show throws, and the empty catch below swallows the exception.
				omDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				omDialog.show();
			}
		}catch (Exception e){

		}
	}


}
