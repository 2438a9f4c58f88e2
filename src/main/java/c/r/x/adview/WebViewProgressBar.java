/*
 * Draws a page-load progress bar. Once the view has a size, a background image is loaded and
 * scaled to fill it. Each progress value then crops that image to the completed width, rounds its
 * corners and redraws. A value set before sizing is stored and replayed when the bar becomes
 * ready. At 100 or more, message 1000 goes to ProgressBarHandler, which holds this view.
 */
package c.r.x.adview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;

import ads.util.L;
import ads.util.XUtilTool;

import java.io.InputStream;

public final class WebViewProgressBar extends View
{
	/**
	 * Last value passed to setProgress, read as a percent of barWidth.
	 */
	int progress;
	private Bitmap progressBitmap;
	/**
	 * Set only after the background was loaded and scaled; until then setProgress just stores the
	 * value and onDraw draws nothing.
	 */
	private boolean ready;
	private int barWidth;
	private int barHeight;
	private Bitmap barBackground;
	private Context context;
	private Handler handler;

	public WebViewProgressBar(Context context)
	{
		super(context);
		ready = false;
		progress = 0;
		handler = new ProgressBarHandler(this);
		this.context = context;
	}


	@SuppressWarnings("deprecation")
	protected final void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		try {
			barWidth = getWidth();
			barHeight = getHeight();
			// The image is looked up on the classpath first, then in the app's assets.
			InputStream inputstream = getClass().getResourceAsStream("/c/r/x/assets/progressbarbg.png");
			if (inputstream == null)
				inputstream = XUtilTool.readAssetStream(context, "progressbarbg.png");
			barBackground = (new BitmapDrawable(inputstream)).getBitmap();
			inputstream.close();
			// stretch the background image to the view size
			Bitmap source = barBackground;
			Matrix matrix = new Matrix();
			// Scale factors map the image onto the view; for example, a 10x4 image on a 300x8 view
			// scales by 30 and 2.
			matrix.setScale(barWidth * 1.0F / source.getWidth(), barHeight * 1.0F / source.getHeight());
			barBackground = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
			ready = true;
			// Replays a value that arrived before the size was known.
			if (progress > 0)
				setProgress(progress);
			L.d("AdsMOGO SDK", "WebView ProgressBar init  ok");
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public final void setProgress(int i)
	{
		try {
			progress = i;
			if (!ready) {
				L.d("AdsMOGO SDK", "Progress not init");
				setVisibility(View.VISIBLE);
			}
			else {
				if (getVisibility() == View.GONE)
					setVisibility(View.VISIBLE);
				// Filled width in pixels: 40 on a 300-pixel bar gives 120.
				int j = (int) (((float) i / 100F) * (float) barWidth);
				// A zero or negative width clears the bar instead of cropping, because a bitmap of
				// width 0 cannot be created.
				if (j <= 0) {
					progressBitmap = null;
					invalidate();
				}
				else if (barBackground != null) {
					progressBitmap = Bitmap.createBitmap(barBackground, 0, 0, j, barHeight);
					// clip the visible part of the bar to rounded corners
					Bitmap source = progressBitmap;
					Bitmap rounded = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(rounded);
					Paint paint = new Paint();
					Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
					RectF rectf = new RectF(rect);
					paint.setAntiAlias(true);
					// A round rectangle is drawn as a mask, and SRC_IN then keeps the cropped
					// image only inside it, giving 5-pixel corners.
					canvas.drawARGB(0, 0, 0, 0);
					paint.setColor(0xff424242);
					canvas.drawRoundRect(rectf, 5F, 5F, paint);
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
					canvas.drawBitmap(source, rect, rect, paint);
					progressBitmap = rounded;
					invalidate();
				}
				else {
					L.e("AdsMOGO SDK", "barBG is null");
					setVisibility(View.GONE);
				}
				// Completion is signalled to the handler even when the bar image was missing.
				if (i >= 100)
					handler.sendMessageDelayed(handler.obtainMessage(1000), 0L);
			}
		}
		catch (Exception exception) {
			L.e("AdsMOGO SDK", (new StringBuilder())
					.append("AdsWebViewProgressBar setProgress err")
					.append(exception).toString());
		}
	}

	/**
	 * Nothing is drawn until the bar is ready and holds a cropped image, so progress 0 shows an
	 * empty view.
	 */
	protected final void onDraw(Canvas canvas)
	{
		if (progressBitmap != null && ready)
			canvas.drawBitmap(progressBitmap, 0.0F, 0.0F, null);
		super.onDraw(canvas);
	}
}
