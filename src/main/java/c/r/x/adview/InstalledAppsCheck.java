/*
 * run passes the layout captured at construction to the static XLayout.checkInstalledApps, on
 * whatever thread runs it.
 */
package c.r.x.adview;

/**
 * Runnable wrapper so that the installed-apps check can be queued on the layout's scheduler.
 */
final class InstalledAppsCheck implements Runnable {

	private XLayout layout;

	InstalledAppsCheck(XLayout layout) {
		this.layout = layout;
	}

	public final void run() {
		XLayout.checkInstalledApps(layout);
	}
}
