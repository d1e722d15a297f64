/*
 * Relays camera2 capture events for a single preview request to an optional PreviewStateCallback,
 * passing the device capability object along with each result. Partial results are forwarded
 * unless the device reports the Samsung shutter-notification feature and the partial result itself
 * carries that notification flag set to true. A completed result first stores its sensor timestamp
 * on the owning device implementation, then reaches the callback. Failures are logged, and only
 * REASON_ERROR failures reach the callback; sequence start, abort and completion are ignored or
 * only logged.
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
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Objects;
import java.util.Optional;

/**
 * The forward callback may be null, so every delivery below goes through an Optional and silently
 * does nothing when no callback was given.
 */
class CamDevicePrevSingleCaptureCallback extends CamDeviceCaptureCallback<CamDevice.PreviewStateCallback> {
    public CamDevicePrevSingleCaptureCallback(@NonNull CamDeviceImpl camDeviceImpl,
            @Nullable CamDevice.PreviewStateCallback forwardCallback) {
        super(camDeviceImpl, forwardCallback);
    }

    private void notifyCaptureCompleted(@NonNull TotalCaptureResult result, @NonNull CamDevice.PreviewStateCallback cb) {
        cb.onPreviewCaptureResult(result, mCamCapability);
    }

    private void notifyCaptureProgressed(@NonNull CaptureResult result, @NonNull CamDevice.PreviewStateCallback cb) {
        // Without shutter-notification support no partial result can carry the flag, so each one
        // is forwarded unconditionally.
        if (!mCamCapability.getSamsungFeatureShutterNotificationAvailable()) {
            cb.onPreviewPartialCaptureResult(result, mCamCapability);
            return;
        }

        // Objects.equals against Boolean.TRUE treats a missing key (null) or false the same way.
        // For example, a partial result where the flag is null or false is forwarded, while one
        // where it is TRUE is withheld from the callback.
        if (!Objects.equals(SemCaptureResult.get(result, SemCaptureResult.CONTROL_SHUTTER_NOTIFICATION), Boolean.TRUE)) {
            cb.onPreviewPartialCaptureResult(result, mCamCapability);
        }
    }

    private static void notifyCaptureFailed(@NonNull CaptureFailure failure, @NonNull CamDevice.PreviewStateCallback cb) {
        // Only REASON_ERROR calls onPreviewRequestError; a flushed capture or any other reason
        // leaves the callback untouched.
        switch (failure.getReason()) {
            case CaptureFailure.REASON_ERROR:
                cb.onPreviewRequestError(failure);
                break;
            case CaptureFailure.REASON_FLUSHED:
            // TODO : depends on scenario need to handle.
        }
    }

    @Override
    public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, long timestamp, long frameNumber) {
        // do nothing.
    }

    @Override
    public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
        Optional.ofNullable(getForwardCallback())
                .ifPresent(cb -> notifyCaptureProgressed(partialResult, cb));
    }

    @Override
    public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
        // The timestamp is stored before and apart from forwarding, so it updates even when no
        // forward callback exists. A result without SENSOR_TIMESTAMP stores 0 rather than null,
        // and code reading the latest preview timestamp from inside the callback already sees this
        // frame's value.
        mCamDeviceImpl.setLatestPreviewTimestamp(Optional.ofNullable(result.get(CaptureResult.SENSOR_TIMESTAMP)).orElse(0L));
        Optional.ofNullable(getForwardCallback())
                .ifPresent(cb -> notifyCaptureCompleted(result, cb));
    }

    @Override
    public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
        // Session and request are logged as hex identity hashes, so separate objects can be told
        // apart across log lines without relying on their toString.
        CLog.w(TAG, "PrevSingleCaptureCallback onCaptureFailed - session %s, request %s, sequenceId %d, frameNumber %d, reason %d",
               Integer.toHexString(System.identityHashCode(session)), Integer.toHexString(System.identityHashCode(request)),
               failure.getSequenceId(), failure.getFrameNumber(), failure.getReason());

        Optional.ofNullable(getForwardCallback())
                .ifPresent(cb -> notifyCaptureFailed(failure, cb));
    }

    @Override
    public void onCaptureSequenceAborted(@NonNull CameraCaptureSession session, int sequenceId) {
        CLog.i(TAG, "PrevSingleCaptureCallback onCaptureSequenceAborted - session %s, sequenceId %d",
               Integer.toHexString(System.identityHashCode(session)), sequenceId);
    }

    @Override
    public void onCaptureSequenceCompleted(@NonNull CameraCaptureSession session, int sequenceId, long frameNumber) {
        CLog.i(TAG, "PrevSingleCaptureCallback onCaptureSequenceCompleted - session %s, sequenceId %d, frameNumber %d",
               Integer.toHexString(System.identityHashCode(session)), sequenceId, frameNumber);
    }
}
