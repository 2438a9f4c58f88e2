/*
 * Fetches config from the remote service through ConfigCallService and sends a timestamp taken
 * from already loaded data. A successful result is cached in the registry and is either replaces
 * or adds to the config list. A failed fetch falls back to the next source only while the list is
 * still empty.
 */
package sdk.controller.adsmogoconfigsource.fast;

import android.app.Activity;

import ads.adapter.NetworkAdapterFactory;
import sdk.controller.adsmogoconfigsource.ConfigCallService;
import sdk.controller.adsmogoconfigsource.ConfigSource;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import sdk.controller.adsmogoconfigsource.XConfigData;
import c.r.x.itl.XConfigInterface;
import c.r.x.model.obj.Extra;
import ads.util.Logger;
import ads.util.XUtil;

public final class ServiceConfigSource extends ConfigSource {
	public ServiceConfigSource(XConfigInterface xci) {
		super(xci);
	}

	@Override
	public final void start() {
		if (configInterface == null) {
			Logger.i("AdsMOGO SDK",
					"XConfigServiceSource refreshConfig adsMogoConfigInterface is null");
			return;
		}
		XConfigCenter configCenter = configInterface.getXConfigCenter();
		if (configCenter == null) {
			Logger.e("AdsMOGO SDK", "configCenter is null");
			return;
		}
		if (configCenter.adsMogoConfigDataList == null) {
			Logger.i("AdsMOGO SDK",
					"XConfigServiceSource refreshConfig configList is null");
			return;
		}
		String timeStamp = "";
		if (configCenter.adsMogoConfigDataList.size() > 0) {

			// The timestamp comes from the extra of the entry returned by getConfigData(false). It
			// stays "" when the list is empty or that entry has no extra.
			Extra extra = configCenter.adsMogoConfigDataList.getConfigData(false).getExtra();
			if (extra != null) {
				timeStamp = extra.timestamp;
			}
		}
		// ad type 32: splash
		if (configCenter.getAdType() == 32) {
			// Splash always sends "0", overriding any stored timestamp.
			timeStamp = "0";
		}
		Logger.i("AdsMOGO SDK", "Config timeStamp is :" + timeStamp);
		ConfigCallService configservice = new ConfigCallService(configInterface,timeStamp);
		XConfigData configData = configservice.fetchConfig();
		if (configData != null) {
			Logger.i("AdsMOGO SDK", "XConfigCallService configData is not null");
			String appId = configCenter.getAppid();
			int adType = configCenter.getAdType();
			String countryCode = configCenter.getCountryCode();
			// The browser list is attached before caching, the same as in the ROM source.
			configData.setLinkConfig(NetworkAdapterFactory.loadBrowserList((Activity) configInterface.getActivityReference().get()));
			XConfigCenter.registry.put(appId + adType + countryCode,configData);
			// Replacement needs all three conditions: splash, splashPending still true, and a
			// non-empty list. For example, when ROM data was loaded and the fetch finishes before
			// RomResetTask clears the flag, the service data replaces it. Any other case adds the
			// data instead.
			if (configCenter.getAdType() == 32&& XUtil.splashPending == true&&configCenter.adsMogoConfigDataList.size()!=0) {
				Logger.d("AdsMOGO SDK", "splash getinfo the service");
				configCenter.adsMogoConfigDataList.replaceConfigData(configData);
			}
			else
			{

				Logger.d("AdsMOGO SDK", "splash getinfo the rom");
				configCenter.adsMogoConfigDataList.addConfigData(configData);
			}
		} else
		{
			Logger.i("AdsMOGO SDK", "XConfigCallService configData is null");
			// If the ROM source already filled the list, a failed fetch ends the chain here.
			if (configCenter.adsMogoConfigDataList.size() <= 0 && next != null) {
				next.start();
			}
		}
	}
}
