/*
 * Configures a photo maker for high-resolution still capture. It fixes the callback image formats,
 * hands compressed pictures to the caller, and chooses the sizes of the first, second and raw
 * picture streams from the device's high-resolution stream configs. When the capability reports
 * that QR detection is not done in HAL, it also sends preview frames through a one-node background
 * chain to a QR node. initializeMaker builds the AI node and the QR chain under the preview and
 * picture locks, and releaseMaker takes them down under the same locks in the same nesting order.
 * The QR setters in the private-key map do nothing until initializeMaker has built the node.
 * prepareFirstPicCbConfig must run before the second and raw prepare methods, because both read
 * mFirstCompPicCbImgSizeConfig.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureResult;
import android.os.Handler;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamCapabilityContainer;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.PicCbImgSizeConfig;
import com.samsung.android.camera.core2.container.SensorPixelMode;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.aiHighRes.AiHighResNodeBase;
import com.samsung.android.camera.core2.node.qrCode.SaivQRCodeNode;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.StreamConfigUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * The process locks, the format fields, the size-config fields and the option fields used here are
 * inherited, so this class only assigns them.
 */
class AiHighResPhotoMaker extends ProcessingPhotoMakerBase {
    private static final CLog.Tag AI_HIGH_RES_PHOTO_TAG = new CLog.Tag("AiHighResPhotoMaker");

    /**
     * Set in initializeMaker and released and nulled in releaseMaker, both under the picture lock,
     * so it is null outside that window.
     */
    private AiHighResNodeBase mAiHighresNode;

    /**
     * Created only when QR detection is not done in HAL. Every setter and onPreviewResult checks
     * it for null, so they do nothing when it is absent.
     */
    private SaivQRCodeNode mSaivQRCodeNode;
    /**
     * Runs the background chain over preview frames. It is built and released together with
     * mSaivQRCodeNode and is used only on the same non-HAL path.
     */
    private MakerUtils.BgNodeChainExecutor mAiHighResBgNodeChainExecutor;

    /**
     * Forwards QR node results to the maker's QR detection callback and adds the device that is
     * current when the result arrives.
     */
    private final SaivQRCodeNode.NodeCallback mQRCodeCallback = new SaivQRCodeNode.NodeCallback() {
        @Override
        public void onQRCodeDetected(String detectionResult, int[] bounds, Bitmap qrImage) {
            // Reading mCamDevice once lets the null check and the forwarded call see the same
            // device, even if the field changes between them.
            final CamDevice camDevice = mCamDevice; // caching
            if (camDevice == null) {
                return;
            }

            // When no QR callback is registered, the result is dropped without error.
            Optional.ofNullable(mMakerCallbackManager.getQRCodeDetectionEventCallback())
                    .ifPresent(callback ->
                            callback.onQRCodeDetected(detectionResult, bounds, qrImage, camDevice));
        }

        @Override
        public void onError(int errorCode) {
            final CamDevice camDevice = mCamDevice; // caching
            if (camDevice == null) {
                return;
            }

            Optional.ofNullable(mMakerCallbackManager.getQRCodeDetectionEventCallback())
                    .ifPresent(callback -> callback.onError(errorCode, camDevice));
        }
    };

