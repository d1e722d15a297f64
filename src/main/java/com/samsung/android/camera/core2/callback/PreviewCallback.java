/*
 * Listener for preview frames; each frame arrives as a ByteBuffer with a DataInfo describing its
 * size, timestamp and image format.
 */
package com.samsung.android.camera.core2.callback;

import android.util.Size;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.util.ImgFormat;

import java.nio.ByteBuffer;

public interface PreviewCallback {
    void onPreviewFrame(ByteBuffer data, DataInfo dataInfo, CamDevice camDevice);

    class DataInfo {
        private final Size size;
        private final Long timeStamp;
        private final ImgFormat format;

        public DataInfo(Size size, Long timeStamp, ImgFormat format) {
            // Rejects any format whose usage excludes PREVIEW before a field is assigned, so no
            // DataInfo exists with such a format. A null format fails here with a
            // NullPointerException.
            if (format.isNotSupportedUsage(ImgFormat.Usage.PREVIEW)) {
                throw new IllegalArgumentException(
                        String.format("ImageFormat(%s) is not supported for PreviewCallback", format));
            }

            this.size = size;
            this.timeStamp = timeStamp;
            this.format = format;
        }
    }
}
