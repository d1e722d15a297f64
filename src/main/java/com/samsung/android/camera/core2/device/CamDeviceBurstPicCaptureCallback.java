/*
 * Relays camera2 capture callbacks for one burst picture request. Picture events go through the
 * device's send-picture handler to BurstPictureCallback, and capture results go to the optional
 * preview callback. onCaptureStarted creates or updates a PictureData entry keyed by sensor
 * timestamp in the device's shared table. onCaptureCompleted finds that entry by the same
 * timestamp, attaches the result and passes it to sendPictureCallback. onCaptureBufferLost matches
 * entries by frame number instead. When the sequence completes or is aborted, the capture state
 * returns to IDLE and request removal is reported.
 */
package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.ImageReader;
import android.os.Handler;
import android.view.Surface;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.CamDeviceRequestOptions;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.util.BlockingImageReader;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.MemoryUtils;

import java.util.Objects;
import java.util.Optional;

class CamDeviceBurstPicCaptureCallback extends CameraCaptureSession.CaptureCallback {
    private CLog.Tag TAG;
    private CamDeviceImpl mCamDeviceImpl;
    private CamDeviceUtils.PictureRequestInfo mPictureRequestInfo;
    private CamCapability mCamCapability;
    /**
     * Starts false and is set on the first completed result and never reset, so
     * onBurstRequestApplied is posted at most once per instance.
     */
    private boolean mIsCaptureRequestApplied;
    /**
     * May be null; every use is wrapped in Optional, so a missing preview callback just skips
     * forwarding.
     */
    private CamDevice.PreviewStateCallback mPreviewStateCallback;
    private CamDevice.BurstPictureCallback mBurstPictureCallback;

    public CamDeviceBurstPicCaptureCallback(CamDeviceImpl camDeviceImpl, CamDeviceUtils.PictureRequestInfo pictureRequestInfo,
            CamDevice.PreviewStateCallback previewStateCallback, CamDevice.BurstPictureCallback burstPictureCallback) {
        TAG = camDeviceImpl.getTAG();
        mCamDeviceImpl = camDeviceImpl;
        mCamCapability = camDeviceImpl.getCamCapability();
        mPictureRequestInfo = pictureRequestInfo;
        mPreviewStateCallback = previewStateCallback;
        mBurstPictureCallback = burstPictureCallback;
    }

