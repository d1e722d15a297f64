/*
 * Writes EXIF or maker-note data into a compressed JPEG through native commands, using a
 * configuration that callers set beforehand with setExifConfiguration. processPictureJpeg picks
 * the command from the configuration's writeType and passes the image, its capacity and the JPEG
 * metadata. It returns the native result wrapped with the input's image info. Each failure is
 * reported through onError and a null return. Both methods are synchronized on the node, so
 * setExifConfiguration cannot replace the configuration while a write is in progress.
 */
package com.samsung.android.camera.core2.node;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.JpegUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ExifManageNode extends Node {
    private static final CLog.Tag EXIF_MANAGE_TAG = new CLog.Tag("ExifManageNode");

    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_WRITE_EXIF =
            new NativeNode.Command<DirectBuffer>(
                    1, DirectBuffer.class, Integer.class, JpegUtils.JpegMetadata.class){};
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_WRITE_MAKER_NOTE =
            new NativeNode.Command<DirectBuffer>(
                    2, DirectBuffer.class, Integer.class, JpegUtils.JpegMetadata.class){};

    /**
     * Stored by reference and never cleared; whoever holds the object can still change its public
     * fields after it is set.
     */
    private ExifConfiguration mExifConfiguration;
    private final NodeCallback mNodeCallback;

    @Retention(RetentionPolicy.SOURCE)
    public @interface TYPE {
    }

    /**
     * These are the values for ExifConfiguration.writeType. A new ExifConfiguration has writeType
     * 0, which matches neither, so processPictureJpeg rejects it until one of these is assigned.
     */
    public static final int WRITE_EXIF_TYPE = 100;
    public static final int WRITE_MAKER_NOTE_TYPE = 101;

    public ExifManageNode(NodeCallback callback) {
        super(240, EXIF_MANAGE_TAG, true);

        ConditionChecker.checkNotNull(callback, "callback");
        mNodeCallback = callback;
    }

    @Override
    public synchronized ImageBuffer processPictureJpeg(ImageBuffer compressedImage, ExtraBundle extraBundle) {
        CLog.i(EXIF_MANAGE_TAG, "processPictureJpeg E");

        // Both checks run before any native call, so a missing configuration or missing metadata
        // never reaches native code.
        if (mExifConfiguration == null) {
            CLog.e(EXIF_MANAGE_TAG, "processPictureJpeg X: failed because exifConfiguration is null");
            mNodeCallback.onError();
            return null;
        }

        if (mExifConfiguration.jpegMetadata == null) {
            CLog.e(EXIF_MANAGE_TAG, "processPictureJpeg X: failed because jpegMetadata is null");
            mNodeCallback.onError();
            return null;
        }

        DirectBuffer resultBuffer = null;
        try {
            switch (mExifConfiguration.writeType) {
                case WRITE_EXIF_TYPE:
                    resultBuffer = nativeCall(NATIVE_COMMAND_WRITE_EXIF, compressedImage
                            , compressedImage.capacity(), mExifConfiguration.jpegMetadata);
                    break;
                case WRITE_MAKER_NOTE_TYPE:
                    resultBuffer = nativeCall(NATIVE_COMMAND_WRITE_MAKER_NOTE, compressedImage
                            , compressedImage.capacity(), mExifConfiguration.jpegMetadata);
                    break;
                // Unknown types return before the success log, so that log's two-way label only
                // ever sees the two known types.
                default:
                    CLog.e(EXIF_MANAGE_TAG, "processPictureJpeg X: failed due to unknown write type " + mExifConfiguration.writeType);
                    mNodeCallback.onError();
                    return null;
            }

            // A null native result counts as failure even though no exception was raised.
            if (resultBuffer == null) {
                CLog.e(EXIF_MANAGE_TAG, "processPictureJpeg X: failed to write exif or makerNote");
                mNodeCallback.onError();
                return null;
            }
        } catch (InvalidOperationException e) {
            CLog.e(EXIF_MANAGE_TAG, "processPictureJpeg X: fail - " + e);
            mNodeCallback.onError();
            return null;
        }

        CLog.i(EXIF_MANAGE_TAG, "processPictureJpeg X: %s is success.",
                mExifConfiguration.writeType == WRITE_EXIF_TYPE ? "WRITE_EXIF_TYPE" : "WRITE_MAKER_NOTE_TYPE");
        return ImageBuffer.wrap(resultBuffer, compressedImage.getImageInfo());
    }

    /**
     * This method of the node could also use in
     * {@link ExifManageNode#processPictureJpeg(ImageBuffer, ExtraBundle)} in synchronized way.
     *
     * @param config exif configuration
     */
    public synchronized void setExifConfiguration(ExifConfiguration config) {
        ConditionChecker.checkNotNull(config, "exifConfiguration");
        mExifConfiguration = config;
    }

    /**
     * A plain mutable holder: before processing, writeType must be one of the two type constants
     * and jpegMetadata must be non-null.
     */
    public static class ExifConfiguration {
        public int writeType;
        public JpegUtils.JpegMetadata jpegMetadata;

        public ExifConfiguration() {
        }
    }

    public interface NodeCallback {
        void onError();
    }
}
