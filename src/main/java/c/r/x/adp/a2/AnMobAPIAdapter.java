/*
 * handle does its setup on the calling thread. It stops without any result when the interface,
 * activity, scheduler or config center is missing. notifyAdResult is the single exit: it stops the
 * timer and passes one success or failure to the core listener. It then drops the listener, so
 * later results from the timer, the fetch or the show step are ignored.
 */
package c.r.x.adp.a2;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ads.adapter.XAdapter;
import ads.controller.XNetWorkHelper;
import ads.util.L;
import ads.util.ScheduledTaskExecutor;
import ads.util.XScreenCalc;
import c.r.x.itl.XConfigInterface;
import c.r.x.model.obj.AnMobAdData;
import c.r.x.model.obj.Ration;
import sdk.controller.adsmogoconfigsource.XConfigCenter;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Banner adapter of network type 39. Its view (adView) goes into the layout first, behind the ad
 * on screen; AnMobRequestTask, on the scheduler, fetches the ad (requestAd: JSON with status, "0" =
 * an ad, and the ad's img and link) and, for an ad, posts AnMobShowRunnable to the view's thread,
 * which shows the ad in a web view inside it and reports the banner.
 */
public class AnMobAPIAdapter extends XAdapter {
	// key, width, height (dp)
	static String adUrlTemplate = "http://api.statusad.example/ad?key=%s&w=%s&h=%s";

	AnMobAdData adData;
	RelativeLayout adView;
	private Activity activity;
	private double bannerWidth;
	private double bannerHeight;

	public AnMobAPIAdapter(XConfigInterface configInterface, Ration ration) {
		super(configInterface, ration);
	}

	@Override
	public void handle() {
		XConfigInterface configInterface = adsMogoConfigInterfaceReference.get();
		if (configInterface == null) {
			return;
		}
		WeakReference<Activity> activityReference = configInterface.getActivityReference();
		if (activityReference == null) {
			return;
		}
		activity = activityReference.get();
		if (activity == null) {
			return;
		}
		ScheduledTaskExecutor scheduler = configInterface.getScheduler();
		if (scheduler == null) {
			return;
		}
		XConfigCenter configCenter = configInterface.getXConfigCenter();
		if (configCenter == null) {
			return;
		}
		// Only configuration ad type 2 is handled; any other fails at once.
		if (configCenter.getAdType() != 2) {
			L.e("AdKit SDK", "nonsupport type");
			notifyAdResult(false, null);
			return;
		}
		// The timer is TIMEOUT_TIME plus 8000 ms and starts before the fetch, so a slow answer
		// ends as a timeout.
		startTimer(TIMEOUT_TIME + 8000);
		double density = XScreenCalc.getDensity(activity);
		// 320 x 50 dp in pixels, which at density 2.0 is 640 x 100; this is also the size reported
		// on success.
		bannerWidth = XScreenCalc.convertToScreenPixels(320, density);
		bannerHeight = XScreenCalc.convertToScreenPixels(50, density);
		adView = new RelativeLayout(activity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) bannerWidth, (int) bannerHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		// The empty container goes into the layout before the fetch, and the show step fills it
		// later.
		configInterface.addMogoView(adView, params);
		// A true return from scheduleDelayed is treated as a failure and ends the request at once.
		if (scheduler.scheduleDelayed(new AnMobRequestTask(this, getRation()), 0, TimeUnit.SECONDS)) {
			notifyAdResult(false, null);
		}
	}

	/** On the scheduler: fetches the ad for the key into adapter.adData; no ad fails the request. */
	static void requestAd(AnMobAPIAdapter adapter, String key) {
		AnMobAdData data = new AnMobAdData();
		// status stays "-1" unless the answer parses and has a non-empty img. An answer with
		// status "0" but no img is therefore still no ad.
		data.status = "-1";
		try {
			String answer = new XNetWorkHelper(TIMEOUT_TIME).getContentByGetType(
					String.format(adUrlTemplate, URLEncoder.encode(key, "UTF-8"), "320", "50"));
			// A non-JSON answer throws here and is caught below, which leaves status "-1".
			JSONObject json = new JSONObject(answer);
			data.img = json.optString("img");
			data.link = json.optString("link");
			if (data.img.length() > 0) {
				data.status = json.optString("status", "-1");
			}
		} catch (Exception e) {
			L.w("AdKit SDK", "type 39 request Fail :" + e);
		}
		// adData is set even after a failed fetch, so readers must check its status rather than
		// test for null.
		adapter.adData = data;
		// On success nothing is reported here; the result comes later from the show step.
		if (!"0".equals(data.status)) {
			L.w("AdKit SDK", "type 39 no ad, status " + data.status);
			adapter.notifyAdResult(false, null);
		}
	}

	final void notifyAdResult(boolean success, ViewGroup view) {
		// The timer stops before any check, so even a dropped result cancels the timeout.
		shoutdownTimer();
		// A finishing activity, or a listener already used, gets no result.
		if (activity == null || activity.isFinishing() || adsMogoCoreListener == null) {
			return;
		}
		if (success) {
			// Reports network type 39 with the banner's pixel size, cast from the stored doubles.
			adsMogoCoreListener.requestAdSuccess(view, 39, (int) bannerWidth, (int) bannerHeight);
		} else {
			adsMogoCoreListener.requestAdFail(view);
		}
		// Cleared after use, so at most one result reaches the core.
		adsMogoCoreListener = null;
	}

	@Override
	public void requestTimeOut() {
		L.e("AdKit SDK", "type 39 time out");
		// A timeout fails with the container view, while a failed fetch passes null.
		notifyAdResult(false, adView);
	}

	// Its web view has no client of its own: a tap on the banner is counted by the layout
	// (XCore.clickAd), as for the networks shown through an outside SDK.
	@Override
	public Ration click() {
		// Only returns the ration; no count is sent from here.
		return getRation();
	}

	@Override
	public void finish() {
	}
}
