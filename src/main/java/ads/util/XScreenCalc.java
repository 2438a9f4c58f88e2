/*
 * Reads screen measures from the context's current resources, so the results follow the present
 * configuration, and converts dp sizes to pixels with rounding.
 */
package ads.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/** Screen measures: density, dp to pixels, size in pixels, orientation, art size class. */
public final class XScreenCalc {

	private XScreenCalc() {
	}

	/** The logical density (1.0 for 160 dpi). */
	public static double getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/** dp to pixels, rounded. */
	public static int convertToScreenPixels(int dp, double density) {
		// Adding 0.5 before the int cast rounds halves up for positive sizes: 50 dp at density
		// 1.75 is 87.5 + 0.5, which gives 88 pixels.
		return (int) (dp * density + 0.5);
	}

	/**
	 * Size class of the SDK's bundled art: 1 up to medium density, 2 high density, 3 extra high and
	 * above (the large "_h"/"640" images).
	 */
	public static int getPngSize(Context context) {
		// Examples: density 1.0 gives 1, 1.5 gives 2, 3.0 gives 3.
		double density = getDensity(context);
		if (density < 1.5) {
			return 1;
		}
		if (density < 2.0) {
			return 2;
		}
		return 3;
	}

	/** True in landscape. */
	public static boolean getScreenIsHorizontal(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/** {width, height} of the screen in pixels, as it is turned now. */
	public static int[] getWidthAndHeight(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Width and height swap when the device turns, because both are read from the current
		// display metrics.
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}
}
