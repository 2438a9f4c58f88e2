/*
 * Timer task that checks whether the holder's source has loaded any config. If it has, the task
 * stops the get-info timer, signals readiness to load ads, and cleans the cache when the current
 * config's extra.cl flag is set. If not, it reports that the splash got no info.
 */
package sdk.controller.adsmogoconfigsource;

import ads.util.CacheCleaner;
import ads.util.Logger;

import java.util.TimerTask;

final class SplashConfigCheckTask extends TimerTask {
	private RefreshConfigTask holder;

	SplashConfigCheckTask(RefreshConfigTask refreshconfigtask) {
		super();
		holder = refreshconfigtask;
	}

	@Override
	public final void run() {
		Logger.d("AdsMOGO SDK", "get splash config ok");
		Logger.d("AdsMOGO SDK", "configList size:" + holder.source.configCenter.adsMogoConfigDataList.size());
		if (holder.source.configCenter.adsMogoConfigDataList.size() > 0) {
			holder.source.destroyGetInfoTimer();
			holder.source.configInterface.isReadyLoadAd();
			Logger.d("AdsMOGO SDK", "crash cl:"+holder.source.configCenter.adsMogoConfigDataList.getCurConfigData().getExtra().cl);
			if(holder.source.configCenter.adsMogoConfigDataList.getCurConfigData().getExtra().cl){
				CacheCleaner.clean(holder.source.activity.getApplicationContext(), holder.source.configCenter.getAppid());
			}
		} else {
			holder.source.configInterface.isSplashNotGetInfo();
		}
		// This cancels the timer on both branches, so the check runs at most once per timer.
		holder.source.timer.cancel();
	}
}
