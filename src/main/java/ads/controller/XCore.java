/*
 * Runs a rotating banner ad. requestNextRation asks the RationManager for the next ration and
 * posts a ShowRationTask for it to the layout handler. buildAndRequestAdapter creates an adapter
 * for a ration, keeps it weakly in adapterMap under requestAdapterKey and starts its request. The
 * adapter's outcome arrives through the XCoreListener callbacks: success posts a
 * DelayedLayoutTask, and failure clears the adapter and retries at once. showRotatedAd then
 * promotes requestAdapterKey to currentAdapterKey, submits impression counts and arms rotateTimer
 * for the next cycle, while a separate timer refreshes the layout every refreshMinutes.
 */
package ads.controller;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import ads.adapter.NetworkAdapterFactory;
import ads.adapter.XAdapter;
import c.r.x.adview.DelayedLayoutTask;
import c.r.x.adview.XLayout;
import app.ads.controller.count.AdsCount;
import c.r.x.controller.listener.XCoreListener;
import c.r.x.controller.listener.XListener;
import ads.model.obj.AdModelHolder;
import c.r.x.model.obj.Ration;
import ads.util.GetUserInfo;
import ads.util.Logger;
import ads.util.XScreenCalc;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

public class XCore implements XCoreListener {
	/**
	 * Supplies configCenter, handler, activityReference and adsMogoLayoutReference to almost every
	 * method, which mostly use it without a null check.
	 */
	public XLayout layout;
	/**
	 * startRotate proceeds only when this and adMogoStart are both true; pauseRotate clears this
	 * one and startRotate(true) sets it.
	 */
	private boolean adWindowFocus;
	/**
	 * Cleared by adwoPuseRotate and set again by startRotate(false).
	 */
	private boolean adMogoStart;
	/**
	 * The toString of the adapter most recently built, and its key in adapterMap.
	 */
	private String requestAdapterKey;
	/**
	 * Key of the adapter whose ad is on screen, copied from requestAdapterKey in showRotatedAd.
	 */
	private String currentAdapterKey;
	/**
	 * Holds the request key that last failed, so startRotate can replay that failure after a
	 * pause.
	 */
	private String failAdapterKey;
	private Timer rotateTimer;
	private Timer thirtyMinutesRefreshTimer;
	private TimerTask thirtyMinutesRefreshTimerTask;
	/**
	 * Fixed at 1 and 0; compared against the requestState passed to requestNextRation and
	 * scheduleNextRation.
	 */
	private int successState;
	private int failState;
	private RationManager rationManager;
	/**
	 * Starts true, so nothing rotates until startRotate or a rotating success clears it.
	 */
	public boolean rotateStopped;
	/**
	 * Set when a type-16 ad arrives with rotation switched off; startRotate then refuses to
	 * restart.
	 */
	private boolean definedAdNotRotate;
	/**
	 * Limits onClickAd and click counting to the first click on each shown ad; showRotatedAd
	 * resets it.
	 */
	private boolean clickCounted;
	/**
	 * Maps adapter key to WeakReference of XAdapter in insertion order, so the last key walked is
	 * the newest request; get() may return null once an adapter is collected.
	 */
	private LinkedHashMap adapterMap;
	private XListener xListener;
	/**
	 * Set whenever a rotation is scheduled, so startRotate can compute how much of the cycle was
	 * left at pause time.
	 */
	long lastRotateTime;
	/**
	 * -1 means not paused; otherwise the millisecond time of the pause.
	 */
	private long pauseTime;

	/**
	 * Parks an ad that arrived while rotation was stopped; width and height of -3 mark that it
	 * came through the overload without a size.
	 */
	private AdModelHolder savedAdModel;
	private AdsCount adsCount;
	/**
	 * Set to 1 once any adapter reports success or failure; startRotate's replay branch requires
	 * it to differ from -1.
	 */
	private int adRequestState;

	/**
	 * The configured size, written back to configCenter before each request so a fallback to 0 for
	 * one request does not stick.
	 */
	private int adSize = 0;
	/**
	 * Scheduled as 30 * 60 * 1000 = 1,800,000 ms.
	 */
	private int refreshMinutes = 30;

