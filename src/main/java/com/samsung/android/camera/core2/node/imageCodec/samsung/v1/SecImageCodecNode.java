/*
 * Encodes raw YUV/RGBA pictures to JPEG or HEIC (including the JPEG_R/HEIC_R outputs that take an
 * extra gain map image) and decodes compressed pictures to YUV through native commands. Every
 * processPicture entry point goes to processPictureInternal, which checks the stored
 * CompressConfiguration, records the picture's capture metadata for the thumbnail callback,
 * optionally stores a backup of the original in the ExtraBundle, then picks encode or decode from
 * the input format and the compress type. encode and decode write per-picture fields into the
 * shared configuration and push it to native before starting, so setCompressConfiguration must
 * come first.
 */
package com.samsung.android.camera.core2.node.imageCodec.samsung.v1;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.CompressConfiguration;
import com.samsung.android.camera.core2.container.DynamicShotMode;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.imageCodec.ImageCodecNodeBase;
import com.samsung.android.camera.core2.util.BufferInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.JpegUtils;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;

public class SecImageCodecNode extends ImageCodecNodeBase {

    // native callback
    private static final int NATIVE_CALLBACK_ENCODING_PROGRESS = 1;
    /**
     * Key in mNativeCallbacks for thumbnail events; progress events use
     * NATIVE_CALLBACK_ENCODING_PROGRESS.
     */
    private static final int NATIVE_CALLBACK_THUMBNAIL = 2;
    private static final CLog.Tag SEC_IMAGE_CODEC_V1_TAG = new CLog.Tag("V1/SecImageCodecNode");

    //== native command ===========================================================================
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_IMAGE_CODEC_SET_COMPRESS_CONFIGURATION =
            new NativeNode.Command<DirectBuffer>(1, CompressConfiguration.class) {
            };

    /**
     * Sends the EV of the extra YUV image; encode issues it before the gain map encoding command.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_IMAGE_CODEC_SET_EXTRA_YUV_IMAGE_FOR_GAIN_MAP_EV =
            new NativeNode.Command<Void>(2, Integer.class) {
            };

    /**
     * Starts a plain encode from the input buffer description and JPEG metadata; a null result
     * means failure.
     */
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_IMAGE_CODEC_START_ENCODING =
            new NativeNode.Command<DirectBuffer>(3, BufferInfo.class, JpegUtils.JpegMetadata.class) {
            };

    /**
     * Starts encoding with a host buffer, an extra buffer (null when no extra image is present)
     * and JPEG metadata.
     */
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_IMAGE_CODEC_START_ENCODING_WITH_GAIN_MAP =
            new NativeNode.Command<DirectBuffer>(4, BufferInfo.class, BufferInfo.class, JpegUtils.JpegMetadata.class) {
            };

    /**
     * Starts decoding with the compressed buffer, its size and its capacity as the byte count.
     */
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_IMAGE_CODEC_START_DECODING =
            new NativeNode.Command<DirectBuffer>(5, DirectBuffer.class, Size.class, Integer.class) {
            };

    /**
     * Sends the dynamic shot mode computed by setShotMode.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_IMAGE_CODEC_SET_DS_MODE =
            new NativeNode.Command<Void>(6, Integer.class) {
            };

    /**
     * Shared mutable configuration: null until setCompressConfiguration and again after
     * onDeinitialized; encode, decode and the crop helpers overwrite its input format, row stride
     * and height slice for each picture.
     */
    private CompressConfiguration mCompressConfiguration;

    private final NodeCallback mNodeCallback;
    /**
     * Set for each picture by processPictureInternal and consumed once by the thumbnail callback.
     */
    private CaptureMetadata mCaptureMetadata;

