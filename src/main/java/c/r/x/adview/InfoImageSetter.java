/*
 * Runs on the view's UI thread after a post and sets the bitmap that InfoImageLoadThread decoded.
 */
package c.r.x.adview;

import android.graphics.Bitmap;
import android.widget.ImageView;

final class InfoImageSetter implements Runnable {

	private ImageView view;
	private Bitmap bitmap;

	InfoImageSetter(ImageView view, Bitmap bitmap) {
		this.view = view;
		this.bitmap = bitmap;
	}

	@Override
	public final void run() {
		view.setImageBitmap(bitmap);
	}
}
