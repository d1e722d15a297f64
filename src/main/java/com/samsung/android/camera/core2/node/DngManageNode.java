/*
 * Turns a raw frame carried in the ExtraBundle into a DNG file through native commands, and can
 * embed the accompanying JPEG as a thumbnail. On the JPEG path, the node reads the raw frame from
 * the bundle and builds per-capture DNG metadata into mDngMetaData: sensor calibration, capture
 * date and time, thumbnail geometry, raw data format and extra metadata. processPictureInternal
 * then hands the raw buffer, thumbnail and metadata to native code. mDngMetaData must be loaded
 * before any setter that writes into it, and it is cleared after every attempt. Depending on the
 * save option, the DNG either replaces the JPEG as output or is stored in the bundle while a JPEG
 * continues.
 */
package com.samsung.android.camera.core2.node;

import android.hardware.camera2.CaptureResult;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.PrivateMetadata;
import com.samsung.android.camera.core2.container.WatermarkInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.DngUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;

import java.util.Objects;
import java.util.Optional;

public class DngManageNode extends Node {
    private static final CLog.Tag DNG_MANAGE_TAG = new CLog.Tag("DngManageNode");

    /**
     * The two DNG-building commands differ only in whether a thumbnail buffer is passed;
     * makeDngBuffer picks between them by whether mThumbnailBuffer is null.
     */
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_WITH_THUMBNAIL =
            new NativeNode.Command<DirectBuffer>(
                    100, DirectBuffer.class, DirectBuffer.class, DngUtils.DngMetadata.class) {
            };
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_WITHOUT_THUMBNAIL =
            new NativeNode.Command<DirectBuffer>(
                    101, DirectBuffer.class, DngUtils.DngMetadata.class) {
            };
    /**
     * These configuration commands return nothing, and within one capture they are sent before
     * makeDngBuffer runs.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_RAW_DATA_FORMAT =
            new NativeNode.Command<Void>(
                    102, Integer.class
            ) {
            };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_LINEAR_COMPRESSION_MODE =
            new NativeNode.Command<Void>(
                    103, Integer.class
            ) {
            };

    private final NodeCallback mNodeCallback;

    /**
     * Per-capture metadata: created by loadDngMetadata, filled by the setters and read by
     * makeDngBuffer. It is reset to null in processPictureInternal's finally block, on a
     * configuration failure and in release.
     */
    private DngUtils.DngMetadata mDngMetaData = null;
    /**
     * Unlike mDngMetaData, this is not reset after each capture. It keeps the last buffer given to
     * setThumbnailBuffer until that is replaced or released, so processPictureRaw embeds whatever
     * thumbnail was last set.
     */
    private DirectBuffer mThumbnailBuffer = null;
    /**
     * Keeps the last non-null format passed to setRawDataFormat across captures; the value 1 makes
     * processPictureInternal also send a linear compression mode.
     */
    private Integer mRawDataFormat = 0;

    public DngManageNode(NodeCallback callback) {
        super(180, DNG_MANAGE_TAG, true);

        ConditionChecker.checkNotNull(callback, "callback");

        mNodeCallback = callback;
    }

    /**
     * Only the size of buffer (the raw frame) is read here. imageBuffer (the JPEG) supplies the
     * capture metadata and the thumbnail size. Metadata is loaded only when absent, so metadata
     * preloaded through loadDngMetadata is kept. The load must come first because the date,
     * thumbnail and extra-metadata setters throw when mDngMetaData is null.
     */
    private void configureDngMetaData(ImageBuffer buffer, ImageBuffer imageBuffer, ExtraBundle extraBundle) {
        ImageInfo bufferImageInfo = imageBuffer.getImageInfo();
        CaptureMetadata captureResult = bufferImageInfo.getCaptureMetadata();
        CamCapability sensorInfo = extraBundle.get(ExtraBundle.INFO_CAMCAPABILITY);

        ConditionChecker.checkNotNull(captureResult, "captureResult");

        final Size thumbnailImageInfoSize = bufferImageInfo.getSize();
        ConditionChecker.checkNotNull(thumbnailImageInfoSize, "thumbnailImageInfoSize");

        final Size rawBufferSize = buffer.getImageInfo().getSize();
        ConditionChecker.checkNotNull(rawBufferSize, "rawBufferSize");

        if (mDngMetaData == null) {
            loadDngMetadata(captureResult, extraBundle, sensorInfo, rawBufferSize);
        }

        // Date and time are applied only when a draft JPEG is in the bundle; otherwise the
        // metadata keeps whatever the load produced.
        Optional.ofNullable(extraBundle.get(ExtraBundle.DATA_DRAFT_JPEG))
                .ifPresent((buf) ->
                        applyCaptureDateTime(this, extraBundle, captureResult, buf));

        // The JPEG itself becomes the thumbnail. Its ImageInfo size gives the thumbnail image
        // dimensions, and the capture result's JPEG_THUMBNAIL_SIZE gives the embedded JPEG
        // thumbnail dimensions; a missing JPEG_THUMBNAIL_SIZE is rejected by the not-null check.
        setThumbnailBuffer(imageBuffer, thumbnailImageInfoSize,
                captureResult.get(CaptureResult.JPEG_THUMBNAIL_SIZE),
                DngUtils.ThumbnailType.FULL_RESOLUTION_JPEG);

        // Set raw data format to Processed raw image data.
        setRawDataFormat(extraBundle.get(ExtraBundle.DNG_INFO_RAW_DATA_FORMAT));

        // Extra metadata bytes, when present, are attached as they are to the loaded metadata.
        Optional.ofNullable(extraBundle.get(ExtraBundle.DNG_DATA_DNG_EXTRA_METADATA))
                .ifPresent(this::setDngExtraMetadata);
    }

