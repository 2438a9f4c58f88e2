/*
 * The contract between an ad container, the config chain and the adapters. The chain calls
 * isReadyLoadAd once the configuration is in and asks isGetinfoRefresh whether to fetch it again.
 * Adapters take the container's handler, scheduler, activity reference and config center, and add
 * their views through addMogoView.
 */
package c.r.x.itl;

import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ads.util.ScheduledTaskExecutor;
import sdk.controller.adsmogoconfigsource.XConfigCenter;

import java.lang.ref.WeakReference;

/**
 * What an ad container (banner, splash, interstitial) offers to the config chain and the adapters.
 */
public interface XConfigInterface {
	public abstract void addMogoView(ViewGroup view, RelativeLayout.LayoutParams params);

	public abstract boolean getDownloadIsShowDialog();

	public abstract Handler getHandler();

	public abstract boolean getIsOtherSizes();

	public abstract ScheduledTaskExecutor getScheduler();

	public abstract XConfigCenter getXConfigCenter();

	/**
	 * Raw on purpose: callers assign it to differently typed references.
	 */
	public abstract WeakReference getActivityReference();

	public abstract boolean isGetinfoRefresh();

	public abstract void isReadyLoadAd();

	public abstract void isSplashNotGetInfo();

	public abstract void setCloseButtonVisibility(int visibility);
}
