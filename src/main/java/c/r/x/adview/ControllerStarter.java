package c.r.x.adview;

import c.r.x.controller.audience.AudienceSender;

final class ControllerStarter implements Runnable {

	private XLayout layout;

	/**
	 * The first argument is ignored, and the audience is sent for the second layout.
	 */
	public ControllerStarter(XLayout layoutRef, XLayout layout) {
		this.layout = layout;
	}

	public final void run() {
		new AudienceSender(layout).sendAudience();
	}
}
