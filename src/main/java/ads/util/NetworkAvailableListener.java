/*
 * Invoked either inside NetworkJudge.startJudge, when already connected, or later from its
 * onReceive.
 */
package ads.util;

/** Called back by {@link NetworkJudge} once a network connection exists. */
public interface NetworkAvailableListener {
	void onNetworkAvailable();
}
