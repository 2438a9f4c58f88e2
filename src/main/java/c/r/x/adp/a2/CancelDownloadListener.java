/*
 * The cancel button of the download prompt only closes the dialog; the adapter passed in is not
 * kept.
 */
package c.r.x.adp.a2;

import android.content.DialogInterface;

final class CancelDownloadListener implements DialogInterface.OnClickListener {
	CancelDownloadListener(PublicCustomAdapter adapter) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
