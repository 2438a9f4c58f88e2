package sdk.controller.adsmogoconfigsource;

import ads.util.L;

import java.util.TimerTask;

final class InfoRefreshTask extends TimerTask {
	private ConfigSource source;

	InfoRefreshTask(ConfigSource configSource) {
		super();
		source = configSource;
	}

	@Override
	public final void run() {
		L.d("AdsMOGO SDK", "getInfoStart");
		if (source.configInterface != null
				&& source.configInterface.isGetinfoRefresh()) {
			source.start();
		} else {
			source.destroyGetInfoTimer();
		}
	}
}
