/*
 * One instance serves four roles and is also the Runnable posted for the auto-close. That is why
 * onClosed can stop a pending auto-close by removing this object's callbacks. Its BACK state is
 * ShowFullScreenDialog's keyCount.
 */
package c.r.x.adview;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

/**
 * The close button, BACK, cancel and auto-close of a ShowFullScreenDialog.
 */
final class FullAdDialogListener implements View.OnClickListener, DialogInterface.OnKeyListener,
		DialogInterface.OnCancelListener, Runnable {

	private ShowFullScreenDialog owner;

	FullAdDialogListener(ShowFullScreenDialog owner) {
		this.owner = owner;
	}

	/** The close button: closes unless the adapter keeps the ad. */
	@Override
	public final void onClick(View view) {
		if (owner.adapter == null || !owner.adapter.onClickCloseButton()) {
			owner.closeDialog();
		}
	}

	/**
	 * The first BACK is consumed when the adapter keeps the ad; otherwise it goes on and the
	 * dialog cancels. The next key event resets the count and goes on.
	 */
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// A BACK while keyCount is 0 sets it to 1 and asks the adapter. Any other key event,
		// whatever its kind, sets it back to 0 and is not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && owner.keyCount == 0) {
			owner.keyCount = owner.keyCount + 1;
			// With no adapter, the BACK is not consumed.
			return owner.adapter != null && owner.adapter.onClickCloseButton();
		}
		owner.keyCount = 0;
		return false;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		owner.onClosed();
	}

	/** The auto-close. */
	@Override
	public final void run() {
		owner.autoClose();
	}
}
