/*
 * Starts the service-based config source for the layout taken from the layout's reference, then
 * refreshes the layout's adview state on the same thread.
 */
package c.r.x.adview;

import sdk.controller.adsmogoconfigsource.fast.ServiceConfigSource;
import c.r.x.itl.XConfigInterface;

final class ConfigLoadTask implements Runnable {

	private XLayout layout;

	ConfigLoadTask(XLayout owner) {
		layout = owner;
	}

	public final void run() {
		(new ServiceConfigSource((XConfigInterface) layout.adsMogoLayoutReference.get()))
				.start();
		layout.updateAdviewState();
	}
}
