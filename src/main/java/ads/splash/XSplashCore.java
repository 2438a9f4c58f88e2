/*
 * Runs ad rotation for one splash: requestRation takes the next ration from the ration manager and
 * posts a RationTask for it to the splash's handler, and buildAndRequestAdapter creates the
 * network adapter, finishes the previous one and starts its request. Adapters call back through
 * the XCoreListener and XSplashListener methods. A failure schedules a RotateTimerTask on a fresh
 * timer, while a success records the current adapter as pending and counts its exposure. All
 * counting shares one AdsCount, whose fields are set just before each counting thread starts, and
 * events are forwarded to the outer listener when one is set.
 */
package ads.splash;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import ads.adapter.NetworkAdapterFactory;
import ads.adapter.XAdapter;
import ads.controller.RationManager;
import app.ads.controller.count.AdsCount;
import c.r.x.controller.listener.XCoreListener;
import c.r.x.model.obj.Ration;
import ads.util.L;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Timer;

public class XSplashCore implements XCoreListener, XSplashListener {

	private RationManager rationManager;
	String currentKey;
	/**
	 * Key captured when an ad loads; onSplashSucceed counts exposure for the adapter under it.
	 */
	private String pendingKey;
	/**
	 * Insertion-ordered map from adapter key to a weak reference, so adapters can be collected
	 * while still indexed; its last entry is the adapter finished before a new one starts.
	 */
	LinkedHashMap adapterMap;
	/**
	 * Shared counting record; each count method overwrites app id, nid and type before starting a
	 * thread, while clicks work on a clone.
	 */
	AdsCount adsCount;
	XSplash splash;
	private XSplashListener listener;
	private Timer retryTimer;

	/**
	 * Marks a request as for an ad; startRotate always passes it, so nextRation receives true.
	 */
	private int splashType = 1;

	/**
	 * Set on the first click of a loaded ad and reset by requestAdSuccess, so onSplashClickAd and
	 * the click thread fire once per ad.
	 */
	private boolean clicked = false;

	public XSplashCore(XSplash splash, XSplashListener listener) {
		super();
		this.splash = splash;
		this.listener = listener;
		this.rationManager = new RationManager(splash.getXConfigCenter());
		this.adsCount = new AdsCount((Context) splash.getActivityReference()
				.get());
		this.adapterMap = new LinkedHashMap();
	}

	/**
	 * 根据type来选择相关调整顺序方式。
	 */
	void requestRation(int type) {
		Ration ration = null;
		// Each of the three failure branches sends onSplashError and then onSplashClose, and sends
		// nothing when no listener is set.
		if (rationManager == null) {
			L.e("Quillon SDK", "splash core rationManager is null");
			if (listener != null) {
				listener.onSplashError("Gets the configuration failed msg : rationManager is null");
				listener.onSplashClose();
			}
		} else if (!rationManager.hasValidRations()) {
			L.e("Quillon SDK", "splash Sum of ration weights is 0 - no ads to be shown");
			if (listener != null) {
				listener.onSplashError("Gets the configuration failed msg : no ads");
				listener.onSplashClose();
			}
		} else {
			// For example startRotate passes 1, which equals splashType, so isForAd is true; any
			// other type passes false.
			boolean isForAd = type == splashType;
			try {
				ration = rationManager.nextRation(isForAd);
			} catch (Exception e) {
				L.e("Quillon SDK", "full core getNextRation err:" + e);
			}
			L.i("Quillon SDK", "private void core ration -->" + ration);
			if (ration != null) {
				splash.handler.post(new RationTask(this, ration));
			} else {
				L.e("Quillon SDK", "quillonsplashcore ration is null");
				// Before giving up, a block count is sent for the adapter built last, if it and
				// the context are still reachable.
				if (this.splash != null) {
					Context context = (Context) this.splash
							.getActivityReference().get();
					WeakReference adapterRef = (WeakReference) this.adapterMap
							.get(this.currentKey);
					XAdapter adapter = adapterRef == null ? null : (XAdapter) adapterRef.get();
					if ((adapter != null)
							&& (adapter.getRation() != null)
							&& (context != null)) {
						countBlock(context, adapter.getRation());
					}
				}
				if (listener != null) {
					listener.onSplashError("Gets the configuration failed msg : ration is null");
					listener.onSplashClose();
				}
			}
		}

	}

