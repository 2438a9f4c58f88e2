/*
 * Timer task that hands the callback's layout and group to a ViewHider posted on the layout's
 * handler.
 */
package c.r.x.adview;

import java.util.TimerTask;

final class AnimationHideTask extends TimerTask {

	private AnimationCallback owner;

	AnimationHideTask(AnimationCallback owner) {
		this.owner = owner;
	}

	public final void run() {
		owner.layout.handler.post(new ViewHider(owner.layout, owner.group));
	}
}
