/*
 * Background thread that asks the layout's core to show the next rotated ad inside the given view
 * group.
 */
package c.r.x.adview;

import android.view.ViewGroup;

final class AdLoadThread extends Thread {

	private ViewGroup group;
	private XLayout layout;

	AdLoadThread(XLayout layout, ViewGroup group) {
		this.layout = layout;
		this.group = group;
	}

	public final void run() {
		layout.adsMogoCore.showRotatedAd(group);
	}
}
