/*
 * Scheduled task that builds a fresh config center on the splash and fills it with size, app id,
 * both containers, placement code, ad type, country code and image size, then schedules the config
 * load with zero delay. It writes the splash's configCenter field, so it has to run before
 * anything reads that config.
 */
package ads.splash;

import android.app.Activity;
import android.view.ViewGroup;

import ads.controller.CountryHelper;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import ads.util.L;
import ads.util.XScreenCalc;
import ads.util.XSplashMode;

import java.util.concurrent.TimeUnit;

final class ConfigSetupRunnable implements Runnable {
	private XSplash splash;
	private Activity activity;
	private String appId;
	private XSplashMode mode;
	private ViewGroup container;
	private ViewGroup customContainer;
	private int width;
	private int height;

	public ConfigSetupRunnable(final XSplash splash,
			final Activity activity, final String appId,
			final ViewGroup container, final ViewGroup customContainer,
			final int width, final int height, final XSplashMode mode) {
		this.splash = splash;
		this.activity = activity;
		this.appId = appId;
		this.container = container;
		this.customContainer = customContainer;
		this.width = width;
		this.height = height;
		this.mode = mode;
	}

	@Override
	public final void run() {
		splash.configCenter = new XConfigCenter();
		splash.configCenter.setWidth(width);
		splash.configCenter.setHeight(height);
		splash.configCenter.setAppid(appId);
		splash.configCenter.setView(container);
		splash.configCenter.setCustomView(customContainer);
		splash.configCenter.setExpressMode(true);

		// FULLSCREEN maps to 1, TOP to 2 and BOTTOM to 3; a null or any other mode leaves the
		// placement unset.
		if (mode != null) {
			if (mode.equals(XSplashMode.FULLSCREEN)) {
				splash.configCenter.setAdps(1);
			} else if (mode.equals(XSplashMode.TOP)) {
				splash.configCenter.setAdps(2);
			} else if (mode.equals(XSplashMode.BOTTOM)) {
				splash.configCenter.setAdps(3);
			}
		}

		splash.configCenter.setAdType(32);
		String code = CountryHelper.getCountryCode(activity);
		splash.configCenter.setCountryCode(code);

		int size = XScreenCalc.getPngSize(activity);
		splash.configCenter.setPngSize(size);

		L.d_developer("Quillon SDK", "getInfo start");
		// The load task is queued only after every field above is set, so the config source is
		// handed a filled config center.
		splash.scheduler.scheduleDelayed(new ConfigLoadRunnable(splash), 0,
				TimeUnit.SECONDS);
	}
}
