/*
 * Handler runnable that applies the computed size params to the layout's close-button container
 * inside the root layout, on the handler's thread.
 */
package c.r.x.adview;

import android.widget.RelativeLayout;

final class LayoutUpdater implements Runnable {

	private RelativeLayout.LayoutParams params;
	private AdSizeLayout owner;

	LayoutUpdater(AdSizeLayout owner, RelativeLayout.LayoutParams params) {
		this.owner = owner;
		this.params = params;
	}

	public final void run() {
		owner.rootLayout.updateViewLayout(owner.layout.closeButtonContainer,
				params);
	}
}
