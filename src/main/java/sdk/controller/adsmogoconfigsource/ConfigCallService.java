package sdk.controller.adsmogoconfigsource;

import android.app.Activity;
import android.text.TextUtils;

import ads.adapter.NetworkAdapterFactory;
import ads.controller.XNetWorkHelper;
import c.r.x.itl.XConfigInterface;
import ads.util.L;
import ads.util.XRequestDomain;
import ads.util.XUtilTool;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

public final class ConfigCallService {

	private ArrayList thirdDomains = new ArrayList();

	private XConfigInterface configInterface;
	private String configUrlTemplate;
	private String configId;

	public ConfigCallService(XConfigInterface adsMogoConfigInterface,
			String configId) {
		configInterface = adsMogoConfigInterface;
		this.configId = configId;

		if (configInterface == null) {
			L.e("AdsMOGO SDK", "adsMogoConfigInterface is null");
			return;
		}

		XConfigCenter configCenter = configInterface.getXConfigCenter();
		if (configCenter == null) {
			L.e("AdsMOGO SDK", "configCenter is null");
			return;
		}

		// 随机打乱三级域名的顺序
		ArrayList thirdDomains = (ArrayList) XRequestDomain.getThirdDomains()
				.clone();
		Random random = new Random();
		while (thirdDomains.size() > 0) {
			this.thirdDomains.add(thirdDomains.remove(Math.abs(random.nextInt())
					% thirdDomains.size()));
		}

		int aid = 329;
		String appid = configCenter.getAppid();
		String mn = configCenter.getCountryCode();

		int rt = configCenter.getAdType();
		configUrlTemplate = "https://cfg." + XRequestDomain.getSecondDomain()
				+ "%s" + String.format(XRequestDomain.urlConfig, aid, appid, mn,
				rt);

	}

	public final XConfigData fetchConfig() {
		XConfigData result = null;

		if (configInterface == null) {
			L.e("AdsMOGO SDK", "adsMogoConfigInterface is null");
			return null;
		}

		XConfigCenter configCenter = configInterface.getXConfigCenter();
		if (configCenter == null) {
			L.e("AdsMOGO SDK", "configCenter is null");
			return null;
		}

		XNetWorkHelper networkHelper = null;
		if (TextUtils.isEmpty(configId))
			networkHelper = new XNetWorkHelper();
		else
			networkHelper = new XNetWorkHelper(12000);

		L.i("AdsMOGO SDK", "XConfigCallService thirdDomains size is:"
				+ this.thirdDomains.size());

		int i = 0;
		while (i < this.thirdDomains.size()) {
			String third = (String) this.thirdDomains.get(i);
			String newConfigUrlTemplate = String.format(configUrlTemplate,
					third);
			String url;
			if (!TextUtils.isEmpty(configId)) {
				url = newConfigUrlTemplate + "/" + configId;
			}
			else
				url = newConfigUrlTemplate + "/0";

			L.i("AdsMOGO SDK", "getConfigData url is :" + url);
			String configString = networkHelper.getContentByGetType(url);
			L.i("AdsMOGO SDK", "getConfigData is :" + configString);
			if (TextUtils.isEmpty(configString)
					|| !XUtilTool.isRtsJson(configString)) {
				i++;
				continue;
			}

			L.i("AdsMOGO SDK", "getConfigData is not null");
			if (configString.replace("\n", "").equals("[\"empty\"]")) {
				L.i("AdsMOGO SDK", "getConfigData is Empty");
				return null;
			}

			L.i("AdsMOGO SDK", "getConfigData is no Empty");
			result = NetworkAdapterFactory.parseConfig(configString,
					configCenter.getCountryCode());

			if (result != null) {
				WeakReference<Activity> reference = configInterface
						.getActivityReference();
				if (reference != null) {
					Activity activity = (Activity) reference.get();
					if (activity == null) {
						L.i("AdsMOGO SDK",
								"XConfigCallService getConfigData activity is null");
					} else {
						String appid = configCenter.getAppid();
						int type = configCenter.getAdType();

						String countryCode = configCenter.getCountryCode();
						NetworkAdapterFactory.saveConfigToPrefs(activity,
								appid, type + "", countryCode, configString);
						NetworkAdapterFactory.refreshBrowserList(activity,
								result.getExtra().br);
					}
				}
			}
			return result;
		}

		return result;
	}
}
