/*
 * Runnable that builds an AudienceSender for the layout and sends the audience data once.
 */
package c.r.x.adview;

import c.r.x.controller.audience.AudienceSender;

final class ControllerStarter implements Runnable {

	private XLayout layout;

	public ControllerStarter(XLayout layout) {
		this.layout = layout;
	}

	public final void run() {
		new AudienceSender(layout).sendAudience();
	}
}
