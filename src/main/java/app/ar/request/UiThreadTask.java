package app.ar.request;

import android.graphics.Rect;
import android.util.Size;
import android.view.View;

import app.ar.drawing.RecordingController;
import app.ar.engine.CaptureSaveTask;
import app.ar.engine.CommonEngine;
import app.ar.engine.RecordingManagerImpl;
import app.beltetra.ActionConsumer;
import app.beltetra.ui.MultiBroadcastReceiver;
import app.capture.CaptureItemViewHolder;
import app.capture.PlaybackControls;

import com.samsung.android.beltetra.main.BelteTraActivity;
import com.sec.android.app.TraceWrapper;

import session.ArSession;

/**
 * The app's UI-thread work, chosen by kind; target is the object the kind names below, and a
 * mismatch throws ClassCastException.
 */
public final class UiThreadTask implements Runnable {
    public final int kind;
    public final Object target;

    public UiThreadTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 10:
                // MultiBroadcastReceiver of the activity: the overheat dialog said the camera turns
                // off, so the activity closes 5 s after it was shown.
                ((BelteTraActivity) ((MultiBroadcastReceiver) this.target).target).finish();
                return;
            case 13:
                // CommonEngine: the request queue ran empty, so setting changes held back while it
                // was busy reach their listeners now.
                ((CommonEngine) this.target).listeners.forEach(new ActionConsumer(1));
                return;
            case 14: {
                // CaptureSaveTask: the picture could not be saved. The take-picture sequence ends
                // and the system keys held for it are given back.
                BelteTraActivity activity = (BelteTraActivity) ArSession.getModel(((CaptureSaveTask) this.target).session).activity;
                if (!activity.isDestroyed()) {
                    activity.setSystemKeysRequested(false);
                }
                TraceWrapper.asyncTraceEnd("TakePictureSequence", 0);
                return;
            }
            case 15:
                // MultiBroadcastReceiver of the recording manager: a ringing call interrupts the
                // recording.
                for (RecordingController controller : ((RecordingManagerImpl) ((MultiBroadcastReceiver) this.target).target).listeners) {
                    controller.onRecordingInterrupted();
                }
                return;
            case 16: {
                // ChangePreviewSurfaceSizeRequest: the preview view takes the rect of its ratio and
                // the surface the matching size; surfaceChanged then ends the request.
                ChangePreviewSurfaceSizeRequest request = (ChangePreviewSurfaceSizeRequest) this.target;
                BelteTraActivity activity = (BelteTraActivity) request.activity;
                CommonEngine engine = (CommonEngine) request.target;
                Rect previewRect = activity.previewLayoutManager.getPreviewRect(request.displayIndex);
                Size previewSize = engine.computePreviewSize(previewRect);
                activity.previewLayoutManager.applyPreviewRect(previewRect);
                engine.previewSurface.setPreviewSize(previewSize.getWidth(), previewSize.getHeight());
                return;
            }
            case 17: {
                // CameraStateRequest HANDLE_CAMERA_ERROR: its value is the error code.
                CameraStateRequest request = (CameraStateRequest) this.target;
                ((CommonEngine) request.target).errorNotifier.reportError(request.timeout);
                return;
            }
            case 18:
                // ArRequest NOTIFY_START_VIDEO_RECORDING_PREPARED waits until the UI thread got here.
                ((CommonEngine) ((ArRequest) this.target).target).cameraRequests.complete(RequestType.NOTIFY_START_VIDEO_RECORDING_PREPARED);
                return;
            case 19:
                // ArRequest NOTIFY_SWITCH_CAMERA_COMPLETED: nothing waits for it and nothing in the
                // app acts on it.
                return;
            case 20:
                // CameraStateRequest NOTIFY_SWITCH_CAMERA_PREPARED (its value the next camera id) waits until the UI thread
                // has taken the new camera id (and its facing) into the settings.
                ((BelteTraActivity) ((CommonEngine) ((CameraStateRequest) this.target).target).activity).cameraSettings.setCameraId(((CameraStateRequest) this.target).timeout);
                ((CommonEngine) ((CameraStateRequest) this.target).target).cameraRequests.complete(RequestType.NOTIFY_SWITCH_CAMERA_PREPARED);
                return;
            case 21:
                // PauseRecordingRequest WAIT_PREVIEW_SURFACE timed out: no preview surface came, so
                // the camera cannot start.
                ((CommonEngine) ((PauseRecordingRequest) this.target).target).errorNotifier.reportError(-1);
                return;
            case 23:
                // SubScreenForFoldPresenter: the maximum file size was reached in dual mode; the
                // recording stop that follows updates the sub screen, nothing more is known to do.
                return;
            case 28: {
                // CaptureItemViewHolder: the check box shows only in checkbox mode.
                CaptureItemViewHolder holder = (CaptureItemViewHolder) this.target;
                holder.getCheckBox().setVisibility(holder.viewState.checkboxMode ? View.VISIBLE : View.GONE);
                return;
            }
            case 29: {
                // PlaybackControls: after the new layout the controls take their state again.
                PlaybackControls controls = (PlaybackControls) this.target;
                controls.setControlsVisible(controls.visible, false);
                return;
            }
            default:
                return;
        }
    }
}
