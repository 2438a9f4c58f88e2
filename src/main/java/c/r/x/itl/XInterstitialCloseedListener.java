/*
 * Three separate signals let the core tell a close by the user apart from an automatic close and
 * from the end of the ad.
 */
package c.r.x.itl;

/**
 * How an adapter tells the interstitial core that its ad has gone: closed by the user, closed by
 * itself, or ended.
 */
public interface XInterstitialCloseedListener {
	public abstract void onInterstitialCloseed();

	public abstract void onInterstitialAutomaticClosingCloseed();

	public abstract void onInterstitialEnd();
}
