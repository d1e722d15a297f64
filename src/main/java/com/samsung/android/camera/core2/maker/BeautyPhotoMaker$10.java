/*
 * Receives burst capture events from the camera device and routes each one by its sequence ID. The
 * ID is looked up in the maker's burst sequence map, which sends it either to the AGIF path or to
 * the normal burst picture callback. AGIF frames are fed into the AGIF node's picture input while
 * the maker's picture process lock is held. Normal frames go to the burst picture callback, with a
 * JPEG thumbnail sent first when the frame has none. Applied and removed events become started and
 * completed notifications on the matching path. Removal then drops the ID from the map, so later
 * events for that ID match neither path and are ignored.
 */
package com.samsung.android.camera.core2.maker;

import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureResult;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.AgifEventCallback;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.Objects;
import java.util.Optional;

class BeautyPhotoMaker$10 implements CamDevice.BurstPictureCallback {
    final BeautyPhotoMaker maker;

    public BeautyPhotoMaker$10(BeautyPhotoMaker beautyPhotoMaker) {
        this.maker = beautyPhotoMaker;
    }

    // Entry points used by the callback consumers
    public static void dispatchBurstRequestRemoved(BeautyPhotoMaker$10 burstCallback, int sequenceId, AgifEventCallback agifEventCallback) {
        burstCallback.lambda$onBurstRequestRemoved$1(sequenceId, agifEventCallback);
    }

    public static void dispatchBurstRequestApplied(BeautyPhotoMaker$10 burstCallback, int sequenceId, AgifEventCallback agifEventCallback) {
        burstCallback.lambda$onBurstRequestApplied$0(sequenceId, agifEventCallback);
    }

    private void lambda$onBurstRequestApplied$0(int sequenceId, AgifEventCallback agifEventCallback) {
        agifEventCallback.onAgifBurstPictureStarted(sequenceId, this.maker.mCamDevice);
    }

    private void lambda$onBurstRequestRemoved$1(int sequenceId, AgifEventCallback agifEventCallback) {
        agifEventCallback.onAgifBurstPictureCompleted(sequenceId, this.maker.mCamDevice);
    }

    @Override
    public void onBurstPictureTaken(ImageBuffer imageBuffer, CamCapability camCapability, boolean hasThumbnailImage) {
        CLog.i(BeautyPhotoMaker.getBeautyPhotoTag(), "BurstPictureCallback onBurstPictureTaken - pictureData %s, hasThumbnailImage %b", imageBuffer, Boolean.valueOf(hasThumbnailImage));
        // The capture result carries the sequence ID used for routing; without it the frame cannot
        // be matched, so it is only logged.
        CaptureResult captureResult = imageBuffer.getImageInfo().getCaptureResult();
        if (captureResult != null) {
            int sequenceId = captureResult.getSequenceId();
            // Objects.equals copes with a missing map entry: an unknown ID gives null, which
            // matches neither mode, so the frame is dropped without a log line.
            if (Objects.equals(BeautyPhotoMaker.getBurstSequenceIdMap(this.maker).get(Integer.valueOf(sequenceId)), BeautyPhotoMaker.BURST_MODE.AGIF)) {
                // The lock is taken only while picture processing is enabled; otherwise the AGIF
                // frame is logged and never reaches the node.
                if (this.maker.mPictureProcessLock.lockIfFlagEnabled()) {
                    try {
                        Node.set(BeautyPhotoMaker.getAgifNode(this.maker).INPUTPORT_PICTURE, imageBuffer);
                        // The return sits inside try, so the finally block still releases the
                        // lock, and it does so even when Node.set throws.
                        return;
                    } finally {
                        this.maker.mPictureProcessLock.unlock();
                    }
                } else {
                    CLog.e(BeautyPhotoMaker.getBeautyPhotoTag(), "BurstPictureCallback onBurstPictureTaken fail - pictureProcess is not enabled");
                }
            } else if (Objects.equals(BeautyPhotoMaker.getBurstSequenceIdMap(this.maker).get(Integer.valueOf(sequenceId)), BeautyPhotoMaker.BURST_MODE.NORMAL)) {
                // A thumbnail is built from the JPEG only when the frame arrived without one, so a
                // frame that already has a thumbnail is not sent a second.
                if (!hasThumbnailImage) {
                    this.maker.sendJpegThumbnail(imageBuffer);
                }
                CallbackHelper.BurstPictureCallbackHelper.onBurstPictureTaken(BeautyPhotoMaker.getBeautyPhotoTag(), this.maker.mBurstPictureCallback, imageBuffer, this.maker.mCamDevice);
            }
        } else {
            CLog.e(BeautyPhotoMaker.getBeautyPhotoTag(), "BurstPictureCallback onBurstPictureTaken fail - captureResult is null");
        }
    }

