/*
 * Handles taps on the bottom panel's buttons, picking the action by the actionId fixed at
 * construction. Id 0 opens the gallery from the thumbnail view and 1 plays a press animation on
 * the right button layout, paired with a BottomPanelRunnable of id 2. Ids 2 and 3 start or stop
 * recording through the presenter, 4 toggles pause and resume, and any other id asks for a video
 * snapshot. The pause, resume and snapshot paths read the presenter's engine, settings and view
 * directly and submit typed requests to the engine's camera request queue.
 */
package app.ui.listeners;

import util.ViewAnimUtil;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import app.ar.drawing.RecordingState;
import app.ar.engine.CommonEngine;
import app.ar.engine.RecordingManagerImpl;
import app.ar.request.RequestType;
import app.presenter.BaseDrawingPresenter;
import app.presenter.BottomPanelPresenter;
import app.settings.ui.CameraSettings;
import app.util.ViewAlphaUtils;
import contract.BottomPanelView;
import app.contract.ViewContract;

import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.beltetra.main.ui.view.BottomPanel;

public final class BottomPanelClickListener implements View.OnClickListener {
    public final int actionId;
    public final BottomPanel panel;

    public BottomPanelClickListener(BottomPanel bottomPanel, int actionId) {
        this.actionId = actionId;
        this.panel = bottomPanel;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int id = this.actionId;
        final BottomPanel bottomPanel = this.panel;
        switch (id) {
            case 0:
                // The presenter's view and activity are cast to the panel view contract and the
                // activity type; an event code is logged only after launchGallery returns.
                BaseDrawingPresenter bottomPanelPresenter = (BottomPanelPresenter) bottomPanel.presenter;
                ImageView imageThumbnailView = ((BottomPanelView) bottomPanelPresenter.view).getImageThumbnailView();
                ((BelteTraActivity) bottomPanelPresenter.activity).launchGallery(imageThumbnailView, null);
                ViewAlphaUtils.logEvent("0010");
                return;
            case 1:
                // The runnable with id 2 is the one that resets the layout's alpha, rotates the
                // switch camera button and asks the presenter to switch cameras.
                ViewAnimUtil.animateThen(bottomPanel.rightButtonLayout, new BottomPanelRunnable(bottomPanel, 2));
                return;
            case 2:
                ((BottomPanelPresenter) bottomPanel.presenter).startRecording();
                return;
            case 3:
                ((BottomPanelPresenter) bottomPanel.presenter).stopOrCancelRecording();
                return;
            case 4:
                BaseDrawingPresenter bottomPanelPresenter2 = (BottomPanelPresenter) bottomPanel.presenter;
                bottomPanelPresenter2.getClass();
                Log.d("BottomPanelPresenter", "handlePauseResumeRecordingClicked");
                CommonEngine engine = (CommonEngine) bottomPanelPresenter2.engine;
                // When shouldNotifyRecording is false nothing changes, not even the button image,
                // so a tap in that state is only logged.
                if (!engine.recordingManager.shouldNotifyRecording()) {
                    Log.d("BottomPanelPresenter", "pauseRecording : pause recording is not available.");
                    return;
                }
                RecordingManagerImpl recordingManager = engine.recordingManager;
                int recordingState = recordingManager.state;
                CommonEngine managerEngine = recordingManager.controller;
                CameraSettings cameraSettings = bottomPanelPresenter2.settings;
                ViewContract panelView = bottomPanelPresenter2.view;
                // state 4 means the recording is paused
                if (recordingState != 4) {
                    Log.d("BottomPanelPresenter", "pauseRecording");
                    ((BottomPanel) (BottomPanelView) panelView).showPauseResumeResumeImage();
                    ViewAlphaUtils.logEventDetail("0301", "1");
                    // The logged state code depends on cameraFacing: facing 0 logs one code, any
                    // other facing the other.
                    ViewAlphaUtils.logState(cameraSettings.cameraFacing == 0 ? "005" : "006");
                    Log.d("RecordingManagerImpl", "pauseVideoRecording");
                    managerEngine.cameraRequests.submitWithValue(RequestType.PAUSE_VIDEO_RECORDING, Boolean.FALSE);
                } else {
                    // From the paused state the panel shows the pause image again and
                    // RESUME_VIDEO_RECORDING is submitted with no value.
                    Log.d("BottomPanelPresenter", "resumeRecording");
                    ((BottomPanel) (BottomPanelView) panelView).showPauseResumePauseImage();
                    ViewAlphaUtils.logEventDetail("0301", "0");
                    ViewAlphaUtils.logState(cameraSettings.cameraFacing == 0 ? "003" : "004");
                    Log.d("RecordingManagerImpl", "resumeVideoRecording");
                    managerEngine.cameraRequests.submit(RequestType.RESUME_VIDEO_RECORDING);
                }
                return;
            default:
                BaseDrawingPresenter bottomPanelPresenter3 = (BottomPanelPresenter) bottomPanel.presenter;
                bottomPanelPresenter3.getClass();
                ViewAlphaUtils.logEvent("0304");
                CommonEngine commonEngine = (CommonEngine) bottomPanelPresenter3.engine;
                // A snapshot is submitted only if all three checks pass: the engine is previewing,
                // the capture state is RECORDING and no TAKE_VIDEO_SNAPSHOT is already pending.
                // The first check that fails is logged as a warning and the tap is ignored, so
                // repeated taps cannot queue a second snapshot.
                int canTakeSnapshot = 0;
                if (!commonEngine.isPreviewing()) {
                    StringBuilder message = new StringBuilder("Take video snapshot is not available because wrong state for take picture = ");
                    message.append(commonEngine.engineState);
                    Log.w("ARCommonEngine", message.toString());
                } else if (!commonEngine.isCaptureState(RecordingState.RECORDING)) {
                    StringBuilder message = new StringBuilder("Take video snapshot is not available because wrong capture state for take picture: ");
                    message.append(commonEngine.captureState);
                    Log.w("ARCommonEngine", message.toString());
                } else if (commonEngine.cameraRequests.isPending(RequestType.TAKE_VIDEO_SNAPSHOT)) {
                    Log.w("ARCommonEngine", "Take video snapshot is not available because it is already requested.");
                } else {
                    canTakeSnapshot = 1;
                }
                if (canTakeSnapshot != 0) {
                    commonEngine.cameraRequests.submit(RequestType.TAKE_VIDEO_SNAPSHOT);
                    return;
                }
                return;
        }
    }
}
