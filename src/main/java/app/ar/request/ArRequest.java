/*
 * Runs one step of the AR camera pipeline, chosen by the integer code in requestType: preview
 * start and stop, focus triggers, preview and video snapshots, picture capture, and video
 * recording prepare, start, resume, stop and teardown. The overridden query methods describe the
 * request to whatever schedules it: the session and recording states it may run in, the
 * transitional state it enters, whether it can be interrupted and whether it waits for a signal.
 * execute then works on the CommonEngine held in target and the MakerInterface held in
 * context.maker, and reports the outcome through the inherited resultState, resultCaptureState and
 * cancelled fields. Codes also cooperate through engine state: code 7 calls setAfTriggerState(2),
 * and waitAeAfTrigger only acts when triggerState is 2.
 */
package app.ar.request;

import android.graphics.Rect;
import android.hardware.camera2.CaptureRequest;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;
import android.util.Range;
import android.view.Surface;

import app.ar.drawing.CameraCapability;
import app.ar.drawing.DrawingHost;
import app.ar.drawing.ExtendedTextStyleListener;
import app.ar.drawing.Finishable;
import app.ar.drawing.PenEffect;
import app.ar.drawing.RecordingState;
import app.ar.drawing.SessionState;

import app.ar.engine.AeAfManager;
import app.ar.engine.ArProcessorImpl;
import app.ar.engine.CommonEngine;
import app.ar.engine.PreviewRequestListener;
import app.ar.engine.PreviewStartTask;
import app.ar.engine.PreviewSurface;
import app.ar.engine.RecordEventRunnable;
import app.ar.engine.RecordingManagerImpl;

import app.settings.ui.CameraSettings;

import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.MakerPublicKey;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.sec.android.app.TraceWrapper;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One final class covers every request kind: each override switches on the integer code, so adding
 * a kind means adding a case to each switch whose default does not already fit it.
 */
public final class ArRequest extends ArRequest2 {
    /**
     * Holds the baseRequestIdx constructor argument, not the RequestType passed to the superclass.
     * Every switch in this class reads this int, and codes without their own case fall through to
     * each method's default branch.
     */
    public final int requestType;

    /**
     * Builds the request without touching the engine, so the sensor rotation is left as it is; the
     * four-argument form refreshes it.
     */
    public ArRequest(app.ar.engine.MakerHolder context, ExtendedTextStyleListener extendedTextStyleListener, RequestType requestType, int baseRequestIdx, int randomInt) {
        super(context, requestType, extendedTextStyleListener);
        this.requestType = baseRequestIdx;
    }

    /**
     * The listener is cast to CommonEngine, so any other ExtendedTextStyleListener throws
     * ClassCastException here. The sensor rotation is refreshed when the request is built, not
     * when it later executes.
     */
    public ArRequest(app.ar.engine.MakerHolder context, ExtendedTextStyleListener extendedTextStyleListener, RequestType requestType, int baseRequestIdx) {
        super(context, requestType, extendedTextStyleListener);
        this.requestType = baseRequestIdx;
        CommonEngine commonEngine = (CommonEngine) extendedTextStyleListener;
        commonEngine.updateSensorRotation();
    }

    @Override
    public final SessionState getSessionState() {
        SessionState returnState;
        switch (this.requestType) {
            case 11:
                returnState = SessionState.PREVIEW_STARTING;
                break;

            // Stopping a preview on an engine that is already SHUTDOWN reports SHUTDOWN instead of
            // PREVIEW_STOPPING, so no stopping phase is entered from a dead session.
            case 13:
                returnState = SessionState.SHUTDOWN;
                CommonEngine device = (CommonEngine) this.target;
                if (device.engineState != SessionState.SHUTDOWN) {
                    returnState = SessionState.PREVIEW_STOPPING;
                }
                break;

            default:
                returnState = null;
                break;
        }
        return returnState;
    }

    @Override
    public final RecordingState getCaptureState() {
        RecordingState returnState;
        switch (this.requestType) {
            case 7:
                returnState = RecordingState.PREPARING;
                break;

            case 15:
                returnState = RecordingState.CAPTURING;
                break;

            case 12:
                returnState = RecordingState.STARTING;
                break;

            case 2:
            case 14:
                returnState = RecordingState.STOPPING;
                break;

            default:
                returnState = null;
                break;
        }
        return returnState;
    }

    @Override
    public final boolean isInterruptible() {
        boolean isInterruptible = true;
        switch (this.requestType) {
            case 17:
            case 16:
                isInterruptible = false;
                break;

            default:
                // The cast to Object lets the instanceof test compile against a type that is not a
                // supertype of this final class.
                if ((Object) this instanceof CreateBasicPhotoMakerRequest) {
                    isInterruptible = false;
                }
                break;
        }
        return isInterruptible;
    }

    @Override
    public final boolean isAllowedInState(SessionState sessionState) {
        boolean isAllowed = false;
        // These locals only alias enum constants; == is the right comparison for enum values.
        SessionState sessionState2 = SessionState.CONNECTING;
        SessionState sessionState3 = SessionState.CONNECTED;
        SessionState sessionState4 = SessionState.SHUTDOWN;
        SessionState sessionState5 = SessionState.PREVIEWING;
        switch (this.requestType) {
            case 2:
            case 14:
                // Nested test: PREVIEWING skips straight to the allow, SHUTDOWN also reaches it,
                // and any other state breaks with false.
                if (sessionState != sessionState5) {
                    if (sessionState != sessionState4) {
                        break;
                    }
                }
                isAllowed = true;
                break;
            case 13:
                if (sessionState != sessionState5) {
                    if (sessionState != sessionState4) {
                        break;
                    }
                }
                isAllowed = true;
                break;
            case 4:
                isAllowed = true;
                break;
            case 0:
            case 1:
            case 3:
            case 17:
            case 7:
            case 9:
            case 12:
            case 15:
            case 16:
            // The default label sits mid-switch, but Java dispatches by label, so the cases
            // written after it still match. The listed codes share the PREVIEWING-only rule with
            // unknown codes.
            default:
                if (sessionState == sessionState5) {
                    isAllowed = true;
                    break;
                }
                break;
            case 5:
            case 8:
                if (sessionState == sessionState2) {
                    isAllowed = true;
                    break;
                }
                if (sessionState == sessionState5) {
                    isAllowed = true;
                    break;
                }
                break;
            case 11:
                if (sessionState == sessionState3) {
                    isAllowed = true;
                    break;
                }
                break;
            case 6:
                if (sessionState == sessionState3) {
                    isAllowed = true;
                    break;
                }
                break;
            case 10:
                if (sessionState == SessionState.OPENED) {
                    isAllowed = true;
                    break;
                }
                if (sessionState == sessionState3) {
                    isAllowed = true;
                    break;
                }
                if (sessionState == sessionState5) {
                    isAllowed = true;
                    break;
                }
                break;
        }
        return isAllowed;
    }

