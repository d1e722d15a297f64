/*
 * Runs an AR camera engine that builds its helpers around itself, tracks a session state and a
 * capture state, and drives the camera by putting request types, in order, onto an ActionQueue
 * instead of calling the device directly. Camera data comes from the app-wide CameraHolder, looked
 * up by the settings' cameraId. Orientation changes are snapped to multiples of 90 degrees, then
 * sent to the queue and the viz processor. UI work goes to the activity's UI thread, or is
 * buffered when the activity is not resumed. The drawing host is cast to BelteTraActivity
 * throughout, so it must be that type.
 */
package app.ar.engine;

import android.graphics.Rect;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.util.SparseArray;

import com.google.ar.core.Session;
import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.arscene.vizar.VizAREnvironment;
import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.sec.android.app.TraceWrapper;

import app.ar.drawing.CameraCapability;
import app.ar.drawing.CaptureStrings;
import app.ar.drawing.DrawingHost;
import app.ar.drawing.EngineListener;
import app.ar.drawing.ExtendedTextStyleListener;
import app.ar.drawing.RecordingState;
import app.ar.drawing.SessionState;
import app.ar.queue.ActionQueue;
import app.ar.request.CameraCapabilityInfo;
import app.ar.request.CameraHolder;
import app.ar.request.EngineCallbacks;
import app.ar.request.RequestType;
import app.ar.request.SurfaceCallbacks;
import app.camera.control.OrientationController;
import app.camera.util.SystemUtil;
import app.presenter.BottomPanelPresenter;
import app.settings.ui.CameraSettings;

import base.CameraErrorNotifier;

import session.ArSession;

import worker.EngineRef;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One object serves four callback interfaces, and the constructor also sets itself as the
 * settings' cameraHolder, so settings and helpers all reach the same engine.
 */
public final class CommonEngine implements ExtendedTextStyleListener, SurfaceCallbacks, OrientationController, EngineCallbacks {
    public final ArProcessorImpl arProcessor;
    public final PreviewFrameListener previewFrameListener;
    public final RecordingManagerImpl recordingManager;
    public final CamDeviceStateListener deviceStateListener;
    public final CameraErrorNotifier errorNotifier;
    public final MakerHolder makerHolder;
    public final CallbackManager callbackManager;
    public final PreviewRequestListener previewRequestListener;
    public final AeAfManager aeAfManager;
    public final PreviewSurface previewSurface;
    public final ActionQueue cameraRequests;
    public final CameraSettings cameraSettings;
    /**
     * Holds cameraSettings from the constructor on; addListener does not use this list.
     */
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    /**
     * Guards pendingRunnables in the non-resumed path of postToUiThread.
     */
    public final Object lock = new Object();
    public final CameraGenericEventHandler eventHandler;
    public SessionState engineState = SessionState.IDLE;
    public RecordingState captureState = RecordingState.IDLE;
    public Session arSession = null;
    public VizAREnvironment vizEnvironment = null;
    public LastContentData lastContentData;
    public EngineRef thumbnailProcessor;
    /**
     * -1 means no orientation reported yet; updateSensorRotation does nothing while it stays -1.
     */
    public int orientation = -1;
    /**
     * Stays -1 until updateSensorRotation runs with a known orientation.
     */
    public int previewRotation = -1;
    public ArSession pictureProcessor;
    /**
     * Starts at 0x0; getPreviewSize reads previewSurface.surfaceSize, not this field.
     */
    public Size previewSize = new Size(0, 0);
    /**
     * While null, runnables posted off the main thread with the activity not resumed are dropped
     * with a warning.
     */
    public ArrayList<Runnable> pendingRunnables;
    public final DrawingHost activity;
    public app.presenter.BottomPanelPresenter bottomPanelPresenter;

    /**
     * drawingHost must be a BelteTraActivity, because its cameraSettings field is read straight
     * away.
     */
    public CommonEngine(DrawingHost drawingHost, CameraGenericEventHandler eventHandler, CameraErrorNotifier errorNotifier) {
        TraceWrapper.traceBegin("Create CommonEngine");
        this.activity = drawingHost;
        this.cameraSettings = ((BelteTraActivity) drawingHost).cameraSettings;
        this.cameraSettings.cameraHolder = this;
        if (!this.listeners.contains(this.cameraSettings)) {
            this.listeners.add(this.cameraSettings);
        }
        // makerHolder must exist before the ActionQueue that takes it, and aeAfManager
        // before callbackManager. Helpers that receive this are built before eventHandler and errorNotifier
        // are assigned.
        this.makerHolder = new MakerHolder(this);
        this.cameraRequests = new ActionQueue(this, this.makerHolder);
        this.cameraRequests.engine = this;
        this.deviceStateListener = new CamDeviceStateListener(this);
        this.previewFrameListener = new PreviewFrameListener(this);
        this.arProcessor = new ArProcessorImpl(this);
        this.aeAfManager = new AeAfManager(this);
        this.recordingManager = new RecordingManagerImpl(this);
        this.callbackManager = new CallbackManager(this, this.aeAfManager);
        this.previewRequestListener = new PreviewRequestListener(this);
        this.previewSurface = new PreviewSurface(this);
        this.eventHandler = eventHandler;
        this.errorNotifier = errorNotifier;
        TraceWrapper.traceEnd();
    }

