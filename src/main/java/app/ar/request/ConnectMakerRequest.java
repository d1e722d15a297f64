/*
 * Runs the connect step of the camera pipeline. execute reads the maker that a create-maker
 * request left in the holder, and the ConnectionInfo the holder carries. It builds a
 * DeviceConfiguration from them and asks the maker to connect to the CamDevice for the selected
 * camera id. waitsForSignal returns true because the connect finishes later, in MakerStateHandler.
 * Failures inside execute end as SHUTDOWN and cancelled, and an interrupt or timeout also leaves
 * SHUTDOWN.
 */
package app.ar.request;

import android.os.Handler;
import android.util.Log;

import app.ar.drawing.ExtendedTextStyleListener;
import app.ar.drawing.RecordingState;
import app.ar.drawing.SessionState;
import app.ar.engine.CommonEngine;
import app.ar.engine.MakerHolder;
import app.settings.ui.CameraSettings;

import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.callback.MakerStateCallback;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.sec.android.app.TraceWrapper;

/**
 * Connects the maker stored in context.maker to the device for cameraSettings.cameraId. The connect
 * finishes asynchronously, and onCamDeviceConnected completes the CONNECT_MAKER request.
 */
public final class ConnectMakerRequest extends ArRequest2
{
    /**
     * The holder supplies the maker, ConnectionInfo, state callback and callback handler. execute
     * casts the engine argument to CommonEngine, so it must be one.
     */
    public ConnectMakerRequest(final MakerHolder makerHolder, final RequestType type, final ExtendedTextStyleListener engine) {
        super(makerHolder, type, engine);
    }

    @Override
    public void execute() {
        // The async trace opened here is ended in MakerStateHandler.onCamDeviceConnected under the
        // same name and cookie 0.
        TraceWrapper.asyncTraceBegin("ConnectMakerRequest", 0);
        Log.i("ARDoodle", "Maker - ConnectMakerRequest : Start[" + System.currentTimeMillis() + "]");
        final CommonEngine commonEngine = (CommonEngine)this.target;
        final BelteTraActivity belteTraActivity = (BelteTraActivity)commonEngine.activity;
        final CameraSettings cameraSettings = belteTraActivity.cameraSettings;
        final MakerHolder makerHolder = this.context;
        final MakerInterface maker = (MakerInterface)makerHolder.maker;
        final CameraHolder instance = CameraHolder.getInstance(belteTraActivity.getApplicationContext());
        final int cameraId = cameraSettings.cameraId;
        final CamDevice device = instance.getDevice(cameraId);
        final ConnectionInfo connectionInfo = (ConnectionInfo)makerHolder.connectionInfo;
        // A missing ConnectionInfo is a hard failure here rather than a cancel, because the info
        // is consumed below.
        if (connectionInfo == null) {
            throw new RuntimeException("connectionInfo is null!");
        }
        final DeviceConfiguration deviceConfiguration = new DeviceConfiguration();
        // Mode 2 takes the preview size the engine holds, which OpenCameraRequest sets on its
        // ARCore path. Any other mode hands over the caller's surface data instead.
        if (connectionInfo.mode == 2) {
            deviceConfiguration.setMainPreviewSurfaceSize(commonEngine.previewSize);
        }
        else {
            deviceConfiguration.setMainPreviewSurfaceData(connectionInfo.surfaceData);
        }
        deviceConfiguration.setParameters(connectionInfo.parameters);
        // The holder's reference is cleared before the running checks. Even a cancelled attempt
        // consumes the info, so a later attempt needs a new ConnectionInfo or it throws above.
        makerHolder.connectionInfo = null;
        // If the activity is not resumed or the preview surface is not created, the device is
        // never touched and the request ends as SHUTDOWN and cancelled.
        if (!belteTraActivity.resumed || !commonEngine.previewSurface.surfaceCreated) {
            Log.e("ArRequest", "ConnectMakerRequest : isRunning = " + belteTraActivity.resumed + ", isPreviewSurfaceCreated = " + commonEngine.previewSurface.surfaceCreated);
            this.resultState = SessionState.SHUTDOWN;
            this.cancelled = true;
            return;
        }
        try {
            maker.connectCamDevice(device, deviceConfiguration, (MakerStateCallback)makerHolder.stateCallback, (Handler)makerHolder.callbackHandler);
        }
        catch (CamAccessException ex) {
            Log.e("ArRequest", "CamAccessException : " + ex.getMessage());
            commonEngine.onCameraError(ex.getReason());
            this.resultState = SessionState.SHUTDOWN;
            this.cancelled = true;
            return;
        }
        catch (IllegalArgumentException | IllegalStateException | InvalidOperationException ex) {
            Log.e("ArRequest", "Exception : " + ex.getMessage());
            this.resultState = SessionState.SHUTDOWN;
            this.cancelled = true;
            return;
        }
        // CONNECTED records that the connect call was accepted, not that it has finished.
        this.resultState = SessionState.CONNECTED;
    }

    @Override
    public boolean waitsForSignal() {
        return true;
    }

    @Override
    public boolean isAllowedInCaptureState(final RecordingState recordingState) {
        return recordingState == RecordingState.IDLE || recordingState == RecordingState.SWITCHING_RECORD_FACING;
    }

    @Override
    public boolean isAllowedInState(final SessionState sessionState) {
        // Only valid while the session is CONNECTING, a state the create-maker requests also
        // accept.
        return sessionState == SessionState.CONNECTING;
    }

    /**
     * An interrupted or timed-out connect leaves the session in SHUTDOWN.
     */
    @Override
    public void onInterrupted() {
        this.resultState = SessionState.SHUTDOWN;
    }

    @Override
    public void onTimeout() {
        this.resultState = SessionState.SHUTDOWN;
    }
}
