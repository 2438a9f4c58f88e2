/*
 * Counts the click on ACTION_DOWN only, so one gesture makes one handleClick call. Returning false
 * leaves the touch to the web view as well.
 */
package c.r.x.adp.a2;

import android.view.MotionEvent;
import android.view.View;

// A touch on the house ad's web view (banner or rich media) is the ad's click.
final class BannerTouchListener implements View.OnTouchListener {

	private PublicCustomAdapter adapter;

	BannerTouchListener(PublicCustomAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			adapter.handleClick();
			break;
		}
		return false;
	}
}