    public SecImageCodecNode(NodeCallback callback) {
        // Fixed node id; true marks this node as necessary.
        super(1000100, SEC_IMAGE_CODEC_V1_TAG, true);
        // The callbacks read mNodeCallback only when an event arrives, so registering them before
        // the field is assigned is fine.
        mNativeCallbacks.put(NATIVE_CALLBACK_ENCODING_PROGRESS, new NativeCallback<Integer, Void, Void>() {
            @Override
            public void onPostEventFromNative(Integer progress, Void arg2, Void arg3) {
                mNodeCallback.onProgress(progress);
            }
        });
        mNativeCallbacks.put(NATIVE_CALLBACK_THUMBNAIL, new NativeCallback<DirectBuffer, Size, Integer>() {
            @Override
            public void onPostEventFromNative(DirectBuffer directBuffer, Size size, Integer format) {
                ImageInfo newImageInfo = ImageInfo.create(imageInfo -> {
                    imageInfo.setSize(size);
                    imageInfo.setFormat(format);
                    imageInfo.setStrideInfo(new StrideInfo(size));
                    // Attaches the metadata of the picture being processed so the thumbnail
                    // carries it.
                    imageInfo.setCaptureMetadata(mCaptureMetadata);
                });

                // Cleared after use so a later thumbnail without a new picture does not reuse
                // stale metadata.
                mCaptureMetadata = null;
                mNodeCallback.onThumbnail(ImageBuffer.wrap(directBuffer, newImageInfo));
            }
        });
        ConditionChecker.checkNotNull(callback, "callback");
        mNodeCallback = callback;
    }

    /**
     * Requires a non-null mCompressConfiguration, which processPictureInternal checks first;
     * returns null and reports PROCESSING_FAIL when native decoding fails.
     */
    DirectBuffer decode(ImageBuffer imageBuffer, ExtraBundle extraBundle) {
        CLog.i(SEC_IMAGE_CODEC_V1_TAG, "decode: " + imageBuffer);

        ImageInfo inputImageInfo = imageBuffer.getImageInfo();
        // The input format must be written into the configuration before it is pushed to native,
        // or the native side would see the previous picture's format.
        mCompressConfiguration.setInputFormat(inputImageInfo.getFormat().getId());
        nativeCall(NATIVE_COMMAND_IMAGE_CODEC_SET_COMPRESS_CONFIGURATION, mCompressConfiguration);

        DirectBuffer output = nativeCall(NATIVE_COMMAND_IMAGE_CODEC_START_DECODING, imageBuffer, inputImageInfo.getSize(),
                imageBuffer.capacity());
        if (output == null) {
            CLog.e(SEC_IMAGE_CODEC_V1_TAG, "decode failed");
            mNodeCallback.onError(PROCESSING_FAIL);
        }

        return output;
    }

