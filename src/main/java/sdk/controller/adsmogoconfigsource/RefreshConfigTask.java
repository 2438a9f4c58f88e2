package sdk.controller.adsmogoconfigsource;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import ads.controller.XNetWorkHelper;
import sdk.controller.adsmogoconfigsource.fast.RamConfigSource;
import sdk.controller.adsmogoconfigsource.fast.RomConfigSource;
import sdk.controller.adsmogoconfigsource.fast.ServiceConfigSource;
import sdk.controller.adsmogoconfigsource.loop.FirstStageConfigSource;
import sdk.controller.adsmogoconfigsource.loop.SecondStageConfigSource;
import sdk.controller.adsmogoconfigsource.loop.ThirdStageConfigSource;
import ads.util.CacheCleaner;
import ads.util.L;
import ads.util.XUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 刷新广告配置数据的任务
 * 
 */
final class RefreshConfigTask implements Runnable {
	final ConfigSource source;

	RefreshConfigTask(ConfigSource configSource) {
		source = configSource;
	}

	@Override
	public final void run() {
		if (source.configInterface == null) {
			L.e("AdsMOGO SDK",
					"XConfigSource refreshConfig adsMogoConfigInterface is null");
			return;
		}

		source.configCenter = source.configInterface.getXConfigCenter();
		if (source.configCenter == null) {
			L.e("AdsMOGO SDK", "configCenter is null");
			return;
		}
		// Express Mode
		if (source.configCenter.isExpressMode()) {
			L.i("AdsMOGO SDK", "ad is expressModel");
			source.expressFirst = new RamConfigSource(source.configInterface);
			source.expressSecond = new RomConfigSource(source.configInterface);
			source.expressThird = new ServiceConfigSource(
					source.configInterface);
			source.finalStage = new OfflineConfigSource(source.configInterface);
			source.expressFirst.next = source.expressSecond;
			source.expressSecond.next = source.expressThird;
			source.expressThird.next = source.finalStage;
			source.expressFirst.start();
		} else {
			L.i("AdsMOGO SDK", "ad not is expressModel");
			source.firstStage = new FirstStageConfigSource(source.configInterface);
			source.secondStage = new SecondStageConfigSource(source.configInterface);
			source.thirdStage = new ThirdStageConfigSource(source.configInterface);
			source.finalStage = new OfflineConfigSource(source.configInterface);
			source.firstStage.next = source.secondStage;
			source.secondStage.next = source.thirdStage;
			source.thirdStage.next = source.finalStage;
			source.firstStage.start();
		}

		if (source.configCenter.getAdType() == 32 && XUtil.splashConfigCheckOn) {// 是Splash广告
			source.refreshTask = new SplashConfigCheckTask(this);
			source.timer.schedule(source.refreshTask, 1000);
		} else {
			try {
				if ((source.configCenter.getAdType() == 2)
						|| (source.configCenter.getAdType() == 128)
						|| (source.configCenter.getAdType() == 16)) {
					SharedPreferences prefs = source.activity
							.getSharedPreferences("getinfomogojs",
									Context.MODE_PRIVATE);
					// 探测js是否存在在缓存文件中
					List mogo_js_urls = source.configCenter.adsMogoConfigDataList
							.getCurConfigData().getExtra().js_url;
					if (mogo_js_urls != null && mogo_js_urls.size() > 0) {
						List mogo_js_contents = new ArrayList();
						for (int i = 0; i < mogo_js_urls.size(); i++) {
							L.e("AdsMOGO SDK",
									"getinfo js url ==  "
											+ (String) mogo_js_urls.get(i));
							String js_content = "";

							if (!TextUtils.isEmpty(prefs.getString(
									(String) mogo_js_urls.get(i), ""))) {
								L.e("AdsMOGO SDK", "getinfo js 从缓存中读取");
								js_content = prefs.getString(
										(String) mogo_js_urls.get(i), "");
							} else {
								// 不存在则走网络下载
								XNetWorkHelper netWorkHelper = new XNetWorkHelper(
										5000);
								js_content = netWorkHelper
										.getContentByGetType((String) mogo_js_urls
												.get(i));
								prefs.edit()
										.putString(
												(String) mogo_js_urls.get(i),
												js_content).commit();

								L.e("AdsMOGO SDK", "getinfo js 从网络下载并存入缓存");
							}

							if (TextUtils.isEmpty(js_content)) {// 缓存和网络得到的js都为空时清空列表

								L.e("AdsMOGO SDK", "getinfo js 存在异常");
								mogo_js_contents = new ArrayList();
								break;
							}
							mogo_js_contents.add(js_content);

						}
						source.configCenter.setMogo_js(mogo_js_contents);

					} else {
						L.e("AdsMOGO SDK", "getinfo 没有返回js url");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			L.i("AdsMOGO SDK", "get config ok");
			L.i("AdsMOGO SDK", "configList size:"
					+ source.configCenter.adsMogoConfigDataList.size());
			if (source.configCenter.adsMogoConfigDataList.size() > 0) {
				source.destroyGetInfoTimer();

				source.configInterface.isReadyLoadAd();
				// cl 为 true 时清除缓存
				L.d("AdsMOGO SDK",
						"crash cl:"
								+ source.configCenter.adsMogoConfigDataList
										.getCurConfigData().getExtra().cl);
				if (source.configCenter.adsMogoConfigDataList
						.getCurConfigData().getExtra().cl) {
					CacheCleaner.clean(
							source.activity.getApplicationContext(),
							source.configCenter.getAppid());
				}

			} else if (source.configCenter.getAdType() != 32) { // 开始重新获取配置的timer
				// Splash 广告不需要重新获取
				L.d("AdsMOGO SDK", "startGetInfoTimer");
				if (source.configInterface == null) {
					return;
				}

				if (source.configInterface.isGetinfoRefresh()) {
					source.destroyGetInfoTimer();
					source.infoTimer = new Timer();
					InfoRefreshTask infoRefreshTask = new InfoRefreshTask(
							source);
					source.infoTimer.schedule(infoRefreshTask, 60000L);
				} else {
					source.destroyGetInfoTimer();
				}
			} else {
				source.configInterface.isSplashNotGetInfo();
			}

		}

	}
}
