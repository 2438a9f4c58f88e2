/*
 * Reads the config saved in prefs for the current app, ad type and country and attaches the stored
 * browser list. It then adds the config to the config center's list and caches it in the shared
 * registry under the key FirstStageConfigSource reads, so a later start is served from memory.
 * Reading prefs needs a live activity. If the weak reference or its activity is gone, the call
 * returns without trying next, just as it does for a missing interface, center or list.
 */
package sdk.controller.adsmogoconfigsource.loop;

import android.app.Activity;

import ads.adapter.NetworkAdapterFactory;
import sdk.controller.adsmogoconfigsource.ConfigSource;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import sdk.controller.adsmogoconfigsource.XConfigData;
import c.r.x.itl.XConfigInterface;
import ads.util.Logger;

import java.lang.ref.WeakReference;

/**
 * Second step of the loop chain: the config stored in prefs by an earlier fetch. A hit is listed
 * and put in memory; a miss hands off to next.
 */
public final class SecondStageConfigSource extends ConfigSource {
	public SecondStageConfigSource(XConfigInterface xci) {
		super(xci);
	}

	@Override
	public final void start() {
		if (configInterface == null) {
			Logger.i("AdKit SDK", "XConfigRomSource refreshConfig configInterface is null");
			return;
		}
		XConfigCenter configCenter = configInterface.getXConfigCenter();
		if (configCenter == null) {
			Logger.e("AdKit SDK", "configCenter is null");
			return;
		}
		if (configCenter.adsMogoConfigDataList == null) {
			Logger.i("AdKit SDK", "XConfigRomSource refreshConfig configList is null");
			return;
		}
		WeakReference weakreference = configInterface.getActivityReference();
		if (weakreference == null) {
			Logger.e("AdKit SDK", "weakReference is null");
			return;
		}
		// The activity is held only weakly and may already be collected; the null check below
		// covers that case.
		Activity activity = (Activity) weakreference.get();
		if (activity == null) {
			Logger.e("AdKit SDK", "activity is null");
			return;
		}
		String appid = configCenter.getAppid();
		int adtype = configCenter.getAdType();
		String countrycode = configCenter.getCountryCode();
		// The ad type is passed as text: "" + adtype turns, for example, 2 into "2".
		XConfigData romdata = NetworkAdapterFactory.loadConfigFromPrefs(
				activity, appid, "" + adtype, countrycode);
		if (romdata != null) {
			Logger.i("AdKit SDK", "rom not is null");
			// The browser list is loaded fresh and attached before the config is listed or cached,
			// so both places see it set.
			romdata.setLinkConfig(NetworkAdapterFactory.loadBrowserList(activity));
			configCenter.adsMogoConfigDataList.addConfigData(romdata);
			XConfigCenter.registry.put(appid + adtype + countrycode, romdata);
		} else {
			Logger.i("AdKit SDK", "rom is null");
			if (next != null) {
				next.start();
			}
		}
	}
}
