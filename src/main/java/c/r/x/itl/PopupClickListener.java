/*
 * Routes the pop-up's answers to a PopListener. The positive button confirms; any other button, or
 * cancelling with BACK, cancels. A null listener makes both paths do nothing.
 */
package c.r.x.itl;

import android.content.DialogInterface;

final class PopupClickListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

	private InterstitialHelper.PopListener listener;

	PopupClickListener(InterstitialHelper.PopListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (listener == null) {
			return;
		}
		// The negative button arrives as BUTTON_NEGATIVE and so lands in the else branch.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			listener.onPopConfirm();
		} else {
			listener.onPopCancel();
		}
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (listener != null) {
			listener.onPopCancel();
		}
	}
}
