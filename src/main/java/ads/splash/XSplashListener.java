/*
 * Callbacks a host receives from the splash flow: success, clicks, real clicks, errors and close.
 */
package ads.splash;

public interface XSplashListener {
	public abstract void onSplashClickAd(String msg);

	public abstract void onSplashClose();

	public abstract void onSplashError(String msg);

	public abstract void onSplashRealClickAd(String msg);

	public abstract void onSplashSucceed();
}