	/**
	 * Needs a layout with a non-null configCenter and activity reference; only creates state, and
	 * nothing runs until startRotate.
	 */
	public XCore(XLayout _layout, XListener xListener) {
		adWindowFocus = true;
		adMogoStart = true;
		successState = 1;
		failState = 0;
		rotateStopped = true;
		definedAdNotRotate = false;
		clickCounted = false;
		lastRotateTime = -1;
		pauseTime = -1;
		savedAdModel = null;
		adRequestState = 0;
		layout = _layout;
		this.xListener = xListener;
		this.rationManager = new RationManager(layout.configCenter);
		adSize = layout.configCenter.getAdSize();
		this.rotateTimer = new Timer();
		this.adsCount = new AdsCount((Context) layout.activityReference.get());
		this.adapterMap = new LinkedHashMap();
	}

	/**
	 * On success it reloads the RationManager before picking, so nextRation gets true; on failure
	 * it picks without a reload. A null ration waits one full cycle and flushes any pending counts
	 * as a failed receive. A zero total weight stops rotation.
	 */
	void requestNextRation(int requestState) {
		Ration ration = null;
		Logger.i("AdsMOGO SDK",
				"core requestState:"
						+ ((requestState == 0) ? "AdRequestStateFail" : "AdRequestStateSuccess"));
		if (rationManager == null) {
			Logger.e("AdsMOGO SDK", "Core core rationManager is null");
		}else{
			boolean flag = requestState == successState;
			if (flag) {
				rationManager.reload();
			}
			// A call that arrives after a pause does nothing, so a late timer firing cannot
			// restart rotation.
			if (!rotateStopped) {
				if (rationManager.hasValidRations()) {
					try {
						ration = rationManager.nextRation(flag);
					} catch (Exception e) {
						Logger.e("AdsMOGO SDK", "getNextRation err:" + e);
					}
					Logger.i("AdsMOGO SDK", "private void core ration -->" + ration);
					if (ration != null) {
						// The ration is handed to the layout handler so it is shown on that
						// handler's thread, not on the caller's.
						layout.handler.post(new ShowRationTask(this, ration));
					} else {
						// ration 不存在则等待下一次转投
						if (layout != null  && layout.configCenter != null) {
							// cycleTime is in seconds; for example, 30 becomes a 30000 ms wait,
							// scheduled with the success state.
							scheduleNextRation(layout.configCenter.adsMogoConfigDataList.getCurConfigData().getExtra().cycleTime * 1000, successState);
						}
						if (adsCount != null && adsCount.getNidAndType().size() > 0) {
							// Flags the pending counts with bk 1 before they are sent, and only
							// when some nid|type entries were recorded.
							adsCount.setBk(1);
							submitAdsCountAndReset();
							if (this.xListener != null) {
								this.xListener.onFailedReceiveAd();
							}
						}
					}

				} else {
					Logger.e("AdsMOGO SDK",
							"Sum of ration weights is 0 - no ads to be shown");
					// Only a later startRotate can resume rotation from here.
					rotateStopped = true;
				}
			}
		}
	}

	/**
	 * Cancels any pending rotation first, so at most one rotate task waits at a time. For example,
	 * with manual refresh and cycleTime 45, a success state stops rotation, while cycleTime 20
	 * schedules normally.
	 */
	private void scheduleNextRation(int delay, int requestState) {
		if (rotateTimer != null) {
			this.rotateTimer.cancel();
		}
		try {
			// A failed request (state 0) always reschedules. Otherwise rotation stops and the
			// pending key is cleared when there is no config center or manual refresh is on with a
			// cycle of 30 s or more (cycleTime is in seconds).
			if (requestState != 0 && ((layout.configCenter == null) || (layout.configCenter.isManualRefresh() && layout.configCenter.adsMogoConfigDataList.getCurConfigData().getExtra().cycleTime >= 30))) {
				this.rotateStopped = true;
				this.requestAdapterKey = null;
			} else {
				synchronized (this.rotateTimer) {
					// A cancelled Timer cannot schedule again, so each rotation gets a fresh
					// Timer.
					this.rotateTimer = new Timer();
					this.rotateTimer.schedule(new RotateTimerTask(this,
							requestState), delay);
					// Recording the schedule time and clearing pauseTime lets startRotate work out
					// the remaining cycle correctly.
					this.lastRotateTime = System.currentTimeMillis();
					this.pauseTime = -1L;
				}
			}
		} catch (Exception e) {
			// If reading the config throws, the next rotation is scheduled anyway, so rotation
			// keeps going.
			synchronized (this.rotateTimer) {
				this.rotateTimer = new Timer();
				this.rotateTimer.schedule(new RotateTimerTask(this,
						requestState), delay);
				this.lastRotateTime = System.currentTimeMillis();
				this.pauseTime = -1L;
			}
			Logger.e("AdsMOGO SDK", "getNextRationWithDelayAndState Exception:"
					+ e.getMessage());
		}
	}

