/*
 * Runs a deferred UI step on the bottom panel, chosen by actionId. Ids 0 and 3 hide the snapshot
 * button and the gallery button, the default hides the right button layout, and id 1 shows it
 * again. Id 2 is the switch-camera step that BottomPanelClickListener pairs with its press
 * animation. It restores the layout's alpha, plays a press and one full turn of the switch camera
 * button, and asks the presenter to switch cameras. It then logs an event code that depends on
 * whether the activity is recording.
 */
package app.ui.listeners;

import util.ViewAnimUtil;
import android.view.View;
import android.view.animation.RotateAnimation;

import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.beltetra.main.ui.view.BottomPanel;

import animation.AnimationInterpolator;
import app.presenter.BottomPanelPresenter;
import app.util.ViewAlphaUtils;

public final class BottomPanelRunnable implements Runnable {
    public final int actionId;
    public final BottomPanel panel;

    public BottomPanelRunnable(BottomPanel bottomPanel, int actionId) {
        this.actionId = actionId;
        this.panel = bottomPanel;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.actionId) {
            case 0:
                this.panel.snapshotButton.setVisibility(4);
                return;
            case 1:
                this.panel.rightButtonLayout.setVisibility(0);
                return;
            case 2:
                final BottomPanel bottomPanel = this.panel;
                // Alpha is forced back to 1 in case the preceding press animation left the layout
                // partly faded.
                bottomPanel.rightButtonLayout.setAlpha(1.0f);
                ViewAnimUtil.animatePress(bottomPanel.rightButtonLayout);
                View view = bottomPanel.switchCameraButton;
                AnimationInterpolator interpolator = new AnimationInterpolator(1);
                // The duration comes from an integer resource, widened to long for setDuration.
                long integer = bottomPanel.getResources().getInteger(R.integer.animation_duration_switch_camera_button_rotation);
                // Pivot type 1 is Animation.RELATIVE_TO_SELF, so 0.5f on both axes turns the
                // button once about its own centre.
                RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, 1, 0.5f, 1, 0.5f);
                // initialize gets the view's current size so the relative pivot resolves against
                // the button's real width and height.
                rotateAnimation.initialize(view.getWidth(), view.getHeight(), view.getWidth(), view.getHeight());
                rotateAnimation.setStartOffset(0L);
                rotateAnimation.setDuration(integer);
                rotateAnimation.setInterpolator(interpolator);
                view.startAnimation(rotateAnimation);
                BottomPanelPresenter bottomPanelPresenter = (BottomPanelPresenter) bottomPanel.presenter;
                // recordKeyAllowed is cleared only when trySwitchCamera returns true; a refused
                // switch leaves it unchanged.
                if (bottomPanelPresenter.trySwitchCamera()) {
                    bottomPanelPresenter.recordKeyAllowed = false;
                }
                ViewAlphaUtils.logEvent(((BelteTraActivity) bottomPanelPresenter.activity).isRecording() ? "0305" : "0012");
                return;
            case 3:
                this.panel.galleryButton.setVisibility(4);
                return;
            default:
                this.panel.rightButtonLayout.setVisibility(4);
                return;
        }
    }
}
