package compat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.samsung.android.ardrawing.main.ui.view.PreviewAnimation;

/**
 * Ends the switch-camera animation (kind 2): the snapshot that flipped as the preview container's
 * background becomes the blur image at the target bounds, so it stays until the new preview has
 * started and the preview change animation is removed.
 */
public final class AnimatorEndListener extends AnimatorListenerAdapter {
    public final PreviewAnimation animation;
    public final Bitmap bitmap;
    public final Rect targetRect;
    public final int kind;

    public AnimatorEndListener(PreviewAnimation animation, Bitmap bitmap, Rect targetRect, int kind) {
        this.animation = animation;
        this.bitmap = bitmap;
        this.targetRect = targetRect;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        this.animation.binding.previewContainer.setBackground(null);
        this.animation.setBlurImage(this.bitmap, this.targetRect);
    }
}