	/**
	 * Refreshes the layout and re-arms the next refresh with a new Timer and a new task; with no
	 * layout it tears the refresh machinery down.
	 */
	void thirtyMinutesRefreshTimeOut() {
		Logger.d("AdsMOGO SDK", "banner core thirtyMinutesRefreshTimeOut");
		if (layout != null) {
			layout.thirtyMinutesRefresh();
			this.initThirtyMinutesRefreshTimer();
			this.initThirtyMinutesRefreshTimerTask();
			this.startThirtyMinutesRefreshTimer();
		} else {
			this.destroyThirtyMinutesRefresh();
		}
	}

	/**
	 * Cancels and drops any old refresh Timer, because a cancelled Timer cannot be reused.
	 */
	final void initThirtyMinutesRefreshTimer() {
		Logger.i("AdsMOGO SDK", "initThirtyMinutesRefreshTimer");
		if (thirtyMinutesRefreshTimer != null) {
			cancelThirtyMinutesRefreshTimer();
			thirtyMinutesRefreshTimer = null;
		}
		this.thirtyMinutesRefreshTimer = new Timer();
	}

	/**
	 * Stores a new CoreTimerTask on every call and returns it; a TimerTask can be scheduled only
	 * once, so each scheduling uses a fresh one.
	 */
	final TimerTask initThirtyMinutesRefreshTimerTask() {
		Logger.i("AdsMOGO SDK", "initThirtyMinutesRefreshTimerTask");
		if (this.thirtyMinutesRefreshTimerTask == null) {
			cancelThirtyMinutesRefreshTimerTask();
			this.thirtyMinutesRefreshTimerTask = null;
		}
		this.thirtyMinutesRefreshTimerTask = new CoreTimerTask(this);
		return this.thirtyMinutesRefreshTimerTask;
	}

	/**
	 * Does nothing until initThirtyMinutesRefreshTimer has made a timer, and schedules a single
	 * run after refreshMinutes. The next run is armed by thirtyMinutesRefreshTimeOut.
	 */
	final void startThirtyMinutesRefreshTimer() {
		Logger.d("AdsMOGO SDK", "banner core startThirtyMinutesRefreshTimer");
		if (this.thirtyMinutesRefreshTimer != null) {
			if (layout != null) {
				try {
					this.thirtyMinutesRefreshTimer
							.schedule(initThirtyMinutesRefreshTimerTask(),
									refreshMinutes * 60 * 1000);
				} catch (Exception e) {
					// Scheduling on a cancelled timer or with a used task throws; that is printed
					// here instead of being passed on.
					e.printStackTrace();
				}
			} else {
				this.destroyThirtyMinutesRefresh();
			}
		}
	}

	/**
	 * Exceptions from cancel are swallowed, so teardown always continues.
	 */
	private void cancelThirtyMinutesRefreshTimer() {
		try {
			if (this.thirtyMinutesRefreshTimer != null) {
				this.thirtyMinutesRefreshTimer.cancel();
			}
		} catch (Exception e) {
		}
	}

