/*
 * Runs a rotating interstitial ad cycle and reports request, show, click and impression counts.
 * startRotate and timer tasks scheduled by scheduleRation lead to requestRation, which takes the
 * next Ration from the RationManager and posts an InterstitialRationTask; buildAndRequestAdapter
 * then creates an adapter, stores it weakly in adapterMap under its toString key, registers the
 * core as its listener and calls handle(). Adapter callbacks move that key through four fields
 * (requested, succeeded, shown, ended), and comparing them decides whether a show call displays,
 * waits or is skipped. Counts are batched in an XInterstitialCount and sent on new threads.
 */
package c.r.x.itl;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import ads.adapter.NetworkAdapterFactory;
import ads.adapter.XAdapter;
import ads.controller.RationManager;
import c.r.x.controller.listener.XCoreListener;
import c.r.x.model.obj.Ration;
import ads.util.L;
import ads.util.XRequestDomain;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Timer;

/**
 * Implements the adapter callback interfaces so every adapter built here reports back to this one
 * core; all four key fields hold adapter toString values, and a key equal to curEndKey is treated
 * as finished.
 */
public class XInterstitialCore implements XCoreListener, XInterstitialCloseedListener, XInterstitialShowListener {
	/**
	 * Values are WeakReference objects, so get() can return null once an adapter is collected,
	 * which is why every lookup checks both the reference and its referent; entries leave only
	 * through removeCurrentAdapter.
	 */
	LinkedHashMap adapterMap;// 插屏广告适配器的map
	XInterstitial interstitial;
	private RationManager rationManager;// 比率管理器
	XInterstitialCount interstitialCount;// 插屏广告统计
	private Timer timer;// 定时器
	private boolean waiting = false;// 插屏广告管理类是否处于wait中，如果是则准备好就完成显示，如果不是，则准备就绪后什么都不做
	/**
	 * Starts true so the first startRotate passes its guard; requestRation returns early while it
	 * is true, and it is set again by stopRotation and by scheduleRation's manual-refresh branch.
	 */
	protected boolean stopped = true;
	/**
	 * Example state: req equal to success and imp but not end means the ad is on screen; req equal
	 * to end means the last ad is finished or failed and a new one may be requested.
	 */
	String curReqKey;// 当前请求广告的AdapterKey
	private String curSuccessKey;// 当前广告请求成功时的AdapterKey
	private String curImpKey;// 当前展示广告时的AdapterKey
	private String curEndKey;// 当前广告播放结束时的AdapterKey
	/**
	 * Passed as the type for normal rotation; requestRation calls nextRation(true) only for this
	 * value, while the retry type 0 gives nextRation(false) and also skips scheduleRation's
	 * manual-refresh stop.
	 */
	private int defaultType = 1;
	private int idleCount = 0;
	/**
	 * Cleared for each newly built adapter so the first click on each ad is counted once.
	 */
	boolean clickHandled = false;
	private XInterstitialStateListener stateListener;
	/**
	 * Set by onStaleDated and handleAdapterState; showInterstitialAd consumes it when the
	 * succeeded ad has not been shown, ending that ad instead of displaying it.
	 */
	private boolean needRefresh = false;

	public XInterstitialCore(XInterstitial interstitial){
		this.interstitial = interstitial;
		rationManager = new RationManager(interstitial.getXConfigCenter());
		adapterMap = new LinkedHashMap();
		// The batch that gathers nid_type keys of requested rations until sendRequestSuccessCount
		// sends it and swaps in a new instance.
		interstitialCount = new XInterstitialCount((Context)interstitial.getActivityReference().get());
	}