    /**
     * Sets the formats and builds the preview and picture callbacks. The QR chain and the AI node
     * come later, from initializeMaker.
     */
    public AiHighResPhotoMaker(Class<?> makerClass, Context appContext, Handler encodingHandler) {
        super(makerClass, appContext, encodingHandler);

        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        // Compressed picture callbacks use JPEG. onPictureTaken below delivers only compressed
        // formats, so the YUV entries matter for the uncompressed streams configured later.
        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
        mFirstUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mSecondCompPicCbImageFormat = ImageFormat.JPEG;
        mSecondUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mThumbnailCbImageFormat = ImageFormat.YUV_420_888;

        // Preview frames go to the QR chain only when detection is not in HAL and the preview
        // lock's flag is enabled. The frame is always forwarded to mMainPreviewCallback
        // afterwards, even when QR work is skipped.
        mCamDeviceMainPreviewCallback = (previewImage, camCapability) -> {
            if (!camCapability.getSamsungFeatureQrCodeDetectionInHal() && mPreviewProcessLock.lockIfFlagEnabled()) {
                try {
                    // Each frame gets a fresh, empty ExtraBundle, so no per-frame data carries
                    // over between frames.
                    mAiHighResBgNodeChainExecutor.execute(previewImage, new ExtraBundle());
                } finally {
                    // Unlocking in finally keeps an exception in the chain from leaving the lock
                    // held, which would block the plain lock() calls in initializeMaker and
                    // releaseMaker.
                    mPreviewProcessLock.unlock();
                }
            }

            CallbackHelper.PreviewCallbackHelper.onPreviewFrame(AI_HIGH_RES_PHOTO_TAG, mMainPreviewCallback,
                    previewImage, mCamDevice);

        };

        mCamDevicePictureCallback = new CamDevice.PictureCallback() {
            @Override
            public void onShutter(int sequenceId, Long timestamp) {
                CallbackHelper.PictureCallbackHelper.onShutter(getAiHighResTag(), mPictureCallback, sequenceId,
                        timestamp, mCamDevice);
            }

            @Override
            public void onCaptureAvailable(int sequenceId, Long timestamp) {
                sendCaptureAvailableFromHAL(sequenceId, timestamp);
            }

            @Override
            public void onPictureTaken(ImageBuffer pictureData, ExtraBundle extraBundle,
                    CamCapability unSupportedMakerParams2, boolean hasThumbnailImage) {
                CLog.i(getAiHighResTag(), "PictureCallback onPictureTaken - pictureData %s, hasThumbnailImage %b",
                        pictureData, hasThumbnailImage);
                // A picture is handled only while the picture lock's flag is enabled. Otherwise
                // the caller gets an error callback with code 0 instead of the picture.
                if (mPictureProcessLock.lockIfFlagEnabled()) {
                    try {
                        ImageInfo imageInfo = pictureData.getImageInfo();
                        if (ImgFormat.isCompressedFormat(imageInfo.getFormat())) {
                            // When HAL supplied no thumbnail, one is derived from the encoded
                            // image before the picture callback is sent.
                            if (!hasThumbnailImage) {
                                sendThumbnailFromEncodedImage(pictureData);
                            }
                            sendPictureTakenCallback(getAiHighResTag(), mPictureCallback, pictureData, extraBundle);

                        } else {
                            // For an uncompressed format, this only logs. Neither a picture
                            // callback nor an error callback is sent.
                            CLog.e(getAiHighResTag(), "PictureCallback onPictureTaken fail - unsupported pictureFormat"
                                    + imageInfo.getFormat());
                        }
                    } finally {
                        mPictureProcessLock.unlock();
                    }
                } else {
                    CLog.e(getAiHighResTag(), "PictureCallback onPictureTaken fail - pictureProcess is not enabled");
                    CallbackHelper.PictureCallbackHelper.onError(getAiHighResTag(), mPictureCallback, 0,
                            mCamDevice);
                }
            }

            @Override
            public void onPictureSequenceCompleted(int sequenceId, long frameNumber) {
                CLog.i(getAiHighResTag(), "PictureCallback onPictureSequenceCompleted - sequenceId %d, frameNumber %d",
                        sequenceId, frameNumber);
            }

            @Override
            public void onError(CaptureFailure captureFailure) {
                // The CaptureFailure reason is passed on unchanged as the error code.
                CLog.i(getAiHighResTag(), "PictureCallback onError %d", captureFailure.getReason());
                CallbackHelper.PictureCallbackHelper.onError(getAiHighResTag(), mPictureCallback,
                        captureFailure.getReason(), mCamDevice);
            }
        };
    }

    /**
     * Static accessor used by the anonymous callbacks for log tags.
     */
    private static CLog.Tag getAiHighResTag() {
        return AI_HIGH_RES_PHOTO_TAG;
    }

