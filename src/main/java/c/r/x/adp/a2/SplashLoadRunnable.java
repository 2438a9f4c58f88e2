/*
 * downloadBitmap runs on whatever thread runs this task. Its key joins configCenter2's app ID, a
 * fixed infix and the ration's type, so each ration type of an app has its own stored image.
 */
package c.r.x.adp.a2;

// Loads the house splash's image and stores it under the key SplashAd2 reads it by
// (PublicCustomAdapter.downloadBitmap also marks the stored image as new).
final class SplashLoadRunnable implements Runnable {
	private PublicCustomAdapter adapter;

	SplashLoadRunnable(PublicCustomAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		adapter.downloadBitmap(adapter.customAd.imageLink,
				adapter.configCenter2.getAppid() + "MOGO" + adapter.getRation().type);
	}
}
