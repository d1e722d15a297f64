/*
 * Animates the preview bounds. On each frame it builds a rectangle between the start rectangle and
 * the start plus the four deltas, and applies it to the PreviewLayoutManager. It then tells every
 * bounds listener through a RectDispatcher with the TRANSIT phase.
 */
package app.camera.sensors;

import android.animation.ValueAnimator;
import android.graphics.Rect;

import preview.PreviewLayoutManager;

import java.util.List;

public final class RectAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final PreviewLayoutManager target;
    public final Rect startRect;
    public final Rect endRect;
    public final int deltaLeft;
    public final int deltaRight;
    public final int deltaTop;
    public final int deltaBottom;

    public RectAnimationListener(PreviewLayoutManager target, Rect startRect, int deltaLeft, int deltaRight, int deltaTop, int deltaBottom, Rect endRect) {
        this.target = target;
        this.startRect = startRect;
        this.deltaLeft = deltaLeft;
        this.deltaRight = deltaRight;
        this.deltaTop = deltaTop;
        this.deltaBottom = deltaBottom;
        this.endRect = endRect;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        PreviewLayoutManager controller = this.target;
        float fraction = (float)((Float)animator.getAnimatedValue());
        // The animated value is read as a Float fraction, and each offset is truncated to int.
        // deltaRight and deltaBottom change the width and height rather than the edges' own
        // positions. Example: start (0,0,100,100) with deltaLeft 10 and deltaRight 20 at fraction
        // 0.5 gives left 5 and right 5+100+10 = 115.
        Rect current = new Rect(this.startRect.left + (int)(fraction * (float)this.deltaLeft), this.startRect.top + (int)(fraction * (float)this.deltaTop), this.startRect.left + (int)(fraction * (float)this.deltaLeft) + this.startRect.width() + (int)(fraction * (float)this.deltaRight), this.startRect.top + (int)(fraction * (float)this.deltaTop) + this.startRect.height() + (int)(fraction * (float)this.deltaBottom));
        controller.setPreviewBounds(current);
        ((List) controller.boundsListeners).forEach(new RectDispatcher(0, current, this.endRect));
    }
}
