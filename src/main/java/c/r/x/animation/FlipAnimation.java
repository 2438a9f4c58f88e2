package c.r.x.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Flips the view through 180 degrees over 800 ms, about the Y axis when aboutY is true and the
 * X axis otherwise.
 */
public final class FlipAnimation extends Animation {

    private Camera camera;
    private ProgressListener listener;
    private final float pivotX;
    private final float pivotY;
    private final boolean reverse;
    private boolean isY = true;

    public FlipAnimation(float pivotX, float pivotY, boolean reverse, boolean aboutY) {
        isY = aboutY;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.reverse = reverse;
        setDuration(800);
    }

    public final void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
        if (listener != null) {
            listener.onProgress(interpolatedTime);
        }

        // angle from 0 to 180, or to -180 when not reversed
        final float angle = 0.0f + (reverse ? 180.0f * interpolatedTime : -180.0f * interpolatedTime);

        // Past the halfway point, turn the angle back by 180 degrees
        final boolean pastHalf = interpolatedTime > 0.5f;
        // Past halfway a plain angle would show the mirrored back face. Subtracting 180 keeps the
        // front face toward the viewer, e.g. reversed at t=0.75: 135 becomes -45.
        final float faceAngle = pastHalf ? angle - 180.0f : angle;

        // Depth along the Z axis peaks at the middle of the animation
        float alphaZ = (0.5f - Math.abs(interpolatedTime - 0.5f)) * 310.0f;

        // We need the matrix of this transformation so we can prepend some X Y
        // translation and then rotate
        final Matrix matrix = transformation.getMatrix();
        // Save and restore keep this frame's translate and rotate from adding up across frames.
        camera.save();

        // Push the view back along the Z axis
        camera.translate(0.0f, 0.0f, alphaZ);
        if (isY) {
            camera.rotateY(faceAngle);
        } else {
            camera.rotateX(faceAngle);
        }

        camera.getMatrix(matrix);
        camera.restore();

        // Rotate around the pivot point
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postTranslate(pivotX, pivotY);
    }

    @Override
    public final void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // applyTransformation uses camera, so it depends on initialize having run first.
        camera = new Camera();
    }
}
