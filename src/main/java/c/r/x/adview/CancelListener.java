/*
 * When the interstitial dialog is cancelled, it clears the cancelable flag, tells the adapter the
 * interstitial closed with false, and resets closeCount to zero.
 */
package c.r.x.adview;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {

	private InterstitialDialog owner;

	CancelListener(InterstitialDialog owner) {
		this.owner = owner;
	}

	public final void onCancel(DialogInterface dialog) {
		if (owner.cancelable) {
			owner.cancelable = false;
		}
		if (owner.adapter != null) {
			owner.adapter.sendInterstitialCloseed(false);
		}
		owner.closeCount = 0;
	}
}
