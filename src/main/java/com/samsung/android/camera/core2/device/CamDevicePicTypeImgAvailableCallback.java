/*
 * Listens on one picture-stream image reader and merges each image into the device's
 * timestamp-keyed PictureData table, which the picture capture callback shares. Each image is
 * wrapped in a native buffer with its metadata and given a priority. The first arrival for a
 * timestamp stores a new entry and sends nothing. A later arrival adds its stream to the existing
 * entry and sends that entry through sendPictureCallback. Images that are not handed over are
 * closed through the reader in finally.
 */
package com.samsung.android.camera.core2.device;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.util.Size;

import com.samsung.android.camera.core2.util.BlockingImageReader;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.FileUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.NativeUtils;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.StrideInfo;

class CamDevicePicTypeImgAvailableCallback implements ImageReader.OnImageAvailableListener {
    private final CLog.Tag TAG;
    private final CamDeviceImpl mCamDeviceImpl;
    private final BlockingImageReader mBlockingImageReader;
    /**
     * Drives the dump choice, the priority and the logs; applyImageInfo records the reader's own
     * pic type instead.
     */
    private final CamDeviceUtils.PictureData.ImageStream.Type mPicType;
    /**
     * picType is not checked; a null type gives LOW priority and no dump.
     */
    public CamDevicePicTypeImgAvailableCallback(CamDeviceImpl camDeviceImpl, BlockingImageReader blockingImageReader, CamDeviceUtils.PictureData.ImageStream.Type picType) {
        ConditionChecker.checkNotNull(camDeviceImpl, "camDeviceImpl");
        ConditionChecker.checkNotNull(blockingImageReader, "blockingImageReader");
        mCamDeviceImpl = camDeviceImpl;
        this.TAG = camDeviceImpl.getTAG();
        mBlockingImageReader = blockingImageReader;
        mPicType = picType;
    }
    public static void fillImageInfo(CamDevicePicTypeImgAvailableCallback callback, Image image, ImageInfo info){
        callback.applyImageInfo(image, info);
    }

    /**
     * Size, format, timestamp and strides come from the image; physical id, pic type and stream
     * option come from the reader.
     */
    private void applyImageInfo(Image image, ImageInfo info) {
        info.setSize(new Size(image.getWidth(), image.getHeight()));
        info.setFormat(image.getFormat());
        info.setTimestamp(image.getTimestamp());
        info.setCameraId(mCamDeviceImpl.getId());
        info.setPhysicalId(mBlockingImageReader.getPhysicalId());
        info.setPicType(mBlockingImageReader.getPicType());
        info.setStreamOption(mBlockingImageReader.getStreamOption());
        info.setStrideInfo(new StrideInfo(image));
    }

    @Override
    public void onImageAvailable(ImageReader imageReader) {
        long timestamp;
        Image image = null;
        try {
            // May throw InterruptedException, which the catch below logs.
            image = mBlockingImageReader.acquireNextImage();
            if (image != null) {
                timestamp = image.getTimestamp();
                CLog.i(TAG, "PicTypeImgAvailableCallback(%s) onImageAvailable - timeStamp(%d), width(%d), height(%d), format(%s) streamOption(%d)",
                        mPicType, timestamp, image.getWidth(), image.getHeight(), ImgFormat.valueOf(image.getFormat()), mBlockingImageReader.getStreamOption());
                // The timestamp keys the shared table, so a value of zero or less is rejected and
                // finally closes the image.
                if (timestamp > 0) {
                    ImageInfo info = ImageInfo.create(new CallbackDispatchConsumer(this, 6, image));
                    ImageBuffer buffer = ImageBuffer.wrap(NativeUtils.getDirectBufferfromImage(image), info);
                    // LOW is the default; of the three branches, only a picture stream in JPEG or
                    // format 4101 raises it to HIGH.
                    CamDeviceUtils.PictureData.ImageStream.Priority priority = CamDeviceUtils.PictureData.ImageStream.Priority.LOW;
                    if (mPicType == CamDeviceUtils.PictureData.ImageStream.Type.THUMBNAIL) {
                        FileUtils.dumpImageIfEnabled(buffer, "ThumbnailImage", info);
                    } else if (mPicType == CamDeviceUtils.PictureData.ImageStream.Type.PICTURE) {
                        if (image.getFormat() == ImageFormat.JPEG || image.getFormat() == 4101) {
                            FileUtils.dumpImageIfEnabled(buffer, "DraftJpegImage", info);
                            priority = CamDeviceUtils.PictureData.ImageStream.Priority.HIGH;
                        }
                    }
                    CamDeviceUtils.PictureData pictureData = new CamDeviceUtils.PictureData(mBlockingImageReader, image, buffer, mPicType, priority);
                    // A null return means this image created the entry and waits there for the
                    // result or other streams. A non-null return is the entry already stored under
                    // this timestamp.
                    pictureData = mCamDeviceImpl.getTimestampToPictureDataMappingTable().putIfAbsent(timestamp, pictureData);
                    if (pictureData != null) {
                        pictureData = pictureData.addImageStream(mBlockingImageReader, image, buffer, mPicType, priority);
                        image = null;
                        mCamDeviceImpl.sendPictureCallback(pictureData);
                    }
                    // From here PictureData holds the image, so clearing the reference keeps
                    // finally from closing it.
                    image = null;
                } else {
                    CLog.e(TAG, "PicTypeImgAvailableCallback(%s) onImageAvailable - timeStamp(%d) is invalid", mPicType, timestamp);
                }
            } else {
                CLog.e(TAG, "PicTypeImgAvailableCallback(%s) onImageAvailable - no new image is available", mPicType);
            }
        } catch (RuntimeException | InterruptedException e) {
            CLog.e(TAG, "PicTypeImgAvailableCallback(%s) onImageAvailable - %s", mPicType, e);
        } finally {
            // Returned through the reader, so its hand-out slot is freed too.
            if (image != null) {
                mBlockingImageReader.closeImage(image);
            }
        }
    }
}