	/**
	 * Static and given the core explicitly so posted tasks can call it; a null adapter from the
	 * factory leads straight to an immediate retry.
	 */
	static void buildAndRequestAdapter(XInterstitialCore core, Ration ration) {// 创建适配器并请求广告
		// The factory gets its own clone, and reqRation is a second clone, so the type and domain
		// edits below touch neither the adapter's ration nor the caller's.
		XAdapter adapter = NetworkAdapterFactory.createAdapter(core.interstitial, ration.clone(), false);
		L.d_developer("Sample SDK", "bulidAndRequestAdapter:  " + ration.name + "  " + ration.type);
		if (adapter != null) {
			Ration reqRation = ration.clone();
			if (!adapter.isS2s() && reqRation.isS2s) {
				// 非S2S适配器时还原S2S类型
				int type = reqRation.type;
				// Only types in [1000, 1500) are shifted: 1005 becomes 5, while 1500 or 999 stay
				// as they are.
				reqRation.type = type >= 1000 && type < 1500 ? type - 1000 : type;
			} else if (adapter.isS2s()) {
				// The adapter's ration and reqRation get the same domain so the count below
				// reports the domain the adapter will use.
				adapter.getRation().thirdDomain = XRequestDomain.getThirdDomain();
				reqRation.thirdDomain = adapter.getRation().thirdDomain;
			}
			// requestAdSuccess can null this field under JS counting, so it is rebuilt here before
			// use.
			if (core.interstitialCount == null) {
				core.interstitialCount = new XInterstitialCount((Context) core.interstitial.activityReference.get());
			}
			core.interstitialCount.setThirdDomain(reqRation.thirdDomain);
			// Non-S2S rations outside the listed types add their nid_type key to the shared batch;
			// for example nid n1 with S2S type 1007 is stored as n1_7. All others instead receive
			// the batch object itself, which stays with the adapter after sendRequestSuccessCount
			// gives the core a new one.
			if (9 != ration.type && 27 != ration.type && 45 != ration.type && 48 != ration.type && 54 != ration.type
					&& ration.type != 2000 && !adapter.isS2s()) {
				if (!adapter.isS2s() && ration.isS2s) {
					int type = ration.type;
					if (type >= 1000 && type < 1500) {
						type -= 1000;
					}
					core.interstitialCount.getNidAndType().put(ration.nid + "_" + type, ration.nid + "_" + type);
				} else {
					core.interstitialCount.getNidAndType().put(ration.nid + "_" + ration.type, ration.nid + "_" + ration.type);
				}
			} else {
				adapter.setRIBInterstitialCount(core.interstitialCount);
			}
			L.d_developer("Sample SDK",
					String.format("request ad info: \nkey: %s\nnid: %s\ntype: %s\nname:%s", ration.key, ration.nid,
					Integer.valueOf(ration.type), ration.name));
			// An adapter whose toString equals an earlier key replaces that map entry.
			core.curReqKey = adapter.toString();
			WeakReference reference = new WeakReference<>(adapter);
			core.adapterMap.put(core.curReqKey, reference);// 把准备播放的Adapter放在集合中。
			// Listeners are set before handle() so callbacks fired during the request reach this
			// core.
			adapter.setXCoreListener(core);
			adapter.setXInterstitialShowListener(core);
			adapter.setXCorePlayEndListener(core);
			adapter.setXInterstitialCloseedListener(core);
			adapter.setXInterstitialCore(core);
			core.clickHandled = false;
			adapter.handle();// 执行adapter的handler()方法，进行广告请求
		} else {
			L.d_developer("Sample SDK", "Request Adapter is null");
			// Type 0 schedules with zero delay even when manual refresh would otherwise stop
			// rotation.
			core.scheduleRation(0, 0);
		}
	}
	
	public final void setStateListener(XInterstitialStateListener stateListener) {
		this.stateListener = stateListener;
	}
	/**
	 * Marks the succeeded ad as shown, tells the listener, sends a deferred success batch for
	 * adapters that do not support load, and then sends an impression count (URL type 4).
	 */
	public final void sendInterstitialShowSucceed(Ration ration) {//发送显示成功的广告
		setWaiting(false);// 设置not wait
		L.d("Sample SDK", "core sendInterstitialShowSucceed ration:" + ration);
		curImpKey = curSuccessKey;// 把当前广告适配器Key赋值为最近请求成功Key
		if (interstitial.getListener() != null) {
			// An empty ration name is replaced with a fixed fallback label.
			String name = !TextUtils.isEmpty(ration.name) ? ration.name : "补余";
			interstitial.getListener().onShowInterstitialScreen(name);
		}
		XInterstitialCount currentInterstitialCount = null;
		if (adapterMap != null && !TextUtils.isEmpty(curSuccessKey)) {
			WeakReference alrWeak = (WeakReference) adapterMap.get(curSuccessKey);// 取出broadAdapter
			if (alrWeak != null) {
				XAdapter curReqAdapter = (XAdapter) alrWeak.get(); 
				if (curReqAdapter != null) {
					if (!curReqAdapter.isSupportLoad()) {
						L.e("Sample SDK",interstitial.configCenter.getIsJsCount()+ "   +++插屏+++   "+ration.type);
						// Sent unless JS counting is on and the type is one it covers (9, 27, 45, 48,
						// 54 and the S2S types), as in requestAdSuccess.
						if(!interstitial.configCenter.getIsJsCount() || (9 != ration.type
								&& 27 != ration.type && 45 != ration.type
								&& 48 != ration.type && 54 != ration.type &&  ration.type < 1000)) {
							sendRequestSuccessCount(true);// 发送成功统计
						}
					}
					// The adapter's own count object is used for the impression; if it is null,
					// sendIcCount builds a new one.
					currentInterstitialCount = curReqAdapter.getRIBInterstitialCount();
				}
			}
		}
		L.e("Sample SDK",interstitial.configCenter.getIsJsCount()+ "   +++插屏+++   "+ration.type);
		// The impression count follows the same rule.
		if(!interstitial.configCenter.getIsJsCount() || (9 != ration.type
				&& 27 != ration.type && 45 != ration.type
				&& 48 != ration.type && 54 != ration.type &&  ration.type < 1000)) {
			// 向服务端发送impression的统计信息
			sendIcCount(ration, 4, currentInterstitialCount);
		}
	}

