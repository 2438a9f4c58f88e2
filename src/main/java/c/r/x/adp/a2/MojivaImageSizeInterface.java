/*
 * Called from the banner page's script through the web view's JavaScript interface, it stores the
 * image's size, converted with adapter.density, as the banner's height and width.
 */
package c.r.x.adp.a2;

import android.webkit.JavascriptInterface;

import ads.util.XScreenCalc;

public final class MojivaImageSizeInterface {
	final MojivaAdapter adapter;

	public MojivaImageSizeInterface(MojivaAdapter adapter) {
		this.adapter = adapter;
	}

	@JavascriptInterface
	public final void adsmogoGetImageSize(int imgWidth, int imgHeight) {
		// Sizes under 200x40 are ignored, which keeps the earlier banner size.
		if (imgWidth < 200 || imgHeight < 40) {
			return;
		}
		adapter.bannerHeight = XScreenCalc.convertToScreenPixels(imgHeight, adapter.density);
		adapter.bannerWidth = XScreenCalc.convertToScreenPixels(imgWidth, adapter.density);
	}
}