    @Override
    public final boolean isAllowedInCaptureState(RecordingState captureState) {
        boolean isAllowed = false;
        RecordingState idleState = RecordingState.IDLE;
        RecordingState recordingState = RecordingState.RECORDING;
        RecordingState startingState = RecordingState.STARTING;
        RecordingState prepareingState = RecordingState.PREPARING;
        RecordingState switchingState = RecordingState.SWITCHING_RECORD_FACING;
        switch (this.requestType) {
            // Code 3 runs only when nothing is recording or capturing.
            case 3:
                if (captureState == idleState) {
                    isAllowed = true;
                    break;
                }
                break;
            // Code 0 (AF trigger) may run while idle, capturing or recording, so focus can still
            // be driven during a recording.
            case 0:
                if (captureState == idleState) {
                    isAllowed = true;
                    break;
                }
                if (captureState == RecordingState.CAPTURING) {
                    isAllowed = true;
                    break;
                }
                if (captureState == recordingState) {
                    isAllowed = true;
                    break;
                }
                break;
            // Codes 1 and 15 both require PREPARING, the state code 7 reports through
            // getCaptureState.
            case 1:
                if (captureState == prepareingState) {
                    isAllowed = true;
                    break;
                }
                break;
            case 15:
                if (captureState == prepareingState) {
                    isAllowed = true;
                    break;
                }
                break;
            // Code 17 (video snapshot) only makes sense during an active recording.
            case 17:
                if (captureState == recordingState) {
                    isAllowed = true;
                    break;
                }
                break;
            // Code 11 (start preview) also accepts SWITCHING_RECORD_FACING, so preview can restart
            // while recording switches camera facing.
            case 11:
                if (captureState == idleState) {
                    isAllowed = true;
                    break;
                }
                if (captureState == switchingState) {
                    isAllowed = true;
                    break;
                }
                break;
            case 12:
                if (captureState == idleState) {
                    isAllowed = true;
                    break;
                }
                break;
            case 2:
                if (captureState == recordingState) {
                    isAllowed = true;
                    break;
                }
                if (captureState == idleState) {
                    isAllowed = true;
                    break;
                }
                if (captureState == startingState) {
                    isAllowed = true;
                    break;
                }
                break;
            case 14:
                if (captureState == recordingState) {
                    isAllowed = true;
                    break;
                }
                if (captureState == switchingState) {
                    isAllowed = true;
                    break;
                }
                if (captureState == startingState) {
                    isAllowed = true;
                    break;
                }
                break;
            // Code 9 (resume recording) accepts RECORDING or SWITCHING_RECORD_FACING.
            case 9:
                if (captureState == recordingState) {
                    isAllowed = true;
                    break;
                }
                if (captureState == switchingState) {
                    isAllowed = true;
                    break;
                }
                break;
            case 4:
                isAllowed = true;
                break;
            // Code 16 (preview snapshot) accepts SWITCHING_RECORD_FACING, RECORDING or IDLE.
            case 16:
                if (captureState == switchingState) {
                    isAllowed = true;
                    break;
                }
                if (captureState == recordingState) {
                    isAllowed = true;
                    break;
                }
                if (captureState == idleState) {
                    isAllowed = true;
                    break;
                }
                break;
            case 6:
                if (captureState == idleState) {
                    isAllowed = true;
                    break;
                }
                if (captureState == switchingState) {
                    isAllowed = true;
                    break;
                }
                break;
            // Codes 13 and 10 share the same rule as code 6: IDLE or SWITCHING_RECORD_FACING.
            case 13:
            case 10:
                if (captureState == idleState) {
                    isAllowed = true;
                    break;
                }
                if (captureState == switchingState) {
                    isAllowed = true;
                    break;
                }
                break;
            // Codes 8 and 5 both touch the MediaRecorder in execute, so they are limited to IDLE.
            case 8:
            case 5:
                if (captureState == idleState) {
                    isAllowed = true;
                    break;
                }
                break;
            case 7:
                if (captureState == idleState) {
                    isAllowed = true;
                    break;
                }
                break;
            default:
                if (captureState == idleState) {
                    isAllowed = true;
                    break;
                }
                if (captureState == prepareingState) {
                    isAllowed = true;
                    break;
                }
                break;
        }
        return isAllowed;
    }

    @Override
    public final boolean waitsForSignal() {
        boolean waitsForSignal;
        switch (this.requestType) {
            case 3:
            case 11:
            case 15:
            case 16:
            case 17:
                waitsForSignal = true;
                break;

            default:
                if ((Object) this instanceof ChangePreviewSurfaceSizeRequest) {
                    waitsForSignal = true;
                } else {
                    waitsForSignal = false;
                }
                break;
        }
        return waitsForSignal;
    }

    @Override
    public final void onTimeout() {
        switch (this.requestType) {
            case 11:
                resultState = SessionState.SHUTDOWN;
                break;
        }
    }

    @Override
    public final void onInterrupted() {
        switch (this.requestType) {
            case 11:
            case 17:
            case 3:
                resultState = SessionState.SHUTDOWN;
                break;
        }
    }

