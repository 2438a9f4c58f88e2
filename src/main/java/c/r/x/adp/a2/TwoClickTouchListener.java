/*
 * Each finger-down calls toggleTwoClickOverlay with the touch position in the view's own pixels,
 * truncated to int.
 */
package c.r.x.adp.a2;

import android.view.MotionEvent;
import android.view.View;

// "Two-click" banner: a tap shows (or hides) the overlay with the button; the button makes the click.
final class TwoClickTouchListener implements View.OnTouchListener {

	private PublicCustomAdapter adapter;

	TwoClickTouchListener(PublicCustomAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			PublicCustomAdapter.toggleTwoClickOverlay(adapter, (int) motionEvent.getX(),
					(int) motionEvent.getY());
			break;
		}
		// Returning false leaves the touch to the view, so other handlers still see it.
		return false;
	}
}