    @Override
    public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request,
                                CaptureFailure failure) {
        CLog.e(TAG, "BurstPicCaptureCallback onCaptureFailed - session %s, request %s, " +
                        "sequenceId %d, frameNumber %d, reason %d",
                Integer.toHexString(System.identityHashCode(session)),
                Integer.toHexString(System.identityHashCode(request)),
                failure.getSequenceId(),
                failure.getFrameNumber(),
                failure.getReason());
        // Only REASON_ERROR is reported to the burst callback; other failure reasons, such as a
        // flushed capture, are only logged.
        if (failure.getReason() == CaptureFailure.REASON_ERROR) {
            final Handler sendPictureHandler = mCamDeviceImpl.getSendPictureHandler();
            // If the handler is missing or post returns false, the error notice is logged and
            // dropped rather than delivered on this thread.
            if (sendPictureHandler == null ||
                    !sendPictureHandler.post(() -> mBurstPictureCallback.onBurstRequestError(failure))) {
                CLog.e(TAG, "BurstPicCaptureCallback onCaptureFailed - " +
                        "can't post BurstPictureCallback onBurstRequestError");
            }
        }
    }

    @Override
    public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request,
                                    CaptureResult partialResult) {
        // Partial results that carry the shutter notification are not forwarded to the preview callback
        if (!mCamCapability.getSamsungFeatureShutterNotificationAvailable()) {
            Optional.ofNullable(mPreviewStateCallback).ifPresent(callback ->
                    callback.onPreviewPartialCaptureResult(partialResult, mCamCapability));
        } else {
            // The key may be absent, giving null; Objects.equals treats null like false, so such a
            // partial result is still forwarded.
            Boolean shutterSoundOn = SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_SHUTTER_NOTIFICATION);
            if (!Objects.equals(shutterSoundOn, true)) {
                Optional.ofNullable(mPreviewStateCallback).ifPresent(callback ->
                        callback.onPreviewPartialCaptureResult(partialResult, mCamCapability));
            }
        }
    }

    @Override
    public void onCaptureSequenceAborted(CameraCaptureSession session, int sequenceId) {
        CLog.i(TAG, "BurstPicCaptureCallback onCaptureSequenceAborted - session %s, sequenceId %d",
                session, sequenceId);
        // The state is set synchronously here, before the removal notice runs on the handler
        // thread.
        mCamDeviceImpl.setCaptureState(CamDevice.CaptureState.IDLE);
        Handler sendPictureHandler = mCamDeviceImpl.getSendPictureHandler();
        // Aborted sequences report the same removal callback as completed ones, so listeners
        // cannot tell them apart through this path.
        if (sendPictureHandler == null ||
                !sendPictureHandler.post(() -> mBurstPictureCallback.onBurstRequestRemoved(sequenceId))) {
            CLog.e(TAG, "BurstPicCaptureCallback onCaptureSequenceAborted - " +
                    "can't post BurstPictureCallback onBurstRequestRemoved");
        }
    }

    @Override
    public void onCaptureSequenceCompleted(CameraCaptureSession session, int sequenceId, long frameNumber) {
        CLog.i(TAG, "BurstPicCaptureCallback onCaptureSequenceCompleted - " +
                        "session %s, sequenceId %d, frameNumber %d",
                Integer.toHexString(System.identityHashCode(session)), sequenceId, frameNumber);
        mCamDeviceImpl.setCaptureState(CamDevice.CaptureState.IDLE);
        Handler sendPictureHandler = mCamDeviceImpl.getSendPictureHandler();
        if (sendPictureHandler == null ||
                !sendPictureHandler.post(() -> mBurstPictureCallback.onBurstRequestRemoved(sequenceId))) {
            CLog.e(TAG, "BurstPicCaptureCallback onCaptureSequenceCompleted - " +
                    "can't post BurstPictureCallback onBurstRequestRemoved");
        }

        // Freeing buffers happens only when memory is below the HIGH level and the release option
        // is on; otherwise the readers keep their buffers.
        if (MemoryUtils.isLessThan(MemoryUtils.MemoryLevel.HIGH) && MemoryUtils.isReleaseFreeBuffersEnabled()) {
            this.discardFreeBuffers();
        }
    }

    @Override
    public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request,
                                 long timestamp, long frameNumber) {
        CLog.i(TAG, "BurstPicCaptureCallback onCaptureStarted - session %s, request %s, timestamp %d, frameNumber %d",
                Integer.toHexString(System.identityHashCode(session)),
                Integer.toHexString(System.identityHashCode(request)),
                timestamp, frameNumber);
        // putIfAbsent returns null when it inserted the new entry, making the Optional empty. If
        // an entry already existed for this timestamp, that entry is updated with this request and
        // frame number instead of being replaced.
        Optional.ofNullable(mCamDeviceImpl.getTimestampToPictureDataMappingTable().
                        putIfAbsent(timestamp, new CamDeviceUtils.PictureData(mPictureRequestInfo, timestamp, frameNumber)))
                .ifPresent(pictureData -> pictureData.setPictureRequestInfo(mPictureRequestInfo, frameNumber));
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                                   TotalCaptureResult totalCaptureResult) {
        CLog.i(TAG, "BurstPicCaptureCallback onCaptureCompleted - session %s, request %s, timestamp %s, sequenceId %d" +
                        ", frameNumber %d",
                Integer.toHexString(System.identityHashCode(session)),
                Integer.toHexString(System.identityHashCode(request)),
                totalCaptureResult.get(CaptureResult.SENSOR_TIMESTAMP),
                totalCaptureResult.getSequenceId(),
                totalCaptureResult.getFrameNumber());

        // The applied notice uses the sequence id of the first completed result.
        if (!mIsCaptureRequestApplied) {
            final Handler sendPictureHandler = mCamDeviceImpl.getSendPictureHandler();
            final int sequenceId = totalCaptureResult.getSequenceId();
            if (sendPictureHandler == null ||
                    !sendPictureHandler.post(() -> mBurstPictureCallback.onBurstRequestApplied(sequenceId))) {
                CLog.e(TAG, "BurstPicCaptureCallback onCaptureCompleted - " +
                        "can't post BurstPictureCallback onBurstRequestApplied");
            }
            mIsCaptureRequestApplied = true;
        }

        // The sensor timestamp is the key that links this result to the entry made in
        // onCaptureStarted.
        Long timestamp = totalCaptureResult.get(CaptureResult.SENSOR_TIMESTAMP);
        if (timestamp != null) {
            final CamDeviceUtils.PictureData pictureData =
                    mCamDeviceImpl.getTimestampToPictureDataMappingTable().get(timestamp);
            if (pictureData != null) {
                // A frame number of -1 marks an entry not yet bound to a request; it is bound here
                // using the result's own frame number.
                if (pictureData.getFrameNumber() == -1) {
                    pictureData.setPictureRequestInfo(mPictureRequestInfo, totalCaptureResult.getFrameNumber());
                }
                // The entry is sent only after the result is attached; a missing entry or
                // timestamp is only logged.
                mCamDeviceImpl.sendPictureCallback(
                        pictureData.setCaptureResult(totalCaptureResult));
            } else {
                CLog.w(TAG,
                        "BurstPicCaptureCallback onCaptureCompleted - pictureData is null for timeStamp %d", timestamp);
            }
        } else {
            CLog.e(TAG, "BurstPicCaptureCallback onCaptureCompleted - timestamp is null");
        }

        // The preview callback receives every completed result, even when no picture data was
        // found.
        Optional.ofNullable(mPreviewStateCallback).ifPresent(callback ->
                callback.onPreviewCaptureResult(totalCaptureResult, mCamCapability));
    }

    @Override
    public void onCaptureBufferLost(CameraCaptureSession session, CaptureRequest request,
                                    Surface target, long frameNumber) {
        CLog.i(TAG, "BurstPicCaptureCallback onCaptureBufferLost - session %s, target %s, frameNumber %d",
                Integer.toHexString(System.identityHashCode(session)),
                Integer.toHexString(System.identityHashCode(target)),
                frameNumber);

        // Lost buffers on repeating surfaces do not touch picture data, so the method returns
        // early for them.
        if (mPictureRequestInfo.isRepeatingTarget(target)) {
            CLog.d(TAG, "BurstPicCaptureCallback onCaptureBufferLost - target %s is one of repeating surfaces",
                    Integer.toHexString(System.identityHashCode(target)));

            return;
        }

        // This is a linear scan of the shared table by frame number, and only the first match is
        // marked. For example, frame 42 with no entry gives just the error log.
        mCamDeviceImpl.getTimestampToPictureDataMappingTable().values().stream()
                .filter(pictureData -> pictureData.getFrameNumber() == frameNumber)
                .findFirst()
                .ifPresentOrElse(
                        pictureData -> mCamDeviceImpl.checkDiscardPictureData(pictureData.lostImageStream()),
                        () -> CLog.e(TAG,
                                "BurstPicCaptureCallback onCaptureBufferLost - " +
                                        "can't find picture data with frameNumber %d",
                                frameNumber));
    }

    private void discardFreeBuffers() {
        // The readers to trim are chosen from the latest burst request options; with none
        // recorded, nothing is discarded.
        CamDeviceRequestOptions requestOptions = mCamDeviceImpl.getLatestBurstRequestOptions();
        if (requestOptions == null) {
            CLog.i(TAG, "discardFreeBuffers - requestOptions is null");
            return;
        }

        // The thumbnail reader is trimmed only when thumbnails were requested, and a null wrapper
        // or inner reader is skipped.
        if (requestOptions.isThumbnailRequested()) {
            BlockingImageReader thumbnailImageReader = mCamDeviceImpl.getThumbnailImageReader();
            if (thumbnailImageReader != null) {
                ImageReader imageReader = thumbnailImageReader.getOriginImageReader();
                if (imageReader != null) {
                    imageReader.discardFreeBuffers();
                }
            }
        }

        // Only the picture readers whose type was requested are trimmed; readers for other types
        // keep their free buffers.
        mCamDeviceImpl.getPicImageReaderMap().forEach((picType, imageReaderProxy) -> {
            if (requestOptions.isPicTypeRequested(picType)) {
                CLog.i(TAG, "discardFreeBuffers - " + picType.name());
                imageReaderProxy.getOriginImageReader().discardFreeBuffers();
            }
        });
    }
}
