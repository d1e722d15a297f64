package manager;

import android.animation.ValueAnimator;
import android.graphics.Rect;

import preview.PreviewLayoutManager;

/**
 * Moves the preview from start towards end as the transition animator runs: each frame applies
 * start plus the animated fraction of the deltas.
 */
public final class PreviewTransitionUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final PreviewLayoutManager manager;
    public final Rect start;
    public final int deltaLeft;
    public final int deltaWidth;
    public final int deltaTop;
    public final int deltaHeight;
    public final Rect end;

    public PreviewTransitionUpdateListener(PreviewLayoutManager manager, Rect start, int deltaLeft, int deltaWidth, int deltaTop, int deltaHeight, Rect end) {
        this.manager = manager;
        this.start = start;
        this.deltaLeft = deltaLeft;
        this.deltaWidth = deltaWidth;
        this.deltaTop = deltaTop;
        this.deltaHeight = deltaHeight;
        this.end = end;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = (Float) animation.getAnimatedValue();
        if (fraction >= 1.0f) {
            this.manager.applyPreviewRect(this.end);
            return;
        }
        int left = this.start.left + (int) (this.deltaLeft * fraction);
        int top = this.start.top + (int) (this.deltaTop * fraction);
        int width = this.start.width() + (int) (this.deltaWidth * fraction);
        int height = this.start.height() + (int) (this.deltaHeight * fraction);
        this.manager.applyPreviewRect(new Rect(left, top, left + width, top + height));
    }
}