    @Override
    public CLog.Tag getMakerTag() {
        return AI_HIGH_RES_PHOTO_TAG;
    }

    @Override
    public int getMakerShootingMode() {
        // Fixed shooting-mode value that this maker reports.
        return 39;
    }

    /**
     * Builds the map lazily on the first call: the base entries plus four QR keys. Later calls
     * return the same map. Each setter casts its Object argument, so a value of the wrong type
     * throws ClassCastException.
     */
    @Override
    public HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        if (mMakerPrivateKeySetterExecutionMap == null) {
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_CROPPED_QR_IMG_CB,
                    this::setCroppedQrImgCbEnable);
            // Here ENABLE_QR_CODE_DETECTION re-initializes the QR node with the given Boolean. The
            // same key is also mapped in the repeating-key map below.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_QR_CODE_DETECTION, this::initializeQrNode);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.QR_CODE_DETECTION_INTERVAL,
                    this::setQrDetectionInterval);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.QR_CODE_DETECTION_MODE, this::setQrDetectionMode);
        }
        return mMakerPrivateKeySetterExecutionMap;
    }

    @Override
    public HashMap<MakerPrivateKey<?>, MakerBase.ApplyRepeatingKeyExecutor<Object, Integer>> getApplyRepeatingKeyExecutionMap() {
        if (mApplyRepeatingKeyExecutionMap == null) {
            mApplyRepeatingKeyExecutionMap = super.getApplyRepeatingKeyExecutionMap();
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_QR_CODE_DETECTION,
                    this::applyQrDetectionRepeatingKey);
        }
        return mApplyRepeatingKeyExecutionMap;
    }

    /**
     * Calls the base first, then takes the preview lock and, inside it, the picture lock.
     * releaseMaker uses the same order.
     */
    @Override
    public void initializeMaker(CamCapability camCapability) {
        super.initializeMaker(camCapability);
        CLog.i(AI_HIGH_RES_PHOTO_TAG, "initializeMaker E");

        mPreviewProcessLock.lock();
        try {
            mPictureProcessLock.lock();
            try {
                // The node's error and progress callbacks are empty, so those events from the AI
                // node are dropped here.
                mAiHighresNode = NodeFactory.create(AiHighResNodeBase.class,
                        new MultiFrameNodeBase.MultiFrameInitParam(camCapability),
                        new AiHighResNodeBase.NodeCallback() {
                            @Override
                            public void onError(ExtraBundle results) {

                            }

                            @Override
                            public void onProgress(ExtraBundle results, int index) {

                            }
                        });
                // The node is initialized first and the dummy model loaded second, both while the
                // picture lock is held.
                mAiHighresNode.initialize(true);

                mAiHighresNode.loadDummyModel();
            } finally {
                // The picture lock is freed once the AI node is ready. The QR setup below stays
                // under the preview lock, which the preview callback also takes.
                mPictureProcessLock.unlock();
            }

            if (!camCapability.getSamsungFeatureQrCodeDetectionInHal()) {
                // The QR node is sized with mMainPreviewCbSize as it stands at this call, and
                // reports through mQRCodeCallback.
                mSaivQRCodeNode = new SaivQRCodeNode(mMainPreviewCbSize, mQRCodeCallback);

                // Chain key with id 2 on the background-preview port. The empty braces make an
                // anonymous subclass of NodeChain.Key.
                NodeChain<ImageBuffer, Void> chain =
                        new NodeChain<>(
                                new NodeChain.Key<ImageBuffer, Void>(2, Node.PORT_TYPE_BACKGROUND_PREVIEW) {
                                });

                chain.addNode(mSaivQRCodeNode, SaivQRCodeNode.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);

                // The executor gets the same preview size as the QR node.
                mAiHighResBgNodeChainExecutor = new MakerUtils.BgNodeChainExecutor(chain, mMainPreviewCbSize);
            }
        } finally {
            mPreviewProcessLock.unlock();
        }
        CLog.i(AI_HIGH_RES_PHOTO_TAG, "initializeMaker X");
    }

    /**
     * Mirrors initializeMaker. The nodes are released under the locks, and the base is released
     * last.
     */
    @Override
    public void releaseMaker(CamCapability camCapability) {
        CLog.i(AI_HIGH_RES_PHOTO_TAG, "releaseMaker");

        mPreviewProcessLock.lock();
        try {
            mPictureProcessLock.lock();
            try {
                if (mAiHighresNode != null) {
                    mAiHighresNode.release();
                    mAiHighresNode = null;
                }
            } finally {
                mPictureProcessLock.unlock();
            }

            // The branch matches initializeMaker only if the capability gives the same answer
            // here. Otherwise the executor is not released.
            if (!camCapability.getSamsungFeatureQrCodeDetectionInHal()) {
                if (mAiHighResBgNodeChainExecutor != null) {
                    mAiHighResBgNodeChainExecutor.release();
                    mAiHighResBgNodeChainExecutor = null;
                }
                mSaivQRCodeNode = null;
            }
        } finally {
            mPreviewProcessLock.unlock();
        }
        super.releaseMaker(camCapability);
    }

    @Override
    public void onPreviewResult(CaptureResult result, CamCapability camCapability) {
        // On each preview result, QR detection is turned off while an IPP capture is in progress
        // and back on when it is not.
        Optional.ofNullable(mSaivQRCodeNode)
                .filter(Objects::nonNull)
                .ifPresent(this::enableQrPreviewDetection);
    }

    private void enableQrPreviewDetection(SaivQRCodeNode node) {
        node.enablePreviewDetection(!mIsIPPCapturing);
    }

    /**
     * The value is cast to boolean, so it must be a non-null Boolean. Otherwise unboxing throws
     * NullPointerException.
     */
    private Integer applyQrDetectionRepeatingKey(Object value) throws CamAccessException {
        return applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_QR_CODE_DETECTION,
                (boolean) value);
    }

    /**
     * Expects a Long. This is a no-op before initializeMaker, or when QR detection is done in HAL.
     */
    private void setQrDetectionInterval(Object value) {
        Optional.ofNullable(mSaivQRCodeNode)
                .ifPresent(node -> node.setInterval((Long) value));
    }

    /**
     * Expects an Integer and passes it to the node as the detection mode.
     */
    private void setQrDetectionMode(Object value) {
        Optional.ofNullable(mSaivQRCodeNode)
                .ifPresent(node -> node.setQRDetectionMode((Integer) value));
    }

    /**
     * Expects a Boolean that turns the node's cropped QR image callback on or off.
     */
    private void setCroppedQrImgCbEnable(Object value) {
        Optional.ofNullable(mSaivQRCodeNode)
                .ifPresent(node -> node.setCroppedQRImgCbEnable((Boolean) value));
    }

    /**
     * Re-initializes the existing node with the given Boolean. The second argument is always
     * false.
     */
    private void initializeQrNode(Object value) {
        Optional.ofNullable(mSaivQRCodeNode)
                .ifPresent(saivQRCodeNode -> saivQRCodeNode.initializeNode((Boolean) value, false));
    }

    /**
     * Runs only when first picture callbacks are supported. Bit 0x800 is set in the option when
     * the width is 16000 or more and cleared otherwise, so a value left from an earlier call does
     * not stick. For example, width 16320 sets the bit and width 12000 clears it.
     */
    @Override
    public void prepareFirstPicCbConfig(CamCapability camCapability, DeviceConfiguration providedDeviceConfiguration) {
        if (isFirstPicCbImageSupported()) {
            mFirstCompPicCbImgSizeConfig = providedDeviceConfiguration.getFirstPicCbImgSizeConfig();

            if (mFirstCompPicCbImgSizeConfig.getSize().getWidth() >= 16000) {
                mFirstCompPicCbOption = mFirstCompPicCbOption | 0x800;
            } else {
                mFirstCompPicCbOption = mFirstCompPicCbOption & ~0x800;
            }
        }
    }

    /**
     * Keeps only the high-resolution YUV configs in minimum-resolution sensor pixel mode, then
     * takes the largest one matching the first picture size's ratio. mFirstCompPicCbImgSizeConfig
     * must already be set.
     */
    @Override
    public void prepareSecondPicCbConfig(CamCapability camCapability, DeviceConfiguration deviceConfiguration) {
        Collection<CamCapabilityContainer.SecStreamConfig> highResYuvStreamConfigs =
                camCapability.getSamsungScalerAvailableHighresYuvStreamConfigs();

        CamCapabilityContainer.SecStreamConfig largestSecondScc = StreamConfigUtils.getLargestStreamConfigByRatio(
                mFirstCompPicCbImgSizeConfig.getSize(), highResYuvStreamConfigs.stream()
                        .filter(AiHighResPhotoMaker::isMinimumResolutionConfig)
                        .collect(Collectors.toList()));

        if (largestSecondScc != null) {
            // The compressed second stream is dropped so that createSecondPicCbConfig takes its
            // size from the uncompressed config set next.
            mSecondCompPicCbImgSizeConfig = null;
            mSecondUnCompPicCbImgSizeConfig = new PicCbImgSizeConfig(largestSecondScc.getSize(),
                    Integer.toString(largestSecondScc.getDeviceId()), largestSecondScc.getSensorPixelMode(),
                    largestSecondScc.getFormat());
            // Fixed option value for this uncompressed second stream.
            mSecondUnCompPicCbOption = 514;

            CLog.i(TAG, "prepareSecondPicCbConfig - secondUnCompPicCbImgSizeConfig: " + mSecondUnCompPicCbImgSizeConfig);
        } else {
            CLog.i(TAG, "prepareSecondPicCbConfig - there is no streamConfig that meets the condition. " +
                    "so, fallback to default prepare function.");
            // Clearing this keeps a config from an earlier prepare from surviving into the base
            // path.
            mSecondUnCompPicCbImgSizeConfig = null;
            super.prepareSecondPicCbConfig(camCapability, deviceConfiguration);
        }
    }

    /**
     * Removes duplicate raw configs, sorts them in their natural order, keeps those that suit the
     * first picture size, and lets setRawPicCbConfig choose from the result.
     */
    @Override
    public void prepareRawPicCbConfig(CamCapability camCapability, DeviceConfiguration providedDeviceConfiguration) {
        Size firstPicCbSize = mFirstCompPicCbImgSizeConfig.getSize();
        List<CamCapabilityContainer.SecStreamConfig> highestRawSecStreamConfigs =
                camCapability.getSamsungScalerAvailableHighresRawStreamConfigs()
                        .stream()
                        .distinct()
                        .sorted()
                        .filter(secStreamConfig -> isRawPicCbConfigSupported(camCapability,
                                firstPicCbSize, secStreamConfig))
                        .collect(Collectors.toList());

        setRawPicCbConfig(camCapability, highestRawSecStreamConfigs);
    }

    /**
     * With UDC, the raw area must be at least the first picture's area. For example, raw 8000x6000
     * gives 48,000,000 against first 8160x6120 at 49,939,200, so that raw config is rejected.
     */
    public static boolean isRawPicCbConfigSupported(CamCapability camCapability, Size firstPicCbSize,
            CamCapabilityContainer.SecStreamConfig secStreamConfig) {
        Size rawSize = secStreamConfig.getSize();
        if (camCapability.getSamsungFeatureUdcAvailable()) {
            return rawSize.getWidth() * rawSize.getHeight() >= firstPicCbSize.getWidth() * firstPicCbSize.getHeight();
        } else {
            // Without UDC, width is rounded down to a multiple of 32 and height to a multiple of
            // 16, and both must fit. For example, width 8170 becomes 8160, which fits a first
            // width of 8160.
            return rawSize.getWidth() / 32 * 32 <= firstPicCbSize.getWidth() &&
                    rawSize.getHeight() / 16 * 16 <= firstPicCbSize.getHeight();
        }
    }

    /**
     * True only for configs whose sensor pixel mode is MODE_MINIMUM_RESOLUTION. This excludes
     * maximum-resolution configs from the second stream choice.
     */
    public static boolean isMinimumResolutionConfig(CamCapabilityContainer.SecStreamConfig secStreamConfig) {
        return secStreamConfig.getSensorPixelMode() == SensorPixelMode.MODE_MINIMUM_RESOLUTION;
    }

    /**
     * The compressed and uncompressed first streams share the first compressed size. The raw entry
     * gets a null size when no raw config was chosen.
     */
    @Override
    public SessionConfig.PicCbConfigCollector createFirstPicCbConfig() {
        return new SessionConfig.PicCbConfigCollector(
                new SessionConfig.ImageCbConfig(mFirstCompPicCbImageFormat, mFirstCompPicCbImgSizeConfig.getSize(),
                        mFirstCompPicCbOption),
                new SessionConfig.ImageCbConfig(mFirstUnCompPicCbImageFormat, mFirstCompPicCbImgSizeConfig.getSize(),
                        mFirstUnCompPicCbOption),
                new SessionConfig.ImageCbConfig(mFirstRawPicCbImageFormat, mFirstRawPicCbImgSizeConfig != null ?
                        mFirstRawPicCbImgSizeConfig.getSize() : null, mFirstRawPicCbOption));
    }

    /**
     * The uncompressed size falls back to the compressed size, then to null. After a successful
     * prepareSecondPicCbConfig, only the uncompressed size is non-null.
     */
    @Override
    public SessionConfig.PicCbConfigCollector createSecondPicCbConfig() {
        return new SessionConfig.PicCbConfigCollector(
                new SessionConfig.ImageCbConfig(mSecondCompPicCbImageFormat,
                        mSecondCompPicCbImgSizeConfig != null ? mSecondCompPicCbImgSizeConfig.getSize() : null,
                        mSecondCompPicCbOption),
                new SessionConfig.ImageCbConfig(mSecondUnCompPicCbImageFormat,
                        mSecondUnCompPicCbImgSizeConfig != null ? mSecondUnCompPicCbImgSizeConfig.getSize() :
                                (mSecondCompPicCbImgSizeConfig != null ?
                                        mSecondCompPicCbImgSizeConfig.getSize() : null),
                        mSecondUnCompPicCbOption),
                new SessionConfig.ImageCbConfig(mSecondRawPicCbImageFormat,
                        mSecondRawPicCbImgSizeConfig != null ? mSecondRawPicCbImgSizeConfig.getSize() : null,
                        mSecondRawPicCbOption));
    }

    /**
     * Only the raw slot is filled. The compressed and uncompressed slots are null.
     */
    @Override
    public SessionConfig.PicCbConfigCollector createThirdPicCbConfig() {
        return new SessionConfig.PicCbConfigCollector(null, null,
                new SessionConfig.ImageCbConfig(mThirdRawPicCbImageFormat,
                        mThirdRawPicCbImgSizeConfig != null ? mThirdRawPicCbImgSizeConfig.getSize() : null,
                        mThirdRawPicCbOption));
    }

    /**
     * Same shape as the third config, using the fourth raw fields.
     */
    @Override
    public SessionConfig.PicCbConfigCollector createFourthPicCbConfig() {
        return new SessionConfig.PicCbConfigCollector(null, null,
                new SessionConfig.ImageCbConfig(mFourthRawPicCbImageFormat,
                        mFourthRawPicCbImgSizeConfig != null ? mFourthRawPicCbImgSizeConfig.getSize() : null,
                        mFourthRawPicCbOption));
    }

    /**
     * Starts from the base value and sets bit 0x200000 when isExtraPostProcessCondition holds.
     * Otherwise the value is returned unchanged.
     */
    @Override
    public int getDsExtraInfo(CaptureResult result, CamCapability camCapability) {
        int DSExtraInfo = super.getDsExtraInfo(result, camCapability);

        if (isExtraPostProcessCondition()) {
            DSExtraInfo |= 0x200000;
        }

        return DSExtraInfo;
    }
}
