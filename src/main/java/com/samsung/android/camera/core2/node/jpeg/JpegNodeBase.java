/*
 * Base for nodes that convert between JPEG and raw images. It defines the error codes and compress
 * types they use, the mutable CompressConfiguration that callers set before processing, and the
 * callback through which subclasses report progress, thumbnails and errors.
 */
package com.samsung.android.camera.core2.node.jpeg;

import android.graphics.ImageFormat;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.JpegUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class JpegNodeBase extends Node {
    /**
     * Error codes passed to NodeCallback.onError.
     */
    public static final int ERROR_UNKNOWN = 0;
    public static final int CONFIGURATION_FAIL = 1;
    public static final int PROCESSING_FAIL = 2;
    /**
     * Values for CompressConfiguration.compressType; ENCODE is the default.
     */
    public static final int ENCODE = 0;
    public static final int DECODE = 1;

    protected JpegNodeBase(int nodeId, CLog.Tag tag, boolean updatableMetadata) {
        super(nodeId, tag, updatableMetadata);
    }

    public abstract void setCompressConfiguration(CompressConfiguration compressConfiguration);

    @Retention(RetentionPolicy.SOURCE)
    public @interface TYPE {
    }

    /**
     * Mutable holder read during processing. Its defaults are YUV_420_888 input, quality 96 and
     * encoding; rowStride and heightSlice stay zero unless set directly or taken from an
     * ImageInfo.
     */
    public static class CompressConfiguration {

        public int format = ImageFormat.YUV_420_888;
        public int quality = 96;
        public int rawSize;
        public boolean addThumbnail;
        public int compressType = ENCODE;
        public int rowStride;
        public int heightSlice;
        public JpegUtils.ExternalJpegMetadata extJpegMetadata;
        public CamCapability camCapability;

        public CompressConfiguration() {

        }

        /**
         * Constructor of compressConfiguration
         *
         * @param camCapability CamCapability
         * @param info ImageInfo
         *
         */
        public CompressConfiguration(CamCapability camCapability, ImageInfo info) {
            // Delegates with addThumbnail set to true, so this form always requests a thumbnail.
            this(camCapability, info, true);
        }

        /**
         * info is used only for its stride values, which are copied once here.
         */
        public CompressConfiguration(CamCapability camCapability, ImageInfo info, boolean addThumbnail) {
            this.camCapability = camCapability;
            this.addThumbnail = addThumbnail;
            this.rowStride = info.getStrideInfo().getRowStride();
            this.heightSlice = info.getStrideInfo().getHeightSlice();
        }
    }

    /**
     * onProgress and onThumbnail are driven by native events, and onError by processing failures,
     * with one of the error codes above.
     */
    public interface NodeCallback {
        void onProgress(int progress);

        void onThumbnail(DirectBuffer thumbnailBuf, int imageFormat, Size size);

        void onError(int subType);
    }
}