    /**
     * Builds the input (possibly cropped), pushes the updated configuration, builds JPEG metadata,
     * then runs either the plain or the gain map encode; a null result is reported as
     * PROCESSING_FAIL and returned.
     */
    DirectBuffer encode(ImageBuffer hostBuffer, ExtraBundle extraBundle) {
        CLog.i(SEC_IMAGE_CODEC_V1_TAG, "encode: " + hostBuffer);

        ImageInfo hostImageInfo = hostBuffer.getImageInfo();
        // Runs before the configuration is pushed because it sets the row stride and height slice
        // for this picture.
        ImageBuffer inputImageBuffer = getInputImageBuffer(hostBuffer, extraBundle, hostImageInfo);
        ImageInfo inputImageInfo = inputImageBuffer.getImageInfo();

        mCompressConfiguration.setInputFormat(inputImageInfo.getFormat().getId());
        nativeCall(NATIVE_COMMAND_IMAGE_CODEC_SET_COMPRESS_CONFIGURATION, mCompressConfiguration);

        final int SAVE_DATA_INPUT = 0;
        ExtraBundle.Key<Integer> key = ExtraBundle.SEF_INFO_SAVE_DATA_TYPE;
        // A missing save data type counts as 0, the same as SAVE_DATA_INPUT.
        Integer saveDataType = extraBundle.get(key) != null ? extraBundle.get(key) : SAVE_DATA_INPUT;

        JpegUtils.JpegMetadata jpegMetadata;
        CaptureMetadata hostCaptureMetadata = hostImageInfo.getCaptureMetadata();
        if (hostCaptureMetadata != null) {
            String runningPhysicalCameraId = SemCaptureResult.get(hostImageInfo.getCaptureMetadata(),
                    SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID);
            CLog.i(SEC_IMAGE_CODEC_V1_TAG, "encode: physicalCameraId = " + runningPhysicalCameraId);

            // A thumbnail of the input is requested only when the save data type is 0 and the
            // configuration asks for a thumbnail; for example a save data type of 1 disables it.
            boolean needInputImageThumbnail = Objects.equals(saveDataType, SAVE_DATA_INPUT)
                    && mCompressConfiguration.isAddThumbnail();
            // Camera capability details are added only when the configuration has a capability
            // object; otherwise null is passed.
            jpegMetadata = JpegUtils.loadJpegMetadata(inputImageInfo,
                    Optional.ofNullable(mCompressConfiguration.getCamCapability())
                            .map(camCapability -> new JpegUtils.JpegCamCapability.Builder(camCapability)
                                    .setAvailableColorSpaceModes()
                                    .setAeCompensationStep(runningPhysicalCameraId)
                                    .setAvailableApertures(runningPhysicalCameraId)
                                    .setIccProfile()
                                    .setMinDigitalZoom()
                                    .build())
                            .orElse(null),
                    mCompressConfiguration.getExtJpegMetadata(),
                    extraBundle,
                    needInputImageThumbnail);
        } else {
            // Without capture metadata only the picture size goes into the metadata; a missing
            // size becomes 0x0.
            Size size = Optional.ofNullable(inputImageInfo.getSize()).orElse(new Size(0, 0));
            jpegMetadata = new JpegUtils.JpegMetadata(size.getWidth(), size.getHeight(), true);
        }

        BufferInfo extraImageInfo2 = null;

        BufferInfo hostImageInfo2 = new BufferInfo(inputImageBuffer, inputImageInfo.getSize(),
                inputImageInfo.getStrideInfo(), inputImageInfo.getFormat().getId()
        );
        DirectBuffer output;
        // Both JPEG_R and HEIC_R outputs take the gain map path; every other output format uses
        // the plain encode command.
        if (ImgFormat.JPEG_R.getId() == mCompressConfiguration.getOutputFormat()
                || ImgFormat.HEIC_R.getId() == mCompressConfiguration.getOutputFormat()) {
            ImageBuffer extraImage = extraBundle.get(ExtraBundle.DATA_EXTRA_YUV_IMAGE_FOR_GAIN_MAP);
            // The extra image is optional: when it is absent extraImageInfo2 stays null and the
            // gain map command still runs.
            if (extraImage == null) {
                CLog.i(SEC_IMAGE_CODEC_V1_TAG, "encode - extraImage is null.");
            } else {
                // A missing EV value is sent as 0.
                int extraImageEv = Optional.ofNullable(extraBundle.get(ExtraBundle.INFO_EXTRA_YUV_IMAGE_FOR_GAIN_MAP_EV))
                        .orElse(0);
                CLog.i(SEC_IMAGE_CODEC_V1_TAG, "encode - extraImage info [ev %d, %s]", extraImageEv,
                        extraImage.getImageInfo().toSimpleString());

                nativeCall(NATIVE_COMMAND_IMAGE_CODEC_SET_EXTRA_YUV_IMAGE_FOR_GAIN_MAP_EV, extraImageEv);

                ImageInfo extraImageInfo = extraImage.getImageInfo();
                extraImageInfo2 = new BufferInfo(extraImage, extraImageInfo.getSize(),
                        extraImageInfo.getStrideInfo(), extraImageInfo.getFormat().getId()
                );
            }

            // Sends the dynamic shot mode derived from the host metadata before the gain map
            // encode starts.
            setShotMode(hostImageInfo.getCaptureMetadata());

            output = nativeCall(NATIVE_COMMAND_IMAGE_CODEC_START_ENCODING_WITH_GAIN_MAP, hostImageInfo2, extraImageInfo2,
                    jpegMetadata);
        } else {
            output = nativeCall(NATIVE_COMMAND_IMAGE_CODEC_START_ENCODING, hostImageInfo2, jpegMetadata);
        }

        if (output == null) {
            CLog.e(SEC_IMAGE_CODEC_V1_TAG, "encode failed");
            mNodeCallback.onError(PROCESSING_FAIL);
        }

        return output;
    }

