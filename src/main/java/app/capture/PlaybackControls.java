/*
 * Drives the animated time and control strip shown over a video. A main-looper UiHandler (code 5)
 * runs animation steps through messages. setControlsVisible either sends message 0 to animate or
 * jumps straight to the end state. createAnimatorSet builds one set that animates the container
 * width while fading the total-time text and divider and changing the time text's alpha.
 * currentAnimator holds the running set so a new request can finish it first.
 */
package app.capture;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Looper;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

import app.handler.UiHandler;
import app.listener.ExpandUpdateListener;

public final class PlaybackControls {
    public Animator currentAnimator;
    public final UiHandler handler = new UiHandler(this, Looper.getMainLooper(), 5);
    public final View container;
    public final View controlLayout;
    public final View divider;
    public int state;
    public final View timeText;
    public final View totalTimeText;
    public boolean visible;

    public PlaybackControls(View view, View view2, TextView textView, TextView textView2, View view3) {
        this.container = view;
        this.controlLayout = view2;
        this.timeText = textView;
        this.totalTimeText = textView2;
        this.divider = view3;
    }

    /**
     * A fade-in goes from alpha 0 to 1 over 200 ms; a fade-out goes from 1 to 0 over 100 ms.
     */
    public static ObjectAnimator fadeAnimator(View view, boolean fadeIn) {
        float endAlpha = 1.0f;
        float startAlpha = fadeIn ? 0.0f : 1.0f;
        if (!fadeIn) {
            endAlpha = 0.0f;
        }
        return ObjectAnimator.ofFloat(view, View.ALPHA, startAlpha, endAlpha).setDuration(fadeIn ? 200L : 100L);
    }

    public final AnimatorSet createAnimatorSet(int fromWidth, int toWidth, boolean expand) {
        ValueAnimator ofFloat = ValueAnimator.ofFloat(0.0f, 1.0f);
        // The 0..1 fraction goes to ExpandUpdateListener with the start width and the delta; for
        // example, 100 to 300 passes start 100 and delta 200.
        ofFloat.addUpdateListener(new ExpandUpdateListener(fromWidth, toWidth - fromWidth, 1, this));
        ofFloat.setDuration(200L).setInterpolator(new PathInterpolator(0.22f, 0.25f, 0.0f, 1.0f));
        // The listener writes toWidth on end, so the container ends at exactly the target width.
        ofFloat.addListener(new WidthAnimatorListener(this, toWidth));
        ObjectAnimator fadeAnimator = fadeAnimator(this.totalTimeText, expand);
        ObjectAnimator fadeAnimator2 = fadeAnimator(this.divider, expand);
        View view = this.timeText;
        float alpha = view.getAlpha();
        AnimatorSet animatorSet = new AnimatorSet();
        // The time text animates from its current alpha, not a fixed start, so reversing mid-way
        // does not jump; its target is 0.6 when expanding and 1.0 when collapsing.
        animatorSet.playTogether(ofFloat, fadeAnimator, fadeAnimator2, ObjectAnimator.ofFloat(view, View.ALPHA, alpha, expand ? 0.6f : 1.0f).setDuration(200L));
        return animatorSet;
    }

    public final void setControlsVisible(boolean visible, boolean animate) {
        this.visible = visible;
        Animator animator = this.currentAnimator;
        UiHandler uiHandler = this.handler;
        // A running animation is ended, jumping to its final values, and queued handler steps are
        // dropped so they cannot play over the new request.
        if (animator != null && animator.isStarted()) {
            this.currentAnimator.end();
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (animate) {
            uiHandler.sendEmptyMessage(0);
            return;
        }
        View view = this.timeText;
        View view2 = this.controlLayout;
        // These values match the end of an expand (layout VISIBLE, time alpha 0.6) or a collapse
        // (GONE, alpha 1.0).
        if (visible) {
            view2.setVisibility(0);
            view.setAlpha(0.6f);
            return;
        }
        view2.setVisibility(8);
        view.setAlpha(1.0f);
    }
}
