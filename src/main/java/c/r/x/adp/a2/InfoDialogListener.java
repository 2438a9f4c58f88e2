/*
 * Counts a confirmed download in a fixed order: the click first, then the count service for the
 * ration's type, then the repeat check. Cancel does nothing.
 */
package c.r.x.adp.a2;

import c.r.x.adview.InfoDialogCallback;

// The app-info dialog's answer: on "download" the dialog starts the download, the adapter counts it.
final class InfoDialogListener implements InfoDialogCallback {
	private PublicCustomAdapter adapter;

	InfoDialogListener(PublicCustomAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onConfirm() {
		adapter.countClick();
		adapter.startCountService(adapter.getRation().type);
		adapter.checkAppRepeated();
	}

	@Override
	public final void onCancel() {
	}
}
