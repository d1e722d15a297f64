/*
 * Defines the shared contract for image codec nodes. It holds the error codes reported through
 * NodeCallback.onError, the callback interface for progress, errors and thumbnails, and an
 * abstract setCompressConfiguration that each concrete node must implement. Capture metadata
 * handling is shared by all subclasses through one override.
 */
package com.samsung.android.camera.core2.node.imageCodec;

import com.samsung.android.camera.core2.container.CompressConfiguration;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.metadata.node.ImageCodecNodeBaseCaptureMetadata;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

/**
 * Common base for the ImageCodec nodes (Jpeg and Heif encoding/decoding).
 */
public abstract class ImageCodecNodeBase extends Node {

    /**
     * Type definition for ImageCodec NodeCallback error callback
     */
    public static final int ERROR_UNKNOWN = 0;
    /**
     * Reported when a picture is processed before a usable compress configuration is set.
     */
    public static final int CONFIGURATION_FAIL = 1;
    /**
     * Reported when the encode or decode step produces no output.
     */
    public static final int PROCESSING_FAIL = 2;

    /**
     * Callback interface for the ImageCodec node
     */
    public interface NodeCallback {
        /**
         * Receives the progress value forwarded from native encoding events.
         */
        void onProgress(int progress);

        /**
         * Receives one of ERROR_UNKNOWN, CONFIGURATION_FAIL or PROCESSING_FAIL.
         */
        void onError(int errCode);

        /**
         * Receives the thumbnail image produced by the encoder.
         */
        void onThumbnail(ImageBuffer thumbnailImageBuffer);
    }

    public ImageCodecNodeBase(int id, CLog.Tag tag, boolean isNecessary) {
        super(id, tag, isNecessary);
    }

    /**
     * Subclasses keep the configuration and use it for later processing calls.
     */
    public abstract void setCompressConfiguration(CompressConfiguration compressConfiguration);

    @Override
    public CaptureMetadata getRequiredCaptureMetadata(CaptureMetadata captureMetadata) {
        // Every codec node asks for the same metadata view, built only from the incoming
        // metadata's capture result repository.
        return new ImageCodecNodeBaseCaptureMetadata(captureMetadata.getCaptureResultRepository());
    }
}
