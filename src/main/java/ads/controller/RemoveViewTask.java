/*
 * Removes the given view from the core's layout on the handler's thread; ViewGroup.removeView does
 * nothing when the view is not a child.
 */
package ads.controller;

import android.view.ViewGroup;

/**
 * Posted to the layout's handler when a request fails: takes the failed ad's view, if the adapter
 * had already placed it, out of the layout.
 */
final class RemoveViewTask implements Runnable {

	private XCore core;
	private ViewGroup view;

	RemoveViewTask(XCore core, ViewGroup view) {
		this.core = core;
		this.view = view;
	}

	@Override
	public final void run() {
		core.layout.removeView(view);
	}
}
