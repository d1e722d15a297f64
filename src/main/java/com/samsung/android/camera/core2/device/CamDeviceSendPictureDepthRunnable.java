/*
 * Delivers one depth image to a PictureDepthCallback and then closes the image stream. The
 * constructor looks up the matching ProcessRequest sequence from the device using the image's
 * capture result, so that lookup runs when the runnable is created rather than when it executes.
 * In run, the check of isClosed and the callback both happen while holding the reader's monitor.
 * As a result, code that closes the reader under the same lock cannot slip in between the check
 * and delivery.
 */
package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CaptureResult;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.processor.ProcessRequest;
import com.samsung.android.camera.core2.util.BlockingImageReader;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;

import java.util.Optional;

/**
 * Runnable used for processing depth buffers received from ImageReader
 */
class CamDeviceSendPictureDepthRunnable implements Runnable {

    private final CLog.Tag TAG;
    private final ProcessRequest.Sequence<ImageBuffer> mSequence;
    private final CamCapability mCamCapability;
    private final CamDeviceUtils.PictureData.ImageStream mImageStream;
    private final CamDevice.PictureDepthCallback mPictureDepthCallback;

    public CamDeviceSendPictureDepthRunnable(CamDeviceImpl camDeviceImpl,
            CamDeviceUtils.PictureData.ImageStream imageStream,
            CamDevice.PictureDepthCallback pictureDepthCallback) {
        TAG = camDeviceImpl.getTAG();
        // The sequence id comes from the image's own capture result. When that result is null,
        // mSequence stays null, and the callback receives null.
        mSequence = Optional.ofNullable(imageStream.getImageBuffer().getImageInfo().getCaptureResult())
                .map((CaptureResult captureResult) -> camDeviceImpl.pollSequence(captureResult.getSequenceId()))
                .orElse(null);
        mCamCapability = camDeviceImpl.getCamCapability();
        mImageStream = imageStream;
        mPictureDepthCallback = pictureDepthCallback;
    }

    @Override
    public void run() {
        // Process picture data if the reader is not closed
        BlockingImageReader imageReader = mImageStream.getImageReader();
        ImageBuffer imgBuffer = mImageStream.getImageBuffer();
        synchronized (imageReader) {
            if (!imageReader.isClosed()) {
                // A null callback is simply skipped, and the image is still closed below.
                Optional.ofNullable(mPictureDepthCallback).ifPresent(pictureDepthCallback ->
                        pictureDepthCallback.onPictureDepth(mSequence, imgBuffer, mCamCapability));
            }
        }

        // The reader has either been closed or we have completed calling the callback. Close the image.
        ImageInfo imgInfo = imgBuffer.getImageInfo();
        CLog.i(TAG, "CamDeviceSendPictureDepthRunnable closeImage - timeStamp(%d), format(%s), size(%s)",
                imgInfo.getTimestamp(), imgInfo.getFormat(), imgInfo.getSize());
        // Called outside the lock and whether or not the callback ran, so an image from an
        // already-closed reader is still released.
        mImageStream.close();
    }
}
