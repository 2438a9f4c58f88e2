/*
 * A ScheduledThreadPoolExecutor with four core threads whose scheduleDelayed turns the pool's
 * rejection into a boolean instead of an exception.
 */
package ads.util;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The background thread pool of one ad container (banner, splash, interstitial); shut down with
 * the container.
 */
public final class ScheduledTaskExecutor extends ScheduledThreadPoolExecutor {

	private static final int POOL_SIZE = 4;

	public ScheduledTaskExecutor() {
		// Four core threads; ScheduledThreadPoolExecutor keeps this fixed size.
		super(POOL_SIZE);
	}

	/**
	 * Runs the task once after the delay. Returns true when the task could NOT be scheduled (the
	 * pool is shut down); callers treat true as a failure.
	 */
	public boolean scheduleDelayed(Runnable task, long delay, TimeUnit unit) {
		try {
			// The future that schedule returns is not kept; callers get only the boolean.
			schedule(task, delay, unit);
			return false;
		} catch (RejectedExecutionException e) {
			L.w("AdKit SDK", "task not scheduled: " + task, e);
			return true;
		}
	}
}
