/*
 * Runs when the PlaybackControls width animation ends and writes the target width into the
 * container's ConstraintLayout params. Animator also calls onAnimationEnd after a cancel, so the
 * container snaps to the target width even when the animation is cancelled. The container's params
 * must be ConstraintLayout.LayoutParams.
 */
package app.capture;

import androidx.constraintlayout.widget.ConstraintLayout;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class WidthAnimatorListener extends AnimatorListenerAdapter {
    public final PlaybackControls owner;
    public final int width;

    public WidthAnimatorListener(PlaybackControls playbackControls, int width) {
        this.owner = playbackControls;
        this.width = width;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        View view = this.owner.container;
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = this.width;
        view.setLayoutParams(layoutParams);
    }
}
