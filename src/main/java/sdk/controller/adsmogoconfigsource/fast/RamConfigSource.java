/*
 * Looks for config in the in-memory registry under the key appid + adtype + countrycode. A hit is
 * added to the config list, and a miss hands control to the next source in the chain.
 */
package sdk.controller.adsmogoconfigsource.fast;

import sdk.controller.adsmogoconfigsource.ConfigSource;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import sdk.controller.adsmogoconfigsource.XConfigData;
import c.r.x.itl.XConfigInterface;
import ads.util.Logger;

public final class RamConfigSource extends ConfigSource {
	public RamConfigSource(XConfigInterface xci) {
		super(xci);
	}

	@Override
	public final void start() {
		if (configInterface == null) {
			Logger.i("AdsMOGO SDK", "XConfigRamSourceFast refreshConfig adsMogoLayout is null");
			return;
		}
		XConfigCenter configCenter = configInterface.getXConfigCenter();
		if (configCenter == null) {
			Logger.e("AdsMOGO SDK", "configCenter is null");
			return;
		}
		XConfigData ramdata = null;
		// The lookup is skipped when the registry is empty. ramdata then stays null and the miss
		// branch runs.
		if (XConfigCenter.registry.size() > 0) {
			Logger.i("AdsMOGO SDK", "ramConfig size > 0");
			String appid = configCenter.getAppid();
			int adtype = configCenter.getAdType();
			String countrycode = configCenter.getCountryCode();
			
			ramdata = (XConfigData) XConfigCenter.registry
					.get(appid + adtype + countrycode);
			
		}
		if (ramdata != null) {
			Logger.i("AdsMOGO SDK", "ram is not null");
			if (configCenter.adsMogoConfigDataList != null) {
				configCenter.adsMogoConfigDataList.addConfigData(ramdata);
				// Clearing next ends the chain for this instance, so a registry hit never reaches
				// the ROM or service sources.
				next = null;
			}
		} else {
			Logger.i("AdsMOGO SDK", "ram is null");
			if (next != null) {
				next.start();
			}
		}
	}
}