    /**
     * Crops to the valid image region only when the bundle holds Boolean.TRUE for the crop key; a
     * missing or false value keeps the input and copies its stride info into the configuration.
     */
    private ImageBuffer getInputImageBuffer(ImageBuffer imageBuffer, ExtraBundle extraBundle,
                                            ImageInfo imageInfo) {

        ExtraBundle.Key<?> key = ExtraBundle.SINGLE_BOKEH_INFO_NEED_CROP_PICTURE;
        boolean needCropPicture = Objects.equals(Boolean.TRUE, extraBundle.get(key));

        ImageBuffer validImageRegionBuffer;
        if (needCropPicture) {
            validImageRegionBuffer = getValidImageRegionBuffer(imageBuffer, imageInfo);
        } else {
            mCompressConfiguration.setRowStride(imageInfo.getStrideInfo().getRowStride());
            mCompressConfiguration.setHeightSlice(imageInfo.getStrideInfo().getHeightSlice());
            validImageRegionBuffer = imageBuffer;
        }

        return validImageRegionBuffer;
    }

    /**
     * Falls back to the input buffer and its own stride info when the region is null or invalid;
     * otherwise the configuration gets the region's width and height as a tightly packed stride,
     * and a new buffer is built only when the region differs from the picture size.
     */
    private ImageBuffer getValidImageRegionBuffer(ImageBuffer imageBuffer, ImageInfo imageInfo) {
        CLog.i(SEC_IMAGE_CODEC_V1_TAG, "getValidImageRegionBuffer: Crop Input Image to Valid Image Region");

        Rect validImageRegion = SemCaptureResult.get(imageInfo.getCaptureMetadata(),
                SemCaptureResult.SCALER_VALID_IMAGE_REGION);

        if (ImageUtils.isInvalidRect(validImageRegion)) {
            CLog.i(SEC_IMAGE_CODEC_V1_TAG, "getValidImageRegionBuffer: Valid Image Region is null or invalid. so, " +
                    "it made by input picture size.");

            mCompressConfiguration.setRowStride(imageInfo.getStrideInfo().getRowStride());
            mCompressConfiguration.setHeightSlice(imageInfo.getStrideInfo().getHeightSlice());

            return imageBuffer;
        }

        Size validSize = new Size(validImageRegion.width(), validImageRegion.height());
        mCompressConfiguration.setRowStride(validImageRegion.width());
        mCompressConfiguration.setHeightSlice(validImageRegion.height());

        // Throws NullPointerException when the input has no size.
        Size pictureSize = Objects.requireNonNull(imageInfo.getSize());
        // For example a 4000x3000 region on a 4000x3000 picture returns the input unchanged,
        // though the stride has already been set to the region width.
        if (validSize.equals(pictureSize)) {
            CLog.i(SEC_IMAGE_CODEC_V1_TAG, "getValidImageRegionBuffer: Valid Image Region and input picture size " +
                    "are the same.");
            return imageBuffer;
        }

        // The copy takes the first copySize bytes of the source as they lie.
        int copySize = ImageUtils.getNV21BufferSize(validSize);
        ByteBuffer srcBuffer = imageBuffer.rentByteBuffer();
        ByteBuffer dstBuffer = ByteBuffer.allocateDirect(copySize);

        final int originLimit = srcBuffer.limit();
        // limit throws IllegalArgumentException if copySize exceeds the source capacity.
        srcBuffer.limit(copySize);
        dstBuffer.put(srcBuffer);

        // Restores the source limit and position before returning the rented buffer, so its owner
        // gets it back in the state it was rented in.
        srcBuffer.limit(originLimit);
        srcBuffer.rewind();
        imageBuffer.returnByteBuffer(srcBuffer);

        ImageInfo copiedImageInfo = ImageInfo.createAfterCopy(imageBuffer.getImageInfo(), info -> {
            info.setSize(validSize);
            // The cropped image is tightly packed, so its stride info is built from the region
            // size alone.
            info.setStrideInfo(new StrideInfo(new Size(validImageRegion.width(), validImageRegion.height())));
        });
        ImageBuffer newImageBuffer = ImageBuffer.wrap(dstBuffer, false, copiedImageInfo);

        // put advanced the destination position to copySize; rewinding lets readers start at byte
        // 0.
        newImageBuffer.rewind();

        CLog.i(SEC_IMAGE_CODEC_V1_TAG, "getValidImageRegionBuffer: Picture Size=%s, Valid Image Region=%s",
                pictureSize, validImageRegion);

        return newImageBuffer;
    }

