/*
 * Downloads and decodes on its own thread, then hands the bitmap to InfoImageSetter through
 * view.post, so the view is changed only on the UI thread.
 */
package c.r.x.adview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import ads.util.L;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Loads one image of the app-info dialog and puts it into its view on the UI thread.
final class InfoImageLoadThread extends Thread {

	private ImageView view;
	private String url;
	private Bitmap bitmap;

	InfoImageLoadThread(ImageView view, String url) {
		this.view = view;
		this.url = url;
	}

	@Override
	public final void run() {
		// A null or empty URL loads nothing and leaves the view as it is.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream is = conn.getInputStream();
			// decodeStream gives null for data that is not an image; nothing is posted then.
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
		} catch (Exception e) {
			L.e("AdKit SDK", "info dialog image load err:" + e);
			return;
		}
		if (bitmap != null) {
			view.post(new InfoImageSetter(view, bitmap));
		}
	}
}
