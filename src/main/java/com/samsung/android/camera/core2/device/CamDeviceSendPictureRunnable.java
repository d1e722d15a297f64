/*
 * Delivers one captured picture to whichever picture callback the PictureData holds, and then
 * closes the image stream. The constructor copies the fields it needs from PictureData: the
 * thumbnail flag, the index, the total count and the callback. It also looks up the ProcessRequest
 * sequence by the capture result's sequence id. run checks that the reader is open while holding
 * its monitor, dispatches on the callback's runtime type, and closes the image in every case where
 * it gets past the callback.
 */
package com.samsung.android.camera.core2.device;

import android.hardware.camera2.TotalCaptureResult;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.processor.ProcessRequest;
import com.samsung.android.camera.core2.util.BlockingImageReader;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;

import java.util.Optional;

/**
 * Runnable used for processing pictures received from ImageReader
 */
class CamDeviceSendPictureRunnable implements Runnable {

    private final CLog.Tag TAG;
    private final ProcessRequest.Sequence<ImageBuffer> mSequence;
    private final CamCapability mCamCapability;
    private final CamDeviceUtils.PictureData.ImageStream mImageStream;
    /**
     * Holds the callback as Object because it may be any of three unrelated callback types. It
     * stays null when PictureData has no holder, and then run delivers nothing.
     */
    private Object mPictureCallback;
    private final boolean mHasThumbnailImage;
    private final int mPictureIndex;
    private final int mTotalPictureCount;

    public CamDeviceSendPictureRunnable(CamDeviceImpl camDeviceImpl, CamDeviceUtils.PictureData.ImageStream imageStream,
            CamDeviceUtils.PictureData pictureData) {
        TAG = camDeviceImpl.getTAG();
        // Resolved only when a TotalCaptureResult is present and null otherwise. Only the
        // multi-picture callback receives it.
        mSequence = Optional.ofNullable(pictureData.getCaptureResult())
                .map((TotalCaptureResult captureResult) -> camDeviceImpl.pollSequence(captureResult.getSequenceId()))
                .orElse(null);
        mCamCapability = camDeviceImpl.getCamCapability();
        mImageStream = imageStream;

        // Only a non-null holder is unwrapped; the callback inside it may itself still be null.
        Optional.ofNullable(pictureData.getCallbackHolder()).ifPresent(this::storePictureCallback);
        mHasThumbnailImage = pictureData.hasThumbnailTarget();
        mPictureIndex = pictureData.getPictureIndex();
        mTotalPictureCount = pictureData.getTotalPictureCount();
    }

    private void storePictureCallback(CamDeviceUtils.CallbackHolder callbackHolder) {
        mPictureCallback = callbackHolder.getCallback();
    }

    @Override
    public void run() {
        // Process picture data if the reader is not closed
        BlockingImageReader imageReader = mImageStream.getImageReader();
        ImageBuffer imgBuffer = mImageStream.getImageBuffer();
        synchronized (imageReader) {
            if (!imageReader.isClosed()) {
                // Types are tested in order: PictureCallback, then BurstPictureCallback, then
                // MultiPictureCallback. An object implementing several of them gets only the first
                // match, and an object matching none gets no call.
                if (mPictureCallback instanceof CamDevice.PictureCallback) {

                    ((CamDevice.PictureCallback) mPictureCallback).onPictureTaken(imgBuffer, ExtraBundle.obtain(),
                            mCamCapability, mHasThumbnailImage);
                } else if (mPictureCallback instanceof CamDevice.BurstPictureCallback) {

                    ((CamDevice.BurstPictureCallback) mPictureCallback).onBurstPictureTaken(imgBuffer, mCamCapability,
                            mHasThumbnailImage);
                } else if (mPictureCallback instanceof CamDevice.MultiPictureCallback) {

                    ((CamDevice.MultiPictureCallback) mPictureCallback).onPictureTaken(mSequence, imgBuffer,
                            mCamCapability, mHasThumbnailImage, mPictureIndex, mTotalPictureCount);
                }
            }
        }

        // The reader has either been closed or we have completed calling the callback. Close the image.
        ImageInfo imgInfo = imgBuffer.getImageInfo();
        CLog.i(TAG, "CamDeviceSendPictureRunnable closeImage - timeStamp(%d), format(%s), size(%s)",
                imgInfo.getTimestamp(), imgInfo.getFormat(), imgInfo.getSize());
        // The image is released after delivery, or without delivery when the reader was already
        // closed.
        mImageStream.close();
    }
}
