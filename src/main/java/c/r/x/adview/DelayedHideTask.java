/*
 * Timer task that cancels the layout's timer, then posts a ViewHider so the group is hidden and
 * removed on the handler's thread.
 */
package c.r.x.adview;

import android.view.ViewGroup;

import java.util.TimerTask;

final class DelayedHideTask extends TimerTask {

	private ViewGroup group;
	private XLayout layout;

	DelayedHideTask(XLayout layout, ViewGroup group) {
		this.layout = layout;
		this.group = group;
	}

	public final void run() {

		layout.cancelTimer();
		layout.handler.post(new ViewHider(layout, group));
	}
}
