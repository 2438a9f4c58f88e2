/*
 * One boolean per change; true means a show is now pending.
 */
package c.r.x.itl;

/**
 * Told when the interstitial core starts or stops waiting to show the next ready ad.
 */
public interface XInterstitialStateListener {
	public abstract void onInterstitialStateChange(boolean waiting);
}
