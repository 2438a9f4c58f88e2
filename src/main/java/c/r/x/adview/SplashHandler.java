/*
 * Runs the splash steps that SplashAd2, its timer tasks and the click listener post as numbered
 * messages, on the looper of the thread that built SplashAd2.
 */
package c.r.x.adview;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import ads.util.L;

final class SplashHandler extends Handler {
	private SplashAd2 splashAd;

	SplashHandler(SplashAd2 splashAd) {
		super();
		this.splashAd = splashAd;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		switch (msg.what) {
			case 1 :
				L.d("AdsMOGO SDK", "adsmogo splash  AdSuccess");
				splashAd.splashCore.countExpose(splashAd.activity, splashAd.ration);
				if(splashAd.listener != null) {
					splashAd.listener.requestAdSuccess(null, splashAd.adType);
				}
				break;
				
			case 2 :
				L.d("AdsMOGO SDK", "adsmogo splash AdFail");
				if(splashAd.timer != null && splashAd.timerTask != null) {
					splashAd.timer.cancel();
				}
				if(splashAd.listener != null) {
					splashAd.listener.requestAdFail(splashAd.container);
				}
				break;
				
			case 3 :
				// Ad types 9 and 48 go into altContainer when one was given; every other case uses
				// the main container. With neither container, the image is never attached.
				if (splashAd.altContainer != null && ((splashAd.adType == 9) || (splashAd.adType == 48))) {	
					splashAd.altContainer.addView(splashAd.splashImage, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				} else {
					if(splashAd.container != null) {
						splashAd.container.addView(splashAd.splashImage, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					}
				}
				break;
				
			case 5 :
				if(splashAd.timer != null && splashAd.timerTask != null) {
					splashAd.timer.cancel();
				}

				L.d("AdsMOGO SDK", "adsmogo splash  jump");
				if(splashAd.listener != null) {
					// jumped makes playEnd fire only once, although the timeout, the jump delay
					// and a failed click can all send message 5. With no listener, the flag stays
					// unset.
					if (!splashAd.jumped) {
						splashAd.jumped = true;
						splashAd.listener.playEnd();	
					}
				}
				break;
		}
	}
}
