/*
 * Callback that receives animation progress; FlipAnimation passes its interpolated time each
 * frame.
 */
package c.r.x.animation;

public interface ProgressListener {
    void onProgress(float percentage);
}
