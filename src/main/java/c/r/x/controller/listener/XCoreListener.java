/*
 * An adapter reports success, failure or playback end through these calls. The success report
 * carries the ad type and, in one overload, the ad's width and height.
 */
package c.r.x.controller.listener;

import android.view.ViewGroup;

/**
 * How an adapter reports back to the core that requested it.
 */
public interface XCoreListener {
	public abstract void ErrorPlayEnd();

	public abstract void playEnd();

	public abstract void requestAdFail(ViewGroup view);

	public abstract void requestAdSuccess(ViewGroup view, int adType);

	public abstract void requestAdSuccess(ViewGroup view, int adType, int width, int height);
}