    @Override
    public final void execute() {
        // Fixed fallbacks: mainReturn is always SHUTDOWN and capMainReturn is always IDLE.
        // Branches write them on failure, and some also write capMainReturn on success.
        SessionState mainReturn = SessionState.SHUTDOWN;
        RecordingState capMainReturn = RecordingState.IDLE;
        switch (this.requestType) {
            case 0:
                // Code 0: the maker is driven only when isArcoreReady is false; otherwise the
                // branch does nothing.
                MakerInterface makerInterface = (MakerInterface) context.maker;
                try {
                    CommonEngine cameraDevice = (CommonEngine) target;
                    // The AF trigger and the tracked trigger state are updated together, so
                    // aeAfManager matches what was sent to the maker.
                    if (!cameraDevice.arProcessor.isArcoreReady()) {
                        makerInterface.setAfTrigger(2);
                        ((CommonEngine) target).aeAfManager.setAfTriggerState(4);
                    }
                } catch (CamAccessException e) {
                    // The reason code from CamAccessException goes to the engine unchanged, and
                    // the session is marked SHUTDOWN.
                    Log.e("ArRequest", "CamAccessException : " + e.getMessage());
                    int error = e.getReason();
                    ((CommonEngine) target).onCameraError(error);
                    resultState = SessionState.SHUTDOWN;
                    cancelled = true;
                } catch (IllegalStateException | InvalidOperationException | UnsupportedOperationException e) {
                    Log.e("ArRequest", "Exception : " + e.getMessage());
                    resultState = mainReturn;
                    cancelled = true;
                }
                break;

            case 1:
                // Code 1 sends the AF and AE precapture triggers in one call, again only when
                // isArcoreReady is false.
                makerInterface = (MakerInterface) context.maker;
                try {
                    CommonEngine cameraDevice = (CommonEngine) target;
                    if (!cameraDevice.arProcessor.isArcoreReady()) {
                        makerInterface.setAfAndAePreCaptureTrigger(2, 2);
                    }
                } catch (CamAccessException e) {
                    Log.e("ArRequest", "CamAccessException : " + e.getMessage());
                    int error = e.getReason();
                    ((CommonEngine) target).onCameraError(error);
                    resultState = SessionState.SHUTDOWN;
                    cancelled = true;
                } catch (IllegalStateException | InvalidOperationException | UnsupportedOperationException e) {
                    Log.e("ArRequest", "Exception : " + e.getMessage());
                    resultState = mainReturn;
                    cancelled = true;
                } finally {
                    // This finally resets the recording state to IDLE on every path, including
                    // success.
                    resultCaptureState = capMainReturn;
                }
                break;

            case 2:
                // Code 2 restarts the preview and cancels the recording in progress.
                makerInterface = (MakerInterface) context.maker;
                // Each exit path posts its own RequestRunnable variant.
                int runnableIndex = 4;
                // runnableIndex is 0 on success and 1, 3 or 2 for the caught exceptions. It stays
                // 4 only when an exception escapes these catches; the finally still posts, and
                // then the exception propagates.
                try {
                    CommonEngine cameraDevice = (CommonEngine) target;
                    if (!cameraDevice.arProcessor.isArcoreReady()) {
                        makerInterface.startPreviewRepeating();
                    }
                    runnableIndex = 0;
                } catch (CamAccessException e) {
                    Log.e("ArRequest", "CamAccessException : " + e.getMessage());
                    int error = e.getReason();
                    ((CommonEngine) target).onCameraError(error);
                    resultState = SessionState.SHUTDOWN;
                    cancelled = true;
                    runnableIndex = 1;
                } catch (IllegalStateException e) {
                    Log.e("ArRequest", "IllegalStateException : " + e.getMessage());
                    resultState = mainReturn;
                    cancelled = true;
                    runnableIndex = 3;
                } catch (InvalidOperationException e) {
                    Log.e("ArRequest", "InvalidOperationException : " + e.getMessage());
                    resultState = mainReturn;
                    cancelled = true;
                    runnableIndex = 2;
                } finally {
                    ((CommonEngine) target).postToUiThread(new RequestRunnable(this, runnableIndex));
                    resultCaptureState = capMainReturn;
                }
                // Because the catches do not return, this teardown runs even when restarting the
                // preview failed: audio focus is abandoned, the recorder released, its temp file
                // deleted and the cancellation event posted.
                RecordingManagerImpl videoMediaRecorder = ((CommonEngine) target).recordingManager;
                Log.d("RecordingManagerImpl", "onRecordingCancelled");
                ((BelteTraActivity) videoMediaRecorder.host).soundManager.abandonAudioFocus();
                videoMediaRecorder.releaseMediaRecorder();
                videoMediaRecorder.deleteTempFile();
                videoMediaRecorder.changeState(1);
                videoMediaRecorder.controller.postToUiThread(new RecordEventRunnable(videoMediaRecorder, 5));
                // Clearing all three timing fields stops a later start from adding the cancelled
                // take's accumulatedTime to recordedTime, as code 12 does on restart.
                videoMediaRecorder.lastReportedTime = 0L;
                videoMediaRecorder.durationProgress = 0L;
                videoMediaRecorder.accumulatedTime = 0L;
                videoMediaRecorder.notifyRecordingStatus(false);
                break;

            case 3:
                // Codes 3 and 4 do their work on the UI thread; execute only posts a UiThreadTask
                // carrying this request and returns. Code 3 also reports waitsForSignal true, code
                // 4 does not.
                Runnable runnable2 = new UiThreadTask(18, this);
                ((CommonEngine) target).postToUiThread(runnable2);
                break;

            case 4:
                Runnable runnable3 = new UiThreadTask(19, this);
                ((CommonEngine) target).postToUiThread(runnable3);
                break;

            case 5:
                // Code 5 prepares a recorder: the old one is released, a new MediaRecorder is
                // created if the field is null, prepareMediaRecorder configures it and prepare()
                // is called last.
                CommonEngine commonEngine = (CommonEngine) target;
                RecordingManagerImpl RecordingManagerImpl3 = commonEngine.recordingManager;
                RecordingManagerImpl3.releaseMediaRecorder();
                if (RecordingManagerImpl3.mediaRecorder == null) {
                    RecordingManagerImpl3.mediaRecorder = new MediaRecorder();
                }
                RecordingManagerImpl videoRecordingCoordinatorActivatedImpl = commonEngine.recordingManager;
                // The recorder reference is read before prepareMediaRecorder runs, and it is this
                // object whose prepare() is called.
                MediaRecorder mediaRecorderInstance = videoRecordingCoordinatorActivatedImpl.mediaRecorder;
                boolean isPrepared = videoRecordingCoordinatorActivatedImpl.prepareMediaRecorder();
                // A failed configuration or prepare() reports -11 to the recording manager, sets
                // SHUTDOWN and cancels.
                if (!isPrepared) {
                    videoRecordingCoordinatorActivatedImpl.handleRecordingError(-11);
                    resultState = SessionState.SHUTDOWN;
                    cancelled = true;
                } else {
                    try {
                        mediaRecorderInstance.prepare();
                    } catch (IllegalStateException | IOException e) {
                        Log.e("ArRequest", "Could not prepare media recorder : " + e.getMessage());
                        videoRecordingCoordinatorActivatedImpl.handleRecordingError(-11);
                        resultState = mainReturn;
                        cancelled = true;
                    }
                }
                break;

            case 9:
                // Code 9 resumes a recording: the preview repeat is restarted unless isArcoreReady
                // is true (the logged sequence number is then 0), then the recorder resumes. Each
                // catch returns, so the resume bookkeeping below runs only on success.
                makerInterface = (MakerInterface) context.maker;
                CommonEngine commonEngine2 = (CommonEngine) target;
                RecordingManagerImpl videoMediaRecorder2 = commonEngine2.recordingManager;
                videoMediaRecorder2 = commonEngine2.recordingManager;
                MediaRecorder recorderForResume = videoMediaRecorder2.mediaRecorder;
                int repeattingResumeRcquestSeqNum;
                try {
                    repeattingResumeRcquestSeqNum = ((CommonEngine) target).arProcessor.isArcoreReady() ? 0 : makerInterface.startPreviewRepeating();
                    recorderForResume.resume();
                } catch (CamAccessException e) {
                    Log.e("ArRequest", "CamAccessException : " + e.getMessage());
                    int error = e.getReason();
                    commonEngine2.onCameraError(error);
                    resultState = SessionState.SHUTDOWN;
                    cancelled = true;
                    return;
                } catch (IllegalStateException e) {
                    Log.e("ArRequest", "Could not resume media recorder : " + e.getMessage());
                    videoMediaRecorder2.handleRecordingError(-11);
                    cancelled = true;
                    return;
                } catch (InvalidOperationException e) {
                    Log.e("ArRequest", "InvalidOperationException : " + e.getMessage());
                    resultState = mainReturn;
                    cancelled = true;
                    return;
                }
                // Audio restriction and the recorder's input surface are re-applied only after
                // resume succeeded.
                commonEngine2.applyAudioRestriction(true);
                Log.d("RequestEventManager", "onResumeVideoRecordingRequested : " + repeattingResumeRcquestSeqNum);
                Log.d("RecordingManagerImpl", "onRecordingResumed");
                CommonEngine resumeController = videoMediaRecorder2.controller;
                if (resumeController.arProcessor.isVizArActivated()) {
                    // The recorder surface can be null; only a non-null one is handed to the AR
                    // processor, and only while the Viz AR processor is active.
                    Surface resumeSurface = videoMediaRecorder2.mediaRecorder.getSurface();
                    if (resumeSurface != null) {
                        resumeController.arProcessor.setRecordingSurface(resumeSurface);
                    }
                }
                // State 3 and event 1 are the resume markers here; code 12 posts event 0 for a
                // fresh start.
                videoMediaRecorder2.changeState(3);
                resumeController.postToUiThread(new RecordEventRunnable(videoMediaRecorder2, 1));
                break;

            case 10:
                // Code 10 makes no camera call; it only moves the session to CONNECTING.
                resultState = SessionState.CONNECTING;
                break;

            case 11:
                // Code 11 starts the repeating preview. Only a successful start reaches
                // PREVIEWING; on failure the branch returns with SHUTDOWN, as onTimeout and
                // onInterrupted also do for this code.
                makerInterface = (MakerInterface) context.maker;
                int repeatingRequestSequenceId;
                try {
                    TraceWrapper.asyncTraceBegin("StartPreviewRequest", 0);
                    Log.i("ARDoodle", "Device - StartPreviewRequest : Start[" + System.currentTimeMillis() + "]");
                    // Unlike codes 2, 9 and 12, this start does not check isArcoreReady, so the
                    // maker's repeating request is always issued here.
                    repeatingRequestSequenceId = makerInterface.startPreviewRepeating();
                } catch (CamAccessException e) {
                    Log.e("ArRequest", "CamAccessException : " + e.getMessage());
                    int error = e.getReason();
                    ((CommonEngine) target).onCameraError(error);
                    resultState = SessionState.SHUTDOWN;
                    cancelled = true;
                    return;
                } catch (IllegalStateException | InvalidOperationException e) {
                    Log.e("ArRequest", "Exception : " + e.getMessage());
                    resultState = mainReturn;
                    cancelled = true;
                    return;
                }
                PreviewRequestListener previewRequestEventListener = ((CommonEngine) target).previewRequestListener;
                int id = repeatingRequestSequenceId;
                Log.d("RequestEventManager", "onStartPreviewRequested : " + id);
                // The sequence id is stored on the listener before the PreviewStartTask is posted,
                // so the task finds the id of this start when it runs on the UI thread.
                previewRequestEventListener.startPreviewSequenceId = id;
                previewRequestEventListener.requestManager.postToUiThread(new PreviewStartTask(previewRequestEventListener, 1));
                resultState = SessionState.PREVIEWING;
                break;

            case 6:
                // Code 6 prepares preview: the AR processor is started on the SurfaceView's
                // surface, then the maker settings are applied.
                Log.i("ARDoodle", "Device - PrepareStartPreviewRequest : Start[" + System.currentTimeMillis() + "]");
                CommonEngine commonEngine3 = (CommonEngine) target;
                ArProcessorImpl arController = commonEngine3.arProcessor;
                int inputMode = arController.inputMode;
                PreviewSurface previewSurface3 = commonEngine3.previewSurface;
                Surface previewSurface = previewSurface3.surfaceView.getHolder().getSurface();
                // inputMode 1 starts the processor with no AR session; any other mode passes the
                // engine's arSession.
                if (inputMode == 1) {
                    arController.startArProcessor(commonEngine3.vizEnvironment, previewSurface, null);
                } else {
                    arController.startArProcessor(commonEngine3.vizEnvironment, previewSurface, commonEngine3.arSession);
                }
                try {
                    applyMakerSettings();
                } catch (IllegalStateException e) {
                    Log.e("ArRequest", "Exception : " + e.getMessage());
                    resultState = mainReturn;
                    cancelled = true;
                    break;
                }
                Log.i("ARDoodle", "Device - PrepareStartPreviewRequest : End[" + System.currentTimeMillis() + "]");
                break;

            case 7:
                // Code 7 prepares a picture: when isArcoreReady is false and autofocus is still
                // needed, an AF trigger is sent and the manager's trigger state set to 2, which is
                // the state waitAeAfTrigger waits on.
                makerInterface = (MakerInterface) context.maker;
                Log.i("ARDoodle", "Capture - PrepareTakePictureRequest : Point[" + System.currentTimeMillis() + "]");
                try {
                    CommonEngine cameraDevice = (CommonEngine) target;
                    if (!cameraDevice.arProcessor.isArcoreReady()) {
                        AeAfManager arExposureController = ((CommonEngine) target).aeAfManager;
                        int autoModeAf;
                        // A trigger is needed only when afMode is non-zero and afState is 0, 1, 2
                        // or 6. Example: afMode 1 with afState 4 gives autoModeAf 0 and no
                        // trigger; afMode 0 never triggers, whatever afState is.
                        if (arExposureController.afMode != 0
                                && (arExposureController.afState == 0 || arExposureController.afState == 1 || arExposureController.afState == 2 || arExposureController.afState == 6)) {
                            autoModeAf = 1;
                        } else {
                            autoModeAf = 0;
                        }
                        if (autoModeAf != 0) {
                            makerInterface.setAfTrigger(1);
                            ((CommonEngine) target).aeAfManager.setAfTriggerState(2);
                        }
                    }
                } catch (CamAccessException e) {
                    Log.e("ArRequest", "CamAccessException : " + e.getMessage());
                    int error = e.getReason();
                    ((CommonEngine) target).onCameraError(error);
                    // Both failure paths also drop the recording state back to IDLE, leaving
                    // PREPARING.
                    resultCaptureState = capMainReturn;
                    resultState = SessionState.SHUTDOWN;
                    cancelled = true;
                } catch (IllegalStateException | InvalidOperationException | UnsupportedOperationException e) {
                    Log.e("ArRequest", "Exception : " + e.getMessage());
                    resultCaptureState = capMainReturn;
                    resultState = mainReturn;
                    cancelled = true;
                }
                break;

            case 8:
                // Code 8 only releases the recorder; no camera call and no state change.
                CommonEngine commonEngine5 = (CommonEngine) target;
                commonEngine5.recordingManager.releaseMediaRecorder();
                break;

            case 12:
                // Code 12 starts recording. System keys are requested for the duration of the
                // start and released in the finally on every path, including the early returns.
                makerInterface = (MakerInterface) context.maker;
                CommonEngine commonEngine6 = (CommonEngine) target;
                MediaRecorder recorderForStart = commonEngine6.recordingManager.mediaRecorder;
                DrawingHost hostProcedureForStart = commonEngine6.activity;
                ((BelteTraActivity) hostProcedureForStart).setSystemKeysRequested(true);
                int repeattingStartRcquestSeqNum;
                try {
                    // As in code 9, the preview repeat is restarted only when isArcoreReady is
                    // false, and 0 is logged otherwise.
                    repeattingStartRcquestSeqNum = ((CommonEngine) target).arProcessor.isArcoreReady() ? 0 : makerInterface.startPreviewRepeating();
                    // The engine's current orientation is set as the recorder's orientation hint
                    // just before start().
                    recorderForStart.setOrientationHint(((CommonEngine) target).orientation);
                    recorderForStart.start();
                } catch (CamAccessException e) {
                    Log.e("ArRequest", "CamAccessException : " + e.getMessage());
                    int error = e.getReason();
                    ((CommonEngine) target).onCameraError(error);
                    resultCaptureState = capMainReturn;
                    resultState = SessionState.SHUTDOWN;
                    cancelled = true;
                    return;
                } catch (InvalidOperationException e) {
                    Log.e("ArRequest", "InvalidOperationException : " + e.getMessage());
                    resultCaptureState = capMainReturn;
                    resultState = mainReturn;
                    cancelled = true;
                    return;
                } catch (RuntimeException e) {
                    Log.e("ArRequest", "Could not start media recorder. " + e.getMessage());
                    resultCaptureState = capMainReturn;
                    ((CommonEngine) target).recordingManager.handleRecordingError(-12);
                    cancelled = true;
                    return;
                } finally {
                    ((BelteTraActivity) hostProcedureForStart).setSystemKeysRequested(false);
                }
                Log.d("RequestEventManager", "onStartVideoRecordingRequested : " + repeattingStartRcquestSeqNum);
                // isDeviceReady chooses between the restart path and the first-start path; only
                // the first-start path notifies the recording status and posts a start event.
                boolean isRecordingResume = commonEngine6.isDeviceReady();
                RecordingManagerImpl VideoMediaRecorder3 = commonEngine6.recordingManager;
                if (isRecordingResume) {
                    Log.d("RecordingManagerImpl", "onRecordingRestarted");
                    CommonEngine restartController = VideoMediaRecorder3.controller;
                    if (restartController.arProcessor.isVizArActivated()) {
                        Surface restartSurface = VideoMediaRecorder3.mediaRecorder.getSurface();
                        if (restartSurface != null) {
                            restartController.arProcessor.setRecordingSurface(restartSurface);
                        }
                    }
                    // Restart: any pending message 1 on the timer handler is dropped, and the
                    // running durationProgress is folded into accumulatedTime before it is added
                    // to recordedTime. When the handler is null the fold is skipped but
                    // accumulatedTime is still added.
                    Handler timerHandler = VideoMediaRecorder3.handler;
                    if (timerHandler != null) {
                        if (timerHandler.hasMessages(1)) {
                            VideoMediaRecorder3.handler.removeMessages(1);
                        }
                        VideoMediaRecorder3.accumulatedTime += VideoMediaRecorder3.durationProgress;
                    }
                    // Example: recordedTime 1000, accumulatedTime 2000 and durationProgress 500
                    // give accumulatedTime 2500 and recordedTime 3500. The (int) cast keeps only
                    // the low 32 bits of the sum if it passes the int range.
                    VideoMediaRecorder3.recordedTime = (int) (VideoMediaRecorder3.recordedTime + VideoMediaRecorder3.accumulatedTime);
                } else {
                    Log.d("RecordingManagerImpl", "onRecordingStarted");
                    VideoMediaRecorder3.notifyRecordingStatus(true);
                    CommonEngine startController = VideoMediaRecorder3.controller;
                    if (startController.arProcessor.isVizArActivated()) {
                        Surface startSurface = VideoMediaRecorder3.mediaRecorder.getSurface();
                        if (startSurface != null) {
                            startController.arProcessor.setRecordingSurface(startSurface);
                        }
                    }
                    startController.postToUiThread(new RecordEventRunnable(VideoMediaRecorder3, 0));
                }
                // RECORDING is reported only after a successful start; each failure path returned
                // earlier with IDLE.
                resultCaptureState = RecordingState.RECORDING;
                break;

            case 13:
                // Code 13 stops the preview. With no maker connected it logs and returns without
                // touching resultState or cancelled.
                makerInterface = (MakerInterface) context.maker;
                if (makerInterface == null) {
                    Log.e("ArRequest", "StopPreviewRequest : Maker is not connected.");
                    return;
                } else {
                    try {
                        // Failures here set resultState but do not mark the request cancelled,
                        // unlike most other codes.
                        makerInterface.stopRepeating();
                    } catch (CamAccessException e) {
                        Log.e("ArRequest", "CamAccessException : " + e.getMessage());
                        int error = e.getReason();
                        ((CommonEngine) target).onCameraError(error);
                        resultState = SessionState.SHUTDOWN;
                        return;
                    } catch (IllegalStateException | InvalidOperationException e) {
                        Log.e("ArRequest", "Exception : " + e.getMessage());
                        resultState = mainReturn;
                        return;
                    } finally {
                        // This finally runs before any of the returns above, so the Viz AR
                        // processor is destroyed whether or not stopRepeating succeeded.
                        if (((CommonEngine) target).arProcessor.isVizArActivated()) {
                            ((CommonEngine) target).arProcessor.destroyArProcessor();
                        }
                    }
                }
                // The AR session's camera texture is set to 0 before pause(), and a rejected
                // argument is only logged, so the session still ends CONNECTED.
                try {
                    CommonEngine cameraDevice = (CommonEngine) target;
                    if (cameraDevice.arSession != null) {
                        ((CommonEngine) target).arSession.setCameraTextureName(0);
                        ((CommonEngine) target).arSession.pause();
                    }
                } catch (IllegalArgumentException e) {
                    Log.e("ArRequest", "IllegalArgumentException : " + e.getMessage());
                }
                resultState = SessionState.CONNECTED;
                break;

            case 16:
                // Code 16 takes a preview snapshot: any non-zero inputMode routes it to the AR
                // processor, mode 0 to the maker. Failures set SHUTDOWN and cancel.
                try {
                    boolean redundantFlag;
                    CommonEngine commonEngine10 = (CommonEngine) target;
                    if (commonEngine10.arProcessor.inputMode != 0) {
                        redundantFlag = true;
                    } else {
                        redundantFlag = false;
                    }
                    if (redundantFlag) {
                        ((CommonEngine) target).arProcessor.takePreviewSnapshot();
                    } else {
                        ((MakerInterface) context.maker).takePreviewSnapShot();
                    }
                } catch (IllegalStateException | InvalidOperationException e) {
                    Log.e("ArRequest", "Exception : " + e.getMessage());
                    resultState = mainReturn;
                    cancelled = true;
                }
                break;

            case 17:
                takeVideoSnapshot();
                break;

            case 15:
                // Code 15 takes a picture through the Viz AR processor; if the activity is not
                // resumed or the processor is inactive, it only logs. In every case the recording
                // state returns to IDLE, ending the CAPTURING state reported by getCaptureState.
                TraceWrapper.asyncTraceBegin("TakePreviewPictureRequest", 0);
                Log.i("ARDoodle", "Capture - TakePreviewPictureRequest : Start[" + System.currentTimeMillis() + "]");
                CommonEngine commonEngine11 = (CommonEngine) target;
                ArProcessorImpl ArController3 = commonEngine11.arProcessor;
                Log.i("ARProcessorImpl", "takePreviewPicture");
                CommonEngine owner = ArController3.host;
                DrawingHost activityHost2 = owner.activity;
                if (!((BelteTraActivity) activityHost2).resumed) {
                    Log.w("ARProcessorImpl", "takePreviewPicture : Activity is not running, return.");
                } else if (!ArController3.isVizArActivated()) {
                    Log.w("ARProcessorImpl", "takePreviewPicture : Returned, because VizARProcessor is not activated.");
                } else {
                    // A new single-count latch is installed before takepicture(), so code that
                    // waits on initLatch sees this capture's latch and not an earlier one.
                    ArController3.initLatch = new CountDownLatch(1);
                    ArController3.vizProcessor.takepicture();
                    ((BelteTraActivity) activityHost2).soundManager.playSound(PenEffect.SINGLE_SHUTTER);
                    // Iterating a CopyOnWriteArrayList walks a snapshot, so callbacks may add or
                    // remove listeners during onFinished without ConcurrentModificationException;
                    // null entries are skipped.
                    for (Finishable finishableCallback : (CopyOnWriteArrayList<Finishable>) ArController3.sceneCallbacks) {
                        if (finishableCallback != null) {
                            finishableCallback.onFinished();
                        }
                    }
                }
                resultCaptureState = capMainReturn;
                break;

            case 14:
                stopVideoRecording();
                break;

            default:
                // Reached only for codes outside 0 to 17.
                waitAeAfTrigger();
                break;
        }
    }