    /**
     * Compressed formats that the decode path accepts.
     */
    private boolean isDecodeSupported(ImgFormat format) {
        return ImgFormat.JPEG == format
                || ImgFormat.JPEG_R == format
                || ImgFormat.HEIC == format
                || ImgFormat.HEIC_R == format;
    }

    /**
     * Raw formats that the encode path accepts.
     */
    private boolean isEncodeSupported(ImgFormat format) {
        return ImgFormat.FLEX_RGBA_8888 == format
                || ImgFormat.YUV_420_888 == format
                || ImgFormat.NV21 == format;
    }

    /**
     * Returns null when the runner fails (encode and decode have already reported the error);
     * otherwise wraps the result with the source's ImageInfo and sets the given format.
     */
    private ImageBuffer processForResultImageBuffer(ImageBuffer srcImageBuffer, ExtraBundle extraBundle,
                                                    int format, BiFunction<ImageBuffer, ExtraBundle, DirectBuffer> runner) {
        CLog.i(SEC_IMAGE_CODEC_V1_TAG, "processForResultImageBuffer");

        DirectBuffer result = runner.apply(srcImageBuffer, extraBundle);
        if (result == null) {
            return null;
        }

        ImageBuffer encodedImageBuffer = ImageBuffer.wrap(result, srcImageBuffer.getImageInfo());
        encodedImageBuffer.getImageInfo().setFormat(format);
        return encodedImageBuffer;
    }

    private ImageBuffer processPictureInternal(ImageBuffer inputImageBuffer, ExtraBundle extraBundle) {
        // Reached before setCompressConfiguration or after onDeinitialized; the caller gets null.
        if (mCompressConfiguration == null) {
            CLog.e(SEC_IMAGE_CODEC_V1_TAG, "processPictureInternal: [Error] configuration failed because " +
                    "compressConfiguration is null");
            mNodeCallback.onError(CONFIGURATION_FAIL);
            return null;
        }

        ImageBuffer resultImageBuffer = inputImageBuffer;

        ImageInfo imageInfo = inputImageBuffer.getImageInfo();
        mCaptureMetadata = imageInfo.getCaptureMetadata();

        // Runs before the main step so any backup is made from the unprocessed input.
        putExtraImageBuffer(inputImageBuffer, extraBundle);

        ImgFormat format = imageInfo.getFormat();
        // Raw input with an encode configuration is encoded to the configured output format;
        // compressed input with a decode configuration is decoded to YUV_420_888; any other
        // combination returns the input unchanged.
        if (isEncodeSupported(format) && mCompressConfiguration.isEncodeCompressType()) {
            BiFunction<ImageBuffer, ExtraBundle, DirectBuffer> function = this::encode;

            resultImageBuffer = processForResultImageBuffer(inputImageBuffer, extraBundle,
                    mCompressConfiguration.getOutputFormat(), function);
        } else if (isDecodeSupported(format) && mCompressConfiguration.isDecodeCompressType()) {
            BiFunction<ImageBuffer, ExtraBundle, DirectBuffer> function = this::decode;

            resultImageBuffer = processForResultImageBuffer(inputImageBuffer, extraBundle,
                    ImageFormat.YUV_420_888, function);
        }
        return resultImageBuffer;
    }

