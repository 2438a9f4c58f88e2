/*
 * Runnable that starts a ConfigSource for the layout, which it holds weakly so that a pending task
 * does not keep the layout alive.
 */
package c.r.x.adview;

import sdk.controller.adsmogoconfigsource.ConfigSource;
import c.r.x.itl.XConfigInterface;

import java.lang.ref.WeakReference;

final class ConfigFetchTask implements Runnable {

	private WeakReference layoutRef;

	public ConfigFetchTask(XLayout layout) {
		this.layoutRef = new WeakReference(layout);
	}

	public final void run() {

		(new ConfigSource((XConfigInterface) layoutRef.get())).start();
	}
}
