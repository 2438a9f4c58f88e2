/*
 * Restores the ad's normal state after the overlay animates out: it hides adapter.overlay and
 * shows the close button again through configInterface2. Start and repeat need no action.
 */
package c.r.x.adp.a2;

import android.view.View;
import android.view.animation.Animation;

// End of the overlay's hide animation: the overlay goes, the close button comes back.
final class OverlayHideListener implements Animation.AnimationListener {

	private PublicCustomAdapter adapter;

	OverlayHideListener(PublicCustomAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// The overlay may already be null; then only the close button is restored.
		if (adapter.overlay != null) {
			adapter.overlay.setVisibility(View.GONE);
		}
		adapter.configInterface2.setCloseButtonVisibility(View.VISIBLE);
	}
}