	public final void onStaleDated(String adName) {// 回调方法
		// 广告过期休眠结束后的处理
		L.e("Sample SDK", "onInterstitialStaleDated AdName:" + adName);
		// When the listener returns true, only needRefresh is set and nothing is rescheduled,
		// leaving the refresh to the app.
		boolean isRefresh = false;
		if(interstitial.getListener() != null) {
			isRefresh = interstitial.getListener().onInterstitialStaleDated(adName);
		}
		if(isRefresh) {//用户手动控制广告自动刷新
			needRefresh = true;
		} else {
			if (interstitial != null) {
				// With manual refresh and insc of at least 30, curEndKey is left alone and the
				// scheduleRation call below takes its stop branch, so rotation halts until a later
				// show call sees needRefresh.
				if(interstitial.configCenter != null && interstitial.configCenter.isManualRefresh()
						&& interstitial.configCenter.adsMogoConfigDataList.getCurConfigData().getExtra().insc >= 30) {
					needRefresh = true;//下次请求的广告只能通过该标志来全新申请
				} else {
					// Marking the ad ended lets the next showInterstitialAd treat it as finished.
					curEndKey = curReqKey;// 设置当前完成广告适配器Key为当前广告适配器Key
				}
				scheduleRation(0, defaultType);// 无间隔请求下一个广告
			}
		}
	}
	/**
	 * Does nothing while stopped, without a manager, or when no ration has weight.
	 */
	void requestRation(int type) {// 请求插屏广告
		if (stopped) {
			L.e("Sample SDK", "full core is isStop");
			return;
		}
		if (rationManager == null) {
			L.e("Sample SDK", "full core rationManager is null");
			return;
		}
		if (!rationManager.hasValidRations()) {
			L.e("Sample SDK",
					"Sum of ration weights is 0 - no ads to be shown");
			return;
		}
		//取下一个Ration，定时器请求Ration时重复取下一个Ration
		boolean increment = (type == defaultType);
		Ration ration = null;
		try {
			// An exception is only logged and leaves ration null, so it takes the no-ad path
			// below.
			ration = rationManager.nextRation(increment);
		} catch (Exception e) {
			L.e("Sample SDK", "full core getNextRation err:" + e);
		}
		L.i("Sample SDK", "private void core ration -->" + ration);
		if (ration != null) {// 如果比率不为空
			// curReqKey still names the previous adapter here, so its entry is removed before the
			// new request is posted.
			removeCurrentAdapter();
			interstitial.handler.post(new InterstitialRationTask(this, ration));
		} else {// 无广告失败处理
			// No ration: the pending batch is sent as a failure (URL type 2).
			sendRequestSuccessCount(false);// 无广告，广告请求成功处理
			removeCurrentAdapter();
			// Default retry is 10 s; for ad type 128 the config insc is used instead, so insc 15
			// gives a 15000 ms delay. Without a config center nothing is scheduled and rotation
			// pauses.
			int insc = 10;
			if (interstitial != null && interstitial.configCenter != null) {
				if(interstitial.getXConfigCenter().getAdType() == 128) {
					//特屏间歇时间
					insc = interstitial.getXConfigCenter().adsMogoConfigDataList.getCurConfigData().getExtra().insc;
				}
				int delay = insc * 1000;
				scheduleRation(delay, defaultType);// RationList无活动广告，设定计时器间隔为delay，请求下一个广告
			}
		}
	}
	/**
	 * Cancelling first keeps at most one pending rotate task per core.
	 */
	final void scheduleRation(int delay, int type) {
        // 重置定时器
        if (timer != null) {
            timer.cancel();
        }
		try {
			// Type 0 always schedules. A nonzero type stops rotation instead when there is no
			// config center, or when manual refresh is on with insc of at least 30 (seconds).
			if (type != 0 && (interstitial.configCenter == null ||
					(interstitial.configCenter.isManualRefresh()
							//手动控制刷新且间隔时间不小于30s时不自动刷新
							&& interstitial.configCenter.adsMogoConfigDataList.getCurConfigData().getExtra().insc >= 30)
					)) {
				stopped = true;//停止轮换，不刷新
			} else {
				timer = new Timer();
				timer.schedule(new InterstitialRotateTask(this, type), delay);
			}
		} catch(Exception e) {
			L.e("Sample SDK", "getNextRationWithDelayAndState Exception:" + e.getMessage());
			timer = new Timer();
			timer.schedule(new InterstitialRotateTask(this, type), delay);
		}
	}
	/**
	 * Fills the given or a new count with ration, app id and channel, maps ad type 128 to 6, 8 to
	 * 11 and others to 0, and sends it on a new thread.
	 */
	private void sendIcCount(Ration ration, int impressionType, XInterstitialCount interCount) {// 发送统计信息
		if (interCount == null) {
			L.i("Sample SDK","sendICCCount count is null");
			interCount = new XInterstitialCount((Context)interstitial.getActivityReference().get());
		}
		interCount.setShowRation(ration);
		interCount.setAid(interstitial.getXConfigCenter().getAppid());
		interCount.setCn(interstitial.getXConfigCenter().adsMogoConfigDataList
				.getCurConfigData().getCn());
		int adType = 0;
		if(interstitial.configCenter.getAdType()==128){
			adType = 6;
		} else if(interstitial.configCenter.getAdType()==8) {
			adType = 11;
		}
		interCount.setAdtype(adType);
		interCount.setUrlType(impressionType);
		Context context = null;
		if (interstitial != null) {
			context = (Context)interstitial.getActivityReference().get();
		}
		(new Thread(new InterstitialCountTask(this, interCount, context))).start();
	}
	/**
	 * Sends only when the batch holds at least one key, with type 1 for success and 2 for failure;
	 * ad type maps 8 to 11, 128 to 6 and others to 1.
	 */
	private void sendRequestSuccessCount(boolean isSuccess) {// 批量更新接口方法
		L.d("Sample SDK","sendrequestAdSuccessCount isSuccess："+isSuccess);
		if (interstitialCount != null
				&& interstitialCount.getNidAndType().size() > 0) {
			int adType = 0;
			switch (interstitial.configCenter.getAdType()) {
			case 8:
				adType = 11;
				break;
			case 128:// 特屏广告
				adType = 6;
				break;
			default:
				adType = 1;
				break;
			}
			if (isSuccess) {
				interstitialCount.setUrlType(1);
			} else {
				interstitialCount.setUrlType(2);
			}
			interstitialCount.setAid(interstitial.configCenter.getAppid());
			interstitialCount.setCn(interstitial.configCenter.adsMogoConfigDataList
					.getCurConfigData().getCn());
			interstitialCount.setAdtype(adType);
			Context context = null;
			if (interstitial != null) {
				context = (Context)interstitial.activityReference.get();
			}
			(new Thread(new InterstitialCountTask(this, interstitialCount.clone(), context)))
					.start();
		}
		// The batch is replaced even when nothing was sent, so its keys are dropped either way.
		interstitialCount = null;
		interstitialCount = new XInterstitialCount((Context)interstitial.activityReference.get());
	}
	/**
	 * Acts on curReqKey, so callers must run it before a new adapter overwrites that key; cleanup
	 * is posted even if no entry existed.
	 */
	private void removeCurrentAdapter() {// 移除当前的广告适配器
		if (interstitial != null) {
			WeakReference reference = (WeakReference) adapterMap
					.remove(curReqKey);
			Handler handler = interstitial.getHandler();
			if (handler != null) {
				handler.post(new InterstitialAdapterCleanup(this, reference));
			}
		}
	}
	/**
	 * Shows the adapter under curSuccessKey only when it reports a succeeded request; nothing
	 * happens if it was collected.
	 */
	private void showCurrentAdapter() {// 展示当前的广告适配器
		L.e("Sample SDK","IC showInterstitialAD");
		if (adapterMap != null) {
			L.d("Sample SDK","showInterstitialAD adapterMap not is null");
			WeakReference curReqWeak = (WeakReference) adapterMap.get(curSuccessKey);
			if (curReqWeak != null) {
				L.d("Sample SDK","showInterstitialAD curReqWeak not is null");
				XAdapter curReqAdapter = (XAdapter) curReqWeak.get();
				if (curReqAdapter != null) {
					L.d("Sample SDK","curReqAdapter.isRequestSucceed:"+ curReqAdapter.isRequestSucceed());
					if (curReqAdapter.isRequestSucceed()) {
						// For adapters that do not support load, the nid_type key is added here so
						// sendInterstitialShowSucceed can send it as a success.
						if (!curReqAdapter.isSupportLoad()) {
							interstitialCount.getNidAndType().put(curReqAdapter.getRation().nid + "_" + curReqAdapter.getRation().type,curReqAdapter.getRation().nid + "_"+ curReqAdapter.getRation().type);
						}
						interstitial.handler.post(new InterstitialShowTask(this, curReqAdapter));
					}
				}

			}
		}
	}
	/**
	 * Does nothing until some request has succeeded.
	 */
	public final void cancelCurrentAdapter() {// 取消当前用户广告请求
		if (TextUtils.isEmpty(curSuccessKey) || adapterMap == null) {
			return;
		}
		WeakReference curSuccessWeak = (WeakReference) adapterMap .get(curSuccessKey);
		if (curSuccessWeak != null) {
			XAdapter curSuccessAdapter = (XAdapter) curSuccessWeak .get();
			if (curSuccessAdapter != null) {
				curSuccessAdapter.sendAdapterCancel();
			}
		}
	}

