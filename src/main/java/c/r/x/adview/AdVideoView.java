/*
 * Adds nothing to VideoView; the subclass only gives this view its own type.
 */
package c.r.x.adview;

import android.content.Context;
import android.widget.VideoView;

/**
 * The full-screen video view of the server-to-server video interstitial (XWebView.setupVideo).
 */
final class AdVideoView extends VideoView {

	AdVideoView(Context context) {
		super(context);
	}
}
