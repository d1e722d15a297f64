/*
 * Decides whether a recording may start, stop, be cancelled or switch camera facing, queues the
 * matching requests on the engine's request queue, and keeps the bottom panel's buttons,
 * visibility and gallery thumbnail in step with settings and recording events. Key presses, back
 * presses, lifecycle calls and listener callbacks all lead into startRecording,
 * stopOrCancelRecording, cancelRecording and stopActiveRecording. Those methods read and change
 * the recorder's integer state, which the engine holds. onStart must run before setting and
 * process-start callbacks can arrive, because it registers this object and resets the record key
 * gate; onStop removes those registrations after ending any active recording. Thumbnail refreshes
 * read the host's latest-media tracker and cache the shown URI and orientation in public fields so
 * that repeated loads can be skipped.
 */
package app.presenter;

import app.beltetra.SoundManager;
import app.beltetra.LatestMediaTracker;
import app.beltetra.ui.RunnableTask;
import app.ar.drawing.BaseListener;
import app.ar.drawing.DialogType;
import app.ar.drawing.RecordingController;
import app.ar.drawing.RecordingEvent;
import app.ar.drawing.RecordingState;
import app.ar.drawing.SettingKey;
import app.ar.drawing.PenEffect;
import app.ar.drawing.DrawingHost;
import app.ar.drawing.EventSink;
import app.ar.drawing.ProcessStartListener;
import app.ar.drawing.CaptureStrings;
import app.ar.engine.FacialStickerEngine;
import app.ar.engine.FpsRangeSetting;
import app.ar.engine.CommonEngine;
import app.ar.engine.RecordingManagerImpl;
import app.ar.queue.ActionQueue;
import app.ar.request.RequestType;
import app.camera.util.ImageUtils2;
import app.camera.util.SystemUtil;
import contract.BottomPanelComponent;
import contract.BottomPanelView;
import app.util.ViewAlphaUtils;
import app.policy.EmojiTable;
import app.stats.EventCounter;
import app.storage.StorageUtil;
import app.support.CommonUtils;
import app.settings.ui.CameraSettings;
import animation.AnimationInterpolator;
import app.ui.listeners.BottomPanelRunnable;
import camera.feature.FeatureFlags;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.beltetra.main.ui.view.BottomPanel;

import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Serves at once as recording controller, event sink and process-start listener, so the engine,
 * the settings and the AR processor all call back into this one object; the engine also keeps it
 * in bottomPanelPresenter from onStart until onStop.
 */
