/*
 * Close-button click handler that dismisses the dialog only when an adapter exists and its
 * onClickCloseButton returns false.
 */
package c.r.x.adview;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

	private InterstitialDialog owner;

	CloseClickListener(InterstitialDialog owner) {
		this.owner = owner;
	}

	public final void onClick(View view) {
		if ((owner.adapter != null) && (!owner.adapter.onClickCloseButton())) {
			owner.dismissDialog();
		}
	}
}
