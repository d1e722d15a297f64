/*
 * Carries one of two view actions from PreviewAnimationPresenter onto whatever thread runs it.
 * Action 0 plays the shutter animation, and any other value removes the preview-change animation
 * and sets displayMode to 1. The presenter's view, activity and settings are read when the
 * runnable runs, not when it is built.
 */
package app.presenter;

import android.util.Log;

import app.settings.ui.CameraSettings;

import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.ardrawing.main.ui.view.PreviewAnimation;

import actions.ViewTask;
import effects.ViewAlphaUtils;
import app.camera.util.SystemUtil;

public final class PreviewAnimationRunnable implements Runnable {
    public final int action;
    public final PreviewAnimationPresenter presenter;
    public PreviewAnimationRunnable(PreviewAnimationPresenter presenter, int action) {
        this.action = action;
        this.presenter = presenter;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: {
                PreviewAnimation animation = (PreviewAnimation) presenter.view;
                // The shutter feedback is skipped while recording. The visual flash always plays.
                boolean playSound = !((BelteTraActivity) presenter.activity).isRecording();
                Log.v("PreviewAnimation", "startShutterAnimation");
                ViewAlphaUtils.playShutterAnimation(animation.getContext(), animation.binding.shutterView);
                if (playSound) {
                    SystemUtil.performHapticFeedback(animation.getContext(), animation.binding.shutterView);
                }
                break;
            }
            default: {
                PreviewAnimation animation = (PreviewAnimation) presenter.view;
                Log.v("PreviewAnimation", "requestRemovePreviewChangeAnimation");
                // ViewTask 3 is posted to the view's queue, so the removal runs after this
                // runnable returns, while displayMode changes immediately.
                animation.post(new ViewTask(3, animation));
                ((CameraSettings) presenter.settings).displayMode = 1;
                break;
            }
        }
    }
}
