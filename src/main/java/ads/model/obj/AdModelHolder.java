/*
 * A value holder with no logic. The size is fixed when XCore creates it, while the view and type
 * are set afterwards, so a holder read before the setters run returns a null view and type 0.
 */
package ads.model.obj;

import android.view.ViewGroup;

/**
 * An ad result (view, ad type and size) that arrived while rotation was stopped, kept by XCore
 * until rotation resumes. A width and height of -3 mark a result that has no size.
 */
public class AdModelHolder {
	private final int width;
	private final int height;
	private ViewGroup adView;
	private int type;

	public AdModelHolder(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public ViewGroup getAdView() {
		return adView;
	}

	public void setAdView(ViewGroup adView) {
		this.adView = adView;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