    /**
     * Applies the maker's public settings before preview. The settings object is read under
     * makerSettingsLock, but the values are written after the lock is released. The AE, AWB, FPS,
     * focus, phase-AF, live-HDR, crop and flash values are set only when getMakerType returns 1;
     * the repeating-request hint at the end is adjusted for every maker type.
     */
    public final void applyMakerSettings() {
        app.ar.engine.MakerHolder holder = this.context;
        MakerInterface makerInterface = (MakerInterface) holder.maker;
        TaskWrapper request;
        synchronized (holder.makerSettingsLock) {
            if ((TaskWrapper) holder.makerSettings == null) {
                Log.w("MakerHolder", "getMakerPublicSettings : mMakerSettings is null!");
            }
            request = (TaskWrapper) holder.makerSettings;
        }

        CommonEngine cameraDevice = (CommonEngine) target;
        CameraCapability capability = cameraDevice.getCapability();
        int makerType = makerInterface.getMakerType();
        if (makerType == 1) {
            CameraSettings metoringUnit = ((BelteTraActivity) cameraDevice.activity).cameraSettings;
            // AE mode 1 is set with both AE and AWB locks released, so exposure and white balance
            // keep adapting.
            request.setPublicRequestValue(MakerPublicKey.REQUEST_CONTROL_AE_MODE, 1);
            request.setPublicRequestValue(MakerPublicKey.REQUEST_CONTROL_AE_LOCK, Boolean.FALSE);
            request.setPublicRequestValue(MakerPublicKey.REQUEST_CONTROL_AWB_LOCK, Boolean.FALSE);
            CameraCapabilityInfo fpsRangeContainer = (CameraCapabilityInfo) cameraDevice.getCapability();
            Range<Integer> range = fpsRangeContainer.targetFpsRange;
            boolean isRecordingActive = cameraDevice.arProcessor.isVizArActivated();
            // The capability's targetFpsRange is used only while the Viz AR processor is active
            // and the range is non-null. Otherwise a fixed range applies: cameraFacing 0 gives [7,
            // 30], any other facing gives [10, 30]. Example: Viz inactive and facing 0 gives [7,
            // 30].
            if (!isRecordingActive || range == null) {
                boolean isFrontCamera = (metoringUnit.cameraFacing == 0);
                if (isFrontCamera) {
                    range = new Range<Integer>(Integer.valueOf(7), Integer.valueOf(30));
                } else {
                    range = new Range<Integer>(Integer.valueOf(10), Integer.valueOf(30));
                }
            }
            request.setPublicRequestValue(MakerPublicKey.REQUEST_CONTROL_AE_TARGET_FPS_RANGE, range);
            CameraCapabilityInfo cameraCapabilities = (CameraCapabilityInfo) capability;
            boolean hasAutofocus = cameraCapabilities.hasAutoFocus;
            boolean hasContinuousFocus = cameraCapabilities.hasContinuousFocus;
            // The settings focus mode is chosen from the capability: continuous focus gives 3,
            // otherwise autofocus gives 1 and no focus support gives 0. The mapping below then
            // reads the mode back from focusMode.
            if (hasContinuousFocus) {
                metoringUnit.setFocusMode(3);
            } else {
                metoringUnit.setFocusMode(hasAutofocus ? 1 : 0);
            }
            // Maps the settings focus mode to the camera2 AF mode.
            int mappedFocusMode;
            switch (metoringUnit.focusMode) {
                case 1:
                    mappedFocusMode = 1;
                    break;
                case 2:
                    mappedFocusMode = 3;
                    break;
                case 3:
                    mappedFocusMode = 4;
                    break;
                default:
                    mappedFocusMode = 0;
                    break;
            }
            int focusModeCode = mappedFocusMode;
            request.setPublicRequestValue(MakerPublicKey.REQUEST_CONTROL_AF_MODE, focusModeCode);
            CamCapability capabilities = cameraCapabilities.capabilities;
            // Phase AF and live HDR values are written only when the capability reports them
            // available; otherwise those keys are not set here.
            if (capabilities.getSamsungControlPafAvailable()) {
                request.setPublicRequestValue(MakerPublicKey.SEM_REQUEST_CONTROL_PHASE_AF_MODE, 1);
            }
            if (capabilities.getSamsungControlLiveHdrAvailable()) {
                request.setPublicRequestValue(MakerPublicKey.SEM_REQUEST_CONTROL_LIVE_HDR_MODE, 2);
            }
            // A crop region is written only when digital zoom above 1.0 is supported. Setting it
            // to the full active array leaves the image unzoomed, and the sensor-crop capability
            // picks the array size for index 0 over the default one.
            if (capabilities.getScalerAvailableMaxDigitalZoom() > 1.0f) {
                CaptureRequest.Key<Rect> cropKey = MakerPublicKey.REQUEST_SCALER_CROP_REGION;
                CamCapability cropCapabilities = ((CameraCapabilityInfo) cameraDevice.getCapability()).capabilities;
                boolean hasSensorCrop = cropCapabilities.getSamsungFeatureSensorCropAvailable().booleanValue();
                Rect rect;
                if (hasSensorCrop) {
                    rect = (Rect) cropCapabilities.getSensorInfoActiveArraySize(Integer.valueOf(0));
                } else {
                    rect = (Rect) cropCapabilities.getSensorInfoActiveArraySize();
                }
                request.setPublicRequestValue(cropKey, rect);
            }
            request.setPublicRequestValue(MakerPublicKey.REQUEST_FLASH_MODE, 0);
        }
        CaptureRequest.Key<Integer> unifiedRequestHintKey = MakerPublicKey.SEM_REQUEST_CONTROL_REPEATING_REQUEST_HINT;
        // The current hint is read from the maker behind request.payload; a null value is treated
        // as 0.
        Object currentRepeatingTargetObj = ((MakerInterface) request.payload).getPublicSetting(unifiedRequestHintKey);
        int currentCombinedHint = 0;
        if (currentRepeatingTargetObj != null) {
            currentCombinedHint = ((Integer) currentRepeatingTargetObj).intValue();
        }
        int repeatingRequestFlag;
        boolean result = cameraDevice.arProcessor.isVizArActivated();
        // Bit 0 tracks whether the Viz AR processor is active: OR with 1 sets it, AND with -2
        // clears only that bit. Example: hint 6 (110) becomes 7 (111) when active, and hint 5
        // (101) becomes 4 (100) when inactive.
        if (result) {
            repeatingRequestFlag = currentCombinedHint | 1;
        } else {
            repeatingRequestFlag = currentCombinedHint & -2;
        }
        // The key is written only when the bit actually changed, so repeated calls with an
        // unchanged state leave the request alone.
        if (currentCombinedHint != repeatingRequestFlag) {
            request.setPublicRequestValue(unifiedRequestHintKey, Integer.valueOf(repeatingRequestFlag));
            Log.v("ArRequest", "Request hint : Current flag = " + Integer.toBinaryString(currentCombinedHint) + ", New flag = " + Integer.toBinaryString(repeatingRequestFlag));
        }
    }

