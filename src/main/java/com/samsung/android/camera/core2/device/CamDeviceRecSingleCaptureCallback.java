/*
 * Relays camera2 events of a single recording request to an optional RecordStateCallback,
 * forwarding partial and completed results together with the device capability. Failures are
 * logged, and only REASON_ERROR failures become request errors. Unlike the repeating recording
 * callback, this one sends no applied event. Sequence completion and abort are only logged, so
 * onRecordRequestRemoved is never called from here.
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

/**
 * Holds no state of its own; whether delivery happens depends only on the forward callback being
 * non-null.
 */
class CamDeviceRecSingleCaptureCallback extends CamDeviceCaptureCallback<CamDevice.RecordStateCallback> {
    public CamDeviceRecSingleCaptureCallback(@NonNull CamDeviceImpl camDeviceImpl,
            @Nullable CamDevice.RecordStateCallback forwardCallback) {
        super(camDeviceImpl, forwardCallback);
    }

    private void notifyCaptureCompleted(@NonNull TotalCaptureResult result, @NonNull CamDevice.RecordStateCallback cb) {
        cb.onRecordCaptureResult(result, mCamCapability);
    }

    private void notifyCaptureProgressed(@NonNull CaptureResult partialResult, @NonNull CamDevice.RecordStateCallback cb) {
        cb.onRecordPartialCaptureResult(partialResult, mCamCapability);
    }

    private static void notifyCaptureFailed(@NonNull CaptureFailure failure, @NonNull CamDevice.RecordStateCallback cb) {
        // Only REASON_ERROR calls onRecordRequestError; a flushed capture or any other reason
        // reaches no callback.
        switch (failure.getReason()) {
            case CaptureFailure.REASON_ERROR:
                cb.onRecordRequestError(failure);
                break;
            case CaptureFailure.REASON_FLUSHED:
            // TODO : depends on scenario need to handle.
        }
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
        // The completed result is forwarded as is, with no timestamp bookkeeping on the device,
        // unlike the preview single-capture callback.
        Optional.ofNullable(getForwardCallback())
                .ifPresent(cb -> notifyCaptureCompleted(result, cb));
    }

    @Override
    public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
        // Session and request are logged as hex identity hashes so log lines about the same
        // objects can be matched.
        CLog.w(TAG, "RecSingleCaptureCallback onCaptureFailed - session %s, request %s, sequenceId %d, frameNumber %d, reason %d",
               Integer.toHexString(System.identityHashCode(session)), Integer.toHexString(System.identityHashCode(request)),
               failure.getSequenceId(), failure.getFrameNumber(), failure.getReason());

        Optional.ofNullable(getForwardCallback())
                .ifPresent(cb -> notifyCaptureFailed(failure, cb));
    }

    @Override
    public void onCaptureSequenceAborted(@NonNull CameraCaptureSession session, int sequenceId) {
        // An abort is only logged; the forward callback is not told that this single request's
        // sequence ended.
        CLog.i(TAG, "RecSingleCaptureCallback onCaptureSequenceAborted - session %s, sequenceId %d",
               Integer.toHexString(System.identityHashCode(session)), sequenceId);
    }

    @Override
    public void onCaptureSequenceCompleted(@NonNull CameraCaptureSession session, int sequenceId, long frameNumber) {
        CLog.i(TAG, "RecSingleCaptureCallback onCaptureSequenceCompleted - session %s, sequenceId %d, frameNumber %d",
               Integer.toHexString(System.identityHashCode(session)), sequenceId, frameNumber);
    }
}
