package app.listener;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import app.capture.PlaybackControls;

/**
 * Animates a width from start by delta as the animator runs from 0 to 1. Kind 1 sizes the
 * container of a video item's playback controls.
 */
public final class ExpandUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int start;
    public final int delta;
    public final int kind;
    public final Object target;

    public ExpandUpdateListener(int start, int delta, int kind, Object target) {
        this.start = start;
        this.delta = delta;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        float fraction = (Float) animator.getAnimatedValue();
        View view = ((PlaybackControls) target).container;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = start + Math.round(delta * fraction);
        view.setLayoutParams(params);
    }
}
