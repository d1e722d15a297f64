/*
 * Turns the per-frame camera2 callbacks of a still-picture request into picture-level events on
 * the client's PictureCallback: shutter, capture-available, error and sequence completion.
 * onCaptureStarted and the image callbacks meet in the device's timestamp-keyed PictureData table,
 * and onCaptureCompleted attaches the total result there and passes the entry to
 * sendPictureCallback. Shutter work is posted to the device's shutter handler, and the binder
 * thread then waits up to five seconds on a one-shot latch that the posted work counts down.
 * Failures go to the picture handler with no wait. setSequenceId must run for a shutter from
 * onCaptureStarted to carry a real id.
 */
package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("WrongConstant")
class CamDevicePicCaptureCallback extends CameraCaptureSession.CaptureCallback {
    private CLog.Tag TAG;
    private CamDeviceImpl mCamDeviceImpl = null;
    private CamCapability mCamCapability = null;
    private CamDevice.PictureCallback mPictureCallback = null;
    /**
     * Request info stamped into each PictureData that this callback creates or completes.
     */
    private CamDeviceUtils.PictureRequestInfo mPictureRequestInfo = null;
    /**
     * Written once by setSequenceId and read by getSequenceId after the latch opens, so the read
     * sees the write.
     */
    private int mSequenceId;
    /**
     * Count of one: the first setSequenceId opens it for good, and later calls only overwrite
     * mSequenceId.
     */
    private CountDownLatch sequenceIdLatch = new CountDownLatch(1);

    /**
     * TAG and capability are read from the device once and kept for the life of this callback.
     */
    public CamDevicePicCaptureCallback(CamDeviceImpl camDeviceImpl, CamDeviceUtils.PictureRequestInfo pictureRequestInfo,
            CamDevice.PictureCallback pictureCallback) {
        TAG = camDeviceImpl.getTAG();
        mCamDeviceImpl = camDeviceImpl;
        mCamCapability = camDeviceImpl.getCamCapability();
        mPictureRequestInfo = pictureRequestInfo;
        mPictureCallback = pictureCallback;
    }

    /**
     * Takes the sequence id the session returned for this capture and releases getSequenceId.
     */
    public void setSequenceId(int sequenceId) {
        mSequenceId = sequenceId;
        // Counting down after the write means any thread released from the await in getSequenceId
        // reads the new id.
        sequenceIdLatch.countDown();
    }

    /**
     * These static forwarders let code outside the class run the private dispatchers, with the
     * callback passed explicitly.
     */
    public static void notifyPictureError(CamDevicePicCaptureCallback callback, CaptureFailure failure) {
        callback.dispatchPictureError(failure);
    }
    public static void attachPictureRequestInfo(CamDevicePicCaptureCallback callback, long timestamp, CamDeviceUtils.PictureData pictureData) {
        callback.applyPictureRequestInfo(timestamp, pictureData);
    }
    public static void notifyShutter(CamDevicePicCaptureCallback callback, long timestamp, CountDownLatch latch) {
        callback.dispatchShutter(timestamp, latch);
    }
    public static void notifyShutterProgress(CamDevicePicCaptureCallback callback, CaptureResult result, Long timestamp, CountDownLatch latch) {
        callback.dispatchShutterProgress(result, timestamp, latch);
    }

    /**
     * Blocks the caller until setSequenceId has run. It returns at once after that, and returns -1
     * if five seconds pass or the wait is interrupted.
     */
    private int getSequenceId() {
        int timeoutSec = 5;
        try {
            if (sequenceIdLatch.await(timeoutSec, TimeUnit.SECONDS)) {
                return mSequenceId;
            } else {
                CLog.e(TAG, "PicCaptureCallback getSequenceId - can't wait for SequenceId to be set for %d sec", timeoutSec);
            }
        } catch (InterruptedException e) {
            CLog.e(TAG, "PicCaptureCallback getSequenceId - getting interrupt during wait for SequenceId to be set");
        }
        return -1;
    }

    private void dispatchPictureError(CaptureFailure failure) {
        mPictureCallback.onError(failure);
    }

    /**
     * Takes the sequence id from the partial result itself, so it never waits on setSequenceId.
     * Counting down last releases the binder thread only after onShutter has returned.
     */
    private void dispatchShutterProgress(CaptureResult result, Long timestamp, CountDownLatch latch) {
        mPictureCallback.onShutter(result.getSequenceId(), timestamp);
        latch.countDown();
    }

    /**
     * Same setter that onCaptureCompleted calls, with the long given by the caller; the entry
     * passed in is changed in place.
     */
    private void applyPictureRequestInfo(long timestamp, CamDeviceUtils.PictureData pictureData) {
        pictureData.setPictureRequestInfo(mPictureRequestInfo, timestamp);
    }