    /**
     * Stores a backup of the picture under DATA_EXTRA_IMAGE_BUFFER only when the configuration
     * supports keeping the origin and the bundle requests it with Boolean.TRUE.
     */
    private void putExtraImageBuffer(ImageBuffer imageBuffer, ExtraBundle extraBundle) {
        final int REQUEST_OPTION_NON_DESTRUCTION = 4;
        final ExtraBundle.Key<Boolean> KEY_NEED_KEEP_ORIGIN_IMAGE = ExtraBundle.JPEG_INFO_NEED_KEEP_ORIGIN_IMAGE;

        boolean needKeepOriginImage = Objects.equals(Boolean.TRUE, extraBundle.get(KEY_NEED_KEEP_ORIGIN_IMAGE));
        if (!mCompressConfiguration.isSupportedKeepOriginImage() || !needKeepOriginImage) {
            CLog.i(SEC_IMAGE_CODEC_V1_TAG, "putExtraImageBuffer skip - needKeepOriginImage: " + needKeepOriginImage);
            return;
        }

        CLog.i(SEC_IMAGE_CODEC_V1_TAG, "putExtraImageBuffer E");

        final ExtraBundle.Key<ImageBuffer> KEY_EXTRA_IMAGE_BUFFER = ExtraBundle.DATA_EXTRA_IMAGE_BUFFER;

        boolean hasExtraImageBuffer = extraBundle.get(KEY_EXTRA_IMAGE_BUFFER) != null;

        int imageProcessedOption = Optional.ofNullable(extraBundle.get(ExtraBundle.INFO_PROCESSED_OPTION)).orElse(0);
        // Bit 4 marks non-destructive processing: an option of 5 gives 5 & 4 = 4 and skips, while
        // 3 gives 3 & 4 = 0 and continues.
        boolean isNonDestructionProcessed = (imageProcessedOption & REQUEST_OPTION_NON_DESTRUCTION) != 0;

        // An existing backup is never overwritten.
        if (hasExtraImageBuffer || isNonDestructionProcessed) {
            CLog.i(SEC_IMAGE_CODEC_V1_TAG, "putExtraImageBuffer skip - hasExtraImageBuffer %s, " +
                    "isNonDestructionProcessed %s", hasExtraImageBuffer, isNonDestructionProcessed);
            return;
        }

        ImgFormat format = imageBuffer.getImageInfo().getFormat();

        int imageFormat = format.getId();
        BiFunction<ImageBuffer, ExtraBundle, DirectBuffer> runner = null;
        // Compressed input under an encode configuration is decoded to YUV_420_888, and YUV input
        // under a decode configuration is encoded to the output format; otherwise no runner is set
        // and the backup keeps the input's own format id.
        switch (format) {
            case JPEG:
            case JPEG_R:
            case HEIC:
            case HEIC_R: {
                if (mCompressConfiguration.isEncodeCompressType()) {
                    runner = this::decode;
                    imageFormat = ImageFormat.YUV_420_888;
                }
                break;
            }
            case YUV_420_888:
            case NV21: {
                if (mCompressConfiguration.isDecodeCompressType()) {
                    runner = this::encode;
                    imageFormat = mCompressConfiguration.getOutputFormat();
                }
                break;
            }

            default: {
                break;
            }
        }

        ImageBuffer srcImageBuffer = ImageBuffer.createFrom(imageBuffer);
        ImageBuffer encodedImageBuffer = srcImageBuffer;
        if (runner != null) {
            // encode and decode also update and push the shared configuration and report
            // PROCESSING_FAIL on failure, so a failed backup still reaches the NodeCallback, while
            // the main processing continues without a stored backup.
            DirectBuffer result = runner.apply(srcImageBuffer, extraBundle);
            if (result == null) {
                CLog.w(SEC_IMAGE_CODEC_V1_TAG, "putExtraImageBuffer X - failed");
                return;
            }
            encodedImageBuffer = ImageBuffer.wrap(result, imageBuffer.getImageInfo());
        }

        ImageInfo backupImageInfo = encodedImageBuffer.getImageInfo();
        // Marks the stored buffer with the format the conversion produced, or the original format
        // when no conversion ran.
        backupImageInfo.setFormat(imageFormat);
        extraBundle.put(KEY_EXTRA_IMAGE_BUFFER, encodedImageBuffer);

        CLog.i(SEC_IMAGE_CODEC_V1_TAG, "putExtraImageBuffer X");
    }

