/*
 * Acts only when a finger goes down: handleClick runs first, then toggleTwoClickOverlay with the x
 * and y given at construction.
 */
package c.r.x.adp.a2;

import android.view.MotionEvent;
import android.view.View;

// The overlay's button: the click, then the overlay slides away.
final class OverlayTouchListener implements View.OnTouchListener {

	private PublicCustomAdapter adapter;
	private int x;
	private int y;

	OverlayTouchListener(PublicCustomAdapter adapter, int x, int y) {
		this.adapter = adapter;
		this.x = x;
		this.y = y;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			adapter.handleClick();
			PublicCustomAdapter.toggleTwoClickOverlay(adapter, x, y);
			break;
		}
		// Every touch is consumed, so moves and lifts reach no other listener.
		return true;
	}
}
