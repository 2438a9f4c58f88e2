/*
 * Each instance is fixed to one answer at construction, but the cancel path always answers false,
 * whatever confirm holds.
 */
package c.r.x.adview;

import android.content.DialogInterface;
import android.view.View;

// The app-info dialog's buttons (confirm true: "Download") and its BACK key (cancel).
final class InfoButtonListener implements View.OnClickListener, DialogInterface.OnCancelListener {

	private ShowInfoDialog owner;
	private boolean confirm;

	InfoButtonListener(ShowInfoDialog owner, boolean confirm) {
		this.owner = owner;
		this.confirm = confirm;
	}

	@Override
	public final void onClick(View v) {
		owner.answer(confirm);
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		owner.answer(false);
	}
}