    /**
     * Same capture sequence as code 15 (activity resumed and Viz processor active, fresh latch,
     * takepicture, scene callbacks), but without the shutter sound and without changing
     * resultCaptureState.
     */
    private void takeVideoSnapshot() {
        CommonEngine engine = (CommonEngine) target;
        ArProcessorImpl arController = engine.arProcessor;
        Log.i("ARProcessorImpl", "takeVideoSnapshot");
        DrawingHost activityHost = arController.host.activity;
        if (!((BelteTraActivity) activityHost).resumed) {
            Log.w("ARProcessorImpl", "takeVideoSnapshot : Activity is not running, return.");
        } else if (!arController.isVizArActivated()) {
            Log.w("ARProcessorImpl", "takeVideoSnapshot : Returned, because VizARProcessor is not activated.");
        } else {
            arController.initLatch = new CountDownLatch(1);
            arController.vizProcessor.takepicture();
            for (Finishable finishableCallback : (CopyOnWriteArrayList<Finishable>) arController.sceneCallbacks) {
                if (finishableCallback != null) {
                    finishableCallback.onFinished();
                }
            }
        }
    }

    /**
     * Waits for autofocus only when triggerState is 2, the value code 7 sets after sending an AF
     * trigger. Example: triggerState 2, afMode 1 and afState 1 blocks until the latch is released;
     * the same with afState 4 returns at once and leaves the trigger state at 2.
     */
    private void waitAeAfTrigger() {
        CommonEngine engine = (CommonEngine) target;
        AeAfManager arExposureController = engine.aeAfManager;
        Log.d("AeAfManagerImpl", "waitAeAfTriggerStateChanged : afState=" + arExposureController.afState);
        int triggerValue = 0;
        if (arExposureController.triggerState == 2) {
            // With settings focusMode 3, pendingReset is set as soon as a trigger is pending,
            // whether or not a wait follows.
            if (((CameraSettings) arExposureController.settings).focusMode == 3) {
                arExposureController.pendingReset = true;
            }
            // AF counts as finished when afMode is 0 or afState is 2, 4, 5 or 6; only an
            // unfinished AF leads to the wait.
            boolean afDone = arExposureController.afMode == 0
                    || arExposureController.afState == 2
                    || arExposureController.afState == 4
                    || arExposureController.afState == 5
                    || arExposureController.afState == 6;
            if (!afDone) {
                arExposureController.setAfTriggerState(3);
                triggerValue = 1;
            }
        }
        if (triggerValue != 0) {
            try {
                // The latch is published on afLatch before await, so another thread can count it
                // down; the wait gives up after 5 seconds and only logs the timeout.
                CountDownLatch latch = new CountDownLatch(triggerValue);
                arExposureController.afLatch = latch;
                if (!latch.await(5L, TimeUnit.SECONDS)) {
                    Log.w("AeAfManagerImpl", "waitAeAfTriggerStateChanged : wait timeout!");
                }
            } catch (InterruptedException e) {
                Log.e("AeAfManagerImpl", "InterruptedException is occurred");
            } finally {
                // The trigger state is set to 1 after every wait, whether it ended by count-down,
                // timeout or interrupt.
                arExposureController.setAfTriggerState(1);
                Log.d("AeAfManagerImpl", "waitAeAfTriggerStateChanged X");
            }
        }
        DrawingHost activityHost = engine.activity;
        // If the activity is no longer resumed once focus is settled, the request ends with
        // recording IDLE and session SHUTDOWN.
        if (!((BelteTraActivity) activityHost).resumed) {
            Log.e("ArRequest", "WaitAeAfTriggerStateChangedRequest - camera is not running");
            resultCaptureState = RecordingState.IDLE;
            resultState = SessionState.SHUTDOWN;
        }
    }

