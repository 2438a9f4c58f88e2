/*
 * cancel, unlike dismiss in PositiveClickListener, also runs the dialog's cancel listener if one
 * is set.
 */
package ads.util;

import android.content.DialogInterface;

/** The cancel button of XUtilTool's notice dialog: closes it. */
final class NegativeClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
