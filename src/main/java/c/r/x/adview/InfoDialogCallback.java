/*
 * At most one of the two methods is called per dialog, because ShowInfoDialog acts only on its
 * first answer.
 */
package c.r.x.adview;

/**
 * The answer of the app-info dialog (ShowInfoDialog) to the adapter that opened it: the user chose
 * to download (the dialog has started the download) or closed the dialog.
 */
public interface InfoDialogCallback {

	void onConfirm();

	void onCancel();
}