    /**
     * Stops the recording for code 14. System keys are requested while stopping and released in
     * the finally. The finally also posts a CallbackRunnable with the outcome index when the
     * engine is not ready, then restarts or finishes the recording unless the request was
     * cancelled.
     */
    private void stopVideoRecording() {
        SessionState stateReset = SessionState.SHUTDOWN;
        RecordingState recordStateReset = RecordingState.IDLE;
        MakerInterface makerInterface = (MakerInterface) context.maker;
        CommonEngine deviceInstance = (CommonEngine) target;
        MediaRecorder recorder = deviceInstance.recordingManager.mediaRecorder;
        DrawingHost hostProcedure = deviceInstance.activity;
        ((BelteTraActivity) hostProcedure).setSystemKeysRequested(true);
        // Each exit path posts its own CallbackRunnable variant.
        int runnableIndex = 4;
        try {
            CommonEngine sampleDevice = (CommonEngine) target;
            // The preview repeat is restarted only when the recording manager's state is 5 and
            // isArcoreReady is false.
            if (sampleDevice.recordingManager.state == 5 && !((CommonEngine) target).arProcessor.isArcoreReady()) {
                makerInterface.startPreviewRepeating();
            }
            // The AR processor's recording surface is cleared before recorder.stop(), so the
            // processor no longer targets the recorder's surface once it has stopped.
            if (((CommonEngine) target).arProcessor.isVizArActivated()) {
                ((CommonEngine) target).arProcessor.setRecordingSurface(null);
            }
            recorder.stop();
            runnableIndex = 0;
        } catch (CamAccessException e) {
            Log.e("ArRequest", "CamAccessException : " + e.getMessage());
            int code = e.getReason();
            ((CommonEngine) target).onCameraError(code);
            resultState = stateReset;
            cancelled = true;
            runnableIndex = 1;
        } catch (InvalidOperationException e) {
            Log.e("ArRequest", "InvalidOperationException : " + e.getMessage());
            resultState = stateReset;
            cancelled = true;
            runnableIndex = 2;
        } catch (RuntimeException e) {
            Log.e("ArRequest", "Could not stop media recorder. " + e.getMessage());
            ((CommonEngine) target).recordingManager.handleRecordingError(-11);
            resultState = stateReset;
            cancelled = true;
            runnableIndex = 3;
        } finally {
            ((BelteTraActivity) hostProcedure).setSystemKeysRequested(false);
            // The outcome is posted to the UI thread only when the engine is not ready, while the
            // restart or stop bookkeeping below depends on cancelled. A failed stop therefore
            // posts its index but skips both restartRecording and onRecordingStopped.
            if (!deviceInstance.isDeviceReady()) {
                deviceInstance.postToUiThread(new CallbackRunnable(this, runnableIndex));
            }
            if (!cancelled) {
                if (deviceInstance.isDeviceReady()) {
                    deviceInstance.recordingManager.restartRecording();
                } else {
                    deviceInstance.recordingManager.onRecordingStopped();
                }
            }
            // Every path, including a failed stop, leaves the recording state IDLE.
            resultCaptureState = recordStateReset;
        }
    }

}