	private void cancelThirtyMinutesRefreshTimerTask() {
		try {
			if (this.thirtyMinutesRefreshTimerTask != null) {
				this.thirtyMinutesRefreshTimerTask.cancel();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void ErrorPlayEnd() {
	}

	/**
	 * Maps the config ad type to the reported type (8 to 11, 16 to 10, 128 to 6, anything else to
	 * 1). It fills in the app, cn and city fields and sends a clone on a new thread. It always
	 * replaces adsCount with a fresh counter, even when nothing was pending.
	 */
	private void submitAdsCountAndReset() {
		if (adsCount != null && adsCount.getNidAndType().size() > 0) {
			int adType = 1;
			switch (layout.configCenter.getAdType()) {
			case 8:
				adType = 11;
				break;
			case 16:
				adType = 10;
				break;
			case 128:
				adType = 6;
				break;
			}
			adsCount.setAid(layout.configCenter.getAppid());
			adsCount.setCn(layout.configCenter
					.adsMogoConfigDataList.getCurConfigData().getCn());
			adsCount.setAdtype(adType);
			adsCount.setLc(layout.configCenter.getCityName());
			Context context = null;
			if (layout != null) {
				context = (Context) layout.activityReference.get();
			}
			// The background thread gets a clone, so replacing the field below cannot change the
			// data being sent.
			new Thread(new CountContextTask(this, adsCount.clone(), context)).start();
		}
		adsCount = null;
		adsCount = new AdsCount((Context) layout.activityReference.get());
	}

	@Override
	public void playEnd() {
	}

	/**
	 * Posts removal of the failed view and cleanup of the failed adapter to the handler, and
	 * records the failed key. It then schedules the next ration with delay 0 and the fail state,
	 * so the retry comes at once and always gets scheduled.
	 */
	@Override
	public void requestAdFail(ViewGroup view) {
		if (view != null && layout != null) {
			layout.handler.post(new RemoveViewTask(this, view));
		}
		// Only the pending request's entry is removed; the adapter of the ad on screen stays in
		// the map.
		WeakReference weakReference = (WeakReference) adapterMap.remove(requestAdapterKey);
		if (layout != null) {
			layout.handler.post(new ClearAdapterTask(this, weakReference));
		}
		this.adRequestState = 1;
		this.failAdapterKey = requestAdapterKey;
		this.scheduleNextRation(0, 0);
	}

	/**
	 * If rotation is stopped and the type is not 128, the ad is parked with the -3/-3 marker so
	 * startRotate replays it through this overload. Otherwise it updates the rotation flags and
	 * posts a DelayedLayoutTask.
	 */
	@Override
	public void requestAdSuccess(ViewGroup view, int adType) {
		this.adRequestState = 1;
		XLayout adsMogoLayout = (XLayout) layout.adsMogoLayoutReference
				.get();
		if (rotateStopped && adsMogoLayout.configCenter.getAdType() != 128) {
			this.savedAdModel = new AdModelHolder(-3, -3);
			this.savedAdModel.setAdView(view);
			this.savedAdModel.setType(adType);
		} else {
			// 自定义广告不轮播，除非打开了轮播开关
			if (adsMogoLayout.configCenter.getAdType() == 16
					&& !adsMogoLayout.configCenter.isRotate_DEFINED_AD()) {
				Logger.i("AdsMOGO SDK", "GETINFO_DEFINED_AD not Rotate");
				// definedAdNotRotate makes a later startRotate return early while rotation stays
				// off in the config.
				rotateStopped = true;
				definedAdNotRotate = true;
			} else {
				rotateStopped = false;
				definedAdNotRotate = false;
			}
			this.savedAdModel = null;
			adsMogoLayout.handler.post(new DelayedLayoutTask(
					adsMogoLayout, view, adType));
		}
	}

	/**
	 * Same flow as the two-argument overload, but it keeps the real width and height. It does
	 * nothing if the layout reference has been cleared.
	 */
	@Override
	public void requestAdSuccess(ViewGroup view, int adType, int width, int height) {
		this.adRequestState = 1;
		XLayout adsLayout = (XLayout) layout.adsMogoLayoutReference
				.get();
		if (adsLayout != null) {
			if (rotateStopped && adsLayout.configCenter.getAdType() != 128) {
				this.savedAdModel = new AdModelHolder(width, height);
				this.savedAdModel.setAdView(view);
				this.savedAdModel.setType(adType);
			} else {
				// 自定义广告不轮播，除非打开了轮播开关
				if (adsLayout.configCenter.getAdType() == 16
						&& !adsLayout.configCenter.isRotate_DEFINED_AD()) {
					Logger.i("AdsMOGO SDK", "GETINFO_DEFINED_AD not Rotate");
					rotateStopped = true;
					definedAdNotRotate = true;
				} else {
					rotateStopped = false;
					definedAdNotRotate = false;
				}
				this.savedAdModel = null;
				adsLayout.handler.post(new DelayedLayoutTask(adsLayout,
						view, adType, width, height));
			}
		}
	}

	/**
	 * Stops only when no request is in flight, that is, when the pending key is the one shown or
	 * the one that failed. Keys compare by reference, which matches when one field was assigned
	 * from the other, as showRotatedAd and requestAdFail do.
	 */
	public void adwoPuseRotate() {
		adMogoStart = false;
		Logger.d("AdsMOGO SDK", "core adwoPuseRotate");
		if (currentAdapterKey != null && requestAdapterKey != null
				&& currentAdapterKey == requestAdapterKey) {
			rotateStopped = true;
			rotateTimer.cancel();
			pauseTime = System.currentTimeMillis();
		} else if (failAdapterKey != null && requestAdapterKey != null
				&& failAdapterKey == requestAdapterKey) {
			rotateStopped = true;
			rotateTimer.cancel();
			pauseTime = System.currentTimeMillis();
		}
	}

	/**
	 * Returns the ration type of the shown adapter, or 0 when there is no current key, the adapter
	 * has been collected or it has no ration.
	 */
	public final int getCurrentAdType() {
		if (!TextUtils.isEmpty(currentAdapterKey)) {
			WeakReference weakReference = (WeakReference) adapterMap
					.get(currentAdapterKey);
			if (weakReference != null) {
				XAdapter adsMogoAdapter = (XAdapter) weakReference
						.get();
				if (adsMogoAdapter != null) {
					Ration ration = adsMogoAdapter.getRation();
					if (ration != null) {
						return ration.type;
					}
				}

			}
		}
		return 0;
	}

	/**
	 * Always clears window focus. The timer is cancelled and pauseTime recorded only if rotation
	 * was running, so pausing twice keeps the first pause time.
	 */
	public final void pauseRotate() {
		adWindowFocus = false;
		if (!rotateStopped) {
			Logger.i("AdsMOGO SDK", "core puseRotate");
			rotateStopped = true;
			rotateTimer.cancel();
			pauseTime = System.currentTimeMillis();
			return;
		}

	}

	/**
	 * onRealClickAd fires on every call that has a live current key. onClickAd and the background
	 * CountLayoutTask fire only for the first click on the shown ad, and an empty ration name is
	 * reported as a fixed fallback label.
	 */
	public void countClick(Ration ration) {
		if (!TextUtils.isEmpty(currentAdapterKey) && adapterMap != null && !adapterMap.isEmpty()) {
			if (xListener != null) {
				xListener.onRealClickAd();
			}
			WeakReference weakReference = (WeakReference) adapterMap.get(currentAdapterKey);
			if (weakReference != null) {
				XAdapter adapter = (XAdapter) weakReference.get();
				if (adapter != null) {
					if (!clickCounted) {
						clickCounted = true;
						if (xListener != null) {
							String adsString ="";
							if(ration != null)
								adsString = ration .name.equals("")?"补余":ration.name;
							xListener.onClickAd(adsString);
						}

						new Thread(new CountLayoutTask(this, layout, ration, adapter.getRIBAdcount())).start();
					}
				}
			}
		}
	}

	/**
	 * Counting happens only when the adapter's click() returns a ration.
	 */
	public final void clickAd() {
		if (!TextUtils.isEmpty(currentAdapterKey) && adapterMap != null && !adapterMap.isEmpty()) {
			WeakReference weakReference = (WeakReference) adapterMap.get(currentAdapterKey);
			if (weakReference != null) {
				XAdapter adapter = (XAdapter) weakReference.get();
				if (adapter != null) {
					Ration ration = adapter.click();
					if (ration != null) {
						countClick(ration);
					}
				}
			}
		}
	}

	/**
	 * Nulls both fields, so startThirtyMinutesRefreshTimer does nothing until the timer is
	 * initialised again.
	 */
	public final void destroyThirtyMinutesRefresh() {
		Logger.i("AdsMOGO SDK", "destroyThirtyMinutesRefresh");
		if (this.thirtyMinutesRefreshTimerTask != null) {
			this.cancelThirtyMinutesRefreshTimerTask();
			this.thirtyMinutesRefreshTimerTask = null;
		}

		if (this.thirtyMinutesRefreshTimer != null) {
			this.cancelThirtyMinutesRefreshTimer();
			this.thirtyMinutesRefreshTimer = null;
		}
	}

	public final XListener getXListener() {
		return xListener;
	}

	/**
	 * Builds an adapter from a clone of the ration and decides how the request is counted. Certain
	 * types and s2s adapters get the shared adsCount; otherwise a nid|type key is recorded. It
	 * then finishes the previous newest adapter, registers the new one and adjusts the ad size
	 * before calling handle().
	 */
	protected final void buildAndRequestAdapter(Ration ration) {
		XAdapter adsMogoAdapter = NetworkAdapterFactory.createAdapter(
				layout, ration.clone(), true);
		Logger.d_developer("AdsMOGO SDK", "bulidAndRequestAdapter:  "+ration.name+"  "+ration.type);
		if (adsMogoAdapter != null) {
			if (adsCount == null ) {
				adsCount = new AdsCount((Context) layout.activityReference.get());
			}
			if (9 == ration.type ||27 == ration.type ||45 == ration.type || 48 == ration.type || 54 == ration.type || ration.type == 2000||adsMogoAdapter.isS2s()) {
				adsMogoAdapter.setAdCount(adsCount);
			}else if(!adsMogoAdapter.isS2s() && ration.isS2s){
				// For an s2s ration on a non-s2s adapter, types 1000 to 1499 are recorded without
				// the 1000 offset; for example, nid n with type 1027 becomes n|27.
				int nidType=ration.type;
				if(ration.type>=1000&&ration.type<1500){
					nidType=ration.type-1000;
				}
				adsCount.getNidAndType().put(ration.nid + "|" + nidType,
						ration.nid + "|" + nidType);
			}else{
				adsCount.getNidAndType().put(ration.nid + "|" + ration.type,
						ration.nid + "|" + ration.type);
			}
			if(ration.type == 108)
			{
				adsMogoAdapter.setAdCount(adsCount);
			}

			Logger.d_developer("AdsMOGO SDK",String.format("request ad info: \nkey: %s\nnid: %s\ntype: %s\nname:%s",ration.key,ration.nid, ration.type, ration.name));

			// 关闭请求对象
			if (adapterMap != null && adapterMap.size() > 0) {
				// The loop ends on the newest key, so only the most recent previous request is
				// finished; its entry stays in the map for showRotatedAd or requestAdFail to
				// clear.
				Iterator iterator = adapterMap.keySet().iterator();
				String curKey = null;
				while (iterator.hasNext()) {
					curKey = (String) iterator.next();
				}
				if (!TextUtils.isEmpty(curKey)) {
					XAdapter adapter = (XAdapter) ((WeakReference) adapterMap
							.get(curKey)).get();
					if (adapter != null) {
						adapter.finish();
					}
				}
			}
			if (xListener != null) {
				String adsString ="";
				if(ration != null)
					 adsString = ration .name.equals("")?"补余":ration.name;
				xListener.onRequestAd(adsString);
			}
			// The map holds only a weak reference, so every lookup must handle get() returning
			// null.
			requestAdapterKey = adsMogoAdapter.toString();
			WeakReference weakReference = new WeakReference(adsMogoAdapter);
			adapterMap.put(requestAdapterKey, weakReference);

			// Restores the configured size before the fallback checks below, which may lower it to
			// 0 for this request only.
			layout.configCenter.setAdSize(adSize);
			adsMogoAdapter.setXCoreListener(this);
			adsMogoAdapter.setXCore(this);
			Logger.d_developer("AdsMOGO SDK", ration.name
					+ " is handle");

			String screenSize = GetUserInfo
					.getScreenSize((Context) layout.activityReference.get());
			double density = XScreenCalc
					.getDensity((Activity) layout.activityReference.get());

			if (layout.getIsOtherSizes()) {
				// getScreenSize returns width and height joined by an asterisk, split here into
				// two integers.
				String[] s = screenSize.split("\\*");
				int screenwidth = Integer.parseInt(s[0]);
				int screenheight = Integer.parseInt(s[1]);
				int orientation = GetUserInfo.getScreenOrientation((Context) layout.activityReference.get());
				// Size 1 is checked against 468 and size 2 against 728, converted with the screen
				// density. If the result exceeds the width (orientation 0) or the height
				// (orientation 1), the request drops to size 0.
				if (layout.configCenter.getAdSize() != 0) {
					if (layout.configCenter.getAdSize() == 1) {
						switch (orientation) {
						case 0:
							if (XScreenCalc.convertToScreenPixels(468, density) > screenwidth) {
								layout.configCenter.setAdSize(0);
							}
							break;
						case 1:
							if (XScreenCalc.convertToScreenPixels(468, density) > screenheight) {
								layout.configCenter.setAdSize(0);
							}
							break;
						}
					} else if (layout.configCenter.getAdSize() == 2) {
						switch (orientation) {
						case 0:
							if (XScreenCalc.convertToScreenPixels(728, density) > screenwidth)
								layout.configCenter.setAdSize(0);
							break;
						case 1:
							if (XScreenCalc.convertToScreenPixels(728, density) > screenheight)
								layout.configCenter.setAdSize(0);
							break;
						}
					}
				}
			}
			// The outcome is expected through the XCoreListener registered above.
			adsMogoAdapter.handle();
		} else {
			Logger.d_developer("AdsMOGO SDK", "Request Adapter is null");
			// No request is pending, so the failure must not drop the adapter of the ad on screen.
			requestAdapterKey = null;
			requestAdFail(null);
		}
	}

	/**
	 * isWindowFocus true restores window focus, and false restores the start flag. Rotation
	 * restarts only when both are set, it is currently stopped and no defined-ad lock applies. It
	 * then either replays a parked outcome for the pending request or resumes the timing.
	 */
	public void startRotate(boolean isWindowFocus) {
		Logger.d_developer("AdsMOGO SDK", "startRotate");
		Logger.d("AdsMOGO SDK", "isWindowFocus :" + isWindowFocus);
		Logger.d("AdsMOGO SDK", "adWindowFocus :" + adWindowFocus
				+ " adMOGOStart:" + adMogoStart);
		if (isWindowFocus) {
			this.adWindowFocus = true;
		} else {
			this.adMogoStart = true;
		}
		if (this.adWindowFocus && this.adMogoStart) {
			Logger.d("AdsMOGO SDK", "core startRotate");
			if(!rotateStopped){
				Logger.i("AdsMOGO SDK", "startRotate not Stop");
				return;
			}
			if (layout.configCenter.getAdType() == 16
					&& !layout.configCenter.isRotate_DEFINED_AD()
					&& definedAdNotRotate) {
				Logger.i("AdsMOGO SDK", "GETINFO_DEFINED_AD not Rotate");
				return;
			}
			rotateStopped = false;
			// A pending request that was never shown means its outcome arrived while stopped, so
			// it is replayed instead of issuing a new request.
			if (this.adRequestState != -1 && this.requestAdapterKey != null
					&& !(this.currentAdapterKey == this.requestAdapterKey)) {
				if (this.savedAdModel != null) {
					synchronized (this.savedAdModel) {
						int width = this.savedAdModel.getWidth();
						int height = this.savedAdModel.getHeight();
						ViewGroup adView = (ViewGroup) this.savedAdModel
								.getAdView();
						int type = this.savedAdModel.getType();
						Logger.v("AdsMOGO SDK","adModel is not null,type > " + type);
						this.savedAdModel = null;
						// The -3 marker selects the overload the ad first came through.
						if ((width > -3) && (height > -3)) {
							requestAdSuccess(adView, type, width, height);
						} else {
							requestAdSuccess(adView, type);
						}
					}
				} else if ((!TextUtils.isEmpty(failAdapterKey))
						&& (failAdapterKey.equals(requestAdapterKey))) {
					Logger.v("AdsMOGO SDK","curFailAdapterKey = curReqAdapterKey");
					requestAdFail(null);
				}

			} else {
				// When improveClick is 1, a paused cycle is not resumed and a new ration is
				// requested at once.
				boolean laststateIsInterstitialView = false;
				if (layout.configCenter.adsMogoConfigDataList
						.getCurConfigData().getExtra().improveClick == 1)
					laststateIsInterstitialView = true;
				if ((pauseTime != -1) && (!laststateIsInterstitialView)) {
					// time left of the current cycle when the rotation was paused
					long surplusTime = layout.configCenter
							.adsMogoConfigDataList.getCurConfigData()
							.getExtra().cycleTime
							* 1000 - (pauseTime - lastRotateTime);
					Logger.v("AdsMOGO SDK","surplusTime > " + surplusTime);
					// For example, cycleTime 30 with a pause 12000 ms after the last rotation
					// gives 18000 ms; a pause longer than the cycle gives a negative value, so the
					// rotation runs at once.
					if(surplusTime < 0){
						surplusTime = 0;
					}
					
					Logger.v("AdsMOGO SDK","surplus Time > " + surplusTime);
					scheduleNextRation((int) surplusTime, successState);
				} else {
					Logger.v("AdsMOGO SDK","this core");
					try {
						requestNextRation(successState);
						// The immediate-request path also restarts the 30-minute refresh from now.
						this.initThirtyMinutesRefreshTimer();
						this.initThirtyMinutesRefreshTimerTask();
						this.startThirtyMinutesRefreshTimer();
					} catch (Exception e) {
						Logger.e("AdsMOGO SDK", "Core core err:" + e);
					}
				}
			}
		}
	}

	public final void setXListener(XListener xListener) {
		this.xListener = xListener;
	}

	/**
	 * Finishes and clears the cache of every adapter still alive, then empties the map, so later
	 * lookups by key find nothing.
	 */
	public final void releaseAdapters() {
		if (adapterMap != null && adapterMap.size() > 0) {
			Iterator<String> iterator = adapterMap.keySet().iterator();
			String curKey = null;
			while (iterator.hasNext()) {
				curKey = iterator.next();
				if (!TextUtils.isEmpty(curKey)) {
					XAdapter adapter = (XAdapter) ((WeakReference) adapterMap
							.get(curKey)).get();
					if (adapter != null) {
						adapter.finish();
						adapter.clearCache();
					}
				}
				curKey = null;
			}
			adapterMap.clear();
		}
		System.gc();
	}

	/**
	 * Posts cleanup of the adapter that was on screen and promotes the requested key. It submits
	 * counts unless JS counting covers this type, resets click tracking, schedules the next
	 * rotation one cycle away and reports onReceiveAd.
	 */
	public final void showRotatedAd(ViewGroup view) {
		if(!TextUtils.isEmpty(currentAdapterKey)){
			WeakReference remove = (WeakReference) adapterMap
					.remove(currentAdapterKey);
			if(remove!=null){
				if(layout!=null){
					layout.handler.post(new ClearAdapterTask(this, remove, true));
				}
			}
		}
		currentAdapterKey = requestAdapterKey;
		
		if (!TextUtils.isEmpty(currentAdapterKey)) {
			WeakReference weakReference = (WeakReference) adapterMap
					.get(currentAdapterKey);
			XAdapter adsMogoAdapter = weakReference == null ? null : (XAdapter) weakReference
					.get();
			if (adsMogoAdapter != null && layout != null) {
				Ration ration = adsMogoAdapter.getRation();
				// these ad types are counted by their adapters
				Logger.e("AdsMOGO SDK", layout.configCenter.getIsJsCount()+" +++BANNER+++  "+ration.type);
				if (layout.configCenter.getIsJsCount()&&(ration.type == 9 || ration.type == 27 || ration.type == 45 || ration.type == 48 || ration.type == 54 || ration.type>1000)) {
					// Dropping the counter here means the next buildAndRequestAdapter creates a
					// fresh one.
					adsCount = null;
				}else{
					this.submitAdsCountAndReset();
				}
				
			}
		}
		
		

		clickCounted = false;
		int refreshTime = layout.configCenter.adsMogoConfigDataList
				.getCurConfigData().getExtra().cycleTime * 1000;
		Logger.d("AdsMOGO SDK", "After " + refreshTime + "ms in rotation");
		// With manual refresh and a cycle of 30 s or more, this stops rotation instead of
		// scheduling it.
		this.scheduleNextRation(refreshTime, successState);

		if (xListener != null) {
			String adsString = "";
			WeakReference weakReference;
			XAdapter adsMogoAdapter;
			if (adapterMap != null
					&& (weakReference = (WeakReference) adapterMap.get(currentAdapterKey)) != null
					&& (adsMogoAdapter = (XAdapter) weakReference.get()) != null
					&& adsMogoAdapter.getRation() != null){
					 adsString = adsMogoAdapter.getRation().name
							.equals("") ? "补余" : adsMogoAdapter.getRation().name;
			}
			xListener.onReceiveAd(view, adsString);
		}

	}
}
