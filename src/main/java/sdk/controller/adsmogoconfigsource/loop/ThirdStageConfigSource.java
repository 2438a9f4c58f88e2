/*
 * Fetches the config from the server through ConfigCallService; this stage runs only when neither
 * memory nor prefs had one. The browser list is attached, the config is cached in the shared
 * registry and then added to the config center's list. A null result passes control to next.
 */
package sdk.controller.adsmogoconfigsource.loop;

import android.app.Activity;

import ads.adapter.NetworkAdapterFactory;
import sdk.controller.adsmogoconfigsource.ConfigCallService;
import sdk.controller.adsmogoconfigsource.ConfigSource;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import sdk.controller.adsmogoconfigsource.XConfigData;
import c.r.x.itl.XConfigInterface;
import ads.util.Logger;

/**
 * Third step of the loop chain: the config server. The fetched config (which ConfigCallService
 * also stores in prefs) is listed and put in memory; a failed fetch hands off to next.
 */
public final class ThirdStageConfigSource extends ConfigSource {
	public ThirdStageConfigSource(XConfigInterface xci) {
		super(xci);
	}

	@Override
	public final void start() {
		if (configInterface == null) {
			Logger.i("AdKit SDK", "XConfigServiceSource refreshConfig configInterface is null");
			return;
		}
		XConfigCenter configCenter = configInterface.getXConfigCenter();
		if (configCenter == null) {
			Logger.e("AdKit SDK", "configCenter is null");
			return;
		}
		if (configCenter.adsMogoConfigDataList == null) {
			Logger.i("AdKit SDK", "XConfigServiceSource refreshConfig configList is null");
			return;
		}
		// Reached only when memory and prefs had nothing, so there is no timestamp to send.
		XConfigData configData = new ConfigCallService(configInterface, "").fetchConfig();
		if (configData != null) {
			Logger.i("AdKit SDK", "XConfigCallService configData is not null");
			configData.setLinkConfig(NetworkAdapterFactory.loadBrowserList((Activity) configInterface.getActivityReference().get()));
			// Stored under the same appid + adType + countryCode key that FirstStageConfigSource
			// reads, so a later start is served from memory without another fetch.
			XConfigCenter.registry.put(configCenter.getAppid() + configCenter.getAdType()
					+ configCenter.getCountryCode(), configData);
			configCenter.adsMogoConfigDataList.addConfigData(configData);
		} else {
			Logger.i("AdKit SDK", "XConfigCallService configData is null");
			if (next != null) {
				// If there is no next source, a failed fetch leaves the config list unchanged.
				next.start();
			}
		}
	}
}
