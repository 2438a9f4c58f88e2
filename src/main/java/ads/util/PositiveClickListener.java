/*
 * dismiss closes the dialog without running its cancel listener, which is how this button differs
 * from the negative one.
 */
package ads.util;

import android.content.DialogInterface;

/** The confirm button of XUtilTool's notice dialog: closes it. */
final class PositiveClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