    public static ImageBuffer removeDraftJpeg(ExtraBundle extraBundle, ImageBuffer imageBuffer) {
        return removeDraftJpegInternal(extraBundle, imageBuffer);
    }

    public static void applyCaptureDateTime(DngManageNode dngManageNode, ExtraBundle extraBundle,
                                            CaptureMetadata captureResult, ImageBuffer buf) {
        dngManageNode.applyCaptureDateTimeInternal(extraBundle, captureResult, buf);
    }

    public static ImageUtils.CaptureDateTime getCaptureDateTime(CaptureMetadata captureResult,
                                                                ExtraBundle extraBundle,
                                                                WatermarkInfo watermarkInfo) {
        return getCaptureDateTimeInternal(captureResult, extraBundle, watermarkInfo);
    }

    private static ImageUtils.CaptureDateTime getCaptureDateTimeInternal(CaptureMetadata captureResult,
                                                                         ExtraBundle extraBundle,
                                                                         WatermarkInfo watermarkInfo) {
        return ImageUtils.getCaptureDateTime(captureResult, extraBundle);
    }

    /**
     * With watermark info present, the date comes from the capture metadata and the bundle;
     * without it, it comes from the draft JPEG buffer. The orElse argument is evaluated in both
     * cases, so the draft JPEG is read even when its result is not used. The chosen value is
     * written into the DNG metadata and also stored in the bundle as INFO_CAPTURE_DATE_TIME.
     */
    private void applyCaptureDateTimeInternal(ExtraBundle extraBundle,
                                              CaptureMetadata captureResult, ImageBuffer buf) {
        final WatermarkInfo watermarkInfo = extraBundle.get(ExtraBundle.WATERMARK_INFO);

        final ImageUtils.CaptureDateTime captureDateTime =
                Optional.ofNullable(watermarkInfo)
                        .map(ignore -> getCaptureDateTime(captureResult, extraBundle,
                                watermarkInfo))
                        .orElse(ImageUtils.getCaptureDateTime(buf));

        setDateTime(captureDateTime.dateTime, captureDateTime.subSecTime);

        extraBundle.put(ExtraBundle.INFO_CAPTURE_DATE_TIME, captureDateTime);
    }

    /**
     * Removes the draft JPEG entry from the bundle and returns the given buffer unchanged, so the
     * caller can return it as the output.
     */
    private static ImageBuffer removeDraftJpegInternal(ExtraBundle extraBundle,
                                                       ImageBuffer imageBuffer) {
        extraBundle.remove(ExtraBundle.DATA_DRAFT_JPEG);

        return imageBuffer;
    }

    /**
     * A null mThumbnailBuffer yields a DNG without an embedded thumbnail. Both commands pass
     * mDngMetaData, which must already be loaded.
     */
    private DirectBuffer makeDngBuffer(ImageBuffer rawBuffer) {
        if (mThumbnailBuffer != null) {
            return nativeCall(
                    NATIVE_COMMAND_WITH_THUMBNAIL, rawBuffer, mThumbnailBuffer, mDngMetaData);
        } else {
            return nativeCall(
                    NATIVE_COMMAND_WITHOUT_THUMBNAIL, rawBuffer, mDngMetaData);
        }
    }

