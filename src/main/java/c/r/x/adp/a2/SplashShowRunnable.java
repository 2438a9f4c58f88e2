/*
 * Wraps splashView.show2 in a Runnable, so the splash can be shown from a posted task.
 */
package c.r.x.adp.a2;

final class SplashShowRunnable implements Runnable {
	private PublicCustomAdapter adapter;

	SplashShowRunnable(PublicCustomAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		adapter.splashView.show2();
	}
}
