package sdk.controller.adsmogoconfigsource;

import android.app.Activity;

import c.r.x.itl.XConfigInterface;
import ads.util.L;
import ads.util.NetworkAvailableListener;
import ads.util.NetworkJudge;
import ads.util.ScheduledTaskExecutor;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * 配置数据源，通过 next 与下一个数据源组成链表
 */
public class ConfigSource implements NetworkAvailableListener {

	public ConfigSource next;
	protected XConfigInterface configInterface;
	XConfigCenter configCenter;
	Activity activity;

	// loop stage
	ConfigSource firstStage, secondStage, thirdStage, finalStage;
	// expressMode stage
	ConfigSource expressFirst, expressSecond, expressThird;
	Timer timer = new Timer();
	TimerTask refreshTask = null;

	Timer infoTimer = null;

	public ConfigSource(XConfigInterface configInterface) {
		this.configInterface = configInterface;
	}

	/* 停止并删除 infoTimer */
	final void destroyGetInfoTimer() {
		L.d("AdsMOGO SDK", "destroyGetInfoTimer");
		if (infoTimer != null) {
			try {
				infoTimer.cancel();
			} catch (Exception ignored) {
			}

			infoTimer = null;
		}
	}

	/**
	 * 从Activity中判断网络连接状况
	 * */
	public void start() {
		if (configInterface != null) {
			WeakReference<Activity> weakReference = configInterface
					.getActivityReference();
			if (weakReference == null) {
				L.e("AdsMOGO SDK", "weakReference is null");
				return;
			}
			activity = weakReference.get();
			if (activity == null) {
				L.e("AdsMOGO SDK", "activity is null");
				return;
			}
			configCenter = configInterface.getXConfigCenter();
			if (configCenter.getAdType() == 32) {
				onNetworkAvailable();
			} else {
				NetworkJudge judge = new NetworkJudge();
				judge.startJudge(this, activity
						.getApplicationContext());
			}

		} else {
			L.e("AdsMOGO SDK", "adsMogoConfigInterface is null");
		}
	}

	@Override
	public final void onNetworkAvailable() {
		ScheduledTaskExecutor scheduler = configInterface.getScheduler();
		if (scheduler == null) {
			L.e("AdsMOGO SDK", "scheduler is null");
			return;
		}

		RefreshConfigTask refreshConfigTask = new RefreshConfigTask(this);
		scheduler
				.scheduleDelayed(refreshConfigTask, 0L, TimeUnit.SECONDS);
	}

}
