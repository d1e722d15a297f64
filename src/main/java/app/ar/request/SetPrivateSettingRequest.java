/*
 * Applies one private camera setting through the maker in the shared context. One constructor sets
 * the device orientation key with an integer value and uses mode 0; the other takes any key and
 * value from a KeyValue and uses mode 1. execute first checks that the maker lists the key among
 * its available keys and cancels the request otherwise. A failing call shuts the session down.
 */
package app.ar.request;

import android.util.Log;

import app.ar.drawing.ExtendedTextStyleListener;
import app.ar.drawing.RecordingState;
import app.ar.drawing.SessionState;

import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.exception.InvalidOperationException;

public final class SetPrivateSettingRequest
extends ArRequest2 {
    /**
     * Holds the orientation as a boxed Integer in mode 0, or the KeyValue's value in mode 1.
     */
    public final Object value;
    public final MakerPrivateKey key;
    public final int mode;

    public SetPrivateSettingRequest(app.ar.engine.MakerHolder requestContext, ExtendedTextStyleListener listener, RequestType requestType, int orientation) {
        super(requestContext, requestType, listener);
        this.mode = 0;
        MakerPrivateKey makerPrivateKey = MakerPrivateKey.DEVICE_ORIENTATION;
        this.key = makerPrivateKey;
        this.value = orientation;
    }

    public SetPrivateSettingRequest(app.ar.engine.MakerHolder requestContext, ExtendedTextStyleListener listener, RequestType requestType, KeyValue keyValue) {
        super(requestContext, requestType, listener);
        this.mode = 1;
        MakerPrivateKey makerPrivateKey = keyValue.key;
        this.key = makerPrivateKey;
        Object object = keyValue.value;
        this.value = object;
    }

    @Override
    public void execute() {
        SessionState shutdown = SessionState.SHUTDOWN;
        int mode = this.mode;
        MakerPrivateKey key = this.key;
        app.ar.engine.MakerHolder requestContext = this.context;
        Object value = this.value;
        switch (mode) {
            case 0: {
                MakerInterface makerInterface = (MakerInterface) requestContext.maker;
                try {
                    // An unlisted key is only logged and the request cancelled; the session state
                    // is untouched.
                    if (this.isKeySupported(makerInterface)) {
                        Log.d("ArRequest", "execute key = " + key + " value = " + value);
                        makerInterface.setPrivateSetting(key, value);
                    } else {
                        Log.w("ArRequest", key + " is not valid in current maker");
                        this.cancelled = true;
                    }
                }
                catch (IllegalStateException | InvalidOperationException | UnsupportedOperationException exception) {
                    // Mode 0 also catches UnsupportedOperationException and, besides requesting
                    // SHUTDOWN, resets the capture state to IDLE.
                    Log.e("ArRequest", "Exception : " + exception.getMessage());
                    this.resultCaptureState = RecordingState.IDLE;
                    this.resultState = shutdown;
                    this.cancelled = true;
                }
                return;
            }
            default: {
                MakerInterface makerInterface = (MakerInterface) requestContext.maker;
                try {
                    if (this.isKeySupported(makerInterface)) {
                        Log.d("ArRequest", "execute key = " + key + " value = " + value);
                        makerInterface.setPrivateSetting(key, value);
                    } else {
                        Log.w("ArRequest", key + " is not valid in current maker");
                        this.cancelled = true;
                    }
                }
                catch (InvalidOperationException | IllegalStateException exception) {
                    // Mode 1 requests only SHUTDOWN; an UnsupportedOperationException is not
                    // caught here and leaves execute.
                    Log.e("ArRequest", "Fail to set private setting request : " + exception.getMessage());
                    this.resultState = shutdown;
                    this.cancelled = true;
                }
                return;
            }
        }
    }

    @Override
    public boolean isAllowedInCaptureState(RecordingState recordingState) {
        RecordingState recordingState2;
        int n10 = this.mode;
        switch (n10) {
            default: {
                recordingState2 = RecordingState.IDLE;
                if (recordingState != recordingState2) {
                    recordingState2 = RecordingState.RECORDING;
                    if (recordingState != recordingState2) return false;
                }
                return true;
            }
            case 0: {
            }
        }
        return true;
    }

    @Override
    public boolean isAllowedInState(SessionState sessionState) {
        SessionState sessionState2;
        int n10 = this.mode;
        switch (n10) {
            default: {
                sessionState2 = SessionState.CONNECTED;
                if (sessionState != sessionState2) {
                    sessionState2 = SessionState.PREVIEWING;
                    if (sessionState != sessionState2) return false;
                }
                return true;
            }
            case 0: {
            }
        }
        sessionState2 = SessionState.CONNECTED;
        if (sessionState != sessionState2) {
            sessionState2 = SessionState.PREVIEWING;
            if (sessionState != sessionState2) return false;
        }
        return true;
    }

    /**
     * Both modes use the same membership test: the key must appear in the maker's available
     * private keys.
     */
    public boolean isKeySupported(MakerInterface makerInterface) {
        int n10 = this.mode;
        MakerPrivateKey makerPrivateKey = this.key;
        switch (n10) {
            case 0:
                return makerInterface.getAvailableMakerPrivateKeys().contains(makerPrivateKey);
            default:
                return makerInterface.getAvailableMakerPrivateKeys().contains(makerPrivateKey);
        }
    }
}
