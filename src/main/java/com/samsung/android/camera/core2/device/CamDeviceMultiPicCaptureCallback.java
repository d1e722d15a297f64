/*
 * Receives the capture callbacks for one multi-picture capture burst and turns them into picture
 * callbacks. Each event looks up its request's PictureRequestInfo, and requests missing from the
 * map are logged and ignored. onCaptureStarted records a PictureData keyed by sensor timestamp in
 * the device's shared table. The shutter is sent from onCaptureStarted for the last request when
 * the vendor shutter notification is unsupported, and otherwise from onCaptureProgressed when a
 * partial result carries that notification. In both cases it is posted to the device's shutter
 * handler, and the capture thread blocks up to 5 s until it is delivered. If the last request's
 * completion arrives before the shutter, it is stored under this object's lock and replayed once
 * the shutter has gone out. setSequenceId must be called after submission so error and
 * started-shutter paths can read the id, waiting up to 5 s and using -1 if it never comes.
 */
package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class CamDeviceMultiPicCaptureCallback extends CameraCaptureSession.CaptureCallback {
    /**
     * Taken from the device, so this callback's logs carry the device's tag.
     */
    private CLog.Tag TAG;

    private CamDeviceImpl mCamDeviceImpl;
    private CamCapability mCamCapability;
    /**
     * Maps each submitted request to its 1-based index and the burst's total request count.
     */
    private Map<CaptureRequest, CamDeviceUtils.PictureRequestInfo> mPictureRequestInfoMap;
    private CamDevice.MultiPictureCallback mMultiPictureCallback;

    /**
     * Count of 1, released only by setSequenceId. Once released it stays open, so later reads
     * return at once.
     */
    private CountDownLatch sequenceIdLatch = new CountDownLatch(1);
    /**
     * Written before the latch is released; a successful await makes this write visible to the
     * reading thread.
     */
    private int mSequenceId;

    /**
     * Guarded by this. Becomes true after a shutter has been forwarded, and from then on the last
     * request's completion is handled at once instead of being deferred.
     */
    private boolean mIsShutterCallbackForwarded = false;
    /**
     * Guarded by this. Holds the last request's completion when it arrives before the shutter; it
     * is cleared when taken for replay.
     */
    private Pair<CaptureRequest, TotalCaptureResult> mPendingLastCaptureCompletedArgs = null;

    public CamDeviceMultiPicCaptureCallback(CamDeviceImpl camDeviceImpl,
            Map<CaptureRequest, CamDeviceUtils.PictureRequestInfo> pictureRequestInfoMap,
            CamDevice.MultiPictureCallback multiPictureCallback) {
        TAG = camDeviceImpl.getTAG();
        mCamDeviceImpl = camDeviceImpl;
        mCamCapability = camDeviceImpl.getCamCapability();
        mPictureRequestInfoMap = pictureRequestInfoMap;
        mMultiPictureCallback = multiPictureCallback;
    }

    /**
     * Takes the sequence id the session returned for this capture and releases getSequenceId.
     */
    public void setSequenceId(int sequenceId) {
        // The value must be stored before countDown, or a released waiter could read a stale id.
        mSequenceId = sequenceId;
        sequenceIdLatch.countDown();
    }

    private int getSequenceId() {
        try {
            // The caller blocks for up to 5 s. On timeout or interrupt it gets -1; the interrupt
            // is logged but the thread's interrupt flag is not restored.
            boolean isReceived = sequenceIdLatch.await(5L, TimeUnit.SECONDS);
            if (isReceived) {
                return mSequenceId;
            } else {
                CLog.e(TAG, "MultiPicCaptureCallback getSequenceId - can't wait for SequenceId to be set for %d sec",
                        5);
            }
        } catch (InterruptedException e) {
            CLog.e(TAG, "MultiPicCaptureCallback getSequenceId - getting interrupt during wait for SequenceId to be set");
        }

        return -1;
    }

    @Override
    public void onCaptureStarted(@NonNull final CameraCaptureSession session, @NonNull final CaptureRequest request,
                                 final long timestamp, final long frameNumber) {
        CLog.i(TAG, "MultiPicCaptureCallback onCaptureStarted - session %s, request %s, timestamp %d, frameNumber %d",
                Integer.toHexString(System.identityHashCode(session)), Integer.toHexString(System.identityHashCode(request)), timestamp, frameNumber);
        CamDeviceUtils.PictureRequestInfo pictureRequestInfo = mPictureRequestInfoMap.get(request);
        if (pictureRequestInfo == null) {
            CLog.e(TAG, "MultiPicCaptureCallback onCaptureStarted - requestInfo is null");
            return;
        }

        {
            // If an entry for this timestamp already exists, it is kept and updated with this
            // request's info and frame number instead of being replaced. For example, an existing
            // entry for timestamp 1000 with frame -1 gets this request's info and frame number 42.
            final CamDeviceUtils.PictureData prevPictureData = mCamDeviceImpl.getTimestampToPictureDataMappingTable().putIfAbsent(timestamp,
                    new CamDeviceUtils.PictureData(pictureRequestInfo, timestamp, frameNumber));
            Optional.ofNullable(prevPictureData).ifPresent(
                    existing -> applyPictureRequestInfo(pictureRequestInfo, frameNumber, existing));
        }

        //send shutter callback here only if shutter notification isn't available
        if (!mCamCapability.getSamsungFeatureShutterNotificationAvailable()) {
            CLog.i(TAG, "MultiPicCaptureCallback onCaptureStarted - requestIndex %d/%d", pictureRequestInfo.getRequestIndex(),
                    pictureRequestInfo.getTotalRequestCount());
            // Send shutter callback when capture started is for LastPicRequest's index or single Pic
            if (pictureRequestInfo.getRequestIndex() == pictureRequestInfo.getTotalRequestCount()) {
                Handler sendShutterHandler = mCamDeviceImpl.getSendShutterHandler();
                CountDownLatch latch = new CountDownLatch(1);
                // Blocking on the latch delivers onShutter before this callback returns, and so
                // before any later callback on this thread. If the handler is null or the post
                // fails, the shutter is skipped but the flag below is still set.
                if (sendShutterHandler != null && sendShutterHandler.post(() -> handleStartedShutter(timestamp, latch))) {
                    try {
                        boolean received = latch.await(5L, TimeUnit.SECONDS);
                        if (!received) {
                            CLog.e(TAG, "MultiPicCaptureCallback onCaptureStarted - can't wait for shutter callback is done for %d sec",
                                    5);
                        }
                    } catch (InterruptedException e) {
                        CLog.e(TAG, "MultiPicCaptureCallback onCaptureStarted - getting interrupt during wait for shutter callback is done");
                    }
                } else {
                    CLog.e(TAG, "MultiPicCaptureCallback onCaptureStarted - can't post PictureCallback onShutter");
                }

                Pair<CaptureRequest, TotalCaptureResult> futurePendingLastCaptureCompletedArgs;
                // The flag is set and the pending completion taken in one locked step.
                // onCaptureCompleted therefore either sees the flag and proceeds, or has already
                // stored its arguments, so a completion is neither lost nor replayed twice.
                synchronized (this) {
                    mIsShutterCallbackForwarded = true;
                    futurePendingLastCaptureCompletedArgs = mPendingLastCaptureCompletedArgs;
                    mPendingLastCaptureCompletedArgs = null;
                }

                // The replay runs on this thread with the flag already true, so the completion is
                // processed instead of being deferred again.
                Optional.ofNullable(futurePendingLastCaptureCompletedArgs)
                        .ifPresent(args -> handleStartedCompletion(session, args));
            }
        }
    }

    @Override
    public void onCaptureProgressed(@NonNull final CameraCaptureSession session, @NonNull final CaptureRequest request,
                                    @NonNull final CaptureResult partialResult) {
        CLog.i(TAG, "MultiPicCaptureCallback onCaptureProgressed - session %s, request %s, sequenceId %d, frameNumber %d, shutter %b",
                Integer.toHexString(System.identityHashCode(session)), Integer.toHexString(System.identityHashCode(request)),
                partialResult.getSequenceId(), partialResult.getFrameNumber(),
                SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_SHUTTER_NOTIFICATION));
        // Objects.equals treats a missing notification value (null) as false.
        if (mCamCapability.getSamsungFeatureShutterNotificationAvailable() &&
                Objects.equals(SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_SHUTTER_NOTIFICATION), true)) {
            Handler sendShutterHandler = mCamDeviceImpl.getSendShutterHandler();
            Long sensorTimeStamp = SemCaptureResult.get(partialResult, CaptureResult.SENSOR_TIMESTAMP);
            // The standard sensor timestamp is preferred. Only if it is null and the capability
            // allows it is the vendor timestamp key read, otherwise onShutter receives null.
            final Long timeStamp = sensorTimeStamp == null && mCamCapability.getSamsungFeatureShutterNotiTimestampAvailable()
                    ? SemCaptureResult.get(partialResult, SemCaptureResult.SENSOR_TIMESTAMP) : sensorTimeStamp;
            CLog.i(TAG, "MultiPicCaptureCallback onCaptureProgressed timestamp %d(ns)", timeStamp);
            CountDownLatch latch = new CountDownLatch(1);
            if (sendShutterHandler != null && sendShutterHandler.post(
                    () -> handleProgressShutter(partialResult, timeStamp, latch))) {
                try {
                    boolean received = latch.await(5L, TimeUnit.SECONDS);
                    if (!received) {
                        CLog.e(TAG, "MultiPicCaptureCallback onCaptureProgressed - can't wait for shutter callback is done for %d sec",
                                5);
                    }
                } catch (InterruptedException e) {
                    CLog.e(TAG, "MultiPicCaptureCallback onCaptureProgressed - getting interrupt during wait for shutter callback is done");
                }
            } else {
                CLog.e(TAG, "MultiPicCaptureCallback onCaptureProgressed - can't post PictureCallback onShutter");
            }

            // This path does not check the request index, so a shutter notification on any request
            // of the burst lifts the deferral for the last request.
            Pair<CaptureRequest, TotalCaptureResult> futurePendingLastCaptureCompletedArgs;
            synchronized (this) {
                mIsShutterCallbackForwarded = true;
                futurePendingLastCaptureCompletedArgs = mPendingLastCaptureCompletedArgs;
                mPendingLastCaptureCompletedArgs = null;
            }

            Optional.ofNullable(futurePendingLastCaptureCompletedArgs)
                    .ifPresent(args -> handleProgressCompletion(session, args));
        }

        //add capture avaible
        if (Objects.equals(SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_CAPTURE_AVAILABLE_NOTIFICATION), true)) {
            CLog.i(TAG, "MultiPicCaptureCallback onCaptureProgressed - got captureAvailable from HAL.[sequence id : %d]",
                    partialResult.getSequenceId());
            mMultiPictureCallback.onCaptureAvailable(partialResult.getSequenceId(), SemCaptureResult.get(partialResult, CaptureResult.SENSOR_TIMESTAMP));
        }
    }

    @Override
    public void onCaptureFailed(@NonNull final CameraCaptureSession session, @NonNull final CaptureRequest request,
                                @NonNull final CaptureFailure failure) {
        CLog.e(TAG, "MultiPicCaptureCallback onCaptureFailed - session %s, request %s, sequenceId %d, frameNumber %d, reason %d",
                Integer.toHexString(System.identityHashCode(session)), Integer.toHexString(System.identityHashCode(request)),
                failure.getSequenceId(), failure.getFrameNumber(), failure.getReason());
        CamDeviceUtils.PictureRequestInfo pictureRequestInfo = mPictureRequestInfoMap.get(request);
        if (pictureRequestInfo == null) {
            CLog.e(TAG, "MultiPicCaptureCallback onCaptureFailed - requestInfo is null");
            return;
        }

        // Errors are forwarded only while the device is open. The post is not waited for, since
        // the handler task may itself block on getSequenceId.
        if (!mCamDeviceImpl.isClosed()) {
            Handler sendPictureHandler = mCamDeviceImpl.getSendPictureHandler();
            if (sendPictureHandler != null && sendPictureHandler.post(() -> handleCaptureError(failure, pictureRequestInfo))) {
                /* do nothing */
            } else {
                CLog.e(TAG, "MultiPicCaptureCallback onCaptureFailed - can't post PictureCallback onError");
            }
        } else {
            CLog.e(TAG, "MultiPicCaptureCallback onCaptureFailed - device is closed");
        }
    }

    @Override
    public void onCaptureCompleted(@NonNull final CameraCaptureSession session, @NonNull final CaptureRequest request,
                                   @NonNull final TotalCaptureResult result) {
        CLog.i(TAG, "MultiPicCaptureCallback onCaptureCompleted - session %s, request %s, timestamp %s, sequenceId %d, frameNumber %d",
                Integer.toHexString(System.identityHashCode(session)), Integer.toHexString(System.identityHashCode(request)),
                result.get(CaptureResult.SENSOR_TIMESTAMP), result.getSequenceId(), result.getFrameNumber());
        CamDeviceUtils.PictureRequestInfo pictureRequestInfo = mPictureRequestInfoMap.get(request);
        if (pictureRequestInfo == null) {
            CLog.e(TAG, "MultiPicCaptureCallback onCaptureCompleted - requestInfo is null");
            return;
        }

        // Only the last request is deferred; earlier requests' results go out as soon as they
        // arrive.
        if (pictureRequestInfo.getRequestIndex() == pictureRequestInfo.getTotalRequestCount()) {//forward capture result later after forwarding shutter callback
            synchronized (this) {
                if (!mIsShutterCallbackForwarded) {
                    CLog.w(TAG, "MultiPicCaptureCallback onCaptureCompleted - forwarding shutter callback isn't done yet, defer this callback operation later");
                    mPendingLastCaptureCompletedArgs = new Pair<>(request, result);
                    return;
                }
            }
        }

        // The result finds its PictureData by sensor timestamp, which onCaptureStarted stored. A
        // completion whose timestamp has no entry is logged and dropped.
        Long timestamp = result.get(CaptureResult.SENSOR_TIMESTAMP);
        if (timestamp != null) {
            final CamDeviceUtils.PictureData pictureData = mCamDeviceImpl.getTimestampToPictureDataMappingTable().get(timestamp);
            if (pictureData != null) {
                // frame number -1 means the request info wasn't set yet
                if (pictureData.getFrameNumber() == -1L) {
                    {
                        // Uses the completed result's frame number, for an entry created without
                        // request info.
                        pictureData.setPictureRequestInfo(pictureRequestInfo, result.getFrameNumber());
                    }
                }

                // The PictureData returned by setCaptureResult, now carrying the result, is what
                // reaches the device's picture dispatch.
                mCamDeviceImpl.sendPictureCallback(pictureData.setCaptureResult(result));
            } else {
                CLog.e(TAG, "MultiPicCaptureCallback onCaptureCompleted - pictureData is null for timeStamp %d", timestamp);
            }
        } else {
            CLog.e(TAG, "MultiPicCaptureCallback onCaptureCompleted - timestamp is null");
        }
    }

    @Override
    public void onCaptureSequenceCompleted(@NonNull final CameraCaptureSession session, final int sequenceId, final long frameNumber) {
        CLog.i(TAG, "MultiPicCaptureCallback onCaptureSequenceCompleted - session %s, sequenceId %d, frameNumber %d",
                Integer.toHexString(System.identityHashCode(session)), sequenceId, frameNumber);
        // Both completion and abort return the device to IDLE, but only completion notifies the
        // multi-picture callback.
        mCamDeviceImpl.setCaptureState(CamDevice.CaptureState.IDLE);
        mMultiPictureCallback.onPictureSequenceCompleted(sequenceId, frameNumber);
    }

    @Override
    public void onCaptureSequenceAborted(@NonNull final CameraCaptureSession session, final int sequenceId) {
        CLog.i(TAG, "MultiPicCaptureCallback onCaptureSequenceAborted - session %s, sequenceId %d",
                Integer.toHexString(System.identityHashCode(session)), sequenceId);
        mCamDeviceImpl.setCaptureState(CamDevice.CaptureState.IDLE);
    }

    private void handleCaptureError(@NonNull final CaptureFailure failure,
                                    @NonNull final CamDeviceUtils.PictureRequestInfo requestInfo) {
        // Runs on the picture handler and can block there up to 5 s waiting for the sequence id,
        // passing -1 to getSequence if it never arrives.
        mMultiPictureCallback.onError(mCamDeviceImpl.getSequence(getSequenceId()),
                failure, requestInfo.getRequestIndex(), requestInfo.getTotalRequestCount());
    }

    /**
     * Replays a deferred completion for the onCaptureStarted shutter path.
     */
    private void handleStartedCompletion(
            @NonNull final CameraCaptureSession session,
            @NonNull final Pair<CaptureRequest, TotalCaptureResult> args
    ) {
        onCaptureCompleted(session, args.first, args.second);
    }

    /**
     * Replays a deferred completion for the onCaptureProgressed shutter path.
     */
    private void handleProgressCompletion(
            @NonNull final CameraCaptureSession session,
            @NonNull final Pair<CaptureRequest, TotalCaptureResult> args
    ) {
        onCaptureCompleted(session, args.first, args.second);
    }

    private void handleStartedShutter(
            final long timestamp,
            @NonNull final CountDownLatch latch
    ) {
        // Uses the id from setSequenceId, so this task can hold the shutter handler up to 5 s. The
        // latch is released only after onShutter returns, so if onShutter throws, the waiting
        // capture thread times out after 5 s.
        mMultiPictureCallback.onShutter(getSequenceId(), timestamp);
        latch.countDown();
    }

    private void handleProgressShutter(
            @NonNull final CaptureResult partialResult,
            final Long timestamp,
            @NonNull final CountDownLatch latch
    ) {
        // Takes the sequence id from the partial result, unlike the started path, so no wait
        // happens here.
        mMultiPictureCallback.onShutter(partialResult.getSequenceId(), timestamp);
        latch.countDown();
    }

    /**
     * Fills in request info and frame number on an entry that another path already put into the
     * timestamp table.
     */
    private static void applyPictureRequestInfo(
            @NonNull final CamDeviceUtils.PictureRequestInfo pictureRequestInfo,
            final long frameNumber,
            @NonNull final CamDeviceUtils.PictureData prevPictureData
    ) {
        prevPictureData.setPictureRequestInfo(pictureRequestInfo, frameNumber);
    }
}