    /**
     * May block this handler thread for up to five seconds in getSequenceId, and then reports -1
     * as the id. The latch still counts down after onShutter, whatever id was sent.
     */
    private void dispatchShutter(long timestamp, CountDownLatch latch) {
        mPictureCallback.onShutter(getSequenceId(), timestamp);
        latch.countDown();
    }

    /**
     * Finds the PictureData that onCaptureStarted or an image arrival put under this frame's
     * SENSOR_TIMESTAMP, attaches the total result and sends the entry. A missing timestamp or
     * table entry is only logged, so no picture callback is sent for that frame.
     */
    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        CLog.i(TAG, "PicCaptureCallback onCaptureCompleted - session %s, request %s, timestamp %s, sequenceId %d, frameNumber %d",
                Integer.toHexString(System.identityHashCode(session)), Integer.toHexString(System.identityHashCode(request)),
                result.get(CaptureResult.SENSOR_TIMESTAMP), result.getSequenceId(), result.getFrameNumber());
        Long timestamp = result.get(CaptureResult.SENSOR_TIMESTAMP);
        if (timestamp != null) {
            CamDeviceUtils.PictureData pictureData = mCamDeviceImpl.getTimestampToPictureDataMappingTable().get(timestamp);
            if (pictureData != null) {
                // A frame number of -1 marks an entry without request info; it gets this request's
                // info and the result's frame number before the result is attached.
                if (pictureData.getFrameNumber() == -1L) {
                    pictureData.setPictureRequestInfo(mPictureRequestInfo, result.getFrameNumber());
                }
                // The object returned by setCaptureResult is the one sent, not the reference
                // looked up above.
                pictureData = pictureData.setCaptureResult(result);
                mCamDeviceImpl.sendPictureCallback(pictureData);
            } else {
                CLog.e(TAG, "PicCaptureCallback onCaptureCompleted - pictureData is null for timeStamp %d", timestamp);
            }
        } else {
            CLog.e(TAG, "PicCaptureCallback onCaptureCompleted - timestamp is null");
        }
    }

    /**
     * The error is not delivered here. It is posted to the picture handler without waiting, so
     * when the device is closed, the handler is null or the post fails, the client gets no
     * onError.
     */
    @Override
    public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
        CLog.e(TAG, "PicCaptureCallback onCaptureFailed - session %s, request %s, sequenceId %d, frameNumber %d, reason %d",
                Integer.toHexString(System.identityHashCode(session)), Integer.toHexString(System.identityHashCode(request)),
                failure.getSequenceId(), failure.getFrameNumber(), failure.getReason());
        if (!mCamDeviceImpl.isClosed()) {
            Handler handler = mCamDeviceImpl.getSendPictureHandler();
            if (handler == null || !handler.post(new CaptureFailureRunnable(this, 3, failure))) {
                CLog.e(TAG, "PicCaptureCallback onCaptureFailed - can't post PictureCallback onError");
            }
        } else {
            CLog.e(TAG, "PicCaptureCallback onCaptureFailed - device is closed");
        }
    }

    /**
     * Runs two independent checks on each partial result: a shutter path and a capture-available
     * path.
     */
    @Override
    public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
        CLog.i(TAG, "PicCaptureCallback onCaptureProgressed - session %s, request %s, sequenceId %d, frameNumber %d, shutter %b",
                Integer.toHexString(System.identityHashCode(session)), Integer.toHexString(System.identityHashCode(request)),
                partialResult.getSequenceId(), partialResult.getFrameNumber(), SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_SHUTTER_NOTIFICATION));
        // The shutter fires here only when the device supports the vendor shutter flag and this
        // result sets it; otherwise onCaptureStarted sends it, so only one of the two methods
        // sends it for a given device.
        if (mCamCapability.getSamsungFeatureShutterNotificationAvailable()
                && Objects.equals(SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_SHUTTER_NOTIFICATION), Boolean.TRUE)) {
            Handler handler = mCamDeviceImpl.getSendShutterHandler();
            // The standard timestamp comes first, with the vendor key as a fallback when the
            // capability allows it; if both are missing, a null timestamp is passed on as is.
            Long timestamp = SemCaptureResult.get(partialResult, CaptureResult.SENSOR_TIMESTAMP);
            if (timestamp == null) {
                if (mCamCapability.getSamsungFeatureShutterNotiTimestampAvailable()) {
                    timestamp = SemCaptureResult.get(partialResult, SemCaptureResult.SENSOR_TIMESTAMP);
                }
            }
            CLog.i(TAG, "PicCaptureCallback onCaptureProgressed timestamp: %d(ns)", timestamp);
            int timeoutSec = 5;
            CountDownLatch latch = new CountDownLatch(1);
            // Waiting here keeps the onCaptureAvailable call below, and later callbacks on this
            // thread, behind the shutter unless the five seconds run out.
            if (handler != null && handler.post(new CaptureResultLatchRunnable(this, partialResult, timestamp, latch, 1))) {
                try {
                    if (!latch.await(timeoutSec, TimeUnit.SECONDS)) {
                        CLog.e(TAG, "PicCaptureCallback onCaptureProgressed - can't wait for shutter callback is done for %d sec", timeoutSec);
                    }
                } catch (InterruptedException e) {
                    CLog.e(TAG, "PicCaptureCallback onCaptureProgressed - getting interrupt during wait for shutter callback is done");
                }
            } else {
                CLog.e(TAG, "PicCaptureCallback onCaptureProgressed - can't post PictureCallback onShutter");
            }
        }
        // Checked whether or not the shutter flag is supported, and called directly on this thread
        // rather than through a handler; the timestamp passed may be null.
        if (Objects.equals(SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_CAPTURE_AVAILABLE_NOTIFICATION), Boolean.TRUE)) {
            CLog.i(TAG, "PicCaptureCallback onCaptureProgressed - got captureAvailable from HAL.[sequence id : %d]", partialResult.getSequenceId());
            mPictureCallback.onCaptureAvailable(partialResult.getSequenceId(), SemCaptureResult.get(partialResult, CaptureResult.SENSOR_TIMESTAMP));
        }
    }

    /**
     * Only resets the device capture state; the picture callback is not told the sequence was
     * aborted.
     */
    @Override
    public void onCaptureSequenceAborted(CameraCaptureSession session, int sequenceId) {
        CLog.i(TAG, "PicCaptureCallback onCaptureSequenceAborted - session %s, sequenceId %d",
                Integer.toHexString(System.identityHashCode(session)), sequenceId);
        mCamDeviceImpl.setCaptureState(CamDevice.CaptureState.IDLE);
    }

    /**
     * The capture state goes back to IDLE before the client hears of completion.
     */
    @Override
    public void onCaptureSequenceCompleted(CameraCaptureSession session, int sequenceId, long frameNumber) {
        CLog.i(TAG, "PicCaptureCallback onCaptureSequenceCompleted - session %s, sequenceId %d, frameNumber %d",
                Integer.toHexString(System.identityHashCode(session)), sequenceId, frameNumber);
        mCamDeviceImpl.setCaptureState(CamDevice.CaptureState.IDLE);
        mPictureCallback.onPictureSequenceCompleted(sequenceId, frameNumber);
    }

    /**
     * Registers a PictureData for this timestamp unless an image got there first. putIfAbsent then
     * returns the existing entry, which goes to the consumer with this frame number.
     */
    @Override
    public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
        CLog.i(TAG, "PicCaptureCallback onCaptureStarted - session %s, request %s, timestamp %d, frameNumber %d",
                Integer.toHexString(System.identityHashCode(session)), Integer.toHexString(System.identityHashCode(request)), timestamp, frameNumber);
        Optional.ofNullable(mCamDeviceImpl.getTimestampToPictureDataMappingTable().putIfAbsent(timestamp, new CamDeviceUtils.PictureData(mPictureRequestInfo, timestamp, frameNumber)))
                .ifPresent(new PictureDataTimestampConsumer(this, frameNumber, 1));
        // Without vendor shutter notification the shutter is tied to capture start. It is posted,
        // and this thread then blocks up to five seconds, as in onCaptureProgressed.
        if (!mCamCapability.getSamsungFeatureShutterNotificationAvailable()) {
            Handler handler = mCamDeviceImpl.getSendShutterHandler();
            int timeoutSec = 5;
            CountDownLatch latch = new CountDownLatch(1);
            if (handler != null && handler.post(new CaptureLatchRunnable(this, timestamp, latch, 1))) {
                try {
                    if (!latch.await(timeoutSec, TimeUnit.SECONDS)) {
                        CLog.e(TAG, "PicCaptureCallback onCaptureStarted - can't wait for shutter callback is done for %d sec", timeoutSec);
                    }
                } catch (InterruptedException e) {
                    CLog.e(TAG, "PicCaptureCallback onCaptureStarted - getting interrupt during wait for shutter callback is done");
                }
            } else {
                CLog.e(TAG, "PicCaptureCallback onCaptureStarted - can't post PictureCallback onShutter");
            }
        }
    }

}