public final class BottomPanelPresenter extends BaseDrawingPresenter
        implements BottomPanelComponent, RecordingController, EventSink, ProcessStartListener {
    /**
     * Orientation of the media last drawn on the gallery button. It is compared with the tracker's
     * orientation, so an unchanged URI with a new rotation still reloads the thumbnail. It is
     * written only when the latest URI is non-null.
     */
    public int lastThumbnailOrientation;

    /**
     * URI of the media last drawn on the gallery button, or null. showRecordedVideoThumbnail sets
     * it to null so that the next updateThumbnail can never take the same-URI early return.
     */
    public Uri lastThumbnailUri;
    /**
     * Gates the record key while cameraFacing is 1. It is set by onProcessStarted and cleared on
     * start, stop and a successful switch.
     */
    public boolean recordKeyAllowed = false;

    /**
     * Last value given to onOrientationChanged. It starts undefined, so the landscape part of the
     * test in updateRecordingPanelVisibility is false until the first orientation callback
     * arrives.
     */
    public int orientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * Only forwards to the base presenter, which supplies the host, engine, settings, context and
     * view fields read below; no listener is registered until onStart.
     */
    public BottomPanelPresenter(DrawingHost belteTraHost, BaseListener uiExtListener, BottomPanelView bottomPanelView) {
        super(belteTraHost, uiExtListener, bottomPanelView);
    }

    /**
     * Chooses between a normal stop and a cancel. Only a recorder that has media output and also
     * reports itself active is stopped. Every other case goes to cancelRecording, which itself
     * does nothing when the state is 1, 5 or 6.
     */
    public final void stopOrCancelRecording() {
        CommonEngine engine = (CommonEngine) this.engine;
        RecordingManagerImpl recorder = engine.recordingManager;
        // Recording counts as having media output only when the audio track has started and either
        // recorderProfile.audioEnabled is set or the video track has started. Without that, the
        // recorder takes the cancel path even if it reports itself active.
        boolean gotMediaOutput = (recorder.audioTrackStarted && (recorder.recorderProfile.audioEnabled || recorder.videoTrackStarted));
        // The ternary asks isRecordingActive only when media output exists; without output,
        // canStop is false no matter what the recorder reports.
        boolean canStop = gotMediaOutput ? recorder.isRecordingActive() : false;

        if (canStop) {
            stopRecording();
        } else {
            cancelRecording();
        }
    }

    /**
     * Returns true when a facing switch was started and false when a guard refuses it. The guards
     * run in order, and the first one that fails logs and returns before anything is queued.
     * onSwitchCameraKey closes the record key gate only when this returns true.
     */
    public final boolean trySwitchCamera() {
        Log.v("BottomPanelPresenter", "onSwitchCameraSelect");

        // Devices with the under-display camera flag cannot switch while the lid is closed. This
        // is checked first because it needs no engine state.
        if (FeatureFlags.isUnderDisplayCamera
                && SystemUtil.isLidClosed(((BelteTraActivity) this.host).getApplicationContext())) {
            Log.w("BottomPanelPresenter", "Not supported in under display camera. Return.");
            return false;
        }

        CommonEngine engine = (CommonEngine) this.engine;
        if (!engine.isPreviewing()) {
            Log.w("BottomPanelPresenter", "Not supported engine state. Return.");
            return false;
        }

        // Only the IDLE and RECORDING capture states allow a switch; every other capture state is
        // refused.
        if (!engine.isCaptureState(RecordingState.IDLE) && !engine.isCaptureState(RecordingState.RECORDING)) {
            Log.w("BottomPanelPresenter", "Not supported capture state. Return.");
            return false;
        }

        // A null executor counts as an empty queue, so a request queue that is not running does
        // not block the switch. Any pending request of any type does block it, so the switch never
        // interleaves with queued work.
        ThreadPoolExecutor executor = engine.cameraRequests.queue;
        boolean queueEmpty;
        if (executor == null) {
            Log.w("ArRequestQueue", "isEmpty : Queue is not running.");
            queueEmpty = true;
        } else {
            queueEmpty = executor.getQueue().isEmpty();
        }
        if (!queueEmpty) {
            Log.w("BottomPanelPresenter", "RequestQueue is not empty. Return.");
            return false;
        }

        CameraSettings arSettings = (CameraSettings) this.settings;
        // Any queued message with what value 10 on the settings handler blocks the switch until
        // that message has been handled.
        if (arSettings.handler.hasMessages(10)) {
            Log.w("BottomPanelPresenter", "Notification is not empty. Return.");
            return false;
        }

        // A nonzero text, GIF or pen popup mode means a drawing tool is open; the same three
        // fields also gate startRecording and the panel's visibility.
        if (arSettings.textMode != 0 || arSettings.gifMode != 0 || arSettings.penPopupMode != 0) {
            Log.w("BottomPanelPresenter", "Drawing tool is opened, Return.");
            return false;
        }

        // Only display mode 1 allows a switch; every other value is logged as a running preview
        // animation.
        if (arSettings.displayMode != 1) {
            Log.w("BottomPanelPresenter", "Preview animation is running. Return");
            return false;
        }

        // With AR core enabled, the switch waits for the preview-image flag; without AR core the
        // flag is not checked.
        if (engine.arProcessor.isArCoreEnabled() && !engine.arProcessor.previewImageAvailable.get()) {
            Log.w("BottomPanelPresenter", "Ar Core preview image is not available. Return.");
            return false;
        }

        BelteTraActivity activity = (BelteTraActivity) this.host;
        // While recording, the switch runs through the recorder as a pause, snapshot, reconnect,
        // unpause and optional resume. The method returns true even when the inner checks skip all
        // of this, so the caller still closes the record key gate.
        if (activity.isRecording()) {
            RecordingManagerImpl recorder = engine.recordingManager;
            if (((BelteTraActivity) recorder.host).checkArCoreAvailable() && recorder.shouldNotifyRecording()) {
                boolean resumeVideoRecord = false;
                boolean resumeVideoPrepared = false;

                // Both flags are read before changeState(8) overwrites the state. Resume is needed
                // unless the old state was 4, and the facing from before the switch picks the wait
                // length.
                resumeVideoRecord = (recorder.state != 4);
                resumeVideoPrepared = (((CameraSettings) recorder.settings).cameraFacing == 0);
                // State 8 is set before any request is queued, so a stopActiveRecording call made
                // during the switch takes its direct stopRecording path.
                recorder.changeState(8);

                ActionQueue queue = recorder.controller.cameraRequests;
                // The pause-true request is queued before the snapshot and reconnect calls, and
                // the pause-false request is queued after them, so the queue holds the two pause
                // requests around that pair.
                queue.addWithArgument(RequestType.PAUSE_VIDEO_RECORDING, Boolean.TRUE);
                ((BelteTraActivity) recorder.host).takePreviewSnapshot(2);
                recorder.controller.connectMaker(true);
                queue.addWithArgument(RequestType.PAUSE_VIDEO_RECORDING, Boolean.FALSE);

                // A resume is always queued behind a wait. For example, from state 2 with facing 0
                // the queue gets WAIT 750 and then RESUME_VIDEO_RECORDING; with facing 1 the wait
                // is 250.
                if (resumeVideoRecord) {
                    int delay = resumeVideoPrepared ? 750 : 250;
                    queue.addWithArgument(RequestType.WAIT, delay);
                    queue.add(RequestType.RESUME_VIDEO_RECORDING);
                }
            }
            return true;
        }

        // Outside a recording, the switch is only a preview snapshot followed by a reconnect with
        // argument true; nothing else is queued here.
        activity.takePreviewSnapshot(2);
        engine.connectMaker(true);
        return true;
    }

    /**
     * Acts as a toggle. After the availability and call checks pass, it starts a recording when
     * the recorder is active and the capture state is not RECORDING, and it stops the recording
     * when the capture state is RECORDING. It returns false only when a check refuses, and returns
     * true even when the recorder state blocks the start.
     */
    public final boolean startRecording() {
        Log.d("BottomPanelPresenter", "startRecording");

        BelteTraActivity host = (BelteTraActivity) this.host;

        boolean shootingAvailable;
        // Shooting is blocked while the gallery is launching, the text editor, GIF drawer or pen
        // popup is open, or the GIF privacy dialog is visible.
        if (host.galleryLaunching) {
            Log.w("BelteTraActivity", "Shooting is not available - Gallery is launching");
            shootingAvailable = false;
        } else {
            CameraSettings hostSettings = host.cameraSettings;
            if (hostSettings.textMode == 0 && hostSettings.gifMode == 0 && hostSettings.penPopupMode == 0) {
                if (!host.isDialogShowing(DialogType.GIF_PRIVACY_POLICY_SETTING_DLG)) {
                    shootingAvailable = true;
                } else {
                    Log.w("BelteTraActivity",
                            "Shooting is not available - GIF_PRIVACY_POLICY_SETTING_DLG is visible");
                    shootingAvailable = false;
                }
            } else {
                Log.w("BelteTraActivity", "Shooting is not available - Drawing tool is opened");
                shootingAvailable = false;
            }
        }

        // recordingAvailable becomes true only when every nested check passes: no capture in
        // progress, no pending stop, no policy restriction, no active casting, enough storage and
        // a previewing controller.
        boolean recordingAvailable = false;
        if (shootingAvailable) {
            RecordingManagerImpl recorder = host.engine.recordingManager;
            BelteTraActivity recorderHost = (BelteTraActivity) recorder.host;
            if (recorderHost.isCaptureInProgress()) {
                Log.w("RecordingManagerImpl", "Recording is not available - Capturing");
            } else if (recorderHost.pendingStop) {
                Log.w("RecordingManagerImpl", "Recording is not available - setting activity launching");
            } else {
                Context appContext = recorderHost.getApplicationContext();
                boolean policyAllowed;
                // The three policy queries are tried in order: video, then audio, then microphone.
                // The first restriction found shows its system string in a toast and ends the
                // checks, so at most one toast appears. The microphone branch is written inverted:
                // allowed unless restricted.
                if (EmojiTable.isRestricted(appContext, "content://com.sec.knox.provider/RestrictionPolicy4",
                        "isVideoRecordAllowed")) {
                    Toast.makeText(appContext,
                            Resources.getSystem().getIdentifier("restriction_video_record", "string", "android"),
                            Toast.LENGTH_SHORT).show();
                    Log.w("RecordingManagerImpl", "Recording is not available - Video recording is restricted");
                    policyAllowed = false;
                } else if (EmojiTable.isRestricted(appContext, "content://com.sec.knox.provider/RestrictionPolicy1",
                        "isAudioRecordAllowed")) {
                    Toast.makeText(appContext,
                            Resources.getSystem().getIdentifier("restriction_audio_record", "string", "android"),
                            Toast.LENGTH_SHORT).show();
                    Log.w("RecordingManagerImpl", "Recording is not available - Audio recording is restricted");
                    policyAllowed = false;
                } else if (!EmojiTable.isRestricted(appContext, "content://com.sec.knox.provider/RestrictionPolicy2",
                        "isMicrophoneEnabled")) {
                    policyAllowed = true;
                } else {
                    Toast.makeText(appContext,
                            Resources.getSystem().getIdentifier("microphone_restrict", "string", "android"),
                            Toast.LENGTH_SHORT).show();
                    Log.w("RecordingManagerImpl", "Recording is not available - Microphone is restricted");
                    policyAllowed = false;
                }

                if (policyAllowed) {
                    // When the flag is on and casting is active, recording is refused with a toast
                    // built from two app strings, and policyAllowed stays true without making
                    // recording available.
                    if (FeatureFlags.supportsSmartViewCheck && SystemUtil.isCastingActive(appContext)) {
                        Toast.makeText(appContext,
                                appContext.getString(R.string.cant_use_ps_while_using_smart_view,
                                        appContext.getString(R.string.spen_remote_action_record)),
                                Toast.LENGTH_SHORT).show();
                        Log.w("RecordingManagerImpl", "Can't use Video recording while using Smart View");
                    } else {
                        // A storage status of 0 throws IllegalStateException instead of returning
                        // false, and no caller in this class catches it.
                        int storageStatus = StorageUtil.storageStatus;
                        if (storageStatus == 0) {
                            throw new IllegalStateException("Invalid storage status");
                        }
                        // Any status other than 1 also fails. For example, status 1 with 20 MB
                        // free shows the storage dialog, logs the free bytes and refuses to
                        // record.
                        boolean storageOk;
                        // at least 30 MB of free storage is required
                        if (storageStatus == 1 && StorageUtil.getAvailableStorage() >= 31457280L) {
                            storageOk = true;
                        } else {
                            recorderHost.showCameraDialog(DialogType.STORAGE_STATUS, null, null);
                            Log.w("RecordingManagerImpl",
                                    "Recording is not available - Storage status is not ok (Available storage : "
                                            + StorageUtil.getAvailableStorage() + ")");
                            storageOk = false;
                        }
                        if (storageOk) {
                            if (recorder.controller.isPreviewing()) {
                                recordingAvailable = true;
                            } else {
                                Log.w("RecordingManagerImpl",
                                        "Recording is not available - current state is not PREVIEWING");
                            }
                        }
                    }
                }
            }
        }

        if (!recordingAvailable) {
            return false;
        }

        // The call restriction is checked only after availability passes, so its warning appears
        // only when recording would otherwise be allowed. Either the recorder's restricted flag or
        // a callStatus of 1 blocks the start.
        RecordingManagerImpl callRecorder = ((CommonEngine) this.engine).recordingManager;
        boolean callRestricted;
        if (!callRecorder.restricted && ((CameraSettings) callRecorder.settings).callStatus != 1) {
            callRestricted = false;
        } else {
            Log.d("RecordingManagerImpl", "RecordingRestricted - calling");
            callRestricted = true;
        }

        if (callRestricted) {
            Log.w("BottomPanelPresenter", "startRecording : Returning because voice call is active.");
            BelteTraActivity belteTraActivity = (BelteTraActivity) this.host;
            // The notice goes to the UI thread as a BundleKeyFunction with code 0, and the method
            // still returns false.
            belteTraActivity.runOnUiThread(new BundleKeyFunction(this, 0));
            return false;
        }

        CameraSettings cameraSettings = (CameraSettings) this.settings;
        // Facing 0 is the front camera here, logged as "003", and any other facing is logged as
        // "004". These logs run before the recorder state is checked, so they are recorded even
        // when no recording starts.
        boolean isFront = cameraSettings.cameraFacing == 0;
        int drawingMode = cameraSettings.penMode;
        ViewAlphaUtils.logEventWithValue("0011", String.valueOf(drawingMode));
        ViewAlphaUtils.logState(isFront ? "003" : "004");

        CommonEngine engine = (CommonEngine) this.engine;
        Log.d("ARCommonEngine", "handleRecordingReleased");
        // An inactive recorder ends the start here with only a log, and the method still returns
        // true.
        if (!engine.recordingManager.isRecordingActive()) {
            Log.w("ARCommonEngine", "handleRecordingReleased : Return, wrong recording state : "
                    .concat(CaptureStrings.recordingStateName(engine.recordingManager.state)));
        } else if (!engine.isCaptureState(RecordingState.RECORDING)) {
            Log.v("ARCommonEngine", "changeToRecordingPreview");
            // The recording-preview FPS range is queued only while the AR processor is running;
            // otherwise the current range stays in place.
            if (engine.arProcessor.isRunning()) {
                // FpsRangeSetting gets 1 when entering recording preview and 0 when returning to
                // camera preview.
                engine.cameraRequests.addWithArgument(RequestType.APPLY_SETTINGS, new FpsRangeSetting(engine, 1));
            }

            RecordingManagerImpl recordingManager = engine.recordingManager;
            Log.d("RecordingManagerImpl", "startVideoRecording");
            // recording can only start from state 1 (no recording in progress)
            if (recordingManager.state != 1) {
                Log.d("RecordingManagerImpl", "It cannot be run in the current state.("
                        + CaptureStrings.recordingStateName(recordingManager.state) + ")");
            } else {
                // Audio focus is requested before the start sound plays. The AudioManager is
                // fetched from the application context only on first use and kept on the sound
                // manager for later calls.
                SoundManager soundManager = ((BelteTraActivity) recordingManager.host).soundManager;
                Log.v("SoundManager", "requestAudioFocus");
                if (soundManager.audioManager == null) {
                    soundManager.audioManager = (AudioManager) ((BelteTraActivity) soundManager.activity)
                            .getApplicationContext().getSystemService("audio");
                }
                soundManager.audioManager.requestAudioFocus(soundManager.focusRequest);
                ((BelteTraActivity) recordingManager.host).soundManager.playSound(PenEffect.RECORDING_START);

                CameraSettings recorderSettings = (CameraSettings) recordingManager.settings;
                recordingManager.recordingFacing = recorderSettings.cameraFacing;
                // When the flag is set and the two preview ratios differ, the other facing's
                // cached ratio is overwritten with this facing's ratio, so a switch during
                // recording keeps the same ratio. For example, recording on facing 0 copies the
                // front ratio into BACK_PREVIEW_RATIO.
                if (FeatureFlags.overridePreviewRatioOnSwitch
                        && recorderSettings.getBackPreviewRatio() != recorderSettings.getFrontPreviewRatio()) {
                    Log.d("RecordingManagerImpl",
                            "overridePreviewRatioForSwitchFacing: " + recordingManager.recordingFacing);
                    if (recordingManager.recordingFacing == 0) {
                        int ratio = recorderSettings.getFrontPreviewRatio();
                        recorderSettings.cachedValues.put(SettingKey.BACK_PREVIEW_RATIO, ratio);
                    } else {
                        int ratio = recorderSettings.getBackPreviewRatio();
                        recorderSettings.cachedValues.put(SettingKey.FRONT_PREVIEW_RATIO, ratio);
                    }
                }

                // drawCount is logged twice: once as 2 when it is nonzero or 1 when it is zero,
                // and once as the raw count.
                ViewAlphaUtils.logEventWithValue("0100", String.valueOf(
                        ((BelteTraActivity) recordingManager.host).displayMonitor.drawCount != 0 ? 2 : 1));
                ViewAlphaUtils.logEventWithValue("0102", String.valueOf(
                        ((BelteTraActivity) recordingManager.host).displayMonitor.drawCount));

                // The sticker count is read while holding the roiInfos list's own lock; a missing
                // sticker engine logs 0.
                FacialStickerEngine objectManager = recordingManager.controller.arProcessor.stickerEngine;
                int objectCount = 0;
                if (objectManager != null) {
                    synchronized (objectManager.roiInfos) {
                        objectCount = objectManager.roiInfos.size();
                    }
                }
                ViewAlphaUtils.logEventWithValue("0108", String.valueOf(objectCount));

                // The state moves to 2 before the requests are queued. This lets a second call see
                // a non-1 state and do nothing. The output path must exist before
                // PREPARE_MEDIA_RECORDER runs, and the three requests run in the order they are
                // added.
                recordingManager.changeState(2);
                recordingManager.outputPath = recordingManager.createOutputFile();
                recordingManager.controller.cameraRequests.add(RequestType.PREPARE_MEDIA_RECORDER);
                recordingManager.controller.cameraRequests.add(RequestType.NOTIFY_START_VIDEO_RECORDING_PREPARED);
                recordingManager.controller.cameraRequests.add(RequestType.START_VIDEO_RECORDING);
            }
        } else {
            // When the capture state is RECORDING, this call stops the recording. It stops video
            // before queueing the camera-preview FPS range, and it does not report a duration,
            // whereas stopRecording reports one and queues the range first.
            engine.recordingManager.stopVideoRecording();
            Log.v("ARCommonEngine", "changeToCameraPreview");
            if (engine.arProcessor.isRunning()) {
                engine.cameraRequests.addWithArgument(RequestType.APPLY_SETTINGS, new FpsRangeSetting(engine, 0));
            }
        }

        return true;
    }

    /**
     * Sends the recording length, accumulatedTime plus durationProgress, to the event counter
     * together with the facing. It then queues the camera-preview FPS range if the AR processor is
     * running and stops video. It makes no state check of its own, so each caller decides when
     * stopping is allowed.
     */
    public final void stopRecording() {
        Log.d("BottomPanelPresenter", "stopRecording");
        BelteTraActivity host = (BelteTraActivity) this.host;

        EventCounter eventCounter = host.displayMonitor;
        boolean isFront = ((CameraSettings) this.settings).cameraFacing == 0;
        CommonEngine engine = (CommonEngine) this.engine;
        RecordingManagerImpl recorder = engine.recordingManager;
        eventCounter.recordingFinished(recorder.accumulatedTime + recorder.durationProgress, isFront);

        Log.v("ARCommonEngine", "changeToCameraPreview");
        if (engine.arProcessor.isRunning()) {
            engine.cameraRequests.addWithArgument(RequestType.APPLY_SETTINGS, new FpsRangeSetting(engine, 0));
        }
        engine.recordingManager.stopVideoRecording();
    }

    /**
     * States 1, 5 and 6 are skipped with a log. Because 6 is the state this method sets, a second
     * cancel in a row does nothing. Any other state reports the duration the same way
     * stopRecording does and queues CANCEL_VIDEO_RECORDING.
     */
    public final void cancelRecording() {
        CommonEngine engine = (CommonEngine) this.engine;
        int state = engine.recordingManager.state;
        if (state != 1 && state != 5 && state != 6) {
            Log.d("BottomPanelPresenter", "cancelRecording");

            BelteTraActivity host = (BelteTraActivity) this.host;
            EventCounter eventCounter = host.displayMonitor;
            boolean isFront = ((CameraSettings) this.settings).cameraFacing == 0;
            RecordingManagerImpl recorder = engine.recordingManager;
            eventCounter.recordingFinished(recorder.accumulatedTime + recorder.durationProgress, isFront);

            Log.d("RecordingManagerImpl", "cancelVideoRecording");
            recorder.changeState(6);
            recorder.controller.cameraRequests.add(RequestType.CANCEL_VIDEO_RECORDING);
        } else {
            Log.d("BottomPanelPresenter", "cancelRecording : recording is already stopping");
        }
    }

    /**
     * The panel is hidden while the text editor, GIF drawer or pen popup is open (the keys this
     * presenter updates it on), or when USC and pen popup mode 1 both hold. INVISIBLE keeps the
     * panel's layout space.
     */
    public final void updateRecordingPanelVisibility() {
        Context ctx = this.context;
        // USC needs isDexEnabled, a landscape value from onOrientationChanged and, when the
        // isFoldable2 flag is set, SystemUtil's landscape check as well. Without the flag, the
        // stored orientation alone decides the landscape part.
        boolean USC = SystemUtil.isDexEnabled(ctx) &&
                this.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                (!FeatureFlags.isFoldable2 || SystemUtil.isLandscape(ctx));
        CameraSettings camSettings = (CameraSettings) this.settings;
        boolean popupMode = camSettings.penPopupMode == 1;
        int visibility = camSettings.textMode == 0 && camSettings.penPopupMode == 0 && camSettings.gifMode == 0
                && (!USC || !popupMode) ? View.VISIBLE : View.INVISIBLE;
        BottomPanel bottomPanel = (BottomPanel) this.view;
        bottomPanel.setVisibility(visibility);
    }

    /**
     * Refreshes the gallery button from the host's latest media. It returns early when the host is
     * gone or destroyed, when the tracker is missing, or when the cached URI matches and either
     * the media kind is 1 or the orientation is unchanged. Otherwise it caches the new URI and
     * orientation, decodes a bitmap by media kind, and crops it square; if decoding yields nothing
     * it uses an error drawable. A null latest URI shows the gallery app icon instead.
     */
    public final void updateThumbnail() {
        Log.i("BottomPanelPresenter", "onThumbnailTaken");

        if (this.host == null || ((BelteTraActivity) this.host).isDestroyed()) {
            return;
        }

        BelteTraActivity host = (BelteTraActivity) this.host;
        LatestMediaTracker latestMediaTracker = host.latestMedia;

        if (latestMediaTracker == null) {
            Log.w("BottomPanelPresenter", "onThumbnailTaken : return because latestMedia is null");
            return;
        }

        Uri thumbnailUri = this.lastThumbnailUri;
        if (thumbnailUri != null) {
            Uri latestMediaUri = null;

            // Each tracker field is read inside a synchronized block on the tracker object itself.
            synchronized (latestMediaTracker) {
                latestMediaUri = latestMediaTracker.contentUri;
            }

            // For media kind 1, a matching URI alone is enough to skip. For other kinds the
            // orientation must also match, so rotating an image reloads its thumbnail.
            if (thumbnailUri.equals(latestMediaUri)) {
                if (latestMediaTracker.getMediaKind() == 1) {
                    Log.d("BottomPanelPresenter", "returning because thumbnail uri is same");
                    return;
                }

                int lastOrientation = this.lastThumbnailOrientation;
                int latestOrientation = 0;

                synchronized (latestMediaTracker) {
                    latestOrientation = latestMediaTracker.orientation;
                }

                if (lastOrientation == latestOrientation) {
                    Log.d("BottomPanelPresenter", "returning because thumbnail uri is same");
                    return;
                }
            }
        }

        Uri latestContentUri = null;
        int latestOrient = Integer.MIN_VALUE;

        synchronized (latestMediaTracker) {
            latestContentUri = latestMediaTracker.contentUri;
        }

        // The cached URI is replaced before decoding, so a decode that fails still counts as
        // shown, and a later call with the same URI and orientation returns early.
        this.lastThumbnailUri = latestContentUri;

        if (latestContentUri != null) {
            synchronized (latestMediaTracker) {
                latestOrient = latestMediaTracker.orientation;
            }

            this.lastThumbnailOrientation = latestOrient;
            Log.v("BottomPanelPresenter", "updateThumbnail.latest : uri = " + this.lastThumbnailUri + ", orientation = " + this.lastThumbnailOrientation);

            Bitmap thumbnailBitmap = null;
            int mediaKind = latestMediaTracker.getMediaKind();
            ContentResolver resolver = latestMediaTracker.resolver;

            // Kind 0 is decoded as an image; every other kind takes the video path.
            if (mediaKind == 0) {
                // Images with sefFileType 2928 are decoded straight from their file path; other
                // images are loaded through the content resolver.
                if (latestMediaTracker.sefFileType == 2928) {
                    if (latestMediaTracker.filePath == null) {
                        Log.e("LatestMediaContent", "getPppImageThumbnail : mPath is NULL");
                    } else {
                        // A fixed marker string is stripped from the stored path before the file
                        // is opened.
                        String path = latestMediaTracker.filePath.replace("!@#$%^", "");
                        Uri contentUri = ImageUtils2.SEC_MEDIA_URI;

                        try {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            // A bounds-only pass reads the image size first, so the real decode
                            // can use a power-of-two sample size and never loads the full image.
                            opts.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(path, opts);

                            int outH = opts.outHeight;
                            int outW = opts.outWidth;
                            int sampleSize = 1;

                            // Example: for 4000x3000 the halves are 2000 wide and 1500 high.
                            // sampleSize goes 1, 2, 4 and stops at 4, because 2000/4 = 500 <= 512
                            // and 1500/4 = 375 <= 384; the decoded bitmap is about 1000x750.
                            if (outH > 384 || outW > 512) {
                                int halfH = outH / 2;
                                int halfW = outW / 2;

                                while (halfH / sampleSize > 384 || halfW / sampleSize > 512) {
                                    sampleSize *= 2;
                                }
                            }

                            opts.inSampleSize = sampleSize;
                            opts.inDither = false;
                            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            opts.inJustDecodeBounds = false;

                            thumbnailBitmap = BitmapFactory.decodeFile(path, opts);
                        } catch (OutOfMemoryError err) {
                            Log.e("ImageUtils", "makeBitmap failed : got oom exception");
                        }

                        // A supported bitmap is copied to an immutable ARGB_8888 bitmap and
                        // rotated by the tracker's orientation with filtering on.
                        if (thumbnailBitmap != null && ImageUtils2.isSupportedConfig(thumbnailBitmap)) {
                            Bitmap copyBitmap = thumbnailBitmap.copy(Bitmap.Config.ARGB_8888, false);
                            Matrix matrix = new Matrix();
                            matrix.postRotate(latestMediaTracker.orientation);
                            thumbnailBitmap = Bitmap.createBitmap(copyBitmap, 0, 0, copyBitmap.getWidth(), copyBitmap.getHeight(), matrix, true);
                        }
                    }
                } else {
                    Uri uri;
                    // An isCloud value of 2 selects contentUri; any other value selects uri.
                    if (latestMediaTracker.isCloud == 2) {
                        uri = latestMediaTracker.contentUri;
                    } else {
                        uri = latestMediaTracker.uri;
                    }

                    if (uri == null) {
                        Log.e("LatestMediaContent", "getImageThumbnail : uri is NULL");
                    } else {
                        try {
                            Size thumbnailSize = latestMediaTracker.getThumbnailSize(latestMediaTracker.width, latestMediaTracker.height);
                            Bitmap loaded = resolver.loadThumbnail(uri, thumbnailSize, null);

                            String mimeType = null;
                            synchronized (latestMediaTracker) {
                                mimeType = latestMediaTracker.mimeType;
                            }

                            boolean isDng = false;
                            // With proRgbConversion on, no image is rotated here. With it off,
                            // only image/x-adobe-dng thumbnails are rotated by the tracker's
                            // orientation; all other images are used as the resolver returns them.
                            if (FeatureFlags.proRgbConversion) {
                                isDng = false;
                            } else {
                                isDng = "image/x-adobe-dng".equals(mimeType);
                            }

                            if (isDng) {
                                int rot = latestMediaTracker.orientation;
                                Uri contentUri = ImageUtils2.SEC_MEDIA_URI;
                                Matrix matrix = new Matrix();
                                matrix.postRotate(rot);
                                loaded = Bitmap.createBitmap(loaded, 0, 0, loaded.getWidth(), loaded.getHeight(), matrix, true);
                            }

                            thumbnailBitmap = loaded;
                        } catch (IOException e) {
                            Log.e("LatestMediaContent", "getImageThumbnail IOException");
                        } catch (ArithmeticException e) {
                            Log.e("LatestMediaContent", "getImageThumbnail ArithmeticException");
                        }
                    }
                }
            } else {
                Size thumbnailSize = null;

                // A zero width or height falls back to 512x384. Heights over 1080 are scaled down
                // to 1080 while keeping the ratio; for example, 3840x2160 gives ratio about 1.778
                // and a size of 1920x1080. Smaller videos keep their own size.
                if (latestMediaTracker.width == 0 || latestMediaTracker.height == 0) {
                    thumbnailSize = new Size(512, 384);
                } else {
                    float ratio = ((float) latestMediaTracker.width) / ((float) latestMediaTracker.height);

                    if (latestMediaTracker.height > 1080) {
                        thumbnailSize = new Size((int) (ratio * 1080), 1080);
                    } else {
                        thumbnailSize = new Size(latestMediaTracker.width, latestMediaTracker.height);
                    }
                }

                // A file path takes priority over the URI for video thumbnails.
                if (latestMediaTracker.filePath != null) {
                    thumbnailBitmap = ImageUtils2.getVideoThumbnail(thumbnailSize.getWidth(), thumbnailSize.getHeight(), latestMediaTracker.filePath);
                } else {
                    if (latestMediaTracker.uri == null) {
                        Log.e("LatestMediaContent", "getVideoThumbnail : uri is NULL");
                    } else {
                        try {
                            thumbnailBitmap = resolver.loadThumbnail(latestMediaTracker.uri, thumbnailSize, null);
                        } catch (IOException err) {
                            Log.e("LatestMediaContent", "getVideoThumbnail IOException");
                        } catch (ArithmeticException e) {
                            Log.e("LatestMediaContent", "getVideoThumbnail ArithmeticException");
                        }
                    }
                }
            }

            Context ctx = this.context;

            if (thumbnailBitmap != null) {
                // A bitmap in an unsupported config is copied to ARGB_8888 before cropping.
                if (!ImageUtils2.isSupportedConfig(thumbnailBitmap)) {
                    thumbnailBitmap = thumbnailBitmap.copy(Bitmap.Config.ARGB_8888, false);
                }

                // The side length comes from the thumbnail dimension resource cast to int, and
                // extractThumbnail center-crops the bitmap to a square of that size.
                int size = (int) (ctx.getResources().getDimension(R.dimen.bottom_panel_side_thumbnail_size) / 2.0f * 2.0f);
                thumbnailBitmap = ThumbnailUtils.extractThumbnail(thumbnailBitmap, size, size);
            } else {
                Log.v("BottomPanelPresenter", "updateThumbnail.latest : current uri has broken image");
                int resId = 0;

                // The error icon follows the media kind: the image icon for kind 0 and the video
                // icon for any other kind.
                if (latestMediaTracker.getMediaKind() == 0) {
                    resId = R.drawable.camera_main_btn_02_image_error;
                } else {
                    resId = R.drawable.camera_main_btn_02_video_error;
                }

                thumbnailBitmap = ImageUtils2.loadDrawableBitmap(ctx, resId);
            }

            BottomPanelView bp = (BottomPanelView) this.view;
            Drawable drawable = ImageUtils2.createRoundedDrawable(ctx.getResources(), thumbnailBitmap);
            BottomPanel bottomPanel = (BottomPanel) bp;
            bottomPanel.galleryButton.setImageDrawable(drawable);
            // CENTER_INSIDE shows the whole rounded thumbnail, while the app icon in the null-URI
            // branch below uses CENTER_CROP.
            bottomPanel.galleryButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            BottomPanelView bp = (BottomPanelView) this.view;
            BottomPanel bottomPanel = (BottomPanel) bp;
            bottomPanel.galleryButton.setImageResource(R.drawable.ic_camera_main_btn_gallery_app_icon);
            bottomPanel.galleryButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * Shows a frame from a recording that has just finished. It clears the cached URI so that the
     * next updateThumbnail reloads even the same media, crops the frame to the panel's square
     * size, and rotates it by orientation. It then hands the result to the UI thread as a
     * RunnableTask with code 12. Cropping first keeps the result square after rotation.
     */
    public final void showRecordedVideoThumbnail(Bitmap bitmap, int orientation) {
        Log.i("BottomPanelPresenter", "onThumbnailTaken by record video");

        this.lastThumbnailUri = null;
        Context context = this.context;
        int maxsize = (int) (context.getResources().getDimension(R.dimen.bottom_panel_side_thumbnail_size) / 2.0f * 2.0f);
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, maxsize, maxsize);

        Matrix matrix = new Matrix();
        matrix.postRotate((float) orientation);
        Bitmap rotated = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), matrix, true);

        Activity host = (BelteTraActivity) this.host;
        host.runOnUiThread(new RunnableTask(this, 12, rotated));
    }

    /**
     * The recorder listener is added on resume and removed in onPause, so recording events reach
     * this panel only while it is resumed.
     */
    @Override
    public final void onResume() {
        super.onResume();
        ((CommonEngine) this.engine).recordingManager.addListener(this);
    }

    /**
     * Removing the listener after the base pause means no recording event arrives between a pause
     * and the next resume.
     */
    @Override
    public final void onPause() {
        super.onPause();
        ((CommonEngine) this.engine).recordingManager.removeListener(this);
    }

    /**
     * Stops any recording first, while all listeners are still registered, and then removes the
     * six setting keys, the engine reference and the process-start listener, and closes the key
     * gate.
     */
    @Override
    public final void onStop() {
        stopActiveRecording();

        CameraSettings arSettings = (CameraSettings) this.settings;
        arSettings.removeListener(SettingKey.CAMERA_FACING, this);
        arSettings.removeListener(SettingKey.PEN_MODE, this);
        arSettings.removeListener(SettingKey.PEN_POPUP_MODE, this);
        arSettings.removeListener(SettingKey.TEXT_MODE, this);
        arSettings.removeListener(SettingKey.GIF_MODE, this);
        arSettings.removeListener(SettingKey.CALL_STATUS, this);

        CommonEngine engine = (CommonEngine) this.engine;
        engine.bottomPanelPresenter = null;
        engine.arProcessor.startProcessListeners.remove(this);

        this.recordKeyAllowed = false;
    }

    /**
     * Registers the same six setting keys that onStop removes, and hooks into the engine and the
     * AR processor.
     */
    @Override
    public final void onStart() {
        CameraSettings arSettings = (CameraSettings) this.settings;
        arSettings.addListener(SettingKey.CAMERA_FACING, this);
        arSettings.addListener(SettingKey.PEN_MODE, this);
        arSettings.addListener(SettingKey.PEN_POPUP_MODE, this);
        arSettings.addListener(SettingKey.TEXT_MODE, this);
        arSettings.addListener(SettingKey.GIF_MODE, this);
        arSettings.addListener(SettingKey.CALL_STATUS, this);

        CommonEngine engine = (CommonEngine) this.engine;
        engine.bottomPanelPresenter = this;

        // The key gate is reset on each start, so a rear-facing key press is ignored until
        // onProcessStarted runs again.
        this.recordKeyAllowed = false;
        engine.arProcessor.startProcessListeners.add(this);

        // The panel starts with the start layout shown and with the pause/stop layout and the
        // start animation view hidden, whatever state it was left in.
        BottomPanel bottomPanel = (BottomPanel) this.view;
        bottomPanel.recordingStartAnimationView.setVisibility(View.INVISIBLE);
        bottomPanel.recordingStartAnimationView.clearAnimation();
        bottomPanel.recordingPauseStopLayout.setVisibility(View.INVISIBLE);
        bottomPanel.recordingStartLayout.setVisibility(View.VISIBLE);

        BottomPanelView view = (BottomPanelView) this.view;
        // Switching facing during a recording is offered only when AR core is available, which is
        // the same check trySwitchCamera makes before switching mid-recording.
        boolean supportArc = ((BelteTraActivity) engine.recordingManager.host).checkArCoreAvailable();
        view.setSwitchRecordFacingSupported(supportArc);
    }

    /**
     * Branches on the key's ordinal. Ordinal 2 enables the record button unless the value is 1.
     * Ordinals 4, 6 and 7 refresh the panel's visibility. Ordinal 13 updates the switch button's
     * description: value 0 offers a switch to the rear camera, and any other value a switch to the
     * front camera.
     */
    @Override
    public final void onCameraSettingChanged(SettingKey settingKey, int value) {
        Log.d("BottomPanelPresenter", "onCameraSettingChanged : key = " + settingKey.name() + ", value = " + value);

        switch (settingKey.ordinal()) {
            case 2: {
                BottomPanelView view = (BottomPanelView) this.view;
                boolean enabled = value != 1;
                view.setRecordingButtonEnabled(enabled);
                break;
            }
            case 4:
            case 6:
            case 7:
                updateRecordingPanelVisibility();
                break;
            case 13: {
                BottomPanel bottomPanel = (BottomPanel) this.view;
                boolean facingZero = value == 0;
                bottomPanel.switchCameraButton.setContentDescription(bottomPanel.getResources()
                        .getString(facingZero ? R.string.switch_to_rear_camera : R.string.switch_to_front_camera));
                break;
            }
            default:
                break;
        }
    }

    /**
     * With cameraFacing 1 the key does nothing until onProcessStarted opens the gate; other
     * facings always act. State 1 starts a recording, and any other state stops or cancels.
     */
    @Override
    public final void onRecordKey() {
        CameraSettings camSettings = (CameraSettings) this.settings;
        int cameraFacing = camSettings.cameraFacing;
        boolean rearCamera = cameraFacing == 1;

        if (rearCamera && !this.recordKeyAllowed) {
            Log.d("BottomPanelPresenter", "onRecordKey ignored");
            return;
        }

        if (((CommonEngine) this.engine).recordingManager.state == 1) {
            startRecording();
        } else {
            stopOrCancelRecording();
        }
    }

    /**
     * The event label depends on whether the host is recording after the switch attempt, not
     * before it.
     */
    @Override
    public final void onSwitchCameraKey() {
        if (trySwitchCamera()) {
            this.recordKeyAllowed = false;
        }

        String label = ((BelteTraActivity) this.host).isRecording() ? "0305" : "0012";
        ViewAlphaUtils.logEvent(label);
    }

    /**
     * Always cancels instead of choosing through stopOrCancelRecording; cancelRecording still
     * ignores states 1, 5 and 6.
     */
    @Override
    public final void onStorageUnmounted() {
        cancelRecording();
    }

    /**
     * Consumes the back press only when the recorder state is not 1, turning it into a stop or
     * cancel; in state 1 it returns false so that the caller handles back as usual.
     */
    @Override
    public final boolean onBackPressed() {
        int recordState = ((CommonEngine) this.engine).recordingManager.state;

        boolean handled = true;
        if (recordState != 1) {
            stopOrCancelRecording();
        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * Only a true flag acts; lifting the restriction changes nothing here.
     */
    @Override
    public final void onRecordingRestricted(boolean restricted) {
        if (restricted) {
            stopActiveRecording();
        }
    }

    /**
     * Also reached through onMessageEvent with ordinal 7.
     */
    @Override
    public final void onProcessStarted() {
        this.recordKeyAllowed = true;
    }

    @Override
    public final void setElapsedTime(long elapsedTime) {
        // This method is intentionally left blank.
    }

    @Override
    public final void pause() {
        // This method is intentionally left blank.
    }

    /**
     * Ending the presenter ends any recording through stopActiveRecording, which does nothing in
     * state 1.
     */
    @Override
    public final void finish() {
        stopActiveRecording();
    }

    /**
     * An interruption goes through the same path as finish, so both behave alike in every state.
     */
    @Override
    public final void onRecordingInterrupted() {
        stopActiveRecording();
    }

    /**
     * Restores the side buttons before stopping. In state 8 it calls stopRecording directly and
     * skips the media-output test that stopOrCancelRecording would apply.
     */
    @Override
    public final void stopActiveRecording() {
        RecordingManagerImpl recorder = ((CommonEngine) this.engine).recordingManager;
        if (recorder.state != 1) {
            ((BottomPanel) this.view).showButtons();
            // state 8 is set while the camera is being switched during recording
            if (recorder.state == 8) {
                stopRecording();
            } else {
                stopOrCancelRecording();
            }
        }
    }

    @Override
    public final void onMessageEvent(EventType arEvent) {
        // Branches on the EventType ordinal; ordinal 7 opens the record key gate.
        switch (arEvent.ordinal()) {
            case 7:
                onProcessStarted();
                break;
            // Ordinals 10 and 11 hide and show the whole panel directly, without the mode checks
            // made in updateRecordingPanelVisibility.
            case 10:
                ((BottomPanel) this.view).setVisibility(View.INVISIBLE);
                break;
            case 11:
                ((BottomPanel) this.view).setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Ordinal 0 plays the enter-recording animation and posts EVENT_SHOW_RECORDING_PANEL; ordinals
     * 3 and 4 restore the buttons and post EVENT_HIDE_RECORDING_PANEL; every other ordinal is only
     * logged.
     */
    @Override
    public final void notifyEvent(RecordingEvent event) {
        Log.d("BottomPanelPresenter", "onRecordingEvent [" + event.toString() + "]");

        switch (event.ordinal()) {
            case 0: {
                BottomPanel bottomPanel = (BottomPanel) this.view;
                // As in showButtons, the side buttons slide vertically in the phone layout in
                // mode 0.
                boolean isBottom = SystemUtil.isPhoneLayout(bottomPanel.getContext()) && bottomPanel.mode == 0;
                // The gallery button fades and shrinks to zero scale, and the BottomPanelRunnable
                // with code 3 runs only once that animation finishes.
                bottomPanel.animateSideButton(bottomPanel.leftButtonLayout, 2, isBottom);
                bottomPanel.galleryButton.animate().setInterpolator(new AnimationInterpolator(2)).alpha(0.0F)
                        .scaleX(0.0F).scaleY(0.0F)
                        .setDuration(bottomPanel.getContext().getResources()
                                .getInteger(R.integer.animation_duration_bottom_left_button_show_hide))
                        .withLayer()
                        .withEndAction(new BottomPanelRunnable(bottomPanel, 3));
                // The snapshot button becomes visible as soon as recording starts, before the
                // panel animation runs.
                bottomPanel.snapshotButton.setVisibility(View.VISIBLE);
                // The right side is changed only when the lid check allows it. Its click sounds
                // are turned off, and when switching facing during recording is unsupported, the
                // right layout fades fully out and then runs BottomPanelRunnable code 4.
                if (!FeatureFlags.isUnderDisplayCamera || !SystemUtil.isLidClosed(bottomPanel.getContext())) {
                    bottomPanel.animateSideButton(bottomPanel.rightButtonLayout, 4, isBottom);
                    bottomPanel.switchCameraButton.setSoundEffectsEnabled(false);
                    if (!bottomPanel.switchRecordFacingSupported) {
                        bottomPanel.rightButtonLayout.animate().setInterpolator(new AnimationInterpolator(2))
                                .alpha(0.0F)
                                .setDuration(bottomPanel.getContext().getResources()
                                        .getInteger(R.integer.animation_duration_bottom_left_button_show_hide))
                                .withLayer()
                                .withEndAction(new BottomPanelRunnable(bottomPanel, 4));
                    }
                }
                // The listener is added before start so that it also receives the animation's
                // start callback.
                ValueAnimator animator = bottomPanel.createRecordingPanelAnimator(true);
                animator.addListener(bottomPanel.recordingPanelListener);
                bottomPanel.recordingStartAnimationView.setVisibility(View.VISIBLE);
                animator.start();
                CommonUtils.postEvent(EventType.EVENT_SHOW_RECORDING_PANEL);
                break;
            }
            case 3:
            case 4:
                ((BottomPanel) this.view).showButtons();
                CommonUtils.postEvent(EventType.EVENT_HIDE_RECORDING_PANEL);
                break;
        }
    }

    /**
     * The new orientation is stored before the check so that updateRecordingPanelVisibility reads
     * it; the refresh itself runs only in pen popup mode 1.
     */
    @Override
    public final void onOrientationChanged(int newOrientation) {
        super.onOrientationChanged(newOrientation);
        this.orientation = newOrientation;
        if (((CameraSettings) this.settings).penPopupMode == 1) {
            updateRecordingPanelVisibility();
        }
    }

    @Override
    public final void onDisplayChanged(int rotation) {
        super.onDisplayChanged(rotation);
        // The rotation only matters when popup mode is 1, so other modes skip the update.
        if (((CameraSettings) this.settings).penPopupMode == 1) {
            updateRecordingPanelVisibility();
        }
    }
}