	public final boolean getWaiting() {
		return waiting;
	}
	/**
	 * The listener is notified on every call, even when the value is unchanged.
	 */
	public final void setWaiting(boolean waiting) {// 设置完成状态
		this.waiting = waiting;
		if (stateListener != null) {
			stateListener.onInterstitialStateChange(waiting);// 有状态改变
		}
	}
	/**
	 * Only sets the flag; requestRation then returns early on its next call.
	 */
	public final void stopRotation(boolean bl) {// 停止插屏旋转
		stopped = true;
	}
	/**
	 * isWait true means show as soon as an ad is ready; false with no ready ad stores nothing
	 * useful.
	 */
	public final void showInterstitialAd(boolean isWait) {
		L.d("Sample SDK", "showInterstitialAD isWait："+ isWait);
		// A pending wait absorbs repeated calls.
		if (waiting) {
			L.d("Sample SDK", "showInterstitialAD coreIsWait is true");
		} else if (TextUtils.isEmpty(curReqKey)) {
			setWaiting(isWait);// 设置插屏广告处于等待状态，准备好就显示
			L.d("Sample SDK", "showInterstitialAD curReqAdapterKey is null");
		} else {
			boolean notShow = false;
			// Same ad as the one shown: if it has not ended the call returns; if it has, counts
			// are still sent but nothing is shown.
			if (curReqKey.equals(curImpKey)) {// 请求的广告与当前播放的广告相同
				if (!curImpKey.equals(curEndKey)) {// 当前展示的广告尚未结束
					L.d("Sample SDK",
							"showInterstitialAD curImpAdapterKey = curReqAdapterKey != curEndAdapterKey");
					return;
				} else {
					notShow = true;
				}
			} else if (!curReqKey.equals(curEndKey)) {// 请求的广告与当前播放的广告不同
				// A stale but unshown ad is marked ended and the next request is timed insc
				// seconds later (insc 20 gives 20000 ms) instead of showing it.
				if (curReqKey.equals(curSuccessKey) && needRefresh) {
					needRefresh = false;
					//到达广告曝光时间，自动刷新
					curEndKey = curReqKey;
					if (interstitial != null) {
						scheduleRation(interstitial.getXConfigCenter().adsMogoConfigDataList
								.getCurConfigData().getExtra().insc * 1000, defaultType);//启动定时器，定时显示下一个广告
					}
					notShow = true;
				}
			}
			// An empty or unreadable config list ends the call before any count is sent.
			try {
				if (interstitial.getXConfigCenter().adsMogoConfigDataList
						.getCurConfigData().getConfigList() == null||interstitial.getXConfigCenter().adsMogoConfigDataList
						.getCurConfigData().getConfigList().size() <= 0) {
					L.d("Sample SDK", "showInterstitialAD RationList <= 0");
					return;// 没有可播放的广告
				}
			} catch (Exception e) {
				L.d("Sample SDK", "showInterstitialAD err："+ e);
				return;
			}
			XInterstitialCount currentInterstitialCount = null;
			Ration currentRation = null;
			if (!TextUtils.isEmpty(curSuccessKey) && adapterMap != null) {
				WeakReference alrWeak = (WeakReference) adapterMap
						.get(curSuccessKey);
				if (alrWeak != null) {
					XAdapter curReqAdapter = (XAdapter) alrWeak.get();
					if (curReqAdapter != null) {
						curReqAdapter.sendAdapterIswait(isWait);// 广告处于等待状态
						currentRation = curReqAdapter.getRation();
						currentInterstitialCount = curReqAdapter
								.getRIBInterstitialCount();
					}

				}
			}
			// The show-request count (URL type 3) is sent before the show, even when notShow is
			// true.
			sendIcCount(currentRation, 3, currentInterstitialCount);// 先发送统计
			setWaiting(isWait);
			L.d("Sample SDK", "showInterstitialAD notShow:"+ notShow);
			if (!notShow) {
				showCurrentAdapter();// 刷新展示方法
			}
		}
	}