    /**
     * Uses the preview-size list queried with argument 0 when the sensor-crop feature is reported,
     * and the plain list otherwise. It then picks the best match for the rect's aspect ratio.
     * getCapability throws IllegalStateException if the current camera has no capability entry.
     */
    public final Size computePreviewSize(Rect rect) {
        CamCapability capabilities = ((CameraCapabilityInfo) getCapability()).capabilities;
        List<Size> list = capabilities.getSamsungFeatureSensorCropAvailable().booleanValue() ? capabilities.getSamsungScalerAvailablePreviewSizes(Integer.valueOf(0)) : capabilities.getSamsungScalerAvailablePreviewSizes();
        double aspectRatio = SystemUtil.getAspectRatio(rect.width(), rect.height());
        return SystemUtil.chooseBestPreviewSize(((BelteTraActivity) this.activity).getApplicationContext(), list, aspectRatio);
    }

    /**
     * Rejects null and logs the old and new state; any transition is accepted.
     */
    public final void setCaptureState(RecordingState recordingState) {
        if (recordingState == null) {
            throw new IllegalArgumentException("newCaptureState is null");
        }
        Log.d("ARCommonEngine", "changeCaptureState : " + this.captureState.name() + " -> " + recordingState.name());
        this.captureState = recordingState;
    }

    /**
     * Same contract as setCaptureState, applied to the session state that isPreviewing reads.
     */
    public final void setState(SessionState sessionState) {
        if (sessionState == null) {
            throw new IllegalArgumentException("newState is null");
        }
        Log.d("ARCommonEngine", "changeState : " + this.engineState.name() + " -> " + sessionState.name());
        this.engineState = sessionState;
    }

    /**
     * Works out the target facing: the switch flag flips the current facing, and false keeps it.
     * For example, cameraFacing 1 with isFacingSwitch true gives (true == true), so nextFacingBack
     * becomes false. Nothing runs here; every step is a queued request handled later in order.
     */
    public final void connectMaker(boolean isFacingSwitch) {
        Log.d("ARCommonEngine", "connectMaker : isFacingSwitch=" + isFacingSwitch);
        boolean nextFacingBack = true;
        if ((this.cameraSettings.cameraFacing == 1) == isFacingSwitch) {
            nextFacingBack = false;
        }
        int currentCameraId = ((CameraSettings) this.cameraSettings).cameraId;
        int nextCameraId = nextFacingBack ? getCameraHolder().backCameraId : getCameraHolder().frontCameraId;
        // Preview is always stopped first, even when the camera id does not change.
        this.cameraRequests.enqueue(RequestType.STOP_PREVIEW);
        if (currentCameraId != nextCameraId) {
            Log.d("ARCommonEngine", "switchCamera : cameraId=" + nextCameraId + " isNextFacingBack=" + nextFacingBack);
            this.cameraRequests.enqueue(RequestType.CLOSE_CAMERA, currentCameraId);
            this.cameraRequests.enqueue(RequestType.NOTIFY_SWITCH_CAMERA_PREPARED, nextCameraId);
            // This return comes after CLOSE_CAMERA and NOTIFY_SWITCH_CAMERA_PREPARED are queued.
            // Those two still run, but no open, connect, preview or completion request follows.
            if (nextFacingBack && !((BelteTraActivity) this.activity).checkArCoreAvailable()) {
                Log.d("ARCommonEngine", "switchCamera : AR Core is not available, return");
                return;
            }
            this.cameraRequests.enqueue(RequestType.OPEN_CAMERA, nextCameraId);
        }
        // The order matters: each step depends on the one before it, e.g. the surface must exist
        // before its size changes and the maker must be connected before preview starts.
        this.cameraRequests.enqueue(RequestType.START_CONNECTING_MAKER);
        this.cameraRequests.enqueue(nextFacingBack ? RequestType.INITIALIZE_ARCORE_MAKER : RequestType.INITIALIZE_MAKER);
        this.cameraRequests.enqueue(RequestType.WAIT_PREVIEW_SURFACE);
        CameraSettings cameraSettings = (CameraSettings) this.cameraSettings;
        // The ratio comes from the target facing, not the current one, because a switch may be in
        // progress.
        this.cameraRequests.enqueue(RequestType.CHANGE_PREVIEW_SURFACE_SIZE, nextFacingBack ? cameraSettings.getBackPreviewRatio() : cameraSettings.getFrontPreviewRatio());
        this.cameraRequests.enqueue(RequestType.PREPARE_MAKER);
        this.cameraRequests.enqueue(RequestType.CONNECT_MAKER);
        this.cameraRequests.enqueue(RequestType.PREPARE_START_PREVIEW);
        this.cameraRequests.enqueue(RequestType.START_PREVIEW);
        // Sent only when a switch happened, so it pairs with the earlier
        // NOTIFY_SWITCH_CAMERA_PREPARED.
        if (currentCameraId != nextCameraId) {
            this.cameraRequests.enqueue(RequestType.NOTIFY_SWITCH_CAMERA_COMPLETED);
        }
    }

