/*
 * Forwards the repeating preview request's camera2 callbacks to the PreviewStateCallback returned
 * by getForwardCallback, and skips each event when that returns null. Every completed frame
 * updates the device's latest preview timestamp. The first completed frame also reports that the
 * request was applied, before its capture result. When the device supports the vendor shutter
 * flag, partial results carrying it are withheld from the preview client. Only REASON_ERROR
 * failures are reported, and aborted and completed sequences both end in onPreviewRequestRemoved.
 */
package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Objects;
import java.util.Optional;

@SuppressWarnings("WrongConstant")
class CamDevicePrevCaptureCallback extends CamDeviceCaptureCallback<CamDevice.PreviewStateCallback> {

    /**
     * Set on the first completed result; once set, later frames skip the request-applied report.
     */
    private boolean mIsCaptureRequestApplied;

    public CamDevicePrevCaptureCallback(CamDeviceImpl camDeviceImpl, CamDevice.PreviewStateCallback previewStateCallback) {
        super(camDeviceImpl, previewStateCallback);
    }

    /**
     * These static forwarders reach the private dispatchers from outside the class; the two that
     * take the capture callback need it for mCamCapability.
     */
    public static void notifyRequestError(CaptureFailure failure, CamDevice.PreviewStateCallback callback) {
        dispatchRequestError(failure, callback);
    }

    public static void notifySequenceCompleted(int sequenceId, CamDevice.PreviewStateCallback callback) {
        dispatchSequenceCompleted(sequenceId, callback);
    }

    public static void notifyRequestApplied(TotalCaptureResult result, CamDevice.PreviewStateCallback callback) {
        dispatchRequestApplied(result, callback);
    }

    public static void notifySequenceAborted(int sequenceId, CamDevice.PreviewStateCallback callback) {
        dispatchSequenceAborted(sequenceId, callback);
    }

    public static void notifyCaptureResult(CamDevicePrevCaptureCallback captureCallback, TotalCaptureResult result, CamDevice.PreviewStateCallback callback) {
        captureCallback.dispatchCaptureResult(result, callback);
    }

    public static void notifyPartialCaptureResult(CamDevicePrevCaptureCallback captureCallback, CaptureResult result, CamDevice.PreviewStateCallback callback) {
        captureCallback.dispatchPartialCaptureResult(result, callback);
    }

    private static void dispatchRequestApplied(TotalCaptureResult result, CamDevice.PreviewStateCallback callback) {
        callback.onPreviewRequestApplied(result.getSequenceId());
    }

    private void dispatchCaptureResult(TotalCaptureResult result, CamDevice.PreviewStateCallback callback) {
        callback.onPreviewCaptureResult(result, mCamCapability);
    }

    /**
     * Failures with REASON_FLUSHED are dropped; only REASON_ERROR reaches the client.
     */
    private static void dispatchRequestError(CaptureFailure failure, CamDevice.PreviewStateCallback callback) {
        if (failure.getReason() == CaptureFailure.REASON_ERROR) {
            callback.onPreviewRequestError(failure);
        }
    }

    /**
     * Without vendor shutter support every partial result is forwarded.
     */
    private void dispatchPartialCaptureResult(CaptureResult partialResult, CamDevice.PreviewStateCallback callback) {
        if (!mCamCapability.getSamsungFeatureShutterNotificationAvailable()) {
            callback.onPreviewPartialCaptureResult(partialResult, mCamCapability);
        } else if (!Objects.equals(SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_SHUTTER_NOTIFICATION), Boolean.TRUE)) {
            // Do not send shutter result to preview client.
            callback.onPreviewPartialCaptureResult(partialResult, mCamCapability);
        }
    }

    /**
     * Abort and completion both call onPreviewRequestRemoved, so the client cannot tell them
     * apart.
     */
    private static void dispatchSequenceAborted(int sequenceId, CamDevice.PreviewStateCallback callback) {
        callback.onPreviewRequestRemoved(sequenceId);
    }

    private static void dispatchSequenceCompleted(int sequenceId, CamDevice.PreviewStateCallback callback) {
        callback.onPreviewRequestRemoved(sequenceId);
    }

    /**
     * A missing sensor timestamp is recorded as 0L.
     */
    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        mCamDeviceImpl.setLatestPreviewTimestamp(Optional.ofNullable(result.get(CaptureResult.SENSOR_TIMESTAMP)).orElse(0L));
        // Read once, so the request-applied report and the result dispatch in one call go to the
        // same callback.
        CamDevice.PreviewStateCallback forwardingCallback = getForwardCallback();
        if (!mIsCaptureRequestApplied) {
            CLog.i(TAG, "PreviewStateCallback onPreviewRequestApplied - sequenceId %d", result.getSequenceId());
            mIsCaptureRequestApplied = true;
            // Runs before the capture result dispatch below, so on the first frame the client
            // hears of the applied request first.
            Optional.ofNullable(forwardingCallback).ifPresent(new CaptureResultConsumer2(result, 1));
        }
        Optional.ofNullable(forwardingCallback).ifPresent(new CallbackDispatchConsumer(this, 7, result));
    }

    /**
     * Logged at verbose level only, unlike the info logs for sequence events.
     */
    @Override
    public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
        CLog.v(TAG, "PrevCaptureCallback onCaptureFailed - session %s, request %s, sequenceId %d, frameNumber %d, reason %d",
                Integer.toHexString(System.identityHashCode(session)), Integer.toHexString(System.identityHashCode(request)),
                failure.getSequenceId(), failure.getFrameNumber(), failure.getReason());
        Optional.ofNullable(getForwardCallback()).ifPresent(new CaptureFailureConsumer(failure, 1));
    }

    /**
     * Shutter filtering happens in dispatchPartialCaptureResult, not here.
     */
    @Override
    public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
        Optional.ofNullable(getForwardCallback()).ifPresent(new CallbackDispatchConsumer(this, 8, partialResult));
    }

    @Override
    public void onCaptureSequenceAborted(CameraCaptureSession session, int sequenceId) {
        CLog.i(TAG, "PrevCaptureCallback onCaptureSequenceAborted - session %s, sequenceId %d",
                Integer.toHexString(System.identityHashCode(session)), sequenceId);
        Optional.ofNullable(getForwardCallback()).ifPresent(new IntStateConsumer(sequenceId, 3));
    }

    @Override
    public void onCaptureSequenceCompleted(CameraCaptureSession session, int sequenceId, long frameNumber) {
        CLog.i(TAG, "PrevCaptureCallback onCaptureSequenceCompleted - session %s, sequenceId %d, frameNumber %d",
                Integer.toHexString(System.identityHashCode(session)), sequenceId, frameNumber);
        Optional.ofNullable(getForwardCallback()).ifPresent(new IntStateConsumer(sequenceId, 2));
    }

    /**
     * Nothing is done at capture start; shutter events belong to the picture capture callback.
     */
    @Override
    public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
    }

}