	/**
	 * Counts only when the shown ad's adapter is still alive; the real-click callback fires on
	 * every click, the click callback and count only once per ad.
	 */
	public void countClick(Ration ration) {
		// Handles Interstitial click
		L.d("Sample SDK", "core countClick ration:"+ration);
		if (!TextUtils.isEmpty(curImpKey) && adapterMap != null
				&& !adapterMap.isEmpty()) {
			WeakReference curImpWeak = (WeakReference) adapterMap
					.get(curImpKey);
			if (curImpWeak != null && interstitial != null) {
				XAdapter curImpAdapter = (XAdapter) curImpWeak.get();
				if (curImpAdapter != null) {
					XInterstitialCount currentInterstitialCount = curImpAdapter
							.getRIBInterstitialCount();
					if(interstitial.getListener() != null) {
						String adName = "";
						if(ration != null) {
							if(ration.name.equals("")) {
								adName = "补余";
							} else {
								adName = ration.name;
							}
						}
						interstitial.getListener().onInterstitialRealClickAd(adName);
						if (!clickHandled) {
							clickHandled = true;
							interstitial.getListener().onInterstitialClickAd(adName);
							// With JS counting on, no click count is sent from here.
							if(!interstitial.configCenter.getIsJsCount()) {
								sendIcCount(ration, 5, currentInterstitialCount);
							}
						}
					} else {
						if (!clickHandled) {
							clickHandled = true;
							if(!interstitial.configCenter.getIsJsCount()) {
								sendIcCount(ration, 5, currentInterstitialCount);
							}
						}
					}
					try {
						if(ration != null) {
                            //如果是广点通SDK，则视为多次点击
                            if(ration.type == 107){
                                // Clearing the flag lets each later click pass the once-only check
                                // above.
                                clickHandled = false;
								L.d("Sample SDK", "click type is gdt");
                            }
                        }
					} catch(Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Acts only while the shown ad has not ended.
	 */
	public final void pauseVideo() {
		// Pauses ad view
		if (adapterMap != null && !TextUtils.isEmpty(curImpKey)
				&& !curImpKey.equals(curEndKey)) {
			WeakReference curImpWeak = (WeakReference) adapterMap
					.get(curImpKey);
			if (curImpWeak != null) {
				XAdapter curImpAdapter = (XAdapter) curImpWeak.get();
				if (curImpAdapter != null)
					curImpAdapter.PauseVideo();
			}
		}
	}

	public final void resumeVideo() {
		// Resumes ad view
		if (adapterMap != null && !TextUtils.isEmpty(curImpKey)
				&& !curImpKey.equals(curEndKey)) {
			WeakReference curImpWeak = (WeakReference) adapterMap
					.get(curImpKey);
			if (curImpWeak != null) {
				XAdapter curImpAdapter = (XAdapter) curImpWeak.get();
				if (curImpAdapter != null)
					curImpAdapter.ResumeVideo();
			}
		}
	}

	/**
	 * Targets the requested adapter, which may differ from the one shown.
	 */
	public final void closeInterstitialAd() {// 关闭当前请求的广告
		if (adapterMap != null) {
			WeakReference curReqWeak = (WeakReference) adapterMap
					.get(curReqKey);
			if (curReqWeak != null) {
				XAdapter curReqAdapter = (XAdapter) curReqWeak.get();
				if (curReqAdapter != null)
					curReqAdapter.closeInterstitialAD();
			}
		}
	}

	/**
	 * Returns false when no listener is set.
	 */
	public final boolean onClickCloseButton() {// 用户点击关闭按钮
		if (interstitial.getListener() != null) {
			return interstitial.getListener().onInterstitialClickCloseButton();
		}
		return false;
	}

	@Override
	public void onInterstitialCloseed() {
		L.d("Sample SDK", "onInterstitialCloseed");
		// isTimer is true when the requested ad loaded but was neither shown nor ended and its
		// adapter does not support load; the retry then uses type 0, which ignores the
		// manual-refresh stop, after 3000 ms.
		boolean isTimer = false;
		if (adapterMap != null && !TextUtils.isEmpty(curReqKey)
				&& curSuccessKey.equals(curReqKey)
				&& !curSuccessKey.equals(curImpKey)
				&& !curSuccessKey.equals(curEndKey)) {
			WeakReference curReqWeak = (WeakReference) adapterMap
					.get(curSuccessKey);
			if (curReqWeak != null) {
				XAdapter curReqAdapter = (XAdapter) curReqWeak.get();
				if (curReqAdapter != null) {
					if (!curReqAdapter.isSupportLoad()) {
						isTimer = true;
					}
				}
			}
		}
		curEndKey = curReqKey;// 设置当前完成广告适配器Key为当前广告适配器Key
		if (interstitial.getListener() != null) {
			interstitial.getListener().onInterstitialCloseAd(false);
		}
		if (interstitial != null) {
			int delay = 3000;
			scheduleRation(delay, isTimer ? 0 : defaultType);
		}
	}

	@Override
	public void onInterstitialAutomaticClosingCloseed() {
		curEndKey = curReqKey;// 设置当前完成广告适配器Key为当前广告适配器Key
		L.d("Sample SDK", "onInterstitialAutomaticClosingCloseed");
		if (interstitial.getListener() != null) {
			interstitial.getListener().onInterstitialCloseAd(true);
		}
		if (interstitial != null) {
			int delay = 3000;
			scheduleRation(delay, defaultType);
		}
	}

	@Override
	public void onInterstitialEnd() {
		// Handle Interstitial end
		boolean isTimer = false;
		int delay;
		if (adapterMap != null && !TextUtils.isEmpty(curReqKey)
				&& curSuccessKey.equals(curReqKey)
				&& !curSuccessKey.equals(curImpKey)
				&& !curSuccessKey.equals(curEndKey)) {
			WeakReference curReqWeak = (WeakReference) adapterMap
					.get(curSuccessKey);
			if (curReqWeak != null) {
				XAdapter curReqAdapter = (XAdapter) curReqWeak.get();
				if (curReqAdapter != null) {
					if (!curReqAdapter.isSupportLoad()) {
						isTimer = true;
					}
				}
			}
		}
		// Normal delay is insc seconds, for example insc 20 gives 20000 ms; an ad that loaded
		// without being shown retries at once with type 0.
		delay = interstitial.getXConfigCenter().adsMogoConfigDataList
				.getCurConfigData().getExtra().insc * 1000;
		if (isTimer)
			delay = 0;
		curEndKey = curReqKey;// 设置当前完成广告适配器Key为当前广告适配器Key
		if (interstitial != null) {
			scheduleRation(delay, isTimer ? 0 : defaultType);
		}
	}

	@Override
	public void onInterstitialShowed() {
		// Just consume the call if required
	}

	/**
	 * Returns null when no listener is set.
	 */
	public View onInterstitialGetView() {
		// Returns the interstitial view to show
		if (interstitial.getListener() != null) {
			return interstitial.getListener().onInterstitialGetView();
		}
		return null;
	}


	@Override
	public void requestAdSuccess(ViewGroup view, int type,int width, int height) {// 广告请求成功方法
		// Width and height are not used.
		requestAdSuccess(view, type);
	}

	@Override
	public void requestAdSuccess(ViewGroup view, int type) {
		L.d("Sample SDK", "core requestAdSuccess netWorkType:" + type);
		// Set before showCurrentAdapter, which looks the adapter up by curSuccessKey.
		curSuccessKey = curReqKey;
		L.d("Sample SDK", "requestAdSuccess netWorkType:" + type
				+ ",isWait:" + waiting);
		if (waiting == true)// 如果状态为 wait了，直接显示出来
		{
			showCurrentAdapter();
		}
		// Adapters that do not support load return here; their success count is sent later from
		// sendInterstitialShowSucceed.
		if (!TextUtils.isEmpty(curSuccessKey)) {
			WeakReference curReqWeak = (WeakReference) adapterMap.get(curSuccessKey);
			if (curReqWeak != null) {
				XAdapter curReqAdapter = (XAdapter) curReqWeak.get();
				if (curReqAdapter != null && !curReqAdapter.isSupportLoad()) {
					return;
				}
			}
		}

		if (!TextUtils.isEmpty(curSuccessKey)) {
			WeakReference curReqWeak = (WeakReference) adapterMap
					.get(curSuccessKey);
			XAdapter curReqAdapter = curReqWeak == null ? null : (XAdapter) curReqWeak.get();
			if (curReqAdapter != null) {
				Ration currentRation = curReqAdapter.getRation();
				L.e("Sample SDK",interstitial.configCenter.getIsJsCount()+ "   +++插屏+++   "+ currentRation.type);
				// Under JS counting, for the listed types or types above 1000, the batch is
				// dropped instead of sent; buildAndRequestAdapter rebuilds it.
				if(interstitial.configCenter.getIsJsCount() && (9 == currentRation.type
						|| 27 == currentRation.type || 45 == currentRation.type
						|| 48 == currentRation.type
						|| 54 == currentRation.type || currentRation.type > 1000)) {
					interstitialCount = null;
				} else {
					sendRequestSuccessCount(true);// 批量发送打包的所有广告成功统计
				}
			}
		}
	}

	@Override
	public void requestAdFail(ViewGroup view) {// 广告请求失败，请求下一个广告
		curEndKey = curReqKey;
		removeCurrentAdapter();
		scheduleRation(0, 0);
	}

	@Override
	public void playEnd() {// 展示广告结束后回调的方法
		if (!TextUtils.isEmpty(curImpKey)) {
			WeakReference curReqWeak = (WeakReference) adapterMap.get(curImpKey);
			if (curReqWeak != null) {
				XAdapter curReqAdapter = (XAdapter) curReqWeak.get();
				if (curReqAdapter != null) {
					try {
						Ration currentRation = (Ration) curReqAdapter.getRation().clone();
						XInterstitialCount currentInterstitialCount = curReqAdapter.getRIBInterstitialCount();
						
						if (currentInterstitialCount.getImpList() != null && currentInterstitialCount.getImpList().size() > 0) {
							currentInterstitialCount.setImpList(null);
						}
						sendIcCount(currentRation, 4, currentInterstitialCount);
					} catch (Exception ex) {
						XInterstitialCount currentInterstitialCount = curReqAdapter .getRIBInterstitialCount();
						sendIcCount(curReqAdapter.getRation().clone(), 4,currentInterstitialCount);
					}
				}
			}
		}
	}

	@Override
	public void ErrorPlayEnd() {// 播放广告错误时执行的方法
	}

	/**
	 * Always sets needRefresh; an ad on screen is moved to the current activity, a loaded non-load
	 * adapter has its timer cancelled, and otherwise the requested adapter is sent an end or a
	 * failure.
	 */
	public final void handleAdapterState() {
		needRefresh = true;
		if(TextUtils.isEmpty(curReqKey)) {
			return;
		}
		if(curReqKey.equals(curSuccessKey) && curReqKey.equals(curImpKey)) {
			if(!curReqKey.equals(curEndKey) && adapterMap != null) {
				//请求、显示成功且未结束时切换当前activity
				WeakReference curReqWeak = (WeakReference) adapterMap.get(curReqKey);
				if(curReqWeak != null) {
					XAdapter adapter = (XAdapter) curReqWeak.get();
					if(adapter != null) {
						adapter.changeCurrentActivity();
					}
                }
			}
		} else {
			if (curReqKey.equals(curSuccessKey) && adapterMap != null) {
                WeakReference curReqWeak = (WeakReference) adapterMap
                        .get(curReqKey);
                if (curReqWeak != null) {
                    XAdapter curReqAdapter = (XAdapter) curReqWeak.get();
                    if (curReqAdapter != null
                            && !curReqAdapter.isSupportLoad()) {
                        curReqAdapter.cancelTimer();
                        return;
                    }
                }
            }
			WeakReference curReqWeak = (WeakReference) adapterMap
					.get(curReqKey);
			if (curReqWeak != null) {
				XAdapter curReqAdapter = (XAdapter) curReqWeak.get();
				if (curReqAdapter != null) {
					if (curReqKey.equals(curSuccessKey)) {// 请求成功的广告，回调结束方法
						// 发送广告播放完成方法
						curReqAdapter.coreSendInterstitialEnd();
					} else {// 没有请求成功的广告，发送失败方法
						curReqAdapter.coreSendInterstitialFailure();
					}
				}
			}
		}
	}

	/**
	 * Starts only from the stopped state, so repeated calls do not open parallel request chains.
	 */
	public void startRotate() {// 开始轮流请求广告
		L.d_developer("Sample SDK", "core startRotate");
		// Starts rotating ads
		if (!stopped) {
			L.e("Sample SDK","interstitialcore startRotate isStop is false");
			return;
		}
		stopped = false;
		try {
			requestRation(defaultType);
		} catch (Exception ex) {
			L.e("Sample SDK", "full Core core err:"+ex);
		}
	}
}