    /**
     * true sends mode 3 and false sends 0 to the current camera's device. A missing device or a
     * device exception is only logged; the caller gets no signal.
     */
    public final void applyAudioRestriction(boolean restrict) {
        CameraHolder cameraHolder = CameraHolder.getInstance(((BelteTraActivity) this.activity).getApplicationContext());
        int cameraId = ((CameraSettings) this.cameraSettings).cameraId;
        int restrictionMode = restrict ? 3 : 0;
        CamDevice device = cameraHolder.getDevice(cameraId);
        if (device == null) {
            Log.w("CameraHolder", "setCameraAudioRestriction return : CamDevice is null");
            return;
        }
        try {
            device.setCameraAudioRestriction(restrictionMode);
        } catch (CamAccessException | CamDeviceException exception) {
            Log.e("CameraHolder", "setCameraAudioRestriction failed : " + exception.getMessage());
        }
    }

    public final CameraHolder getCameraInfo() {
        return getCameraHolder();
    }

    public final CameraHolder getCameraHolder() {
        return CameraHolder.getInstance(((BelteTraActivity) this.activity).getApplicationContext());
    }

    /**
     * Throws IllegalStateException when the holder's capability list is null or has no entry for
     * the current cameraId, so callers such as computePreviewSize and updateSensorRotation need an
     * opened or known camera.
     */
    public final CameraCapability getCapability() {
        CameraHolder cameraHolder = CameraHolder.getInstance(((BelteTraActivity) this.activity).getApplicationContext());
        int cameraId = ((CameraSettings) this.cameraSettings).cameraId;
        SparseArray sparseArray = cameraHolder.capabilities;
        if (sparseArray == null) {
            Log.e("CameraHolder", "Capability list is invalid.");
            throw new IllegalStateException("Capability list is invalid.");
        } else if (sparseArray.get(cameraId) != null) {
            return (CameraCapability) sparseArray.get(cameraId);
        } else {
            Log.e("CameraHolder", "There is no capability for : " + cameraId);
            throw new IllegalStateException(CaptureStrings.concatWithInt("There is no capability for : ", cameraId));
        }
    }

    public final Size getPreviewSize() {
        return this.previewSurface.surfaceSize;
    }

    public final LastContentData getCameraState() {
        return this.lastContentData;
    }

    /**
     * Maps device error codes to reported ones: 1 gives -4, 2 or 3 gives -1, 4 or 5 gives -2. Any
     * other code is ignored.
     */
    public final void onCameraError(int errorCode) {
        if (errorCode != 1) {
            if (errorCode == 2 || errorCode == 3) {
                reportCameraError(-1);
            } else if (errorCode == 4 || errorCode == 5) {
                reportCameraError(-2);
            }
        } else {
            reportCameraError(-4);
        }
    }

    /**
     * Errors that arrive while the activity is not resumed are dropped. Otherwise they are handled
     * later through the queue, not on the caller's thread.
     */
    public final void reportCameraError(int errorCode) {
        if (!((BelteTraActivity) this.activity).resumed) {
            Log.w("ARCommonEngine", "handleCameraError : Activity is not running, return.");
            return;
        }
        RequestType requestType = RequestType.HANDLE_CAMERA_ERROR;
        this.cameraRequests.enqueue(requestType, Integer.valueOf(errorCode));
    }

    public final boolean isCaptureState(RecordingState recordingState) {
        return this.captureState.equals(recordingState);
    }

    public final boolean isPreviewing() {
        SessionState previewing = SessionState.PREVIEWING;
        return this.engineState.equals(previewing);
    }

    /**
     * Depends only on recordingManager.state, not on engineState.
     */
    public final boolean isDeviceReady() {
        return this.recordingManager.state == 7;
    }

    /**
     * Completes the pending CHANGE_PREVIEW_SURFACE_SIZE request so the queue can move on; if none
     * is pending, nothing happens.
     */
    public final void endSurfaceSizeChange() {
        RequestType requestType = RequestType.CHANGE_PREVIEW_SURFACE_SIZE;
        if (this.cameraRequests.isPending(requestType)) {
            TraceWrapper.asyncTraceEnd("ChangePreviewSurfaceSizeRequest", 0);
            Log.i("ARDoodle", "Surface - ChangePreviewSurfaceSize : End[" + System.currentTimeMillis() + "]");
            this.cameraRequests.complete(requestType);
        }
    }

