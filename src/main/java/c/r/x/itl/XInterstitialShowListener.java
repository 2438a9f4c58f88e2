/*
 * A single callback an adapter fires when its interstitial is on screen.
 */
package c.r.x.itl;

/**
 * How an adapter tells the interstitial core that its ad was shown.
 */
public interface XInterstitialShowListener {
	public abstract void onInterstitialShowed();
}
