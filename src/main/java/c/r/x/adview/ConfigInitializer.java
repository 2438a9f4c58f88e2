/*
 * Runs once per layout setup with the values captured by its constructor. The config center is
 * replaced and fully populated before the fetch and installed-apps tasks are scheduled, so those
 * tasks read a filled center. Both tasks are scheduled with zero delay on the layout's scheduler.
 * The close icon is stored as the layout's closeButtonDrawable, and AdSizeLayout later takes the
 * close button's size from it.
 */
package c.r.x.adview;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;

import ads.controller.CountryHelper;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import ads.util.L;
import ads.util.XScreenCalc;
import ads.util.XUtilTool;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * Fills a new config center, schedules the config fetch and the installed-apps check, and loads
 * the close icon for the current screen size.
 */
final class ConfigInitializer implements Runnable {

	private boolean rotateDefined;
	private int width;
	private int height;
	private XLayout layout;
	private String appId;
	private int adType;
	private boolean expressMode;
	private Activity activity;
	private boolean manualRefresh;
	private int adSize;

	public ConfigInitializer(XLayout layout, Activity activity, String appId, int adType, boolean expressMode,
			int width, int height, boolean rotateDefined, int adSize,
			boolean manualRefresh) {
		this.layout = layout;
		this.activity = activity;
		this.appId = appId;
		this.adType = adType;
		this.expressMode = expressMode;
		this.width = width;
		this.height = height;
		this.rotateDefined = rotateDefined;
		this.adSize = adSize;
		this.manualRefresh = manualRefresh;
	}

	public final void run() {
		// A fresh center replaces any earlier one, so settings from a previous run are not carried
		// over.
		layout.configCenter = new XConfigCenter();
		layout.configCenter.setIsJsCount(false);
		layout.configCenter.setAppid(appId);
		layout.configCenter.setAdType(adType);
		layout.configCenter.setExpressMode(expressMode);
		layout.configCenter.setWidth(width);
		layout.configCenter.setHeight(height);
		layout.configCenter.setRotate_DEFINED_AD(rotateDefined);
		layout.configCenter.setCountryCode(CountryHelper.getCountryCode(activity));
		layout.configCenter.setPngSize(XScreenCalc.getPngSize(activity));
		layout.configCenter.setAdSize(adSize);
		layout.configCenter.setManualRefresh(manualRefresh);
		L.d_developer("AdKit SDK", "getInfo start");
		// A zero delay still runs the task on the scheduler, not on this thread.
		layout.scheduler.schedule(new ConfigFetchTask(layout), 0L,
				TimeUnit.SECONDS);
		layout.scheduler.schedule(new InstalledAppsCheck(layout), 0L,
				TimeUnit.SECONDS);
		layout.setHorizontalScrollBarEnabled(false);
		layout.setVerticalScrollBarEnabled(false);
		InputStream stream = null;
		try {
			// Pick the high-resolution close icon for large screens
			if (XScreenCalc.getPngSize(activity) == 3) {
				stream = getClass().getResourceAsStream(
						"/c/r/x/assets/mg_close_h.png");
				// The classpath copy is tried first, and the asset lookup is used only when that
				// resource is absent.
				if (stream == null) {
					stream = XUtilTool.readAssetStream(
							activity, "mg_close_h.png");
				}
			} else {
				stream = getClass().getResourceAsStream(
						"/c/r/x/assets/mg_close.png");
				if (stream == null) {
					stream = XUtilTool.readAssetStream(
							activity, "mg_close.png");
				}
			}

			layout.closeButtonDrawable = new BitmapDrawable(
					stream);
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
