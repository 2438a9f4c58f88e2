/*
 * Deferred call that pushes the layout's last sub-view into a group with a type and offsets,
 * skipped if the weakly held layout has been collected.
 */
package c.r.x.adview;

import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public final class DelayedLayoutTask implements Runnable {

	private int type;
	private int verticalOffset;
	private int horizontalOffset;
	private ViewGroup group;
	private WeakReference layoutRef;

	public DelayedLayoutTask(XLayout layout, ViewGroup group, int type) {
		// The three-argument form uses -3 for both offsets.
		verticalOffset = -3;
		horizontalOffset = -3;
		this.layoutRef = new WeakReference(layout);
		this.group = group;
		this.type = type;
	}

	public DelayedLayoutTask(XLayout layout, ViewGroup group, int type, int h,
			int v) {
		this.layoutRef = new WeakReference(layout);
		this.group = group;
		horizontalOffset = h;
		verticalOffset = v;
		this.type = type;
	}

	public final void run() {
		XLayout layout = (XLayout) layoutRef.get();
		if (layout != null) {
			// lastSubView is read when the task runs, not when it is created.
			layout.pushSubView(layout.lastSubView, group, type, horizontalOffset,
					verticalOffset);
		}
	}
}
