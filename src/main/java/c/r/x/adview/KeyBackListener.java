/*
 * Handles keys on the interstitial dialog. The first back event asks the adapter and is consumed
 * only when onClickCloseButton returns true. Any other key, or a back event that follows, resets
 * keyCount and is not consumed, so the down and up events of one press alternate the counter.
 */
package c.r.x.adview;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class KeyBackListener implements DialogInterface.OnKeyListener {

	private InterstitialDialog owner;

	KeyBackListener(InterstitialDialog owner) {
		this.owner = owner;
	}

	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK && owner.keyCount == 0) {
			owner.keyCount = owner.keyCount + 1;
			if ((owner.adapter != null) && (owner.adapter.onClickCloseButton())) {
				result = true;
			} else {
				result = false;
			}
		} else {
			owner.keyCount = 0;
			return false;
		}
		return result;
	}
}