    @Override
    public void onBurstRequestApplied(int sequenceId) {
        CLog.i(BeautyPhotoMaker.getBeautyPhotoTag(), "BurstPictureCallback onBurstRequestApplied - sequenceId %d", Integer.valueOf(sequenceId));
        if (Objects.equals(BeautyPhotoMaker.getBurstSequenceIdMap(this.maker).get(Integer.valueOf(sequenceId)), BeautyPhotoMaker.BURST_MODE.AGIF)) {
            // The AGIF start event reaches the AGIF event callback only when one is registered;
            // the burst picture callback is not told.
            Optional.ofNullable(this.maker.mMakerCallbackManager.getAgifEventCallback()).ifPresent(new BurstRequestConsumer(this, sequenceId, 0));
        } else if (Objects.equals(BeautyPhotoMaker.getBurstSequenceIdMap(this.maker).get(Integer.valueOf(sequenceId)), BeautyPhotoMaker.BURST_MODE.NORMAL)) {
            CallbackHelper.BurstPictureCallbackHelper.onBurstPictureStarted(BeautyPhotoMaker.getBeautyPhotoTag(), this.maker.mBurstPictureCallback, sequenceId, this.maker.mCamDevice);
        }
    }

    @Override
    public void onBurstRequestError(CaptureFailure captureFailure) {
        // Errors are only logged, and the map entry stays until onBurstRequestRemoved clears it.
        CLog.e(BeautyPhotoMaker.getBeautyPhotoTag(), "BurstPictureCallback onBurstRequestError - sequenceId %d", Integer.valueOf(captureFailure.getSequenceId()));
    }

    @Override
    public void onBurstRequestRemoved(int sequenceId) {
        CLog.i(BeautyPhotoMaker.getBeautyPhotoTag(), "BurstPictureCallback onBurstRequestRemoved - sequenceId %d", Integer.valueOf(sequenceId));
        if (Objects.equals(BeautyPhotoMaker.getBurstSequenceIdMap(this.maker).get(Integer.valueOf(sequenceId)), BeautyPhotoMaker.BURST_MODE.AGIF)) {
            Optional.ofNullable(this.maker.mMakerCallbackManager.getAgifEventCallback()).ifPresent(new BurstRequestConsumer(this, sequenceId, 1));
        } else if (Objects.equals(BeautyPhotoMaker.getBurstSequenceIdMap(this.maker).get(Integer.valueOf(sequenceId)), BeautyPhotoMaker.BURST_MODE.NORMAL)) {
            CallbackHelper.BurstPictureCallbackHelper.onBurstPictureCompleted(BeautyPhotoMaker.getBeautyPhotoTag(), this.maker.mBurstPictureCallback, sequenceId, this.maker.mCamDevice);
        }
        // Removal comes after the completed notification so the lookups above still find the mode.
        // It runs for any ID, including IDs that were never in the map.
        BeautyPhotoMaker.getBurstSequenceIdMap(this.maker).remove(Integer.valueOf(sequenceId));
    }
}
