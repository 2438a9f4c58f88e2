/*
 * Looks up the in-memory config for the current app, ad type and country. If one is found, it is
 * added to the config center's list and the chain stops; otherwise control passes to the next
 * source. A missing interface, center or list ends the call with a log line and does not try next.
 */
package sdk.controller.adsmogoconfigsource.loop;

import sdk.controller.adsmogoconfigsource.ConfigSource;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import sdk.controller.adsmogoconfigsource.XConfigData;
import c.r.x.itl.XConfigInterface;
import ads.util.Logger;

/**
 * First step of the loop chain: the config kept in memory. It hands off to next only when the
 * shared registry has no entry for this app, ad type and country.
 */
public final class FirstStageConfigSource extends ConfigSource {
	public FirstStageConfigSource(XConfigInterface xci) {
		super(xci);
	}

	@Override
	public final void start() {
		if (configInterface == null) {
			Logger.i("AdKit SDK", "XConfigRamSource refreshConfig configInterface is null");
			return;
		}
		XConfigCenter configCenter = configInterface.getXConfigCenter();
		if (configCenter == null) {
			Logger.e("AdKit SDK", "configCenter is null");
			return;
		}
		if (configCenter.adsMogoConfigDataList == null) {
			Logger.i("AdKit SDK", "XConfigRamSource refreshConfig configList is null");
			return;
		}
		// The key is appid, ad type and country code joined with no separator, the same way the
		// second and third stages build it when they put a config. For example, appid "abc", type
		// 2 and country "CN" give "abc2CN".
		XConfigData ramdata = (XConfigData) XConfigCenter.registry.get(configCenter.getAppid()
				+ configCenter.getAdType() + configCenter.getCountryCode());
		if (ramdata != null) {
			Logger.i("AdKit SDK", "ram is not null");
			// A hit neither rereads prefs nor calls next: the chain ends here.
			configCenter.adsMogoConfigDataList.addConfigData(ramdata);
		} else {
			Logger.i("AdKit SDK", "ram is null");
			if (next != null) {
				next.start();
			}
		}
	}
}
