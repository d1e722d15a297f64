/*
 * Ends a fade animation of PlaybackControls. Both action codes set a cancelled flag when the
 * animation is cancelled. On end, handler message 2 is sent to the owner's target only if the
 * animation was not cancelled. Any action other than 0 first sets the target's controlLayout to
 * GONE, whether or not it was cancelled. The owner's target must be a PlaybackControls.
 */
package app.capture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.handler.UiHandler;

public final class FadeAnimatorListener extends AnimatorListenerAdapter {
    public final int action;
    /**
     * Animator calls onAnimationEnd after onAnimationCancel, so this flag is what stops a
     * cancelled fade from sending message 2.
     */
    public boolean cancelled;
    public final UiHandler owner;

    public FadeAnimatorListener(UiHandler uiHandler, int action) {
        this.cancelled = false;
        this.action = action;
        this.owner = uiHandler;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationCancel(Animator animator) {
        switch (this.action) {
            case 0:
                super.onAnimationCancel(animator);
                this.cancelled = true;
                return;
            default:
                super.onAnimationCancel(animator);
                this.cancelled = true;
                return;
        }
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        int action = this.action;
        UiHandler uiHandler = this.owner;
        switch (action) {
            case 0:
                super.onAnimationEnd(animator);
                if (!this.cancelled) {
                    ((PlaybackControls) uiHandler.target).handler.sendEmptyMessage(2);
                    return;
                }
                return;
            default:
                super.onAnimationEnd(animator);
                ((PlaybackControls) uiHandler.target).controlLayout.setVisibility(8);
                if (!this.cancelled) {
                    ((PlaybackControls) uiHandler.target).handler.sendEmptyMessage(2);
                    return;
                }
                return;
        }
    }
}
