/*
 * Delivers one thumbnail image to a ThumbnailCallback and then closes the image stream. The
 * callback runs while holding the reader's monitor, and only if the reader is not closed at that
 * point.
 */
package com.samsung.android.camera.core2.device;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.util.BlockingImageReader;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;

import java.util.Optional;

/**
 * Runnable used for processing thumbnails received from ImageReader
 */
class CamDeviceSendThumbnailRunnable implements Runnable {

    private final CLog.Tag TAG;
    private final CamCapability mCamCapability;
    private final CamDeviceUtils.PictureData.ImageStream mImageStream;
    private final CamDevice.ThumbnailCallback mThumbnailCallback;

    public CamDeviceSendThumbnailRunnable(CamDeviceImpl camDeviceImpl,
            CamDeviceUtils.PictureData.ImageStream imageStream,
            CamDevice.ThumbnailCallback thumbnailCallback) {
        TAG = camDeviceImpl.getTAG();
        mCamCapability = camDeviceImpl.getCamCapability();
        mImageStream = imageStream;
        mThumbnailCallback = thumbnailCallback;
    }

    @Override
    public void run() {
        // Process picture data if the reader is not closed
        BlockingImageReader imageReader = mImageStream.getImageReader();
        ImageBuffer imgBuffer = mImageStream.getImageBuffer();
        synchronized (imageReader) {
            if (!imageReader.isClosed()) {
                // A null callback means nothing is delivered, but the stream below is still
                // closed.
                Optional.ofNullable(mThumbnailCallback).ifPresent(thumbnailCallback ->
                        thumbnailCallback.onThumbnailTaken(imgBuffer, mCamCapability));
            }
        }

        // The reader has either been closed or we have completed calling the mThumbnailCallback. Close the image.
        ImageInfo imgInfo = imgBuffer.getImageInfo();
        CLog.i(TAG, "CamDeviceSendThumbnailRunnable closeImage - timeStamp(%d), format(%s), size(%s)",
                imgInfo.getTimestamp(), imgInfo.getFormat(), imgInfo.getSize());
        // Runs outside the synchronized block on the path where the callback returns normally or
        // is skipped.
        mImageStream.close();
    }
}
