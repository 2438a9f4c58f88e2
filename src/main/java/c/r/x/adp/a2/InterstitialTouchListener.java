/*
 * Forwards each touch-down on the attached view to the adapter as an ad click, and returns false
 * so the view still handles the touch itself.
 */
package c.r.x.adp.a2;

import android.view.MotionEvent;
import android.view.View;

final class InterstitialTouchListener implements View.OnTouchListener {

	private BeiJingMobileInterstitialApiAdapter adapter;

	InterstitialTouchListener(BeiJingMobileInterstitialApiAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			adapter.onAdClick();
			break;
		}
		return false;
	}
}