	/**
	 * Builds the adapter for the ration, finishes the previously requested
	 * adapter, starts the request and counts it.
	 */
	void buildAndRequestAdapter(Ration ration) {
		L.d_developer("Quillon SDK", "bulidAndRequestAdapter:  " + ration.name + "  " + ration.type);
		// The adapter gets a clone of the ration; the original is still used for the counts below.
		XAdapter adapter = NetworkAdapterFactory.createAdapter(this.splash, ration.clone(), false);
		if (adapter != null) {
			if (this.adsCount == null) {
				this.adsCount = new AdsCount((Context) this.splash
						.getActivityReference().get());
			}
			// Only these ration types get the shared AdsCount; the same set of types skips the
			// exposure count in requestAdSuccess.
			if ((9 == ration.type) || (27 == ration.type) || (45 == ration.type)
					|| (48 == ration.type) || (54 == ration.type)
					|| (ration.type == 2000)) {
				adapter.setAdCount(this.adsCount);
			}
			L.d_developer("Quillon SDK", String.format(
					"request ad info: \nkey: %s\nnid: %s\ntype: %s\nname:%s",
					ration.key, ration.nid, Integer.valueOf(ration.type),
					ration.name));
			// Walks the whole key set to reach the last inserted key; that adapter, if not yet
			// collected, is finished before the new one is registered.
			if (this.adapterMap != null && this.adapterMap.size() > 0) {
				Iterator iterator = this.adapterMap.keySet().iterator();
				String lastKey = null;
				while (iterator.hasNext()) {
					lastKey = (String) iterator.next();
				}
				if (!TextUtils.isEmpty(lastKey)) {
					XAdapter lastAdapter = (XAdapter) ((WeakReference) this.adapterMap
							.get(lastKey)).get();
					if (lastAdapter != null) {
						lastAdapter.finish();
					}
				}
			}
			// Keys come from the adapter's toString, so a new adapter with the same string
			// replaces the old entry.
			this.currentKey = adapter.toString();
			WeakReference adapterRef = new WeakReference(adapter);
			this.adapterMap.put(this.currentKey, adapterRef);
			adapter.setXCoreListener(this);
			adapter.setXSplashListener(this);
			adapter.setXSplashCore(this);
			adapter.handle();
			Context context = this.splash != null ? (Context) this.splash
					.getActivityReference().get() : null;
			if (ration == null) {
				L.e("Quillon SDK", "Shlash send Exrequest ration is null ");
			} else {
				L.i("Quillon SDK", "Shlash send Exrequest type:" + ration.type);
				try {
					// Fields are set on this thread before the counting thread starts, so that
					// thread sees these values.
					this.adsCount.setAid(this.splash.configCenter.getAppid());
					this.adsCount.setNid(ration.nid);
					this.adsCount.setType("" + ration.type);

					Thread thread = new Thread(new CountExrequestTask(this, context));
					thread.start();
				} catch (Exception e) {
					L.e("Quillon SDK", "Exception e:" + e.getMessage());
				}
			}
		} else {
			L.d_developer("Quillon SDK", "Request Adapter is null");
			// A missing adapter counts as a failed request, which schedules the next rotation.
			requestAdFail(null);
		}
	}

	/**
	 * The counting methods share one pattern: a null ration is only logged; otherwise app id, nid
	 * and type go into the shared AdsCount and a new thread sends the count, with failures logged.
	 */
	public final void countExpose(Context context, Ration ration) {
		if (ration == null) {
			L.e("Quillon SDK", "Shlash send Exmet ration is null ");
		} else {
			L.i("Quillon SDK", "Shlash send Exmet type:" + ration.type);
			try {
				this.adsCount.setAid(this.splash.configCenter.getAppid());
				this.adsCount.setNid(ration.nid);
				this.adsCount.setType("" + ration.type);

				Thread thread = new Thread(new CountExmetTask(this, context));
				thread.start();
			} catch (Exception e) {
				L.e("Quillon SDK", "Exception e:" + e.getMessage());
			}
		}
	}

	public final void countClickAsync(Ration ration, Context context) {
		if (ration == null) {
			L.e("Quillon SDK", "Shlash send CountClick ration is null ");
		} else {
			try {
				this.adsCount.setAid(this.splash.configCenter.getAppid());
				this.adsCount.setNid(ration.nid);
				this.adsCount.setType("" + ration.type);

				// Clicks also carry the ration's tag; CountClickRunnable clones AdsCount in its
				// constructor, before its thread starts, so later writes to these fields do not
				// reach this click.
				this.adsCount.setActionTag(ration.tag);
				Thread thread = new Thread(new CountClickRunnable(this, context));
				thread.start();
			} catch (Exception e) {
				L.e("Quillon SDK", "Exception e:" + e.getMessage());
			}
		}
	}

	public final XSplashListener getListener() {
		return listener;
	}

	public final void setListener(XSplashListener listener) {
		this.listener = listener;
	}

