/*
 * Loads config saved in prefs and sets XUtil.romConfigLoaded to record whether any was found. On a
 * miss it starts the next source directly. On a hit it attaches the browser list, adds the data to
 * the config list and caches it in the registry. For splash it also arms a one-second
 * RomResetTask. Finally it hands next.start() to the scheduler through ServiceCallRunnable, so a
 * service refresh can follow the cached data.
 */
package sdk.controller.adsmogoconfigsource.fast;

import android.app.Activity;

import ads.adapter.NetworkAdapterFactory;
import sdk.controller.adsmogoconfigsource.ConfigSource;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import sdk.controller.adsmogoconfigsource.XConfigData;
import c.r.x.itl.XConfigInterface;
import ads.util.Logger;
import ads.util.ScheduledTaskExecutor;
import ads.util.XUtil;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public final class RomConfigSource extends ConfigSource {
	/**
	 * One timer per instance, made at the first splash hit. Once RomResetTask cancels it,
	 * scheduling again throws IllegalStateException, so the splash reset can be armed only once per
	 * instance.
	 */
	Timer timer;
	/**
	 * A new task is created on every splash hit; only the latest one is kept.
	 */
	private TimerTask resetTask = null;

	public RomConfigSource(XConfigInterface xci) {
		super(xci);
	}

	@Override
	public final void start() {
		if (configInterface == null) {
			Logger.i("AdsMOGO SDK",
					"XConfigRomSourceFast refreshConfig adsMogoConfigInterface is null");
			return;
		}
		XConfigCenter configCenter = configInterface.getXConfigCenter();
		if (configCenter == null) {
			Logger.e("AdsMOGO SDK", "configCenter is null");
			return;
		}
		if (configCenter.adsMogoConfigDataList == null) {
			Logger.i("AdsMOGO SDK",
					"XConfigRomSourceFast refreshConfig adsMogoConfigDataList is null");
			return;
		}
		WeakReference weakreference = configInterface.getActivityReference();
		if (weakreference == null) {
			Logger.e("AdsMOGO SDK", "weakReference is null");
			return;
		}
		Activity activity = (Activity) weakreference.get();
		if (activity == null) {
			Logger.i("AdsMOGO SDK",
					"XConfigRomSourceFast refreshConfig adsMogoLayout is null");
			return;
		}
		String appid = configCenter.getAppid();
		int adtype = configCenter.getAdType();
		String countrycode = configCenter.getCountryCode();
		XConfigData romdata = NetworkAdapterFactory.loadConfigFromPrefs(
				activity, appid, "" + adtype, countrycode);
		if (romdata == null) {
			Logger.i("AdsMOGO SDK", "rom is null");
			// This records that prefs held nothing for this key before falling through to the next
			// source.
			XUtil.romConfigLoaded = false;
			if (next != null)
				next.start();
			return;
		}
		else
		{
			XUtil.romConfigLoaded = true;
			// ad type 32: splash
			if(configCenter.getAdType() == 32)
			{
				resetTask = new RomResetTask(this);
				if (timer == null) {
					timer = new Timer();
				}
				 // After 1000 ms RomResetTask clears XUtil.splashPending. ServiceConfigSource
				 // checks that flag to choose between replacing and adding the fetched data.
				 timer.schedule(resetTask, 1000L);
			}
			Logger.i("AdsMOGO SDK", "rom not is null");
			// The browser list is attached before the data is listed and cached.
			romdata.setLinkConfig(NetworkAdapterFactory.loadBrowserList(activity));
			configCenter.adsMogoConfigDataList.addConfigData(romdata);
			XConfigCenter.registry.put(appid + adtype + countrycode, romdata);
			
			ScheduledTaskExecutor scheduledtaskexecutor = configInterface
					.getScheduler();
			if (scheduledtaskexecutor != null) {
				// next.start() is queued with zero delay instead of being called here. When it
				// runs is up to the scheduler, and nothing runs if there is no scheduler.
				scheduledtaskexecutor.scheduleDelayed(new ServiceCallRunnable(this), 0L, TimeUnit.SECONDS);
			}
		}
	}
}
