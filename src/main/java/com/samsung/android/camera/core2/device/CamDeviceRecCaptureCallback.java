/*
 * Relays camera2 events of a repeating recording request to an optional RecordStateCallback. Every
 * partial and completed result is forwarded with the device capability. The first completed result
 * an instance sees is also reported as the moment the request took effect, using its sequence id.
 * REASON_ERROR failures become request errors. Both sequence completion and sequence abort are
 * reported as the request being removed, so the callback learns of the sequence ending either way
 * but cannot tell the two cases apart.
 */
package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Optional;

class CamDeviceRecCaptureCallback extends CamDeviceCaptureCallback<CamDevice.RecordStateCallback> {
    /**
     * Starts false and is set on the first completed result. Nothing in this class resets it, so
     * an instance reports the applied event at most once.
     */
    private boolean mIsCaptureRequestApplied;

    public CamDeviceRecCaptureCallback(@NonNull CamDeviceImpl camDeviceImpl,
            @Nullable CamDevice.RecordStateCallback forwardCallback) {
        super(camDeviceImpl, forwardCallback);
    }

    private void notifyCaptureCompleted(@NonNull TotalCaptureResult result, @NonNull CamDevice.RecordStateCallback cb) {
        cb.onRecordCaptureResult(result, mCamCapability);
    }

    private void notifyCaptureProgressed(@NonNull CaptureResult partialResult, @NonNull CamDevice.RecordStateCallback cb) {
        cb.onRecordPartialCaptureResult(partialResult, mCamCapability);
    }

    private static void notifyRequestApplied(@NonNull TotalCaptureResult result, @NonNull CamDevice.RecordStateCallback cb) {
        cb.onRecordRequestApplied(result.getSequenceId());
    }

    /**
     * Only REASON_ERROR reaches onRecordRequestError; flushed captures and other reasons are not
     * forwarded.
     */
    private static void notifyRequestError(@NonNull CaptureFailure failure, @NonNull CamDevice.RecordStateCallback cb) {
        switch (failure.getReason()) {
            case CaptureFailure.REASON_ERROR:
                cb.onRecordRequestError(failure);
                break;
            case CaptureFailure.REASON_FLUSHED:
                // TODO : depends on scenario need to handle.
                break;
        }
    }

    /**
     * Completion and abort (below) both end in onRecordRequestRemoved with the same sequence id.
     */
    private static void notifySequenceCompleted(int sequenceId, @NonNull CamDevice.RecordStateCallback cb) {
        cb.onRecordRequestRemoved(sequenceId);
    }

    private static void notifySequenceAborted(int sequenceId, @NonNull CamDevice.RecordStateCallback cb) {
        cb.onRecordRequestRemoved(sequenceId);
    }

    @Override
    public void onCaptureStarted(@NonNull CameraCaptureSession session,
                                 @NonNull CaptureRequest request, long timestamp, long frameNumber) {
        // do nothing.
    }

    @Override
    public void onCaptureProgressed(@NonNull CameraCaptureSession session,
                                    @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
        Optional.ofNullable(getForwardCallback())
                .ifPresent(cb -> notifyCaptureProgressed(partialResult, cb));
    }

    @Override
    public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
        // The callback is fetched once, so the applied and completed notifications for this result
        // go to the same callback object.
        CamDevice.RecordStateCallback cb = getForwardCallback();
        // The flag is set even when no forward callback exists, so an applied event for an absent
        // callback is not retried. For example, the first result of sequence 7 logs the event,
        // sets the flag and calls onRecordRequestApplied(7) and then onRecordCaptureResult. Each
        // later result calls only onRecordCaptureResult.
        if (!mIsCaptureRequestApplied) {
            CLog.i(TAG, "RecordStateCallback onRecordRequestApplied - sequenceId %d", result.getSequenceId());
            mIsCaptureRequestApplied = true;
            Optional.ofNullable(cb).ifPresent(callback -> notifyRequestApplied(result, callback));
        }
        Optional.ofNullable(cb)
                .ifPresent(callback -> notifyCaptureCompleted(result, callback));
    }

    @Override
    public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
        // This failure is logged at verbose level, unlike the single-capture callbacks, which log
        // failures as warnings.
        CLog.v(TAG, "RecCaptureCallback onCaptureFailed - session %s, request %s, sequenceId %d, frameNumber %d, reason %d",
               Integer.toHexString(System.identityHashCode(session)), Integer.toHexString(System.identityHashCode(request)),
               failure.getSequenceId(), failure.getFrameNumber(), failure.getReason());

        Optional.ofNullable(getForwardCallback())
                .ifPresent(cb -> notifyRequestError(failure, cb));
    }

    @Override
    public void onCaptureSequenceAborted(@NonNull CameraCaptureSession session, int sequenceId) {
        CLog.i(TAG, "RecCaptureCallback onCaptureSequenceAborted - session %s, sequenceId %d",
               Integer.toHexString(System.identityHashCode(session)), sequenceId);
        // An aborted sequence is reported as removed, just like a completed one, so the callback
        // can release whatever it tracks for that sequence id.
        Optional.ofNullable(getForwardCallback())
                .ifPresent(cb -> notifySequenceAborted(sequenceId, cb));
    }

    @Override
    public void onCaptureSequenceCompleted(@NonNull CameraCaptureSession session, int sequenceId, long frameNumber) {
        CLog.i(TAG, "RecCaptureCallback onCaptureSequenceCompleted - session %s, sequenceId %d, frameNumber %d",
               Integer.toHexString(System.identityHashCode(session)), sequenceId, frameNumber);
        // The frame number is logged but not forwarded; the callback receives only the sequence
        // id.
        Optional.ofNullable(getForwardCallback())
                .ifPresent(cb -> notifySequenceCompleted(sequenceId, cb));
    }
}