    public final void onCameraOrientationChanged(int orientation) {
        // Snap to the nearest multiple of 90 degrees
        int snapped = ((orientation + 45) / 90 * 90) % 360;
        // For example, 46 gives (91 / 90) * 90 = 90, 44 gives 0, and 350 gives 360 % 360 = 0.
        // Repeated values within the same bucket are ignored.
        if (this.orientation != snapped) {
            Log.v("ARCommonEngine", "onCameraOrientationChanged : newOrientation=" + snapped);
            this.orientation = snapped;
            // The new value is stored even when not previewing, but it is sent to the camera only
            // while previewing.
            if (isPreviewing()) {
                this.cameraRequests.enqueue(RequestType.SET_ORIENTATION, Integer.valueOf(this.orientation));
            }
            ArProcessorImpl ext = this.arProcessor;
            if (ext.isVizArActivated()) {
                ext.vizProcessor.setOrientationChanged(this.orientation);
            }
        }
    }

    /**
     * There are three paths. If the activity is resumed, the runnable is posted to the UI thread.
     * If not, a runnable coming from the main thread is still posted. From any other thread it is
     * buffered in pendingRunnables, or dropped if that list is null.
     */
    public final void postToUiThread(Runnable runnable) {
        BelteTraActivity activity = (BelteTraActivity) this.activity;
        if (activity.resumed) {
            BelteTraActivity drawingActivity = (BelteTraActivity) this.activity;
            drawingActivity.runOnUiThread(runnable);
            return;
        }
        synchronized (this.lock) {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                BelteTraActivity drawingActivity2 = (BelteTraActivity) this.activity;
                drawingActivity2.runOnUiThread(runnable);
            } else {
                if (this.pendingRunnables != null) {
                    this.pendingRunnables.add(runnable);
                } else {
                    Log.w("ARCommonEngine", "postToUiThread : Can't handle runnable.");
                }
            }
        }
    }

    /**
     * Rebuilds the connection on the same camera without closing or opening it, using the current
     * facing's preview ratio. Only back-facing gets an initialize step here.
     */
    public final void reconnectMaker() {
        Log.d("ARCommonEngine", "reconnectMaker");
        CameraSettings settingsSource = this.cameraSettings;
        boolean facingBack = settingsSource.cameraFacing == 1;
        this.cameraRequests.enqueue(RequestType.STOP_PREVIEW);
        this.cameraRequests.enqueue(RequestType.START_CONNECTING_MAKER);
        if (facingBack) {
            this.cameraRequests.enqueue(RequestType.INITIALIZE_ARCORE_MAKER);
        }
        this.cameraRequests.enqueue(RequestType.WAIT_PREVIEW_SURFACE);
        this.cameraRequests.enqueue(RequestType.CHANGE_PREVIEW_SURFACE_SIZE, settingsSource.getPreviewRatio());
        this.cameraRequests.enqueue(RequestType.PREPARE_MAKER);
        this.cameraRequests.enqueue(RequestType.CONNECT_MAKER);
        this.cameraRequests.enqueue(RequestType.PREPARE_START_PREVIEW);
        this.cameraRequests.enqueue(RequestType.START_PREVIEW);
    }

    /**
     * Same as addListener.
     */
    public final void addEngineListener(EngineListener engineListener) {
        addListener(engineListener);
    }

    /**
     * Duplicate registrations are skipped because of the contains check.
     */
    public final void addListener(EngineListener engineListener) {
        // Listeners go to previewRequestListener's list, not to this class's listeners field. Duplicates
        // are ignored.
        CopyOnWriteArrayList copyOnWriteArrayList = this.previewRequestListener.listeners;
        if (!copyOnWriteArrayList.contains(engineListener)) {
            copyOnWriteArrayList.add(engineListener);
        }
    }

    /**
     * Does nothing until an orientation has been reported. For example, sensor 90 with orientation
     * 270 gives (90 + 270) % 360 = 0 for facing 1, and (90 + 270 + 180) % 360 = 180 for any other
     * facing.
     */
    public final void updateSensorRotation() {
        if (this.orientation != -1) {
            int sensorOrientation = ((CameraCapabilityInfo) getCapability()).capabilities.getSensorOrientation();
            if (((CameraSettings) this.cameraSettings).cameraFacing == 1) {
                this.previewRotation = (sensorOrientation + this.orientation) % 360;
            } else {
                // Non-back-facing cameras need an extra half turn
                this.previewRotation = (sensorOrientation + this.orientation + 180) % 360;
            }
        }
    }
}
