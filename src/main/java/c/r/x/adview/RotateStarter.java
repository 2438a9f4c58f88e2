/*
 * Creates the layout's core with its listener on first use, then starts ad rotation with true;
 * later runs reuse the same core.
 */
package c.r.x.adview;

import ads.controller.XCore;

public final class RotateStarter implements Runnable {

	private XLayout layout;

	public RotateStarter(XLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void run() {
		if (layout.adsMogoCore == null) {
			layout.adsMogoCore = new XCore(layout, layout.listener);
		}
		layout.adsMogoCore.startRotate(true);
	}
}