    /**
     * Failures are reported through onError and become a null return rather than an exception; a
     * null native result and an InvalidOperationException are handled the same way.
     */
    private DirectBuffer processPictureInternal(ImageBuffer rawBuffer, ExtraBundle extraBundle) {
        CLog.i(DNG_MANAGE_TAG, "processPictureInternal E");

        DirectBuffer resultBuffer;
        try {
            // Only raw data format 1 sends a linear compression mode; a missing bundle entry falls
            // back to DEFAULT.
            if (mRawDataFormat == 1) {
                final PrivateMetadata.DngLinearCompressionMode linearCompressionMode =
                        Optional.ofNullable((PrivateMetadata.DngLinearCompressionMode)
                                extraBundle.get(ExtraBundle.DNG_INFO_LINEAR_COMPRESSION_MODE))
                                .orElse(PrivateMetadata.DngLinearCompressionMode.DEFAULT);

                CLog.i(DNG_MANAGE_TAG, "processPictureInternal: linearCompressionMode = "
                        + linearCompressionMode);
                nativeCall(NATIVE_COMMAND_SET_LINEAR_COMPRESSION_MODE, linearCompressionMode.getValue());

            }

            resultBuffer = makeDngBuffer(rawBuffer);

            if (resultBuffer == null) {
                CLog.e(DNG_MANAGE_TAG, "processPictureInternal X: failed to make dng");
                mNodeCallback.onError();
                resultBuffer = null;
            }
        } catch (InvalidOperationException e) {
            CLog.e(DNG_MANAGE_TAG, "processPictureInternal X: fail - " + e);
            mNodeCallback.onError();
            resultBuffer = null;
        } finally {
            // The finally block runs on success and failure alike. Metadata therefore never
            // carries into the next capture, and removing the raw frame means a repeated
            // processPictureJpeg on the same bundle skips.
            mDngMetaData = null;
            extraBundle.remove(ExtraBundle.DNG_DATA_PROCESSED_RAW_FRAME);
        }
        return resultBuffer;
    }

    /**
     * Builds DNG metadata from the sensor capability and capture metadata, replacing any metadata
     * already loaded. The vendor black level pattern and white level are preferred when non-null,
     * with the standard capability values used otherwise. The remaining calibration, color,
     * illuminant and forward-matrix values pass through unchanged. rawBufferSize is the raw frame
     * size; configureDngMetaData passes the raw buffer's ImageInfo size.
     */
    public synchronized void loadDngMetadata(CaptureMetadata captureResult, ExtraBundle extraBundle,
                                             CamCapability sensorInfo, Size rawBufferSize) {
        ConditionChecker.checkNotNull(captureResult, "captureMetadata");
        ConditionChecker.checkNotNull(sensorInfo, "capability");
        ConditionChecker.checkNotNull(rawBufferSize, "pictureSize");

        DngUtils.CamCapability dngSensorInfo = new DngUtils.CamCapability(
                sensorInfo.getSamsungSensorBlackLevelPattern() != null
                        ? sensorInfo.getSamsungSensorBlackLevelPattern()
                        : sensorInfo.getSensorBlackLevelPattern(),
                sensorInfo.getSamsungSensorInfoWhiteLevel() != null
                        ? sensorInfo.getSamsungSensorInfoWhiteLevel()
                        : sensorInfo.getSensorInfoWhiteLevel(),
                sensorInfo.getSensorColorTransform1(),
                sensorInfo.getSensorColorTransform2(),
                sensorInfo.getSensorCalibrationTransform1(),
                sensorInfo.getSensorCalibrationTransform2(),
                sensorInfo.getSensorReferenceIlluminant1(),
                sensorInfo.getSensorReferenceIlluminant2(),
                sensorInfo.getSensorForwardMatrix1(),
                sensorInfo.getSensorForwardMatrix2(),
                sensorInfo.getSensorInfoColorFilterArrangement(),
                sensorInfo.getControlAeCompensationStep());

        mDngMetaData = DngUtils.getDngMetadataFromCaptureMetadata(captureResult, extraBundle,
                dngSensorInfo, rawBufferSize);
    }

    /**
     * Without a raw frame in the bundle, the JPEG passes through untouched. Otherwise the raw
     * buffer is rewound so it is read from the start, then the metadata is configured and the DNG
     * is built.
     */
    @Override
    public ImageBuffer processPictureJpeg(ImageBuffer jpegBuffer, ExtraBundle extraBundle) {
        CLog.i(DNG_MANAGE_TAG, "processPictureJpeg E");

        ImageBuffer rawBuffer = extraBundle.get(ExtraBundle.DNG_DATA_PROCESSED_RAW_FRAME);

        if (rawBuffer == null) {
            CLog.i(DNG_MANAGE_TAG, "processPictureJpeg X: skip");
            return jpegBuffer;
        }

        rawBuffer.rewind();
        try {
            configureDngMetaData(rawBuffer, jpegBuffer, extraBundle);
        } catch (RuntimeException e) {
            mDngMetaData = null;
            throw e;
        }
        DirectBuffer resultBuffer = processPictureInternal(rawBuffer, extraBundle);

        if (resultBuffer == null) {
            CLog.i(DNG_MANAGE_TAG, "processPictureJpeg X: resultBuffer is null.");
            return null;
        }

        ImageInfo rawBufferImageInfo = rawBuffer.getImageInfo();

        // Save option 3 keeps a JPEG as the output: the DNG goes into the bundle as
        // DNG_RESULT_DNG, and the draft JPEG, when present, replaces the incoming JPEG and is
        // removed from the bundle. Any other value, including none, returns the DNG itself with
        // the raw frame's image info.
        if (Objects.equals(Integer.valueOf(3), extraBundle.get(ExtraBundle.PRO_EXPERT_SAVE_OPTION))) {
            extraBundle.put(ExtraBundle.DNG_RESULT_DNG,
                    ImageBuffer.wrap(resultBuffer, rawBufferImageInfo));
            return Optional.ofNullable(extraBundle.get(ExtraBundle.DATA_DRAFT_JPEG))
                    .map((jBuf) -> removeDraftJpeg(extraBundle, jBuf))
                    .orElse(jpegBuffer);
        } else {
            CLog.i(DNG_MANAGE_TAG, "processPictureJpeg X");
            return ImageBuffer.wrap(resultBuffer, rawBufferImageInfo);
        }
    }

