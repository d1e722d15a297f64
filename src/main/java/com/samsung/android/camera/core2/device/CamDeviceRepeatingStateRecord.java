/*
 * Acts as the record repeating state of the camera device. It follows the same pattern as the
 * preview state, but it uses record requests, record callbacks and a session-mode-dependent
 * restart. applySettings restarts either the high-speed or the normal record repeating request.
 * setAfTrigger sends a one-shot AF trigger burst alongside recording, and stopRepeating moves the
 * device to the stopped state and aborts captures. All state is held in the shared CamDeviceImpl.
 */
package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.CamDeviceRepeatingState;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.util.CLog;
import com.sec.android.app.TraceWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CamDeviceRepeatingStateRecord implements CamDeviceRepeatingState {

    private final CLog.Tag TAG = new CLog.Tag("RepeatingRecord");
    private final CamDeviceImpl mCamDeviceImpl;

    @Override
    public final int getId() {
        // Id 2 marks the record state; the stopped state returns 0 and the preview state returns
        // 1.
        return 2;
    }

    public CamDeviceRepeatingStateRecord(CamDeviceImpl camDeviceImpl) {
        mCamDeviceImpl = camDeviceImpl;
    }

    /**
     * Builds record requests carrying the trigger keys, sends them as one burst and returns the
     * burst's sequence id. The call fails first if there is no session or no record state callback
     * on it.
     */
    private int setTriggerInternal(Map<CaptureRequest.Key, Object> triggerMap, boolean applySettings)
            throws CamAccessException, CamDeviceException {
        CameraCaptureSession cameraCaptureSession = mCamDeviceImpl.getCaptureSession();
        CamDeviceChecker.checkNotNull(cameraCaptureSession, CamDeviceException.Type.NO_CAPTURE_SESSION);

        CamDevice.RecordStateCallback recordStateCallback = mCamDeviceImpl.getLatestRecordStateCallback();
        CamDeviceChecker.checkNotNull(recordStateCallback, CamDeviceException.Type.INVALID_OPERATION,
                "can't find recordStateCallback on current session");

        List<CaptureRequest> requestList = mCamDeviceImpl.createRecordCaptureRequestList(triggerMap, applySettings);
        CamDeviceRecSingleCaptureCallback captureCallback = new
                CamDeviceRecSingleCaptureCallback(mCamDeviceImpl, recordStateCallback);

        int sequenceId;
        try {
            // Access and security failures become CamAccessException, and argument or state errors
            // become INVALID_OPERATION.
            sequenceId = cameraCaptureSession.captureBurst(requestList, captureCallback,
                    mCamDeviceImpl.getBackgroundHandler());
        } catch (CameraAccessException e) {
            throw new CamAccessException(e);
        } catch (SecurityException e) {
            throw new CamAccessException(e);
        } catch (IllegalArgumentException | IllegalStateException e) {
            throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, e);
        }

        // Registration happens only once the burst has been accepted.
        mCamDeviceImpl.registerCamDeviceCaptureCallback(captureCallback);
        return sequenceId;
    }

    @Override
    public int applySettings() throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "applySettings");
        // The session mode picks which restart runs. For example, HIGH_SPEED calls
        // restartHighSpeedRecordRepeatingInternal, and every other mode calls
        // restartRecordRepeatingInternal.
        return CamDevice.SessionMode.HIGH_SPEED == mCamDeviceImpl.getSessionMode() ?
                mCamDeviceImpl.restartHighSpeedRecordRepeatingInternal() :
                mCamDeviceImpl.restartRecordRepeatingInternal();
    }

    @Override
    public int setAfTrigger(int afTrigger) throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "setAfTrigger(%d)", afTrigger);
        Map<CaptureRequest.Key, Object> triggerMap = new HashMap<>();
        triggerMap.put(CaptureRequest.CONTROL_AF_TRIGGER, afTrigger);
        // applySettings is true only in a HIGH_SPEED session. No AE precapture variant exists in
        // this state.
        return setTriggerInternal(triggerMap, CamDevice.SessionMode.HIGH_SPEED == mCamDeviceImpl.getSessionMode());
    }

    @Override
    public void stopRepeating() throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "stopRepeating");
        CameraCaptureSession cameraCaptureSession = mCamDeviceImpl.getCaptureSession();
        CamDeviceChecker.checkNotNull(cameraCaptureSession, CamDeviceException.Type.NO_CAPTURE_SESSION);
        // The switch to stopped happens before abortCaptures, so a failed abort still leaves the
        // state stopped.
        mCamDeviceImpl.setRepeatingState(mCamDeviceImpl.getRepeatingStateStopped());

        try {
            TraceWrapper.traceBegin("AbortCapture");
            cameraCaptureSession.abortCaptures();
            // The capture state is reset to IDLE only when the abort succeeds.
            mCamDeviceImpl.setCaptureState(CamDevice.CaptureState.IDLE);
        } catch (CameraAccessException e) {
            throw new CamAccessException(e);
        } catch (SecurityException e) {
            throw new CamAccessException(e);
        } catch (IllegalStateException e) {
            throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, e);
        } finally {
            // Runs on success and on every exception, so the trace section is always closed.
            TraceWrapper.traceEnd();
        }
    }

    @Override
    public String toString() {
        return "REPEATING_RECORD";
    }
}
