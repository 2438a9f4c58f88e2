package ads.splash;

/**
 * Splash outcome callbacks; core errors are followed by onSplashClose.
 */
public interface XSplashListener {
	/**
	 * Called once per shown ad; onSplashRealClickAd fires on every click.
	 */
	public abstract void onSplashClickAd(String paramString);

	public abstract void onSplashClose();

	public abstract void onSplashError(String paramString);

	public abstract void onSplashRealClickAd(String paramString);

	public abstract void onSplashSucceed();
}
