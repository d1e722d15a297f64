package animation;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * The app's animation curves, by kind: 0 an even ease in and out (fades), 1 a quick start with a
 * long ease-out (slides and turns), 2 a quicker ease-out (buttons coming back).
 */
public final class AnimationInterpolator implements Interpolator {
    private final Interpolator curve;

    public AnimationInterpolator(int kind) {
        switch (kind) {
            case 0:
                curve = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
                break;
            case 1:
                curve = new PathInterpolator(0.22f, 0.25f, 0.0f, 1.0f);
                break;
            default:
                curve = new PathInterpolator(0.17f, 0.17f, 0.2f, 1.0f);
                break;
        }
    }

    @Override
    public float getInterpolation(float input) {
        return curve.getInterpolation(input);
    }
}