    /**
     * A missing dynamic shot hint is treated as 0 before DynamicShotUtils maps it to a mode.
     */
    private void setShotMode(CaptureMetadata captureMetadata) {
        int dSHint = Optional.ofNullable((Integer) SemCaptureResult
                .get(captureMetadata, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT)).orElse(0);
        int dsMode = DynamicShotUtils.getDsMode(dSHint);

        CLog.i(SEC_IMAGE_CODEC_V1_TAG, "setShotMode: dsMode = %s(0x%X)",
                DynamicShotMode.getDsModeName(dsMode), dsMode);

        nativeCall(NATIVE_COMMAND_IMAGE_CODEC_SET_DS_MODE, dsMode);
    }

    @Override
    public void onDeinitialized() {
        super.onDeinitialized();
        // Clearing the configuration makes later processing calls report CONFIGURATION_FAIL until
        // a new one is set.
        mCompressConfiguration = null;
    }

    @Override
    public ImageBuffer processPictureHeic(ImageBuffer inputImageBuffer, ExtraBundle extraBundle) {
        CLog.i(SEC_IMAGE_CODEC_V1_TAG, "processPictureHeic E");
        ImageBuffer resultImageBuffer = processPictureInternal(inputImageBuffer, extraBundle);
        CLog.i(SEC_IMAGE_CODEC_V1_TAG, "processPictureHeic X");
        return resultImageBuffer;
    }

    @Override
    public ImageBuffer processPictureJpeg(ImageBuffer inputImageBuffer, ExtraBundle extraBundle) {
        CLog.i(SEC_IMAGE_CODEC_V1_TAG, "processPictureJpeg E");
        ImageBuffer resultImageBuffer = processPictureInternal(inputImageBuffer, extraBundle);
        CLog.i(SEC_IMAGE_CODEC_V1_TAG, "processPictureJpeg X");
        return resultImageBuffer;
    }

    @Override
    public ImageBuffer processPictureRgba(ImageBuffer inputImageBuffer, ExtraBundle extraBundle) {
        CLog.i(SEC_IMAGE_CODEC_V1_TAG, "processPictureRgba E");
        ImageBuffer resultImageBuffer = processPictureInternal(inputImageBuffer, extraBundle);
        CLog.i(SEC_IMAGE_CODEC_V1_TAG, "processPictureRgba X");
        return resultImageBuffer;
    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer inputImageBuffer, ExtraBundle extraBundle) {
        CLog.i(SEC_IMAGE_CODEC_V1_TAG, "processPictureYuv E");
        ImageBuffer resultImageBuffer = processPictureInternal(inputImageBuffer, extraBundle);
        CLog.i(SEC_IMAGE_CODEC_V1_TAG, "processPictureYuv X");
        return resultImageBuffer;
    }

    @Override
    public synchronized void setCompressConfiguration(CompressConfiguration compressConfiguration) {
        // The configuration is checked by ConditionChecker.checkNotNull before it is stored.
        ConditionChecker.checkNotNull(compressConfiguration, "compressConfiguration");
        mCompressConfiguration = compressConfiguration;
    }
}
