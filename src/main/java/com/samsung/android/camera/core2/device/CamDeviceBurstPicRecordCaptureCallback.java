/*
 * Relays camera2 capture events for a burst-picture request to two listeners: a burst-picture
 * callback, always reached by posting to the device's send-picture handler, and an optional
 * record-state callback, called directly on the thread that delivers the capture callbacks.
 * Picture bookkeeping lives in the device's timestamp-keyed PictureData table. onCaptureStarted
 * creates or fills an entry from the request's PictureRequestInfo, onCaptureCompleted attaches the
 * TotalCaptureResult and hands the entry to the device's picture path, and onCaptureBufferLost
 * flags a matching entry's lost image stream. Sequence completion or abort sets the device's
 * capture state to IDLE and reports the sequence as removed.
 */
package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.view.Surface;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

class CamDeviceBurstPicRecordCaptureCallback extends CameraCaptureSession.CaptureCallback {

    private CLog.Tag TAG;

    private CamDeviceImpl      mCamDeviceImpl;
    private CamCapability      mCamCapability;
    private CamDevice.BurstPictureCallback mBurstPictureCallback;

    /**
     * Set after the first onCaptureCompleted so that onBurstRequestApplied and
     * onRecordRequestApplied are sent only once for this instance. Nothing resets it.
     */
    private boolean mIsCaptureRequestApplied;
    /**
     * Keyed by the CaptureRequest object each callback receives. A request missing from it makes
     * onCaptureStarted and onCaptureBufferLost return early.
     */
    private Map<CaptureRequest, CamDeviceUtils.PictureRequestInfo> mPictureRequestInfoMap;

    /**
     * May be null. Every record notification goes through Optional, so a null callback just skips
     * that step.
     */
    private CamDevice.RecordStateCallback mRecordStateCallback;

    public CamDeviceBurstPicRecordCaptureCallback(CamDeviceImpl camDeviceImpl,
            Map<CaptureRequest, CamDeviceUtils.PictureRequestInfo> pictureRequestInfoMap,
            CamDevice.RecordStateCallback recordStateCallback, CamDevice.BurstPictureCallback burstPictureCallback) {
        // Tag and capability are read from the device once, at construction, and reused by every
        // callback.
        TAG = camDeviceImpl.getTAG();
        mCamDeviceImpl = camDeviceImpl;
        mCamCapability = camDeviceImpl.getCamCapability();
        mPictureRequestInfoMap = pictureRequestInfoMap;
        mRecordStateCallback = recordStateCallback;
        mBurstPictureCallback = burstPictureCallback;
    }

    @Override
    public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
        CLog.i(TAG, "BurstPicRecordCaptureCallback onCaptureStarted - session %s, request %s, timestamp %d, frameNumber %d",
                Integer.toHexString(System.identityHashCode(session)),
                Integer.toHexString(System.identityHashCode(request)),
                timestamp,
                frameNumber);

        CamDeviceUtils.PictureRequestInfo requestInfo = mPictureRequestInfoMap.get(request);

        // Without request info no PictureData entry is made for this timestamp. Unless another
        // entry already exists for it, onCaptureCompleted later finds none and only logs a
        // warning.
        if (requestInfo == null) {
            CLog.e(TAG, "BurstPicRecordCaptureCallback onCaptureStarted - requestInfo is null for timeStamp %d", timestamp);
            return;
        }

