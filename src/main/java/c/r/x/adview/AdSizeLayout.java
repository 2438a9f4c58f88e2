/*
 * Resizes the close-button container to match the ad container whenever this view's size changes.
 * It reads the container's size, falls back to measured sizes and then to the root layout, builds
 * the close-button layout params once for ad types 2 and 16, and creates or detaches the shared
 * close button. It then adds the button to the container and posts the container resize to the
 * layout's handler. Any exception is printed and the resize is skipped.
 */
package c.r.x.adview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.RelativeLayout;

final class AdSizeLayout extends RelativeLayout {

	final RelativeLayout rootLayout;
	final XLayout layout;
	private Activity activity;
	private ViewGroup container;

	AdSizeLayout(XLayout ad, Context context, ViewGroup container,
			RelativeLayout rootLayout, Activity activity) {
		super(context);
		this.layout = ad;
		this.container = container;
		this.rootLayout = rootLayout;
		this.activity = activity;
	}

	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		try {
			int i = container.getWidth();
			int j = container.getHeight();

			// A width of at most 100 together with a height of at most 20 suggests the container
			// is not laid out yet, so measured sizes are tried; for example 0x0 switches to the
			// measured values.
			if ((i <= 100) && (j <= 20)) {
				i = container.getMeasuredWidth();
				j = container.getMeasuredHeight();
			}

			// At this step either dimension being too small is enough to fall back to the root
			// layout's measured size.
			if ((i <= 100) || (j <= 20)) {
				i = rootLayout.getMeasuredWidth();
				j = rootLayout.getMeasuredHeight();
			}
			// Sizes that are still too small leave the layout untouched, and nothing is posted.
			if ((i <= 100) || (j <= 20)) {
				return;
			}
			RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
					i, j);
			containerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			// The params are built only while they are still null, so the first usable size change
			// decides them; other ad types leave them null.
			if (layout.closeButtonParams == null) {
				if (layout.configCenter.getAdType() == 2) {
					BitmapDrawable drawable = layout.closeButtonDrawable;
					Bitmap bitmap = drawable.getBitmap();
					layout.closeButtonParams = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
					layout.closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					layout.closeButtonParams.setMargins(0, 0, 0, 0);
				} else if (layout.configCenter.getAdType() == 16) {
					Bitmap bitmap = layout.closeButtonDrawable.getBitmap();
					layout.closeButtonParams = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
					layout.closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					layout.closeButtonParams.setMargins(0, 0, 0, 0);
				}
			}

			if (layout.closeButton == null) {
				layout.closeButton = new Button(activity);
				layout.closeButton.setBackgroundDrawable(layout.closeButtonDrawable);
			} else {
				// A view can have only one parent, so an existing button is detached by clearing
				// every child of its current parent before addView.
				ViewParent parent = layout.closeButton.getParent();
				if (parent != null) {
					RelativeLayout parentLayout = (RelativeLayout) parent;
					parentLayout.removeAllViews();
				}
			}
			layout.closeButtonContainer.addView(layout.closeButton, layout.closeButtonParams);
			// The container resize is posted rather than applied here, so it runs after this size
			// callback returns.
			layout.handler.post(new LayoutUpdater(this, containerParams));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
