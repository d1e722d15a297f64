/*
 * Builds node chains that turn pro-mode captures into app pictures and RAW (DNG) output, and
 * passes preview frames through a background palm-detection chain. Uncompressed YUV pictures run
 * through the preprocess, non-destruction, watermark and encoder chains, connected in that order
 * and ending at dispatchEncodedPicture, while encoded JPEG pictures go straight to the picture
 * callback. RAW buffers and capture date-times arrive separately and are paired by sensor
 * timestamp in a RawData map. Only when both halves are present does a RawData feed the pro-RGB
 * chain or the DNG node, whose output sendRawDataCallback reports. initializeMaker must run before
 * capture callbacks or key setters use the chains, and two process locks guard preview and picture
 * work.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureResult;
import android.media.Image;
import android.os.Handler;
import android.util.LongSparseArray;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamCapabilityContainer;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.PrivateMetadata;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper.PictureCallbackHelper;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper.PreviewCallbackHelper;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper.RawPictureCallbackHelper;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper.ThumbnailCallbackHelper;
import com.samsung.android.camera.core2.container.CompressConfiguration;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.DynamicShotInfo;
import com.samsung.android.camera.core2.container.PicCbImgSizeConfig;
import com.samsung.android.camera.core2.container.PictureDataInfo;
import com.samsung.android.camera.core2.container.SensorPixelMode;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.container.WatermarkInfo;
import com.samsung.android.camera.core2.container.WatermarkIngredients;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.metadata.TotalCaptureMetadata;
import com.samsung.android.camera.core2.node.DngManageNode;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.NonDestructionNode;
import com.samsung.android.camera.core2.node.SefNode;
import com.samsung.android.camera.core2.node.WatermarkNode;
import com.samsung.android.camera.core2.node.imageCodec.ImageCodecNodeBase;
import com.samsung.android.camera.core2.node.palm.ArcPalmNode;
import com.samsung.android.camera.core2.node.preprocessor.ImageScaleCropNode;
import com.samsung.android.camera.core2.node.proRgbConversion.ProRgbConversionNodeBase;
import com.samsung.android.camera.core2.processor.ProcessRequest;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.FloatingFeatureUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.StrideInfo;
import com.samsung.android.camera.core2.util.WatermarkGenerator;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

class ProPhotoMaker extends ProcessingPhotoMakerBase {
    private static final CLog.Tag PRO_PHOTO_TAG = new CLog.Tag("ProPhotoMaker");

    // Components
    private final LongSparseArray<RawData> mTimestampToRawDataMap = new LongSparseArray<>();
    /**
     * Gates setDateTimeToRawData, which records date-times only while this is positive;
     * sendRawDataCallback decrements it once per delivered RAW picture.
     */
    private volatile int mRawCaptureCount = 0;
    private DngManageNode mDngManageNode;
    /**
     * Passed to the pro-RGB chain through the ExtraBundle; stays LINEAR_12BIT until the
     * DNG_LINEAR_COMPRESSION_MODE key sets it.
     */
    private PrivateMetadata.DngLinearCompressionMode mLinearCompressionMode = PrivateMetadata.DngLinearCompressionMode.LINEAR_12BIT;
    /**
     * Set through PRO_EXPERT_SAVE_OPTION; it is forwarded to the pro-RGB chain and also changes
     * getDsCondition when above 1 and getDsExtraInfo when 1 or more.
     */
    private int mProExpertSaveOption = 0;
    private ArcPalmNode mArcPalmNode;
    private MakerUtils.BgNodeChainExecutor mProBgNodeChainExecutor;
    /**
     * While true, onShutter events are held back and onPictureTaken emits the shutter instead,
     * then clears the flag so only the first picture does so.
     */
    private boolean mDelayedShutter;
    /**
     * Result RAW size computed for the most recent RAW frame; configureProRgbConversionNodeChain
     * reads it later.
     */
    private Size mResultRawSize;

    // NodeChain
    private NodeChain<ImageBuffer, ImageBuffer> mPreprocessNodeChain;
    private NodeChain<ImageBuffer, ImageBuffer> mNonDestructionNodeChain;
    private NodeChain<ImageBuffer, ImageBuffer> mWatermarkNodeChain;
    private NodeChain<ImageBuffer, ImageBuffer> mEncoderNodeChain;
    /**
     * Runs a RAW buffer through the pro-RGB node and a codec, with the DNG manage node appended by
     * initializeMaker as its last node.
     */
    private NodeChain<ImageBuffer, ImageBuffer> mProRgbConversionNodeChain;

    /**
     * Read once when the class loads; it chooses between the pro-RGB path and the direct DNG path,
     * and it also gates the preprocess chain and the upscale-off sizing in getResultRawSize.
     */
    private static final boolean SUPPORT_PRO_RGB_CONVERSION =
            FloatingFeatureUtils.getFeatureBoolean("SEC_FLOATING_FEATURE_CAMERA_SUPPORT_PRO_RGB_CONVERSION");

    private final ArcPalmNode.NodeCallback mPalmNodeCallback = new PalmRectCallback(this);
    /**
     * DNG node errors and watermark node errors both end up as a picture error with code 0.
     */
    private final DngManageNode.NodeCallback mDngNodeCallback = this::notifyProcessingError;
    private final WatermarkNode.NodeCallback mWatermarkCallback = this::notifyPictureError;
    /**
     * Codec callback for the non-destruction and pro-RGB chains; it ignores thumbnails, progress
     * and errors, so those codecs never report to the app callbacks.
     */
    private final ImageCodecNodeBase.NodeCallback mOriginalImageCodecNodeCallback = new ImageCodecNodeBase.NodeCallback() {
        @Override
        public void onThumbnail(ImageBuffer thumbnail) {

        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onError(int error) {

        }
    };
    
    /**
     * Codec callback for the encoder chain; unlike the one above, it forwards thumbnails, progress
     * and errors to the app.
     */
    protected final ImageCodecNodeBase.NodeCallback mImageCodecNodeCallback = new ImageCodecNodeBase.NodeCallback() {
        @Override
        public void onThumbnail(ImageBuffer thumbnail) {
            ThumbnailCallbackHelper.onThumbnailTaken(
                    getPhotoTag(),
                    mThumbnailCallback,
                    thumbnail,
                    mCamDevice);
        }

        @Override
        public void onProgress(int progress) {
            // encoding progress is reported within the last tenth of the overall progress
            PictureCallbackHelper.onProgress(getPhotoTag(), mPictureCallback, 90 + progress / 10,
                    mCamDevice);
        }

        @Override
        public void onError(int error) {
            // The codec's own error code is not passed on; the picture callback always receives 0
            // here.
            PictureCallbackHelper.onError(getPhotoTag(), mPictureCallback, 0, mCamDevice);
        }
    };

    /**
     * Output callback for the DNG manage node, which both the pro-RGB path and the direct path in
     * dngCreate end at.
     */
    private final Node.OutputPort.PortDataCallback<ImageBuffer> mDngPacking = this::sendRawDataCallback;

    public ProPhotoMaker(Class<?> clazz, Context context, Handler handler) {
        super(clazz, context, handler);

        // Formats requested for the preview, compressed picture, uncompressed picture and
        // thumbnail streams; createFirstPicCbConfig and createPreviewCbConfig read them when the
        // session is built.
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
        mSecondCompPicCbImageFormat = ImageFormat.JPEG;
        mFirstUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mSecondUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mThumbnailCbImageFormat = ImageFormat.YUV_420_888;

        mCamDeviceMainPreviewCallback = this::dispatchPreviewFrame;

        mCamDevicePictureCallback = new CamDevice.PictureCallback() {
            @Override
            public void onCaptureAvailable(int aaaState, Long aaaFailReason) {
                sendCaptureAvailableFromHAL(aaaState, aaaFailReason);
            }

            @Override
            public void onError(CaptureFailure failure) {
                CLog.i(getPhotoTag(), "PictureCallback onError %d", failure.getReason());
                PictureCallbackHelper.onError(getPhotoTag(), mPictureCallback, failure.getReason(),
                        mCamDevice);
            }

            @Override
            public void onPictureSequenceCompleted(int sequenceId, long frameNumber) {
                CLog.i(getPhotoTag(), "PictureCallback onPictureSequenceCompleted - sequenceId %d, frameNumber %d",
                        sequenceId, frameNumber);
            }

            @Override
            public void onPictureTaken(ImageBuffer pictureData, ExtraBundle info,
                                       CamCapability camCapability, boolean hasThumbnailImage) {
                CLog.i(getPhotoTag(), "PictureCallback onPictureTaken - pictureData %s, hasThumbnailImage %b",
                        pictureData, hasThumbnailImage);
                // When the picture lock flag is off, nothing is processed, but the app still
                // receives an error so the capture is not left unanswered.
                if (!mPictureProcessLock.lockIfFlagEnabled()) {
                    CLog.e(getPhotoTag(), "PictureCallback onPictureTaken fail - pictureProcess is not enabled");
                    PictureCallbackHelper.onError(getPhotoTag(), mPictureCallback, 0, mCamDevice);
                    return;
                }

                try {
                    ImageInfo imageInfo = pictureData.getImageInfo();
                    CaptureMetadata captureMetadata = imageInfo.getCaptureMetadata();

                    // Emits the withheld shutter from the picture itself, using the capture's
                    // sequence id, or -1 when the picture carries no metadata.
                    if (mDelayedShutter) {
                        int sequenceId = Optional.ofNullable(captureMetadata)
                                .map(CaptureMetadata::getSequenceId)
                                .orElse(-1);
                        PictureCallbackHelper.onShutter(getPhotoTag(), mPictureCallback, sequenceId,
                                imageInfo.getTimestamp(), mCamDevice);
                        mDelayedShutter = false;
                    }

                    switch (imageInfo.getFormat()) {
                        case JPEG:
                        case JPEG_R: {
                            // The HAL sent no separate thumbnail, so one is derived from the
                            // encoded picture before the picture itself is delivered.
                            if (!hasThumbnailImage) {
                                sendThumbnailFromEncodedImage(pictureData);
                            }
                            sendPictureTakenCallback(getPhotoTag(), mPictureCallback, pictureData, info);

                            // The encoded picture's date-time is handed to any RawData with the
                            // same sensor timestamp, so that the DNG gets a matching time.
                            ImageUtils.CaptureDateTime captureDateTime = ImageUtils.getCaptureDateTime(pictureData);

                            setDateTimeToRawData(captureMetadata, captureDateTime);

                            break;
                        }
                        case YUV_420_888: {
                            // The date-time comes from metadata and info here because the YUV
                            // buffer is not encoded yet; storing it in info carries it down the
                            // chains.
                            ImageUtils.CaptureDateTime captureDateTime = ImageUtils.getCaptureDateTime(captureMetadata, info);
                            info.put(ExtraBundle.INFO_CAPTURE_DATE_TIME, captureDateTime);
                            // Every chain is configured per picture before processing, because
                            // sizes, encode settings and watermark info depend on this image's
                            // metadata.
                            configurePreprocessNodeChain(imageInfo, camCapability, info);
                            configureNonDestructionNodeChain(imageInfo, camCapability, info);
                            configureWatermarkNodeChain(imageInfo, info);
                            configureEncoderNodeChain(imageInfo, camCapability);
                            // Runs the picture through all four connected chains; the SEF node at
                            // the end of the encoder chain hands the result to
                            // dispatchEncodedPicture.
                            mPreprocessNodeChain.processFull(ImageBuffer.class, pictureData, info);
                            setDateTimeToRawData(captureMetadata, captureDateTime);
                            break;
                        }
                        case RAW_SENSOR: {
                            synchronized (mTimestampToRawDataMap) {
                                // The sensor timestamp is the pairing key with the date-time; a
                                // capture without one throws here, and the finally block still
                                // releases the lock.
                                long timeStamp = Objects.requireNonNull(SemCaptureResult
                                        .get(captureMetadata, CaptureResult.SENSOR_TIMESTAMP));
                                RawData rawData = mTimestampToRawDataMap.get(timeStamp);
                                // The RAW buffer arrived before its date-time: a new entry holds
                                // the buffer until setDateTimeToRawData completes it.
                                if (rawData == null) {
                                    mResultRawSize = getResultRawSize(captureMetadata);
                                    rawData = new RawData(captureMetadata);
                                    rawData.setRawData(pictureData, mFirstRawPicCbImgSizeConfig.getSize(), mResultRawSize);
                                    mTimestampToRawDataMap.put(timeStamp, rawData);
                                } else {
                                    // The entry was created earlier by setDateTimeToRawData or a
                                    // previous RAW callback; it is completed only when its stored
                                    // metadata equals this frame's, otherwise the capture is
                                    // reported as failed.
                                    if (rawData.getCaptureMetadata().equals(captureMetadata)) {
                                        mResultRawSize = getResultRawSize(captureMetadata);
                                        rawData.setRawData(pictureData, mFirstRawPicCbImgSizeConfig.getSize(), mResultRawSize);
                                    } else {
                                        // error handling.
                                        CLog.e(getPhotoTag(), "PictureCallback onPictureTaken fail - can not find same capture result data from data map.");
                                        PictureCallbackHelper.onError(getPhotoTag(), mPictureCallback, 0, mCamDevice);
                                    }
                                }

                            }

                            break;
                        }
                        // Unknown formats are only logged; no error reaches the picture callback.
                        default:
                            CLog.e(getPhotoTag(), "PictureCallback onPictureTaken fail - unsupported pictureFormat" + imageInfo.getFormat());
                            break;
                    }
                } finally {
                    mPictureProcessLock.unlock();
                }
            }

            @Override
            public void onShutter(int sequenceId, Long timeStamp) {
                // Suppressed so that the shutter is sent once, from onPictureTaken.
                if (mDelayedShutter) {
                    return;
                }
                PictureCallbackHelper.onShutter(getPhotoTag(), mPictureCallback, sequenceId,
                        timeStamp, mCamDevice);
            }
        };

        mCamDeviceThumbnailCallback = this::dispatchThumbnail;
    }

    public static CLog.Tag getPhotoTag() {
        return PRO_PHOTO_TAG;
    }

    public static boolean isProRgbConversionSupported() {
        return ProPhotoMaker.SUPPORT_PRO_RGB_CONVERSION;
    }

    /**
     * Ties the RAW target size to this capability's camera id.
     */
    public static PicCbImgSizeConfig createRawPicCbImgSizeConfig(@NonNull CamCapability camCapability,
                                                                 @NonNull Size targetSize) {
        return new PicCbImgSizeConfig(targetSize, camCapability.getCameraId());
    }

    public static boolean matchSensorPixelMode(SensorPixelMode sensorPixelMode, CamCapabilityContainer.SecStreamConfig secStreamConfig) {
        return (secStreamConfig.getSensorPixelMode() == sensorPixelMode);
    }

    /**
     * The comparison is strict: 8000x6000 gives exactly 48,000,000 and is not above an area of
     * 48000000, while 8160x6120 gives 49,939,200 and is.
     */
    private static Boolean isSizeAboveArea(int area, Size size) {
        int widthOfSize = size.getWidth();
        int heightOfSize = size.getHeight();
        int areaOfSize = widthOfSize * heightOfSize;

        return areaOfSize > area;
    }

    /**
     * Rebuilt for every picture, so the encode settings follow this image's info and the current
     * mPictureEncodeFormat.
     */
    private void configureEncoderNodeChain(@NonNull ImageInfo imageInfo, @NonNull CamCapability camCapability) {
        mEncoderNodeChain.getNode(ImageCodecNodeBase.class)
                .setCompressConfiguration(
                        new CompressConfiguration.EncodeBuilder(mPictureEncodeFormat, camCapability, imageInfo)
                                .build());
    }

    private void configureNonDestructionNodeChain(@NonNull ImageInfo imageInfo, @NonNull CamCapability camCapability,
                                                  @NonNull ExtraBundle info) {
        // Nothing is configured while the chain is disabled, for example after
        // DISABLE_NON_DESTRUCTION is set to true.
        if (!mNonDestructionNodeChain.isEnabled()) {
            return;
        }

        // When a watermark will be applied, the codec is also asked to keep the original image.
        if (mWatermarkNodeChain.isActivated() && mWatermarkGenerator != null) {
            info.put(ExtraBundle.JPEG_INFO_NEED_KEEP_ORIGIN_IMAGE, Boolean.TRUE);
        }

        mNonDestructionNodeChain.getNode(ImageCodecNodeBase.class)
                .setCompressConfiguration(
                        new CompressConfiguration.EncodeBuilder(mPictureEncodeFormat, camCapability, imageInfo)
                                .build());

    }

    private void configurePreprocessNodeChain(@NonNull ImageInfo imageInfo, @NonNull CamCapability camCapability, @NonNull ExtraBundle info) {
        final NodeChain<ImageBuffer, ImageBuffer> preprocessNodeChain = mPreprocessNodeChain;

        // Without pro-RGB support the whole chain is disabled, so the scale-crop node never runs.
        if (!SUPPORT_PRO_RGB_CONVERSION) {
            preprocessNodeChain.enableNodeChain(false);
            return;
        }

        try {
            ImageScaleCropNode imageScaleCropNode = preprocessNodeChain.getNode(ImageScaleCropNode.class);
            Size imageSizeByKey = getUpscaleOffSize(imageInfo.getCaptureMetadata());

            // Scaling is needed only when an upscale-off size exists and differs from the buffer
            // size; for example, a key size of 4000x3000 with an 8000x6000 buffer enables the node
            // and records 4000x3000 as the result capture size.
            if (imageSizeByKey == null || Objects.equals(imageSizeByKey, imageInfo.getSize())) {
                imageScaleCropNode.setActivate(false);
            } else {
                CLog.i(PRO_PHOTO_TAG, "configurePreprocessNodeChain - different size with imageInfo's Size, enable imageScaleCropNode");
                info.put(ExtraBundle.INFO_RESULT_CAPTURE_SIZE, imageSizeByKey);
                imageScaleCropNode.initialize(true);
                imageScaleCropNode.reconfigure(camCapability);
            }

            preprocessNodeChain.enableNodeChain(true);
        } catch (IllegalStateException | IllegalArgumentException | InvalidOperationException e) {
            preprocessNodeChain.enableNodeChain(false);
        }
    }

    private void configureProRgbConversionNodeChain(@NonNull ImageInfo imageInfo, @NonNull ExtraBundle info,
                                                    @NonNull CamCapability camCapability) {
        final NodeChain<ImageBuffer, ImageBuffer> proRgbConversionNodeChain = mProRgbConversionNodeChain;

        try {
            // Initialized for each RAW picture; every option the conversion needs is then put into
            // info before processing.
            proRgbConversionNodeChain.initialize(true);


            info.put(ExtraBundle.DNG_INFO_RAW_DATA_FORMAT, 1);
            info.put(ExtraBundle.DNG_INFO_LINEAR_COMPRESSION_MODE,
                    mLinearCompressionMode);
            info.put(ExtraBundle.PRO_EXPERT_SAVE_OPTION, mProExpertSaveOption);
            // Uses the size from the most recent RAW frame; dngCreate then replaces it with the
            // size stored in the RawData being processed.
            info.put(ExtraBundle.INFO_RESULT_RAW_SIZE, mResultRawSize);

            // Reconfigured with the current capability and context on every call.
            proRgbConversionNodeChain.getNode(ProRgbConversionNodeBase.class)
                    .reconfigure(new ProRgbConversionNodeBase.ProRgbConversionInitParam(
                            camCapability,
                            mContext));

            ImageCodecNodeBase imageCodecNode = proRgbConversionNodeChain.getNode(ImageCodecNodeBase.class);
            // The pro-RGB output is encoded without keeping an original image.
            CompressConfiguration.EncodeBuilder encodeBuilder =
                    new CompressConfiguration.EncodeBuilder(mPictureEncodeFormat, camCapability, imageInfo)
                            .setSupportedKeepOriginImage(false);

            // lower the quality for images above 48M pixels
            Boolean MoreThanTheMinimumResolution = Optional.ofNullable(imageInfo.getSize())
                    .map(size -> isSizeAboveArea(48000000, size))
                    .orElse(Boolean.FALSE);
            // True only for sizes strictly above 48M pixels; a missing size counts as false and
            // keeps the default quality.
            if (MoreThanTheMinimumResolution) {
                encodeBuilder.setQuality(85);
            }
            imageCodecNode.setCompressConfiguration(encodeBuilder.build());

            proRgbConversionNodeChain.enableNodeChain(true);
        } catch (IllegalStateException e) {
            proRgbConversionNodeChain.enableNodeChain(false);
        }
    }

    private void configureWatermarkNodeChain(@NonNull ImageInfo imageInfo, @NonNull ExtraBundle info) {
        // Watermark info is added only when the chain is active and a generator exists; otherwise
        // the picture goes on without WATERMARK_INFO.
        if (mWatermarkNodeChain.isActivated()) {
            Optional.ofNullable(mWatermarkGenerator)
                    .ifPresent(watermarkGenerator -> configureWatermarkInfo(imageInfo, info, watermarkGenerator));
        }
    }

    @NonNull
    private NodeChain<ImageBuffer, ImageBuffer> createEncoderNodeChain() {
        // Uses key 0 on the picture port; the codec runs first, then the SEF node.
        NodeChain<ImageBuffer, ImageBuffer> encoderNodeChain = new NodeChain<ImageBuffer, ImageBuffer>(new NodeChain.Key<ImageBuffer, ImageBuffer>(0, Node.PORT_TYPE_PICTURE) {
        });

        final ImageCodecNodeBase imageCodecNode = NodeFactory.create(ImageCodecNodeBase.class, mImageCodecNodeCallback);
        // Node errors are turned into exceptions, so a SEF failure aborts the chain's processing
        // instead of being reported through a callback; the other chains build their nodes the
        // same way.
        final SefNode sefNode = new SefNode(() -> {
            throw new InvalidOperationException("SefNode.NodeCallback throws Error");
        });

        encoderNodeChain.addNode(imageCodecNode, ImageCodecNodeBase.class, Node.PORT_TYPE_PICTURE);
        encoderNodeChain.addNode(sefNode, SefNode.class, Node.PORT_TYPE_PICTURE);

        // The SEF node's picture output ends the YUV picture path and goes to the app picture
        // callback.
        Node.setOutputPortDataCallback(sefNode.OUTPUTPORT_PICTURE, this::dispatchEncodedPicture);

        return encoderNodeChain;
    }

    @NonNull
    private NodeChain<ImageBuffer, ImageBuffer> createNonDestructionNodeChain() {
        NodeChain<ImageBuffer, ImageBuffer> nonDestructionNodeChain = new NodeChain<ImageBuffer, ImageBuffer>(new NodeChain.Key<ImageBuffer, ImageBuffer>(0, Node.PORT_TYPE_PICTURE) {
        });

        // Uses the silent codec callback, so progress and thumbnails from this encode are not
        // reported.
        final ImageCodecNodeBase imageCodecNode = NodeFactory.create(ImageCodecNodeBase.class, mOriginalImageCodecNodeCallback);
        final NonDestructionNode nonDestructionNode = new NonDestructionNode(errorCode -> {
            throw new InvalidOperationException("NonDestructionNode.NodeCallback throws Error");
        }, mContext);

        nonDestructionNodeChain.addNode(imageCodecNode, ImageCodecNodeBase.class, Node.PORT_TYPE_PICTURE);
        nonDestructionNodeChain.addNode(nonDestructionNode, NonDestructionNode.class, Node.PORT_TYPE_PICTURE);

        return nonDestructionNodeChain;
    }

    @NonNull
    private NodeChain<ImageBuffer, ImageBuffer> createPreprocessNodeChain(@NonNull CamCapability camCapability) {
        // Holds a single scale-crop node, which configurePreprocessNodeChain activates or
        // deactivates for each picture.
        NodeChain<ImageBuffer, ImageBuffer> preprocessNodeChain = new NodeChain<ImageBuffer, ImageBuffer>(new NodeChain.Key<ImageBuffer, ImageBuffer>(0, Node.PORT_TYPE_PICTURE) {
        });
        preprocessNodeChain.addNode(
                new ImageScaleCropNode(
                        camCapability,
                        () -> {
                            throw new InvalidOperationException("ImageScaleCropNode.NodeCallback throws Error");
                        }),
                ImageScaleCropNode.class,
                Node.PORT_TYPE_PICTURE);

        return preprocessNodeChain;
    }

    @NonNull
    private NodeChain<ImageBuffer, ImageBuffer> createProRgbConversionNodeChain(@NonNull CamCapability camCapability) {
        // Uses key 1, while the other picture chains use 0.
        NodeChain<ImageBuffer, ImageBuffer> proRgbConversionNodeChain = new NodeChain<ImageBuffer, ImageBuffer>(new NodeChain.Key<ImageBuffer, ImageBuffer>(1, Node.PORT_TYPE_PICTURE) {
        });

        final ProRgbConversionNodeBase proRgbConversionNode = NodeFactory.create(ProRgbConversionNodeBase.class,
                new ProRgbConversionNodeBase.ProRgbConversionInitParam(camCapability, mContext),
                new ProRgbConversionNodeBase.NodeCallback() {
                    @Override
                    public void onProgress(ExtraBundle extraBundle, int progress) {

                    }

                    @Override
                    public void onError(ExtraBundle extraBundle) {
                        // A conversion error throws, which aborts the chain's processing of that
                        // RAW buffer; progress reports are ignored.
                        throw new InvalidOperationException("error ocurred in proRgbConversionNode");
                    }
                });

        final ImageCodecNodeBase imageCodecNode = NodeFactory.create(ImageCodecNodeBase.class, mOriginalImageCodecNodeCallback);

        // Conversion runs before the codec; initializeMaker appends the DNG manage node after
        // both.
        proRgbConversionNodeChain.addNode(proRgbConversionNode, ProRgbConversionNodeBase.class, Node.PORT_TYPE_PICTURE);
        proRgbConversionNodeChain.addNode(imageCodecNode, ImageCodecNodeBase.class, Node.PORT_TYPE_PICTURE);

        return proRgbConversionNodeChain;
    }

    @NonNull
    private NodeChain<ImageBuffer, ImageBuffer> createWatermarkNodeChain(@NonNull CamCapability camCapability) {
        NodeChain<ImageBuffer, ImageBuffer> watermarkNodeChain = new NodeChain<ImageBuffer, ImageBuffer>(new NodeChain.Key<ImageBuffer, ImageBuffer>(0, Node.PORT_TYPE_PICTURE) {
        });
        // Watermark errors reach notifyPictureError through mWatermarkCallback.
        final WatermarkNode watermarkNode = new WatermarkNode(new WatermarkNode.WatermarkInitParam(camCapability),
                mWatermarkCallback);

        watermarkNodeChain.addNode(watermarkNode, WatermarkNode.class, Node.PORT_TYPE_PICTURE);

        return watermarkNodeChain;
    }

    /**
     * Chooses the first or second compressed size, depending on which picture slot getPicType maps
     * compressed output to, given an empty DynamicShotInfo and the current dynamic-FOV stream
     * type.
     */
    private Size getResultJpegSize() {
        PictureDataInfo.PicType picCallbackType = getPicType(PictureDataInfo.PicFormat.COMP,
                new DynamicShotInfo(),
                mDFovStreamType);
        CLog.i(PRO_PHOTO_TAG, "getResultJpegSize - PicType : " + picCallbackType);

        return (picCallbackType == PictureDataInfo.PicType.FIRST)
                ? mFirstCompPicCbImgSizeConfig.getSize()
                : mSecondCompPicCbImgSizeConfig.getSize();
    }

    /**
     * Takes the first rule that applies: no metadata or no pro-RGB support gives the RAW stream
     * size; an upscale-off size comes next; dynamic FOV with stream type 1 gives the result JPEG
     * size; otherwise the size is computed from the active array, RAW stream size, crop region and
     * JPEG size.
     */
    private Size getResultRawSize(@Nullable CaptureMetadata captureMetadata) {
        if (captureMetadata == null) {
            return mFirstRawPicCbImgSizeConfig.getSize();
        }

        if (!SUPPORT_PRO_RGB_CONVERSION) {
            return mFirstRawPicCbImgSizeConfig.getSize();
        }

        Size sizeVendorKey = getUpscaleOffSize(captureMetadata);
        if (sizeVendorKey != null) {
            CLog.i(PRO_PHOTO_TAG, "getResultRawSize - use size saved in SCALER_HIGHRES_RESULT_SIZE (%s)", sizeVendorKey);
            return sizeVendorKey;
        }

        Size resultJpegSize = getResultJpegSize();
        if (mCamDevice.getCamCapability().getSamsungFeatureDynamicFovAvailable()
            && Objects.equals(mDFovStreamType, Integer.valueOf(1))) {
            return resultJpegSize;
        }

        Size captureSize = mFirstRawPicCbImgSizeConfig.getSize();
        Rect sensorActiveRect = mCamDevice.getCamCapability().getSensorInfoActiveArraySize();
        Objects.requireNonNull(sensorActiveRect);
        Size activeArraySize = new Size(sensorActiveRect.width(), sensorActiveRect.height());
        // The vendor crop region is preferred and the standard SCALER_CROP_REGION is the fallback;
        // orElse reads the fallback in either case.
        Rect cropRegion = Optional.ofNullable(
                (Rect) SemCaptureResult
                        .get(captureMetadata, SemCaptureResult.SCALER_CROP_REGION)
        ).orElse((Rect) SemCaptureResult
                .get(captureMetadata, CaptureResult.SCALER_CROP_REGION));

        Size cropRegionSize = new Size(cropRegion.width(), cropRegion.height());

        return CalculationUtils.getResultRawSizeWithRatio(activeArraySize, captureSize, cropRegionSize, resultJpegSize, 2);
    }

    /**
     * Returns the vendor high-resolution result size only for upscale-off captures; it returns
     * null for missing metadata, for other captures, or when the key is absent.
     */
    private Size getUpscaleOffSize(@Nullable CaptureMetadata captureMetadata) {
        if (captureMetadata == null) {
            return null;
        }

        Size sizeVendorKey = null;

        // A missing policy reads as 0, so no flag is set.
        long specialImageQuality =
                Optional.ofNullable((Long) SemCaptureResult.get(captureMetadata,
                        SemCaptureResult.CONTROL_SPECIAL_IMAGE_QUALITY_POLICY)).orElse(0L);

        // bit 4 of the image quality policy marks an upscale-off capture
        if ((specialImageQuality & 4L) != 0) {
            // For example, a policy of 6 gives 6 & 4 = 4 and reads the size, while a policy of 3
            // gives 3 & 4 = 0 and returns null.
            sizeVendorKey = (Size) SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_HIGHRES_RESULT_SIZE);

            if (sizeVendorKey == null) {
                CLog.i(PRO_PHOTO_TAG, "getUpscaleOffSize - The vendor key value for upscale off must exist, but it does not exist.");
            }
        }

        return sizeVendorKey;
    }

    /**
     * Records the date-time for the RAW frame with the same sensor timestamp, creating the entry
     * if the RAW buffer has not arrived yet; if the buffer is already there, setDateTime starts
     * DNG creation under the map lock.
     */
    private void setDateTimeToRawData(CaptureMetadata captureMetadata, ImageUtils.CaptureDateTime captureDateTime) {
        Long timeStamp = SemCaptureResult.get(captureMetadata, CaptureResult.SENSOR_TIMESTAMP);
        // Skipped when no RAW capture is counted as pending, or when the metadata has no
        // timestamp.
        if (mRawCaptureCount > 0 && timeStamp != null) {
            synchronized (mTimestampToRawDataMap) {
                RawData rawData = mTimestampToRawDataMap.get(timeStamp);
                if (rawData == null) {
                    rawData = new RawData(captureMetadata);
                    mTimestampToRawDataMap.put(timeStamp, rawData);
                }
                rawData.setDateTime(captureDateTime.dateTime, captureDateTime.subSecTime);
            }
        }
    }

    /**
     * Applies the palm-detection repeating key with the boolean as given; a value that is not a
     * Boolean throws ClassCastException.
     */
    private Integer applyPalmEnabled(@NonNull Object o)
            throws CamAccessException {
        boolean enable = (boolean) o;

        return applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION,
                enable);
    }

    /**
     * The value the node's setMode returns is the one put into the repeating request, so the node
     * and the request carry the same mode.
     */
    private Integer applyPalmMode(@NonNull Object o)
            throws CamAccessException {
        return applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION,
                mArcPalmNode.setMode((int) o));
    }

    /**
     * The value must be a Long; the cast throws otherwise.
     */
    private void setPalmInterval(@NonNull Object o) {
        mArcPalmNode.setInterval((long) o);

    }

    /**
     * One flag initializes both chains, so watermark and non-destruction are turned on or off
     * together.
     */
    private void setWatermarkAndNonDestruction(@NonNull Object o) {
        Boolean isEnable = (boolean) o;

        mWatermarkNodeChain.initialize(isEnable);
        mNonDestructionNodeChain.initialize(isEnable);
    }

    /**
     * Inverts the flag: true disables the non-destruction chain and false enables it again.
     */
    private void setDisableNonDestruction(@NonNull Object o) {
        Boolean isDisable = (boolean) o;
        mNonDestructionNodeChain.enableNodeChain(!isDisable);
    }

    private void setLinearCompressionMode(@NonNull Object o) {
        mLinearCompressionMode =
                (PrivateMetadata.DngLinearCompressionMode) o;
    }

    private void setProExpertSaveOption(@NonNull Object o) {
        mProExpertSaveOption = (int) o;
    }

    private void setArcPalmDeviceOrientation(@NonNull Object o) {
        mArcPalmNode.setDeviceOrientation((int) o);
    }

    /**
     * Maps true to palm mode 2 and false to mode 0 on the node only; unlike applyPalmEnabled, it
     * does not touch the repeating request.
     */
    private void setPalmEnabled(@NonNull Object o) {
        boolean isEnable = (boolean) o;

        final int mode = isEnable ? 2 : 0;

        mArcPalmNode.setMode(mode);
    }

    /**
     * Adopts the chosen stream's format and size, keyed by its device id as a string.
     */
    private void applyRawPicCbConfig(CamCapabilityContainer.SecStreamConfig secStreamConfig) {
        mFirstRawPicCbImageFormat = secStreamConfig.getFormat();
        String deviceId = Integer.toString(secStreamConfig.getDeviceId());
        mFirstRawPicCbImgSizeConfig = new PicCbImgSizeConfig(secStreamConfig.getSize(), deviceId);
    }

    private void notifyProcessingError() {
        PictureCallbackHelper.onError(PRO_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
    }

    private void notifyPictureError() {
        PictureCallbackHelper.onError(PRO_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
    }

    /**
     * Last step for each RAW capture: it announces capture-available, delivers the RAW picture,
     * then drops the map entry and the pending count. With no RAW callback registered it returns
     * before any of this, so the entry stays in the map until releaseMaker.
     */
    private void sendRawDataCallback(@NonNull ImageBuffer rawData, @NonNull ExtraBundle info) {
        CLog.i(PRO_PHOTO_TAG, "onDataReceived : mDngPacking %s", rawData);
        if (mRawPictureCallback == null) {
            CLog.e(PRO_PHOTO_TAG, "onDataReceived - RawPictureCallback is null");
            return;
        }

        CaptureMetadata captureMetadata = rawData.getImageInfo().getCaptureMetadata();

        sendCaptureAvailable(captureMetadata);
        RawPictureCallbackHelper.onPictureTaken(PRO_PHOTO_TAG, mRawPictureCallback, rawData, info, mCamDevice);

        synchronized (mTimestampToRawDataMap) {
            mTimestampToRawDataMap.delete(rawData.getImageInfo().getTimestamp());
            -- mRawCaptureCount;
        }
    }

    /**
     * Runs the background palm chain on the frame before passing it to the app preview callback;
     * both are skipped while the preview lock flag is off.
     */
    private void dispatchPreviewFrame(@NonNull Image previewFrame, @NonNull CamCapability camCapability) {
        if (mPreviewProcessLock.lockIfFlagEnabled()) {
            try {
                ExtraBundle backgroundNodeChainPreviewInfo = new ExtraBundle();
                mProBgNodeChainExecutor.execute(previewFrame, backgroundNodeChainPreviewInfo);
                PreviewCallbackHelper.onPreviewFrame(PRO_PHOTO_TAG, mMainPreviewCallback, previewFrame, mCamDevice);
            } finally {
                mPreviewProcessLock.unlock();
            }
        }
    }

    /**
     * Forwards device thumbnails unchanged to the app thumbnail callback.
     */
    void dispatchThumbnail(@NonNull ImageBuffer thumbnailData, @NonNull CamCapability camCapability) {
        CLog.i(PRO_PHOTO_TAG, "ThumbnailCallback onThumbnailTaken - thumbnailData " + thumbnailData);
        ThumbnailCallbackHelper.onThumbnailTaken(PRO_PHOTO_TAG, mThumbnailCallback, thumbnailData, mCamDevice);
    }

    private void dispatchEncodedPicture(@NonNull ImageBuffer encodedPicture, @NonNull ExtraBundle extraBundle) {
        sendPictureTakenCallback(PRO_PHOTO_TAG, mPictureCallback, encodedPicture, extraBundle);
    }

    /**
     * Watermark dimensions follow the upscale-off size when there is one, else the buffer size;
     * when neither exists, no watermark info is added.
     */
    private void configureWatermarkInfo(@NonNull ImageInfo imageInfo, @NonNull ExtraBundle extraBundle,
                                        @NonNull WatermarkGenerator watermarkGenerator) {
        Size sizeVendorKey = Optional.ofNullable(getUpscaleOffSize(imageInfo.getCaptureMetadata()))
                .orElse(imageInfo.getSize());
        if (sizeVendorKey == null) {
            return;
        }
        WatermarkInfo watermarkInfo = watermarkGenerator.createWatermarkInfo(
                new WatermarkIngredients(sizeVendorKey));
        extraBundle.put(ExtraBundle.WATERMARK_INFO, watermarkInfo);
    }

    /**
     * No depth, third or fourth picture streams are used; these creators return null.
     */
    @Override
    public SessionConfig.DepthCbConfigCollector createDepthCbConfig() {
        return null;
    }

    /**
     * The uncompressed stream reuses the compressed size, and the RAW slot gets a null size until
     * a RAW config has been prepared.
     */
    @Override
    public SessionConfig.PicCbConfigCollector createFirstPicCbConfig() {
        return new SessionConfig.PicCbConfigCollector(
                new SessionConfig.ImageCbConfig(mFirstCompPicCbImageFormat,
                        mFirstCompPicCbImgSizeConfig.getSize(), mFirstCompPicCbOption),
                new SessionConfig.ImageCbConfig(mFirstUnCompPicCbImageFormat,
                        mFirstCompPicCbImgSizeConfig.getSize(), mFirstUnCompPicCbOption),
                new SessionConfig.ImageCbConfig(mFirstRawPicCbImageFormat,
                        mFirstRawPicCbImgSizeConfig != null ? mFirstRawPicCbImgSizeConfig.getSize() : null,
                        mFirstRawPicCbOption));
    }

    @Override
    public SessionConfig.PicCbConfigCollector createFourthPicCbConfig() {
        return null;
    }

    @Override
    public SessionConfig.PreviewCbConfigCollector createPreviewCbConfig(CamCapability camCapability) {
        // Only the main preview stream is configured; the second slot is null.
        return new SessionConfig.PreviewCbConfigCollector(
                new SessionConfig.ImageCbConfig(mMainPreviewCbImageFormat, mMainPreviewCbSize, mMainPreviewCbOption),
                null);
    }

    @Override
    public SessionConfig.PicCbConfigCollector createThirdPicCbConfig() {
        return null;
    }

    @Override
    public HashMap<MakerPrivateKey<?>, ApplyRepeatingKeyExecutor<Object, Integer>> getApplyRepeatingKeyExecutionMap() {
        // Built once, on the first call, from the superclass map plus the two palm keys; later
        // calls return the same map.
        if (mApplyRepeatingKeyExecutionMap == null) {
            mApplyRepeatingKeyExecutionMap = super.getApplyRepeatingKeyExecutionMap();
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION,
                    this::applyPalmEnabled);
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.PALM_DETECTION_MODE,
                    this::applyPalmMode);
        }

        return mApplyRepeatingKeyExecutionMap;
    }

    @Override
    public int getDsCondition(@NonNull CaptureResult captureResult) {
        // Save options above 1 return a fixed value and skip the superclass; options 0 and 1 use
        // the superclass result.
        if (mProExpertSaveOption > 1) {
            return 15073281;
        }

        return super.getDsCondition(captureResult);
    }

    @Override
    public int getDsExtraInfo(@NonNull CaptureResult captureResult, @NonNull CamCapability camCapability) {
        int dsExtraInfo = super.getDsExtraInfo(captureResult, camCapability);

        // Bit 0x800000 is forced on only for encode format 4101 with save option 1 or more, and
        // forced off in all other cases, even if the superclass set it; for example, 0x800001 with
        // option 0 becomes 0x000001.
        if ((mPictureEncodeFormat == 4101)
                && (mProExpertSaveOption >= 1)) {
            dsExtraInfo |= 0x800000;
        } else {
            dsExtraInfo &= ~0x800000;
        }

        return dsExtraInfo;
    }

    @Override
    public HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        // Built once, from the superclass setters plus the palm, watermark, non-destruction, DNG
        // and save-option keys; each setter casts its Object to the type it expects.
        if (mMakerPrivateKeySetterExecutionMap == null) {
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION,
                    this::setArcPalmDeviceOrientation);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION,
                    this::setPalmEnabled);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_INTERVAL,
                    this::setPalmInterval);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_WATERMARK,
                    this::setWatermarkAndNonDestruction);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DISABLE_NON_DESTRUCTION,
                    this::setDisableNonDestruction);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DNG_LINEAR_COMPRESSION_MODE,
                    this::setLinearCompressionMode);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.PRO_EXPERT_SAVE_OPTION,
                    this::setProExpertSaveOption);
        }

        return mMakerPrivateKeySetterExecutionMap;
    }

    @Override
    public int getMakerShootingMode() {
        return 5;
    }

    @Override
    public CLog.Tag getMakerTag() {
        return PRO_PHOTO_TAG;
    }

    @Override
    public void initializeMaker(CamCapability camCapability) {
        super.initializeMaker(camCapability);
        CLog.i(PRO_PHOTO_TAG, "initializeMaker E");
        // Takes the preview lock, then the picture lock, in the same order releaseMaker uses;
        // preview and picture callbacks take these locks too, so they cannot run while the chains
        // are being built.
        mPreviewProcessLock.lock();
        try {
            mPictureProcessLock.lock();
            try {
                mPreprocessNodeChain = createPreprocessNodeChain(camCapability);
                mNonDestructionNodeChain = createNonDestructionNodeChain();
                mWatermarkNodeChain = createWatermarkNodeChain(camCapability);
                mEncoderNodeChain = createEncoderNodeChain();
                // Wiring follows the picture order: preprocess, non-destruction, watermark,
                // encoder. Only the encoder chain is initialized here; the others are enabled or
                // initialized later by the key setters and configure methods.
                mPreprocessNodeChain.connectNodeChain(mNonDestructionNodeChain);
                mNonDestructionNodeChain.connectNodeChain(mWatermarkNodeChain);
                mWatermarkNodeChain.connectNodeChain(mEncoderNodeChain);
                mEncoderNodeChain.initialize(true);

                mProRgbConversionNodeChain = createProRgbConversionNodeChain(camCapability);
                // The DNG node is initialized separately and then appended as the last node of the
                // pro-RGB chain, so both the conversion path and the direct path in dngCreate end
                // at mDngPacking.
                mDngManageNode = new DngManageNode(mDngNodeCallback);
                mDngManageNode.initialize(true);
                Node.setOutputPortDataCallback(mDngManageNode.OUTPUTPORT_PICTURE, mDngPacking);
                mProRgbConversionNodeChain.addNode(mDngManageNode, DngManageNode.class, Node.PORT_TYPE_PICTURE);
            } finally {
                mPictureProcessLock.unlock();
            }

            // Created under the preview lock only, because the preview path uses it; its size is
            // the main preview callback size.
            mArcPalmNode = new ArcPalmNode(
                    mMainPreviewCbSize, camCapability,
                    mPalmNodeCallback);

            // Setup for dispatch of background preview images
            final NodeChain<ImageBuffer, Void> captureOverlapPreviewNodeChain = new NodeChain<ImageBuffer, Void>(new NodeChain.Key<ImageBuffer, Void>(
                    2,
                    Node.PORT_TYPE_BACKGROUND_PREVIEW) {
            });
            captureOverlapPreviewNodeChain.addNode(mArcPalmNode,
                    ArcPalmNode.class,
                    Node.PORT_TYPE_BACKGROUND_PREVIEW);

            // NodeChainExecutor for background processing
            mProBgNodeChainExecutor = new MakerUtils.BgNodeChainExecutor(captureOverlapPreviewNodeChain, mMainPreviewCbSize);
        } finally {
            mPreviewProcessLock.unlock();
        }
        CLog.i(PRO_PHOTO_TAG, "initializeMaker X");
    }

    @Override
    public void onCamDeviceConnected() {
        super.onCamDeviceConnected();

        // Replaces the device's multi-picture callback with a wrapper that adds per-format
        // handling to onPictureTaken and otherwise forwards to the superclass callback.
        mCamDevice.setMultiPictureCallback(new CamDevice.MultiPictureCallback() {
            @Override
            public void onCaptureAvailable(int state, Long failReason) {
                sendCaptureAvailableFromHAL(state, failReason);
            }

            @Override
            public void onError(ProcessRequest.Sequence<ImageBuffer> processSequence,
                                CaptureFailure failure,
                                int sequenceId, int captureSequenceIndex) {
                mCamDeviceMultiPictureCallback.onError(processSequence, failure, sequenceId,
                        captureSequenceIndex);
            }

            @Override
            public void onPictureDepth(ProcessRequest.Sequence<ImageBuffer> processSequence,
                                       ImageBuffer image, CamCapability camCapability) {
                mCamDeviceMultiPictureCallback.onPictureDepth(processSequence,
                        image, camCapability);
            }

            @Override
            public void onPictureSequenceCompleted(int sequenceId, long frameNumber) {
                mCamDeviceMultiPictureCallback.onPictureSequenceCompleted(sequenceId, frameNumber);
            }

            @Override
            public void onPictureTaken(ProcessRequest.Sequence<ImageBuffer> processSequence,
                                       ImageBuffer pictureData, CamCapability camCapability, boolean hasThumbnailImage,
                                       int sequenceId, int captureSequenceIndex) {
                // A picture without a process sequence is dropped and not forwarded.
                if (processSequence == null) {
                    CLog.e(getPhotoTag(),
                            "MultiPictureCallback onPictureTaken fail - Process Sequence is null in sequence map");
                    return;
                }
                // Format handling needs the picture lock, but the frame is still forwarded to the
                // superclass callback below when the lock flag is off.
                if (mPictureProcessLock.lockIfFlagEnabled()) {
                    try {
                        ImageInfo imageInfo = pictureData.getImageInfo();
                        switch (imageInfo.getFormat()) {
                            case JPEG: {
                                // JPEG frames go to the basket collector registered for this
                                // sequence's id.
                                processWithBasketCollector(
                                        mBasketCollectorMap.get(processSequence.getId()),
                                        processSequence,
                                        pictureData, camCapability);
                                break;
                            }
                            case RAW_SENSOR:
                                CaptureMetadata captureMetadata = imageInfo.getCaptureMetadata();
                                // RAW frames only record their result RAW size on the sequence;
                                // the frame itself continues through the forwarded callback.
                                processSequence.set(ExtraBundle.INFO_RESULT_RAW_SIZE,
                                        getResultRawSize(captureMetadata));
                                break;
                            case YUV_420_888:
                                break;
                            default:
                                CLog.e(getPhotoTag(),
                                        "MultiPictureCallback onPictureTaken fail - unsupported pictureFormat" + imageInfo.getFormat());
                                break;
                        }
                    } finally {
                        mPictureProcessLock.unlock();
                    }
                }
                mCamDeviceMultiPictureCallback.onPictureTaken(processSequence,
                        pictureData, camCapability, hasThumbnailImage, sequenceId,
                        captureSequenceIndex);
            }

            @Override
            public void onShutter(int sequenceId, Long timeStamp) {
                mCamDeviceMultiPictureCallback.onShutter(sequenceId, timeStamp);
            }
        });
    }

    @Override
    public void prepareRawPicCbConfig(@NonNull CamCapability camCapability,
                                      @NonNull DeviceConfiguration deviceConfiguration) {
        List<CamCapabilityContainer.SecStreamConfig> proRawStreamConfigs =
                camCapability.getSamsungScalerAvailableProRawStreamConfigs();

        // With no pro-RAW configs, the RAW size is the first listed RAW picture size when only the
        // maximum is allowed, else the largest JPEG size matching the first picture size's ratio;
        // a null size leaves the RAW config null.
        if (proRawStreamConfigs.isEmpty()) {
            Size proRawStreamConfigSize;
            if (camCapability.getSamsungFeatureMaxRawSizeOnly()) {
                proRawStreamConfigSize = camCapability.getRawPictureSizes().get(0);
            } else {
                Size maximumSizeInRatio = CalculationUtils.getMaximumSizeInRatio(
                        deviceConfiguration.getFirstPicCbImgSizeConfig().getSize(),
                        camCapability.getSamsungScalerAvailableJpegPictureSizes(
                                deviceConfiguration.getParameters().getStreamType().getValue()));
                proRawStreamConfigSize = maximumSizeInRatio;
            }
            mFirstRawPicCbImageFormat = ImageFormat.RAW_SENSOR;
            mFirstRawPicCbImgSizeConfig = Optional.ofNullable(proRawStreamConfigSize)
                    .map(targetSize -> createRawPicCbImgSizeConfig(camCapability, targetSize))
                    .orElse(null);
        } else {
            // Otherwise setRawPicCbConfig picks from the list by sensor pixel mode.
            setRawPicCbConfig(camCapability, proRawStreamConfigs);
        }
    }

    @Override
    public void prepareThumbnailCbConfig(@NonNull CamCapability camCapability,
                                         @NonNull DeviceConfiguration deviceConfiguration) {
        // No thumbnail stream is used when the shot asks for none; otherwise the smallest
        // thumbnail size matching the result JPEG ratio is chosen.
        if (deviceConfiguration.getExtraShotInfoNeedNoThumbnailStream()) {
            mThumbnailCbImageSize = null;
            return;
        }

        mThumbnailCbImageSize = CalculationUtils.getMinimumSizeInRatio(
                getResultJpegSize(),
                camCapability.getSamsungScalerAvailableThumbnailSizes());
    }

    @Override
    public void releaseMaker(CamCapability camCapability) {
        CLog.i(PRO_PHOTO_TAG, "releaseMaker");
        // Uses the same lock order as initializeMaker; each node and chain is released and set to
        // null.
        mPreviewProcessLock.lock();
        try {
            mPictureProcessLock.lock();
            try {
                if (mDngManageNode != null) {
                    mDngManageNode.release();
                    mDngManageNode = null;
                }

                if (mNonDestructionNodeChain != null) {
                    mNonDestructionNodeChain.release();
                    mNonDestructionNodeChain = null;
                }

                if (mWatermarkNodeChain != null) {
                    mWatermarkNodeChain.release();
                    mWatermarkNodeChain = null;
                }

                if (mEncoderNodeChain != null) {
                    mEncoderNodeChain.release();
                    mEncoderNodeChain = null;
                }

                if (mProRgbConversionNodeChain != null) {
                    mProRgbConversionNodeChain.release();
                    mProRgbConversionNodeChain = null;
                }

                if (mPreprocessNodeChain != null) {
                    mPreprocessNodeChain.release();
                    mPreprocessNodeChain = null;
                }
            } finally {
                mPictureProcessLock.unlock();
            }

            if (mProBgNodeChainExecutor != null) {
                mProBgNodeChainExecutor.release();
                mProBgNodeChainExecutor = null;
            }

            mArcPalmNode = null;
        } finally {
            mPreviewProcessLock.unlock();
        }

        // Entries that already have a date-time have run dngCreate, which released their buffer,
        // so only buffers still waiting for a date-time are released here before all entries are
        // dropped.
        synchronized (mTimestampToRawDataMap) {
            for (int i = 0; i < mTimestampToRawDataMap.size(); i++) {
                RawData pendingRawData = mTimestampToRawDataMap.valueAt(i);
                if (pendingRawData.mDatetime == null && pendingRawData.mRawBuffer != null) {
                    pendingRawData.mRawBuffer.release();
                }
            }
            mTimestampToRawDataMap.clear();
        }

        // The superclass release runs last, after this class's chains and pending RAW data are
        // gone.
        super.releaseMaker(camCapability);
    }

    @Override
    public void setRawPicCbConfig(@NonNull CamCapability camCapability,
                                  @NonNull List<CamCapabilityContainer.SecStreamConfig> rawStreamConfigs) {
        mFirstRawPicCbImageFormat = ImageFormat.UNKNOWN;
        mFirstRawPicCbImgSizeConfig = null;
        // A compressed width of 5472 or more selects maximum-resolution RAW streams, and smaller
        // widths select the default mode; for example, 8160 selects maximum and 4000 selects
        // default.
        SensorPixelMode sensorPixelMode = (mFirstCompPicCbImgSizeConfig.getSize().getWidth() >= 5472)
                ? SensorPixelMode.MODE_MAXIMUM_RESOLUTION : SensorPixelMode.MODE_DEFAULT;

        // The first matching config wins; with no match, the format stays UNKNOWN and the size
        // config stays null.
        rawStreamConfigs.stream()
                .filter(secStreamConfig -> matchSensorPixelMode(sensorPixelMode, secStreamConfig))
                .findFirst()
                .ifPresent(this::applyRawPicCbConfig);
    }

    /**
     * Collects the two halves of a RAW capture, its buffer and its date-time, which arrive in
     * either order; each setter calls dngCreate, which does nothing until both are present.
     */
    public class RawData {
        private final CaptureMetadata mCaptureMetadata;
        private DirectBuffer mRawBuffer = null;
        private Size mInputRawSize = null;
        private Size mResultRawSize = null;
        private String mDatetime = null;
        /**
         * Sub-second time used until setDateTime supplies one.
         */
        private String mSubSecTime = "0000";

        public RawData(CaptureMetadata metadata) {
            // Holds its own TotalCaptureMetadata, built from the capture's result repository.
            mCaptureMetadata = new TotalCaptureMetadata(metadata.getCaptureResultRepository());
        }

        public CaptureMetadata getCaptureMetadata() {
            return mCaptureMetadata;
        }

        public void setDateTime(String datetime, String subSecTime) {
            mDatetime = datetime;
            mSubSecTime = subSecTime;
            dngCreate();
        }

        public void setRawData(@NonNull DirectBuffer buffer,
                               @NonNull Size inputRawSize,
                               @NonNull Size resultRawSize) {
            // dngCreate releases this buffer after handing it to the chain or to the DNG node.
            mRawBuffer = DirectBuffer.createFrom(buffer);
            mInputRawSize = inputRawSize;
            mResultRawSize = resultRawSize;
            dngCreate();
        }

        /**
         * Loads DNG metadata for this capture's own result size, builds RAW_SENSOR image info at
         * the input size, then sends the buffer through the pro-RGB chain or straight into the DNG
         * node's input port.
         */
        private void dngCreate() {
            if (mDatetime == null || mRawBuffer == null) {
                CLog.v(getPhotoTag(), "Every field has not filled yet.");
                return;
            }

            ExtraBundle info = ExtraBundle.obtain();
            mDngManageNode.loadDngMetadata(
                    mCaptureMetadata,
                    info,
                    mCamDevice.getCamCapability(),
                    mResultRawSize);
            mDngManageNode.setDateTime(mDatetime, mSubSecTime);
            ImageInfo finalImageInfo = ImageInfo.create(
                    imageInfo -> {
                        imageInfo.setSize(mInputRawSize);
                        imageInfo.setFormat(ImageFormat.RAW_SENSOR);
                        imageInfo.setCaptureMetadata(mCaptureMetadata);
                        imageInfo.setStrideInfo(StrideInfo.EMPTY_STRIDE_INFO);
                    });

            if (isProRgbConversionSupported()) {
                configureProRgbConversionNodeChain(finalImageInfo, info, mCamDevice.getCamCapability());
                info.put(ExtraBundle.INFO_RESULT_RAW_SIZE, mResultRawSize);
                mProRgbConversionNodeChain.process(ImageBuffer.wrap(mRawBuffer, finalImageInfo), info);
            } else {
                // Without pro-RGB support, the chain is deactivated and the DNG node receives the
                // buffer directly on its input port.
                mProRgbConversionNodeChain.setActivate(false);
                mDngManageNode.setActivate(true);
                Node.set(mDngManageNode.INPUTPORT_PICTURE, ImageBuffer.wrap(mRawBuffer, finalImageInfo));
            }

            // Runs on both paths once the buffer has been handed over.
            mRawBuffer.release();
        }
    }

}
