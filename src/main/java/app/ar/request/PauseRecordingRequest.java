/*
 * Runs one of two request kinds selected by variant, which is fixed by the constructor used.
 * Variant 0 pauses the media recorder, restarts the repeating preview when needed, updates the
 * recording manager and reports the capture state that follows. Variant 1 checks the activity and
 * records whether the preview surface exists; until it does, the request blocks the queue for up
 * to 10 seconds, and a timeout or interruption shuts the session down. Each overridden hook
 * branches on variant, so the queue sees different timeouts, blocking behaviour and allowed
 * states.
 */
package app.ar.request;

import android.media.MediaRecorder;
import android.util.Log;

import app.ar.drawing.ExtendedTextStyleListener;
import app.ar.drawing.RecordingState;
import app.ar.drawing.SessionState;
import app.ar.engine.CommonEngine;
import app.ar.engine.RecordEventRunnable;
import app.ar.engine.RecordingManagerImpl;

import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;

public final class PauseRecordingRequest
extends ArRequest2 {
    // 0: pause video recording, 1: wait for the preview surface
    public final int variant;
    /**
     * In variant 0 this says whether the pause is part of a facing switch; in variant 1 execute
     * overwrites it with whether the preview surface was created.
     */
    public boolean mIsFacingSwitch;

    public PauseRecordingRequest(app.ar.engine.MakerHolder requestContext, RequestType requestType, ExtendedTextStyleListener listener) {
        super(requestContext, requestType, listener);
        this.variant = 1;
        this.mIsFacingSwitch = false;
    }

    public PauseRecordingRequest(app.ar.engine.MakerHolder requestContext, ExtendedTextStyleListener listener, RequestType requestType, Boolean isFacingSwitch) {
        super(requestContext, requestType, listener);
        this.variant = 0;
        this.mIsFacingSwitch = isFacingSwitch;
    }

    @Override
    public void execute() {
        switch (this.variant) {
            case 0: {
                MakerInterface makerInterface = (MakerInterface) this.context.maker;
                CommonEngine commonEngine = (CommonEngine) this.target;
                MediaRecorder mediaRecorder = commonEngine.recordingManager.mediaRecorder;
                try {
                    mediaRecorder.pause();
                    // The repeating preview is restarted only when isArcoreReady is false.
                    if (!commonEngine.arProcessor.isArcoreReady()) {
                        makerInterface.startPreviewRepeating();
                    }
                } catch (CamAccessException camAccessException) {
                    Log.e("ArRequest", "CamAccessException : " + camAccessException.getMessage());
                    // A camera access failure also reaches the engine's error handler with its
                    // reason before the session shuts down.
                    int reason = camAccessException.getReason();
                    commonEngine.onCameraError(reason);
                    this.resultState = SessionState.SHUTDOWN;
                    this.cancelled = true;
                    return;
                } catch (InvalidOperationException invalidOperationException) {
                    Log.e("ArRequest", "InvalidOperationException : " + invalidOperationException.getMessage());
                    this.resultState = SessionState.SHUTDOWN;
                    this.cancelled = true;
                    return;
                } catch (IllegalStateException illegalStateException) {
                    Log.e("ArRequest", "Could not pause media recorder. " + illegalStateException.getMessage());
                    // A recorder that cannot pause is reported as a recording error with code -11,
                    // and the session state is left as it is.
                    commonEngine.recordingManager.handleRecordingError(-11);
                    this.cancelled = true;
                    return;
                } finally {
                    // Runs on every path, including the early returns from the catch blocks.
                    commonEngine.applyAudioRestriction(false);
                }
                boolean isFacingSwitch = this.mIsFacingSwitch;
                RecordingManagerImpl recordingManager = commonEngine.recordingManager;
                Log.d("RecordingManagerImpl", "onRecordingPaused isFacingSwitch: " + isFacingSwitch);
                if (!isFacingSwitch) {
                    // paused is true only if the manager was in state 8 just before it moves to
                    // state 4; a facing switch skips this update and the UI event.
                    recordingManager.paused = recordingManager.state == 8;
                    recordingManager.changeState(4);
                    RecordEventRunnable pausedEvent = new RecordEventRunnable(recordingManager, 2);
                    recordingManager.controller.postToUiThread(pausedEvent);
                }
                boolean bl = this.mIsFacingSwitch;
                RecordingState recordingState = RecordingState.SWITCHING_RECORD_FACING;
                // The result is SWITCHING_RECORD_FACING for a facing switch and RECORDING when the
                // engine was already switching facing; otherwise it stays null, so the queue
                // leaves the capture state unchanged.
                if (bl) {
                    this.resultCaptureState = recordingState;
                    return;
                }
                RecordingState recordingState2 = commonEngine.captureState;
                if (recordingState2 != recordingState) return;
                this.resultCaptureState = RecordingState.RECORDING;
                return;
            }
            default: {
                CommonEngine commonEngine =
                        (CommonEngine) this.target;
                if (!((BelteTraActivity) commonEngine.activity).resumed) {
                    Log.e("ArRequest", "WaitPreviewSurfaceRequest : Activity is not running, return.");
                    // Cancelling also makes the queue skip waiting for a signal.
                    this.resultState = SessionState.SHUTDOWN;
                    this.cancelled = true;
                } else {
                    this.mIsFacingSwitch = commonEngine.previewSurface.surfaceCreated;
                    Log.v("ArRequest", "WaitPreviewSurfaceRequest : mIsSurfaceCreated = " + this.mIsFacingSwitch);
                }
                return;
            }
        }
    }

    @Override
    public int getTimeoutMillis() {
        switch (this.variant) {
            default: {
                return 5000;
            }
            case 1:
        }
        return 10000;
    }

    @Override
    public boolean waitsForSignal() {
        switch (this.variant) {
            case 1:
                return !this.mIsFacingSwitch;
            default:
                return ((Object) this) instanceof BlockingRequest;
        }
    }

    @Override
    public boolean isAllowedInCaptureState(RecordingState recordingState) {
        switch (this.variant) {
            case 0:
                return recordingState == RecordingState.RECORDING || recordingState == RecordingState.SWITCHING_RECORD_FACING;
            default:
                return recordingState == RecordingState.IDLE || recordingState == RecordingState.SWITCHING_RECORD_FACING;
        }
    }

    @Override
    public boolean isAllowedInState(SessionState sessionState) {
        switch (this.variant) {
            default: {
                SessionState sessionState2 = SessionState.CONNECTING;
                return sessionState == sessionState2;
            }
            case 0:
        }
        SessionState sessionState3 = SessionState.PREVIEWING;
        return sessionState == sessionState3;
    }

    @Override
    public void onInterrupted() {
        switch (this.variant) {
            default: {
                return;
            }
            case 1:
        }
        SessionState sessionState = SessionState.SHUTDOWN;
        this.resultState = sessionState;
    }

    @Override
    public void onTimeout() {
        switch (this.variant) {
            default: {
                return;
            }
            case 1:
        }
        SessionState sessionState = SessionState.SHUTDOWN;
        this.resultState = sessionState;
        UiThreadTask timeoutTask = new UiThreadTask(21, this);
        ((CommonEngine) this.target).postToUiThread(timeoutTask);
    }
}
