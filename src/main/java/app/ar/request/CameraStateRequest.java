/*
 * One request class whose behaviour depends on its integer kind. Kind 0 closes the camera whose id
 * is carried in the timeout field. Kind 1 sets a shutdown result and posts UI task 17 when the
 * activity is resumed. Kind 2 posts UI task 20. Kind 3 does nothing in execute and only supplies a
 * custom timeout. Each policy override (state gates, timeout, session state, signal wait,
 * interruption) switches on the same kind, and unknown kinds get the default answers.
 */
package app.ar.request;

import android.util.Log;

import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.camera.core2.CamDevice;

import app.ar.drawing.ExtendedTextStyleListener;
import app.ar.drawing.RecordingState;
import app.ar.drawing.SessionState;
import app.ar.engine.CommonEngine;
import app.ar.engine.ArProcessorImpl;

public final class CameraStateRequest extends ArRequest2 {
    /**
     * The request kind, 0 to 3, that every switch below selects on.
     */
    public final int requestType;
    // Camera id for closing, timeout in milliseconds for type 3
    public final int timeout;

    @Override // app.ar.request.ArRequest2
    public final SessionState getSessionState() {
        // A close request reports CLOSING unless the engine is already SHUTDOWN; every other kind
        // reports null.
        int type = this.requestType;
        ExtendedTextStyleListener extendedTextStyleListener = this.target;
        switch (type) {
            case 0:
                return ((CommonEngine) extendedTextStyleListener).engineState != SessionState.SHUTDOWN ? SessionState.CLOSING : SessionState.SHUTDOWN;
            default:
                return null;
        }
    }

    @Override // app.ar.request.ArRequest2
    public final int getTimeoutMillis() {
        // Only kind 3 reads the field as milliseconds; all other kinds, including kind 0 where the
        // field is a camera id, use 5000.
        switch (this.requestType) {
            case 3:
                return this.timeout;
            default:
                return 5000;
        }
    }

    @Override // app.ar.request.ArRequest2
    public final boolean isAllowedInCaptureState(final RecordingState captureState) {
        switch (this.requestType) {
            case 2:
                // Kind 2 runs only while nothing is being captured or the recording facing is
                // being switched.
                return captureState == RecordingState.IDLE || captureState == RecordingState.SWITCHING_RECORD_FACING;
            default:
                return true;
        }
    }

    @Override // app.ar.request.ArRequest2
    public final boolean isAllowedInState(final SessionState engineState) {
        switch (this.requestType) {
            case 0:
                // A close is allowed in every connected state and also in SHUTDOWN; kind 2 needs
                // IDLE; all other kinds are allowed in any state.
                return engineState == SessionState.OPENED || engineState == SessionState.CONNECTING || engineState == SessionState.CONNECTED || engineState == SessionState.PREVIEWING || engineState == SessionState.SHUTDOWN;
            case 2:
                return engineState == SessionState.IDLE;
            default:
                return true;
        }
    }

    @Override // app.ar.request.ArRequest2
    public final void onInterrupted() {
        switch (this.requestType) {
            case 2:
                // An interrupted kind 2 request leaves the session SHUTDOWN; the other kinds set
                // nothing.
                this.resultState = SessionState.SHUTDOWN;
                return;
            default:
                return;
        }
    }

    @Override // app.ar.request.ArRequest2
    public final boolean waitsForSignal() {
        switch (this.requestType) {
            case 0:
            case 2:
            // Kinds 0, 2 and 3 wait for a signal after execute.
            case 3:
                return true;
            default:
                return (Object) this instanceof ChangePreviewSurfaceSizeRequest;
        }
    }

    /**
     * timeout is a duration in milliseconds for kind 3 and a camera id for kind 0.
     */
    public CameraStateRequest(final app.ar.engine.MakerHolder makerHolder, final ExtendedTextStyleListener engine, final RequestType type, final int timeout, final int requestKind) {
        super(makerHolder, type, engine);
        this.requestType = requestKind;
        this.timeout = timeout;
    }

    @Override // app.ar.request.ArRequest2
    public final void execute() {
        // SHUTDOWN and IDLE are the result values the cases below assign.
        SessionState sessionState = SessionState.SHUTDOWN;
        RecordingState recordingState = RecordingState.IDLE;
        ExtendedTextStyleListener extendedTextStyleListener = this.target;
        switch (this.requestType) {
            case 0: {
                CommonEngine engine = (CommonEngine) extendedTextStyleListener;
                CameraHolder holder = CameraHolder.getInstance(((BelteTraActivity) engine.activity).getApplicationContext());
                int cameraId = this.timeout;
                CamDevice device = holder.getDevice(cameraId);
                SessionState idleState = SessionState.IDLE;
                // When no device is open for the id, the request ends with an IDLE result and is
                // cancelled.
                if (device == null) {
                    Log.w("ArRequest", "CloseCameraRequest : camera device is not opened.");
                    this.resultState = idleState;
                    this.cancelled = true;
                } else {
                    CameraHolder closingHolder = CameraHolder.getInstance(((BelteTraActivity) engine.activity).getApplicationContext());
                    closingHolder.getClass();
                    Log.i("CameraHolder", "closeCamera : cameraId=" + cameraId);
                    // Closes the device found in openDevices; the second getInstance returns the
                    // same holder as the first.
                    CamDevice openDevice = (CamDevice) closingHolder.openDevices.get(cameraId);
                    if (openDevice != null) {
                        openDevice.close();
                    }
                    ArProcessorImpl faceController = engine.arProcessor;
                    // The AR processor is destroyed only when viz AR was activated.
                    if (faceController.isVizArActivated()) {
                        faceController.destroyArProcessor();
                    }
                    // The capture state is reset to IDLE unless the recording facing is being
                    // switched while the engine is not SHUTDOWN. For example, a switch with the
                    // engine PREVIEWING leaves the capture state untouched.
                    if (engine.captureState != RecordingState.SWITCHING_RECORD_FACING || engine.engineState == sessionState) {
                        this.resultCaptureState = recordingState;
                    }
                    this.resultState = idleState;
                }
                return;
            }
            case 1:
                // Shutdown results are set before the optional UI post, so they hold even when the
                // activity is not resumed.
                this.resultState = sessionState;
                this.resultCaptureState = recordingState;
                if (((BelteTraActivity) ((CommonEngine) extendedTextStyleListener).activity).resumed) {
                    ((CommonEngine) extendedTextStyleListener).postToUiThread(new UiThreadTask(17, this));
                    return;
                }
                return;
            case 2:
                ((CommonEngine) extendedTextStyleListener).postToUiThread(new UiThreadTask(20, this));
                return;
            default:
                return;
        }
    }
}