    /**
     * No metadata is configured here, so the caller must load mDngMetaData (loadDngMetadata plus
     * any setters) before this call; the result carries the input raw buffer's image info.
     */
    @Override
    public ImageBuffer processPictureRaw(ImageBuffer rawBuffer, ExtraBundle extraBundle) {
        CLog.i(DNG_MANAGE_TAG, "processPictureRaw E");

        DirectBuffer resultBuffer = processPictureInternal(rawBuffer, extraBundle);

        if (resultBuffer == null) {
            CLog.i(DNG_MANAGE_TAG, "processPictureRaw X: process fail.");
            return null;
        }

        CLog.i(DNG_MANAGE_TAG, "processPictureRaw X");
        return ImageBuffer.wrap(resultBuffer, rawBuffer.getImageInfo());
    }

    @Override
    public synchronized void release() {
        mThumbnailBuffer = null;
        mDngMetaData = null;
        super.release();
    }

    /**
     * Must follow loadDngMetadata, otherwise it throws; it overwrites only the date fields of the
     * currently loaded metadata.
     */
    public synchronized void setDateTime(String dateTime, String subSecTime) {
        if (mDngMetaData == null) {
            throw new InvalidOperationException("setDateTime fail - dngMetaData is not loaded");
        }
        mDngMetaData.date_time = dateTime;
        mDngMetaData.sub_sec_time = subSecTime;
    }

    /**
     * Has the same precondition as setDateTime, but signals it with IllegalArgumentException.
     */
    public synchronized void setDngExtraMetadata(byte[] dngExtraMetadata) {
        if (mDngMetaData == null) {
            throw new IllegalArgumentException("setDngExtraMetadata fail - dngMetaData is not loaded");
        }
        mDngMetaData.dng_extra_metadata = dngExtraMetadata;
    }

    /**
     * A null format is ignored and leaves both the stored value and the native state as they were;
     * a non-null one is stored and sent to native code at once.
     */
    public synchronized void setRawDataFormat(Integer rawDataFormat) {
        if(rawDataFormat !=null) {
            mRawDataFormat = rawDataFormat;
            nativeCall(NATIVE_COMMAND_SET_RAW_DATA_FORMAT, rawDataFormat);
        }

    }


    /**
     * A null buffer clears the thumbnail without touching metadata, so the next DNG is built
     * without one. A non-null buffer needs both sizes and loaded metadata. Example: a 4000x3000
     * JPEG of capacity N with a 512x384 JPEG thumbnail size sets image width/height 4000/3000,
     * thumbnail_size N and JPEG width/height 512/384.
     */
    public synchronized void setThumbnailBuffer(DirectBuffer buffer, Size thumbnailSize,
                                                Size thumbnailJpegSize,
                                                DngUtils.ThumbnailType thumbnailType) {
        if (buffer != null) {
            ConditionChecker.checkNotNull(thumbnailSize, "thumbnailSize");
            ConditionChecker.checkNotNull(thumbnailJpegSize, "jpegThumbnailSize");

            if (mDngMetaData == null) {
                throw new InvalidOperationException("setThumbnailBuffer fail - dngMetaData is not loaded");
            }
            mDngMetaData.thumbnail_image_width = thumbnailSize.getWidth();
            mDngMetaData.thumbnail_image_height = thumbnailSize.getHeight();
            mDngMetaData.thumbnail_size = buffer.capacity();
            mDngMetaData.thumbnail_type = thumbnailType.getValue();
            mDngMetaData.thumbnail_jpeg_width = thumbnailJpegSize.getWidth();
            mDngMetaData.thumbnail_jpeg_height = thumbnailJpegSize.getHeight();
        }
        mThumbnailBuffer = buffer;
    }

    public interface NodeCallback {
        void onError();
    }
}
