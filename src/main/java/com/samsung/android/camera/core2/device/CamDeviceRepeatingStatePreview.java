/*
 * Acts as the preview repeating state of the camera device. applySettings restarts the preview
 * repeating request. Trigger calls submit a one-shot burst of preview requests that carry AF and
 * AE trigger keys. stopRepeating switches the device to the stopped state and aborts captures. The
 * capture session, handler, callbacks and current state all live in the shared CamDeviceImpl, and
 * this object keeps only that reference. Trigger bursts need an open session and a preview state
 * callback on it, or a CamDeviceException is thrown before anything is submitted.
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

class CamDeviceRepeatingStatePreview implements CamDeviceRepeatingState {

    private final CLog.Tag TAG = new CLog.Tag("RepeatingPreview");
    private final CamDeviceImpl mCamDeviceImpl;

    @Override
    public final int getId() {
        // Id 1 marks the preview state; the stopped state returns 0 and the record state returns
        // 2.
        return 1;
    }

    public CamDeviceRepeatingStatePreview(CamDeviceImpl camDeviceImpl) {
        mCamDeviceImpl = camDeviceImpl;
    }

    /**
     * Gets its result by building preview requests with the given trigger keys, sending them as
     * one burst and returning the sequence id that captureBurst assigns. The applySettings flag is
     * handed unchanged to createPreviewCaptureRequestList.
     */
    private int setTriggerInternal(Map<CaptureRequest.Key, Object> triggerMap, boolean applySettings)
            throws CamAccessException, CamDeviceException {
        CameraCaptureSession cameraCaptureSession = mCamDeviceImpl.getCaptureSession();
        CamDeviceChecker.checkNotNull(cameraCaptureSession, CamDeviceException.Type.NO_CAPTURE_SESSION);

        CamDevice.PreviewStateCallback previewStateCallback = mCamDeviceImpl.getLatestPreviewStateCallback();
        CamDeviceChecker.checkNotNull(previewStateCallback, CamDeviceException.Type.INVALID_OPERATION,
                "can't find previewStateCallback on current session");

        // The burst's results are routed to the latest preview state callback through the
        // single-capture callback below.
        List<CaptureRequest> requestList = mCamDeviceImpl.createPreviewCaptureRequestList(triggerMap, applySettings);
        CamDevicePrevSingleCaptureCallback captureCallback = new
                CamDevicePrevSingleCaptureCallback(mCamDeviceImpl, previewStateCallback);

        int sequenceId;
        try {
            // Framework failures are mapped to this layer's exceptions. Access and security errors
            // become CamAccessException. Bad arguments or a session in an illegal state become
            // INVALID_OPERATION.
            sequenceId = cameraCaptureSession.captureBurst(requestList, captureCallback,
                    mCamDeviceImpl.getBackgroundHandler());
        } catch (CameraAccessException e) {
            throw new CamAccessException(e);
        } catch (SecurityException e) {
            throw new CamAccessException(e);
        } catch (IllegalArgumentException | IllegalStateException e) {
            throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, e);
        }

        // The callback is registered only after captureBurst returns, so a submission that throws
        // leaves nothing registered with the device.
        mCamDeviceImpl.registerCamDeviceCaptureCallback(captureCallback);
        return sequenceId;
    }

    @Override
    public int applySettings() throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "applySettings");
        // Returns whatever the device's preview restart returns.
        return mCamDeviceImpl.restartPreviewRepeatingInternal();
    }

    @Override
    public int setAfAndAePreCaptureTrigger(int afTrigger, int aeTrigger)
            throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "setAfAndAePreCaptureTrigger(%d)(%d)", afTrigger, aeTrigger);
        // AE precapture triggering is refused in high-speed sessions, while setAfTrigger below
        // carries no such check.
        if (CamDevice.SessionMode.HIGH_SPEED == mCamDeviceImpl.getSessionMode()) {
            throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, "sessionMode is highSpeed");
        }
        Map<CaptureRequest.Key, Object> triggerMap = new HashMap<>();
        triggerMap.put(CaptureRequest.CONTROL_AF_TRIGGER, afTrigger);
        triggerMap.put(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, aeTrigger);
        // Passes false, so the trigger requests are built without the applySettings option.
        return setTriggerInternal(triggerMap, false);
    }

    @Override
    public int setAfTrigger(int afTrigger) throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "setAfTrigger(%d)", afTrigger);
        Map<CaptureRequest.Key, Object> triggerMap = new HashMap<>();
        triggerMap.put(CaptureRequest.CONTROL_AF_TRIGGER, afTrigger);
        // The applySettings flag follows the session mode. For example, a HIGH_SPEED session
        // passes true and any other mode passes false.
        return setTriggerInternal(triggerMap, CamDevice.SessionMode.HIGH_SPEED == mCamDeviceImpl.getSessionMode());
    }

    @Override
    public void stopRepeating() throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "stopRepeating");
        CameraCaptureSession cameraCaptureSession = mCamDeviceImpl.getCaptureSession();
        CamDeviceChecker.checkNotNull(cameraCaptureSession, CamDeviceException.Type.NO_CAPTURE_SESSION);
        // The state becomes stopped before the abort is attempted, so it stays stopped even when
        // abortCaptures throws.
        mCamDeviceImpl.setRepeatingState(mCamDeviceImpl.getRepeatingStateStopped());

        try {
            TraceWrapper.traceBegin("AbortCapture");
            cameraCaptureSession.abortCaptures();
            // IDLE is set only after abortCaptures returns without an exception.
            mCamDeviceImpl.setCaptureState(CamDevice.CaptureState.IDLE);
        } catch (CameraAccessException e) {
            throw new CamAccessException(e);
        } catch (SecurityException e) {
            throw new CamAccessException(e);
        } catch (IllegalStateException e) {
            throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, e);
        } finally {
            // Ends the trace on every path, including the exception paths, so it always pairs with
            // traceBegin above.
            TraceWrapper.traceEnd();
        }
    }

    @Override
    public String toString() {
        return "REPEATING_PREVIEW";
    }
}
