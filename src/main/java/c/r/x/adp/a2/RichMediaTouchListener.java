package c.r.x.adp.a2;

import android.view.MotionEvent;
import android.view.View;

final class RichMediaTouchListener implements View.OnTouchListener {

	private PublicCustomAdapter adapter;

	RichMediaTouchListener(PublicCustomAdapter adapter) {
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