        // an existing entry for this timestamp gets the request info instead of being replaced
        Optional.ofNullable(mCamDeviceImpl.getTimestampToPictureDataMappingTable()
                        .putIfAbsent(timestamp, new CamDeviceUtils.PictureData(requestInfo, timestamp, frameNumber)))
                .ifPresent(pictureData -> doApplyRequestInfo(requestInfo, frameNumber, pictureData));
    }

    /**
     * Gives an entry that already existed for the timestamp the request info and this start's
     * frame number.
     */
    private static void doApplyRequestInfo(CamDeviceUtils.PictureRequestInfo requestInfo, long frameNumber,
            CamDeviceUtils.PictureData pictureData) {
        pictureData.setPictureRequestInfo(requestInfo, frameNumber);
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        CLog.i(TAG, "BurstPicRecordCaptureCallback onCaptureCompleted - session %s, request %s, timestamp %s, sequenceId %d, " +
                "frameNumber %d",
                Integer.toHexString(System.identityHashCode(session)),
                Integer.toHexString(System.identityHashCode(request)),
                result.get(CaptureResult.SENSOR_TIMESTAMP),
                result.getSequenceId(),
                result.getFrameNumber());

        // On the first completed result only, both listeners learn that the request was applied,
        // using the result's sequence id.
        if (!mIsCaptureRequestApplied) {
            Handler sendPictureHandler = mCamDeviceImpl.getSendPictureHandler();
            int sequenceId = result.getSequenceId();
            // Handler.post returns false when the handler's looper is quitting. In that case, as
            // with a null handler, the applied notice is dropped and only logged.
            if ((sendPictureHandler == null) || !sendPictureHandler.post(
                    () -> notifyBurstRequestApplied(sequenceId))) {
                CLog.e(TAG, "BurstPicRecordCaptureCallback onCaptureCompleted - can't post BurstPictureCallback onBurstRequestApplied");
            }

            Optional.ofNullable(mRecordStateCallback)
                    .ifPresent((callback) -> doNotifyRecordRequestApplied(result, callback));
            // Set even when posting failed, so a dropped notice is never retried.
            mIsCaptureRequestApplied = true;
        }

        // The sensor timestamp is the same key onCaptureStarted used. It links this result to the
        // PictureData entry created when the capture started.
        Long timestamp = result.get(CaptureResult.SENSOR_TIMESTAMP);
        if (timestamp != null) {
            CamDeviceUtils.PictureData pictureData = mCamDeviceImpl.getTimestampToPictureDataMappingTable().get(timestamp);
            if (pictureData != null) {
                // An entry whose frame number is still -1 has not had request info set.
                // setPictureRequestInfo is called on it with the result's frame number before the
                // result is attached. Entries with any other frame number are left as they are.
                if (pictureData.getFrameNumber() == -1) {
                    Optional.ofNullable(mPictureRequestInfoMap.get(request))
                            .ifPresent(pictureRequestInfo -> doApplyRequestInfoFromResult(pictureData, result, pictureRequestInfo));
                }
                // The entry is sent even when the request was not found in the map and no request
                // info was applied.
                mCamDeviceImpl.sendPictureCallback(pictureData.setCaptureResult(result));
            } else {
                CLog.w(TAG, "BurstPicRecordCaptureCallback onCaptureCompleted - pictureData is null for timeStamp %d", timestamp);
            }
        } else {
            CLog.e(TAG, "BurstPicRecordCaptureCallback onCaptureCompleted - timestamp is null");
        }

        // Runs for every completed result, including those with no timestamp or no table entry.
        Optional.ofNullable(mRecordStateCallback)
                .ifPresent((callback) -> notifyRecordCaptureResult(result, callback));
    }

    /**
     * Same as doApplyRequestInfo, but takes the frame number from the completed result instead of
     * from onCaptureStarted.
     */
    private static void doApplyRequestInfoFromResult(CamDeviceUtils.PictureData pictureData, TotalCaptureResult result,
            CamDeviceUtils.PictureRequestInfo pictureRequestInfo) {
        pictureData.setPictureRequestInfo(pictureRequestInfo, result.getFrameNumber());
    }

    @Override
    public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult result) {
        // Without the shutter-notification feature, every partial result goes to the record
        // listener. With it, a partial result whose CONTROL_SHUTTER_NOTIFICATION is TRUE is held
        // back. One where it is false or absent (null) is still forwarded.
        if (!mCamCapability.getSamsungFeatureShutterNotificationAvailable()) {
            Optional.ofNullable(mRecordStateCallback)
                    .ifPresent((callback) -> dispatchProgressedResultToRecord(result, callback));
        } else if (!Objects.equals(SemCaptureResult.get(result, SemCaptureResult.CONTROL_SHUTTER_NOTIFICATION), Boolean.TRUE)) {
            Optional.ofNullable(mRecordStateCallback)
                    .ifPresent((callback) -> dispatchProgressedResult(result, callback));
        }
    }

    @Override
    public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
        CLog.e(TAG, "BurstPicRecordCaptureCallback onCaptureFailed - session %s, request %s, sequenceId %d, frameNumber %d, reason %d",
                Integer.toHexString(System.identityHashCode(session)),
                Integer.toHexString(System.identityHashCode(request)),
                failure.getSequenceId(),
                failure.getFrameNumber(),
                failure.getReason());

        // Only REASON_ERROR reaches the listeners. Other reasons, such as REASON_FLUSHED, are only
        // logged above.
        if (failure.getReason() == CaptureFailure.REASON_ERROR) {
            Handler sendPictureHandler = mCamDeviceImpl.getSendPictureHandler();
            if ((sendPictureHandler == null) ||
                    !sendPictureHandler.post(() -> notifyBurstRequestError(failure))) {
                CLog.e(TAG, "BurstPicRecordCaptureCallback onCaptureFailed - can't post BurstPictureCallback onBurstRequestError");
            }

            Optional.ofNullable(mRecordStateCallback)
                    .ifPresent((callback) -> doNotifyRecordRequestError(failure, callback));
        }
    }

    @Override
    public void onCaptureSequenceCompleted(CameraCaptureSession session, int sequenceId, long frameNumber) {
        CLog.i(TAG, "BurstPicRecordCaptureCallback onCaptureSequenceCompleted - session %s, sequenceId %d, frameNumber %d",
                Integer.toHexString(System.identityHashCode(session)),
                sequenceId,
                frameNumber);

        // IDLE is set before either listener is notified of the removed sequence.
        mCamDeviceImpl.setCaptureState(CamDevice.CaptureState.IDLE);

        Handler sendPictureHandler = mCamDeviceImpl.getSendPictureHandler();
        if ((sendPictureHandler == null) ||
                !sendPictureHandler.post(() -> notifyBurstRequestRemoved(sequenceId))) {
            CLog.e(TAG, "BurstPicRecordCaptureCallback onCaptureSequenceCompleted - can't post BurstPictureCallback onBurstRequestRemoved");
        }

        Optional.ofNullable(mRecordStateCallback)
                .ifPresent((callback) -> doNotifyRecordRequestRemoved(sequenceId, callback));
    }

    @Override
    public void onCaptureSequenceAborted(CameraCaptureSession session, int sequenceId) {
        CLog.i(TAG, "BurstPicRecordCaptureCallback onCaptureSequenceAborted - session %s, sequenceId %d",
                Integer.toHexString(System.identityHashCode(session)),
                sequenceId);

        // Handled the same way as a completed sequence: IDLE first, then onBurstRequestRemoved and
        // onRecordRequestRemoved with the sequence id.
        mCamDeviceImpl.setCaptureState(CamDevice.CaptureState.IDLE);

        Handler sendPictureHandler = mCamDeviceImpl.getSendPictureHandler();
        if ((sendPictureHandler == null) ||
                !sendPictureHandler.post(() -> notifyBurstRequestRemovedOnAbort(sequenceId))) {
            CLog.e(TAG, "BurstPicRecordCaptureCallback onCaptureSequenceAborted - can't post BurstPictureCallback onBurstRequestRemoved");
        }

        Optional.ofNullable(mRecordStateCallback)
                .ifPresent((callback) -> doNotifyRecordRequestRemovedOnAbort(sequenceId, callback));
    }

    @Override
    public void onCaptureBufferLost(CameraCaptureSession session, CaptureRequest request, Surface target, long frameNumber) {
        CLog.i(TAG, "BurstPicRecordCaptureCallback onCaptureBufferLost - session %s, target %s, frameNumber %d",
                Integer.toHexString(System.identityHashCode(session)),
                Integer.toHexString(System.identityHashCode(target)),
                frameNumber);

        CamDeviceUtils.PictureRequestInfo requestInfo = mPictureRequestInfoMap.get(request);

        if (requestInfo == null) {
            CLog.e(TAG, "BurstPicRecordCaptureCallback onCaptureBufferLost - requestInfo is null");
            return;
        }

        // A lost buffer on a repeating surface is ignored. Only this request's other outputs can
        // mark a PictureData entry as lost.
        if (requestInfo.isRepeatingTarget(target)) {
            CLog.d(TAG, "BurstPicRecordCaptureCallback onCaptureBufferLost - target %s is one of repeating surfaces",
                    Integer.toHexString(System.identityHashCode(target)));
            return;
        }

        // Scans every table entry for one whose frame number equals the lost buffer's. Only the
        // first match is passed on. If nothing matches, only an error is logged.
        mCamDeviceImpl.getTimestampToPictureDataMappingTable().values()
                .stream()
                .filter(pictureData -> doMatchesFrameNumber(frameNumber, pictureData))
                .findFirst()
                .ifPresentOrElse(this::discardPictureData, () -> logMissingPictureData(frameNumber));
    }

    /**
     * Runs on the send-picture handler's thread, not the capture callback thread.
     */
    private void notifyBurstRequestApplied(int sequenceId) {
        mBurstPictureCallback.onBurstRequestApplied(sequenceId);
    }

    private static void doNotifyRecordRequestApplied(TotalCaptureResult result, CamDevice.RecordStateCallback callback) {
        callback.onRecordRequestApplied(result.getSequenceId());
    }

    /**
     * Both branches of onCaptureProgressed end in the same onRecordPartialCaptureResult call.
     */
    private void dispatchProgressedResultToRecord(CaptureResult result, CamDevice.RecordStateCallback callback) {
        callback.onRecordPartialCaptureResult(result, mCamCapability);
    }

    private void dispatchProgressedResult(CaptureResult result, CamDevice.RecordStateCallback callback) {
        callback.onRecordPartialCaptureResult(result, mCamCapability);
    }

    private void notifyRecordCaptureResult(TotalCaptureResult result, CamDevice.RecordStateCallback callback) {
        callback.onRecordCaptureResult(result, mCamCapability);
    }

    private void notifyBurstRequestError(CaptureFailure failure) {
        mBurstPictureCallback.onBurstRequestError(failure);
    }

    private static void doNotifyRecordRequestError(CaptureFailure failure, CamDevice.RecordStateCallback callback) {
        callback.onRecordRequestError(failure);
    }

    private void notifyBurstRequestRemoved(int sequenceId) {
        mBurstPictureCallback.onBurstRequestRemoved(sequenceId);
    }

    private static void doNotifyRecordRequestRemoved(int sequenceId, CamDevice.RecordStateCallback callback) {
        callback.onRecordRequestRemoved(sequenceId);
    }

    private void notifyBurstRequestRemovedOnAbort(int sequenceId) {
        mBurstPictureCallback.onBurstRequestRemoved(sequenceId);
    }

    private static void doNotifyRecordRequestRemovedOnAbort(int sequenceId, CamDevice.RecordStateCallback callback) {
        callback.onRecordRequestRemoved(sequenceId);
    }

    /**
     * Exact comparison with the frame number stored in the entry.
     */
    private static boolean doMatchesFrameNumber(long frameNumber, CamDeviceUtils.PictureData pictureData) {
        return pictureData.getFrameNumber() == frameNumber;
    }

    private void logMissingPictureData(long frameNumber) {
        CLog.e(TAG, "BurstPicCaptureCallback onCaptureBufferLost - can't find picture data with frameNumber %d", frameNumber);
    }

    /**
     * Passes the value returned by the entry's lostImageStream() to the device's
     * checkDiscardPictureData.
     */
    private void discardPictureData(CamDeviceUtils.PictureData pictureData) {
        mCamDeviceImpl.checkDiscardPictureData(pictureData.lostImageStream());
    }
}
