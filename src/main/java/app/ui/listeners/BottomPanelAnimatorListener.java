/*
 * Swaps which recording controls the bottom panel shows around a transition animation, choosing
 * the direction by actionId. With id 0 the start control is hidden when the animation starts, and
 * at the end the pause and stop controls are shown. Any other id does the reverse: pause and stop
 * are hidden first and the start control is shown at the end. At the end either way the start
 * animation view's animation is cleared and, when TalkBack or accessibility is on, accessibility
 * focus moves to the button that is now visible.
 */
package app.ui.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.util.Log;

import com.samsung.android.beltetra.main.ui.view.BottomPanel;
import com.samsung.android.sdk.SemCompat;

import app.camera.util.SystemUtil;

public final class BottomPanelAnimatorListener extends AnimatorListenerAdapter {
    /**
     * Only 0 selects the forward transition; every other value takes the rewind path.
     */
    public final int actionId;
    public final BottomPanel panel;

    public BottomPanelAnimatorListener(BottomPanel bottomPanel, int actionId) {
        this.actionId = actionId;
        this.panel = bottomPanel;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        switch (this.actionId) {
            case 0:
                Log.d("BottomPanel", "onAnimationEnd");
                // 0 is View.VISIBLE and 4 is View.INVISIBLE, so hidden layouts keep their space
                // and the controls do not shift.
                BottomPanel.getRecordingPauseStopLayout(this.panel).setVisibility(0);
                BottomPanel.getRecordingStartAnimationView(this.panel).clearAnimation();
                // Hidden only if still visible, so a layout that is already invisible is left
                // alone.
                if (BottomPanel.getRecordingStartLayout(this.panel).getVisibility() == 0) {
                    BottomPanel.getRecordingStartLayout(this.panel).setVisibility(4);
                }
                // Focus goes to the stop button so a screen reader user lands on a control that is
                // now visible.
                if (SystemUtil.isTalkBackEnabled(this.panel.getContext()) || SystemUtil.isAccessibilityEnabled(this.panel.getContext())) {
                    SemCompat.requestAccessibilityFocus(BottomPanel.getRecordingStopButton(this.panel));
                    return;
                }
                return;
            default:
                Log.d("BottomPanel", " mRewind onAnimationEnd");
                BottomPanel.getRecordingStartAnimationView(this.panel).clearAnimation();
                BottomPanel.getRecordingStartLayout(this.panel).setVisibility(0);
                // On the rewind path the start button takes focus, since pause and stop were
                // hidden when the animation started.
                if (SystemUtil.isTalkBackEnabled(this.panel.getContext()) || SystemUtil.isAccessibilityEnabled(this.panel.getContext())) {
                    SemCompat.requestAccessibilityFocus(BottomPanel.getRecordingStartButton(this.panel));
                    return;
                }
                return;
        }
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animator) {
        switch (this.actionId) {
            case 0:
                Log.d("BottomPanel", "onAnimationStart");
                this.panel.recordingStartLayout.setVisibility(4);
                return;
            default:
                Log.d("BottomPanel", " mRewind onAnimationStart");
                this.panel.recordingPauseStopLayout.setVisibility(4);
                return;
        }
    }
}
