/*
 * Builds one click report from the layout's config center and the shown ration, then sends it
 * through CountSender on the thread that runs the task. Only the layout, the ration and the
 * adapter's own count are used.
 */
package ads.controller;

import android.content.Context;

import app.ads.controller.count.AdsCount;
import app.ads.controller.count.CountSender;
import c.r.x.adview.XLayout;
import c.r.x.model.obj.Ration;

/**
 * Runs on its own thread: sends the click count of the shown ad's ration for the layout. The
 * adapter's own count (house ads and other self-counting types) brings the ad's click trackers,
 * which are pinged too.
 */
final class CountLayoutTask implements Runnable {

	private XLayout layout;
	private Ration ration;
	private AdsCount adapterCount;

	CountLayoutTask(XCore core, XLayout layout, Ration ration, AdsCount adapterCount) {
		this.layout = layout;
		this.ration = ration;
		this.adapterCount = adapterCount;
	}

	@Override
	public final void run() {
		// Without a layout, its config center or a ration there is nothing to key the report on,
		// so nothing is sent.
		if (layout == null || layout.configCenter == null || ration == null) {
			return;
		}
		Context context = (Context) layout.activityReference.get();
		AdsCount click = new AdsCount(context);
		click.setAid(layout.configCenter.getAppid());
		click.setCn(layout.configCenter.adsMogoConfigDataList.getCurConfigData().getCn());
		click.setAdtype(CountSender.reportAdType(layout.configCenter.getAdType()));
		click.setLc(layout.configCenter.getCityName());
		click.setNid(ration.nid);
		// The ration type is an int and is sent as its decimal string.
		click.setType("" + ration.type);
		if (adapterCount != null) {
			click.setClickList(adapterCount.getClickList());
		}
		CountSender.sendClick(click, context);
	}
}
