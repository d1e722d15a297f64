/*
 * Reports finished and draft thumbnails to a listener, each as a byte buffer plus a DataInfo that
 * describes it. DataInfo is built once per thumbnail from the image format, size, capture result
 * and camera capability. It rejects formats that cannot be used for thumbnails and takes the
 * sequence id, JPEG orientation and color space mode from the result.
 */
package com.samsung.android.camera.core2.callback;

import android.hardware.camera2.CaptureResult;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.util.ArrayUtils;
import com.samsung.android.camera.core2.util.ImgFormat;

import java.nio.ByteBuffer;
import java.util.Optional;

public interface ThumbnailCallback {
    void onThumbnailTaken(ByteBuffer dataBuffer, DataInfo dataInfo, CamDevice camDevice);

    void onDraftThumbnailTaken(ByteBuffer dataBuffer, DataInfo dataInfo, CamDevice camDevice);

    class DataInfo {
        private final int mSequenceId;
        private final ImgFormat mFormat;
        private final Size mSize;
        private final Integer mJpegOrientation;
        private int mColorSpaceMode;

        public DataInfo(ImgFormat format, Size size, CaptureResult result,
                CamCapability camCapability) {
            mColorSpaceMode = 0;

            // This check runs before any final field is assigned, so an unsupported format throws
            // IllegalArgumentException and no DataInfo is created.
            if (format.isNotSupportedUsage(ImgFormat.Usage.THUMBNAIL)) {
                throw new IllegalArgumentException(String.format("ImageFormat(%s)" +
                        " is not supported for ThumbnailCallback", format));
            }

            mFormat = format;
            mSize = size;
            // A null capture result gives -1 in place of a sequence id.
            mSequenceId = Optional.ofNullable(result)
                    .map(captureResult -> captureResult.getSequenceId())
                    .orElse(-1);
            mJpegOrientation = SemCaptureResult.get(result, CaptureResult.JPEG_ORIENTATION);
            // Color space mode is read only when no capability is given or when its available
            // modes include 1; otherwise it stays 0. If the result is present but the read returns
            // null, Optional.map yields empty and the mode also falls back to 0.
            if (camCapability == null || ArrayUtils.contains(camCapability.getSamsungControlColorSpaceAvailableModes(),
                    1)) {
                mColorSpaceMode = Optional.ofNullable(result)
                        .map(DataInfo::readControlColorSpaceMode)
                        .orElse(0);
            }
        }

        /**
         * Public static entry that reads the same vendor key the constructor reads.
         */
        public static Integer getControlColorSpaceMode(CaptureResult captureResult) {
            return readControlColorSpaceMode(captureResult);
        }

        private static Integer readControlColorSpaceMode(CaptureResult captureResult) {
            return SemCaptureResult.get(captureResult, SemCaptureResult.CONTROL_COLOR_SPACE_MODE);
        }
    }
}
