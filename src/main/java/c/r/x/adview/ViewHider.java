/*
 * Hides a view and removes it from the layout; a null view is ignored.
 */
package c.r.x.adview;

import android.view.View;

final class ViewHider implements Runnable {

	private XLayout layout;
	private View view;

	public ViewHider(XLayout layout, View view) {
		this.layout = layout;
		this.view = view;
	}

	@Override
	public final void run() {
		if (view == null) {
			return;
		}
		view.setVisibility(View.GONE);
		layout.removeView(view);
	}
}