	@Override
	public void ErrorPlayEnd() {
		L.d("Quillon SDK", "ErrorPlayEnd");
		try {
			if (this.splash != null) {
				// Any failure reaching the current adapter, such as no entry for currentKey or an
				// adapter already collected, is caught and logged before the close is sent.
				countBlock(
						(Context) this.splash.getActivityReference().get(),
						((XAdapter) ((WeakReference) this.adapterMap
								.get(this.currentKey)).get()).getRation());
			}
		} catch (Exception e) {
			L.d("Quillon SDK", "ErrorPlayEnd Exception :" + e.getMessage());
		}
		if (this.listener != null) {
			this.listener.onSplashClose();
		}
	}

	public final void startRotate() {
		L.d_developer("Quillon SDK", "core startRotate");

		try {
			requestRation(splashType);
		} catch (Exception e) {
			L.e("Quillon SDK", "splash Core core err:" + e);
		}
	}

	private void countBlock(Context context, Ration ration) {
		if (ration == null) {
			L.e("Quillon SDK", "Shlash send countBlk ration is null ");
		} else {
			L.i("Quillon SDK", "Shlash send countBlk type:" + ration.type);
			try {
				this.adsCount.setAid(this.splash.configCenter.getAppid());
				this.adsCount.setNid(ration.nid);
				this.adsCount.setType("" + ration.type);

				Thread thread = new Thread(new CountBlkTask(this, context));
				thread.start();
			} catch (Exception e) {
				L.e("Quillon SDK", "Exception e:" + e.getMessage());
			}
		}
	}

	/**
	 * Real clicks are forwarded on every call; the click event and the RationContextTask thread
	 * run only on the first call per loaded ad.
	 */
	public void countClick(Ration ration) {
		if (this.listener != null) {
			this.listener.onSplashRealClickAd(ration.name);
		}
		if (!this.clicked) {
			this.clicked = true;
			if (this.listener != null) {
				this.listener.onSplashClickAd(ration.name);
			}
			if (this.splash != null) {
				Context context = (Context) this.splash.getActivityReference()
						.get();

				Thread thread = new Thread(new RationContextTask(this, ration,
						context));
				thread.start();

			}
		}
	}

	@Override
	public void onSplashClickAd(String msg) {
		if (this.listener != null) {
			this.listener.onSplashClickAd(msg);
		}
	}

	@Override
	public void onSplashClose() {
		if (this.listener != null) {
			this.listener.onSplashClose();
		}
	}

	@Override
	public void onSplashError(String msg) {
		if (this.listener != null) {
			this.listener.onSplashError(msg);
		}
	}

	@Override
	public void onSplashRealClickAd(String msg) {
		if (this.listener != null) {
			this.listener.onSplashRealClickAd(msg);
		}

	}

	@Override
	public void onSplashSucceed() {
		// Exposure is counted only for a key set by requestAdSuccess whose adapter is still
		// reachable; the listener hears of success either way.
		if (this.pendingKey != null) {
			WeakReference adapterRef = (WeakReference) this.adapterMap
					.get(this.pendingKey);
			Context context = null;
			if (this.splash != null) {
				context = (Context) this.splash.getActivityReference().get();
			}
			if ((adapterRef != null) && (adapterRef.get() != null)) {
				countExpose(context,
						((XAdapter) adapterRef.get()).getRation());
			}
		}

		if (this.listener != null) {
			this.listener.onSplashSucceed();
		}
	}

	@Override
	public void playEnd() {
		if (this.listener != null) {
			this.listener.onSplashClose();
		}
	}

	@Override
	public void requestAdFail(ViewGroup adView) {
		// An earlier retry timer is cancelled so only one retry is pending; the new task runs with
		// no delay on the new timer's thread.
		if (this.retryTimer != null) {
			this.retryTimer.cancel();
		}
		this.retryTimer = new Timer();
		this.retryTimer.schedule(new RotateTimerTask(this, 0), 0L);
	}

	@Override
	public void requestAdSuccess(ViewGroup view, int adType, int width, int height) {
	}

	@Override
	public void requestAdSuccess(ViewGroup view, int adType) {
		// A new ad resets the click guard and marks the current adapter as the one whose exposure
		// will be counted.
		this.clicked = false;
		this.pendingKey = this.currentKey;
		// For example adType 9 is in the special set, so success goes to the listener with no
		// exposure count; adType 1 goes through onSplashSucceed and is counted if its adapter is
		// still reachable.
		if ((9 != adType) && (27 != adType) && (45 != adType)
				&& (48 != adType) && (54 != adType) && (adType != 2000)) {
			onSplashSucceed();
		} else {
			L.e("Quillon SDK", "quillon");
			if (this.listener != null) {
				this.listener.onSplashSucceed();
			}
		}
	}
}
