/*
 * Entry point of the splash ad flow: the constructor adds a container view to the activity and
 * schedules config setup on its own executor, and that setup fills configCenter and queues the
 * config load. Once isReadyLoadAd is called back, it creates an XSplashCore on first use and
 * starts ad rotation. The listener is a static field shared by all instances, and a core copies it
 * only when it has none. hideSplash clears and hides both containers, while clear and clearThread
 * reset shared adapter state and stop the executor.
 */
package ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import ads.adapter.XAdapter;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import c.r.x.itl.XConfigInterface;
import ads.util.L;
import ads.util.NetworkJudge;
import ads.util.ScheduledTaskExecutor;
import ads.util.XScreenCalc;
import ads.util.XSplashMode;
import ads.util.XUtil;
import ads.util.XUtilTool;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class XSplash implements XConfigInterface {
	/**
	 * Static, so setting a listener on one splash replaces it for every instance and for cores
	 * created later.
	 */
	public static XSplashListener splashListener = null;

	/**
	 * Static flag that lets the audience send run only on the first isReadyLoadAd across all
	 * instances.
	 */
	private static boolean firstLoad = true;

	protected final Handler handler = new Handler();
	final ScheduledTaskExecutor scheduler = new ScheduledTaskExecutor();
	/**
	 * Holds the top-level parent of the given activity, found in startSplash; the core reads its
	 * context through it.
	 */
	private WeakReference activityRef;
	protected XConfigCenter configCenter;

	private XSplashCore core;

	private ViewGroup splashLayout;

	private ViewGroup customLayout;

	/**
	 * Passes the created container and the caller's custom layout as separate views, with the
	 * given width and height.
	 */
	public XSplash(final Activity activity, final String appId,
			final ViewGroup customLayout, final int widthIn, final int heightIn,
			final XSplashMode mode) {
		this.splashLayout = createContainer(activity, mode);
		this.customLayout = customLayout;
		startSplash(activity, appId, this.splashLayout, this.customLayout, widthIn, heightIn, mode);
	}

	/**
	 * Uses the created container for both view slots and passes 0 for width and height;
	 * customLayout stays null, so hideSplash clears only the container.
	 */
	public XSplash(final Activity activity, final String appId, final XSplashMode mode) {
		splashLayout = createContainer(activity, mode);
		startSplash(activity, appId, splashLayout, splashLayout, 0, 0, mode);
	}

	@Override
	public void addMogoView(final ViewGroup v, final RelativeLayout.LayoutParams lp) {
	}

	/**
	 * Adds a full-width frame layout to the activity's content: full height and centered by
	 * default, pinned to top or bottom for those modes at 70% of one screen value. For example, if
	 * getWidthAndHeight returns {1080, 1920} and the screen is not horizontal, the layout is
	 * (int)(1920 * 0.7f) = 1344 pixels high.
	 */
	private static ViewGroup createContainer(final Activity activity, final XSplashMode mode) {
		FrameLayout layout = new FrameLayout(activity);
		int height = FrameLayout.LayoutParams.FILL_PARENT;
		int gravity = Gravity.CENTER;

		int[] width_and_height = XScreenCalc.getWidthAndHeight(activity);

		if (XSplashMode.TOP.equals(mode)) {
			gravity = Gravity.TOP;
			// The length check guards the read of element 1; on a shorter array the height stays
			// full.
			if (width_and_height.length > 1) {
				boolean isHorizontal = XScreenCalc
						.getScreenIsHorizontal(activity);
				if (isHorizontal) {
					height = (int) (width_and_height[0] * 0.7f);
				} else {
					height = (int) (width_and_height[1] * 0.7f);
				}
			}
		} else if (XSplashMode.BOTTOM.equals(mode)) {
			gravity = Gravity.BOTTOM;
			if (width_and_height.length > 1) {
				boolean isHorizontal = XScreenCalc
						.getScreenIsHorizontal(activity);
				if (isHorizontal) {
					height = (int) (width_and_height[0] * 0.7f);
				} else {
					height = (int) (width_and_height[1] * 0.7f);
				}
			}
		}

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, height);
		lp.gravity = gravity;
		activity.addContentView(layout, lp);
		return layout;
	}

	@Override
	public boolean getDownloadIsShowDialog() {
		return false;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public boolean getIsOtherSizes() {
		return false;
	}

	@Override
	public ScheduledTaskExecutor getScheduler() {
		return scheduler;
	}

	@Override
	public XConfigCenter getXConfigCenter() {
		return configCenter;
	}

	@Override
	public WeakReference getActivityReference() {
		return activityRef;
	}

	/**
	 * Either container may be null, since the short constructor never sets customLayout.
	 */
	public void hideSplash() {
		if (splashLayout != null) {
			splashLayout.removeAllViews();
			splashLayout.setVisibility(View.GONE);
		}
		if (customLayout != null) {
			customLayout.removeAllViews();
			customLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean isGetinfoRefresh() {
		return false;
	}

	/**
	 * A core is created once per splash and reused; each later call restarts rotation on the same
	 * core.
	 */
	@Override
	public void isReadyLoadAd() {
		L.d_developer("Quillon SDK", "getInfo finish");
		if (firstLoad) {
			firstLoad = false;
			scheduler.scheduleDelayed(new SplashInfoRunnable(this), 0, TimeUnit.SECONDS);
		}

		if (core == null) {
			// The core takes the static listener as it is now; a later setXSplashListener updates
			// it only when it has none.
			core = new XSplashCore(this, splashListener);
		}
		core.startRotate();
	}

	@Override
	public void isSplashNotGetInfo() {
		L.e("Quillon SDK", "rom and service not configured");
		if (splashListener != null) {
			splashListener.onSplashClose();
		}
	}

	@Override
	public void setCloseButtonVisibility(final int visibility) {
	}

	/**
	 * Sets the splash listener.
	 * 
	 * @param listener
	 *            the new xsplash listener
	 */
	public void setXSplashListener(final XSplashListener listener) {
		splashListener = listener;
		// A core that already has a listener keeps it; only a core without one takes the new
		// listener.
		if (core != null && core.getListener() == null) {
			core.setListener(listener);
		}
	}

	/**
	 * Start splash.
	 * 
	 * @param activity
	 *            the activity
	 * @param appId
	 *            the appid
	 * @param splashLayout
	 *            the splash layout
	 * @param customLayout
	 *            the custom layout
	 * @param widthIn
	 *            the width in
	 * @param heightIn
	 *            the height in
	 * @param mode
	 *            the mode
	 */
	private void startSplash(final Activity activity, final String appId,
			final ViewGroup splashLayout, final ViewGroup customLayout,
			final int widthIn, final int heightIn, final XSplashMode mode) {
		// Walks up from an embedded child activity to its top-level parent; if that fails, the
		// given activity is used.
		Activity act;
		try {
			act = activity;
			while (act.isChild()) {
				act = act.getParent();
			}
		} catch (Exception e) {
			act = activity;
		}

		File file = new File("/sdcard/adwo/entryad");
		if (!file.exists()) {
			XUtil.splashEntryOnSD = false;
		} else {
			XUtil.splashEntryOnSD = true;
		}

		L.d_developer("Quillon SDK", "Welcome to use QuillonSplash SDK " + "1.5.5" + "\nYour appId is " + appId);
		L.d("Quillon SDK", "Internal version number :" + "329");
		// Set before setup is queued, because the core built later reads its context through this
		// reference.
		activityRef = new WeakReference(act);

		scheduler.scheduleDelayed(new ConfigSetupRunnable(this, act,
				appId, splashLayout, customLayout, widthIn, heightIn, mode), 0,
				TimeUnit.SECONDS);

		XUtilTool.checkBaiduSdk(activity);
	}

	/**
	 * Clear.
	 */
	public static void clear() {

		// Static: cancels all network checks and empties the shared adapter list, which affects
		// every splash.
		L.d_developer("Quillon SDK", "cache Is Cleaning");
		NetworkJudge.cancelAllJudges();
		XAdapter.mogoAdapterList.clear();
	}

	/**
	 * Clear thread.
	 */
	public void clearThread() {
		// Stops this splash's executor, the one that runs the setup, load and audience tasks.
		L.d("Quillon SDK", "Thread Is Cleaning");
		if (null != scheduler) {
			scheduler.shutdown();
			scheduler.shutdownNow();
		}
	}
}
