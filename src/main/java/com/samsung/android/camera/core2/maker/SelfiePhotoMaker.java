/*
 * Configures selfie still capture on top of a processing photo maker base. The constructor fixes
 * the preview and picture callback image formats and installs device callbacks that route single
 * pictures, ordinary burst frames and animated-GIF burst frames to the matching client callbacks.
 * Burst events are sorted by capture sequence id through a map from sequence id to burst mode, and
 * AGIF frames are fed into an AgifNode whose own callback reports progress, thumbnails and the
 * finished file. initializeMaker builds that node and releaseMaker frees it, both under the
 * picture process lock that also guards frame delivery. The other methods pick raw and second
 * picture stream sizes and options, then assemble the four picture callback config collectors for
 * the session.
 */
package com.samsung.android.camera.core2.maker;

import app.beltetra.AppUtils;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureResult;
import android.media.Image;
import android.os.Handler;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamCapabilityContainer.SecStreamConfig;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.callback.AgifEventCallback;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.FrameRate;
import com.samsung.android.camera.core2.container.PicCbImgSizeConfig;
import com.samsung.android.camera.core2.container.SensorPixelMode;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.local.util.UnihalMetadataUtils;
import com.samsung.android.camera.core2.metadata.TotalCaptureMetadata;
import com.samsung.android.camera.core2.node.AgifNode;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.repository.InMemoryCaptureResult;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.StreamConfigUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

class SelfiePhotoMaker extends ProcessingPhotoMakerBase {
    private static final CLog.Tag SELFIE_PHOTO_TAG = new CLog.Tag(SelfiePhotoMaker.class.getSimpleName());

    /**
     * Tags a burst sequence as ordinary or AGIF; lookups use Objects.equals, so a sequence id with
     * no entry matches neither mode and its picture and start events are dropped.
     */
    public enum BURST_MODE {
        NORMAL, AGIF
    }

    /**
     * Created in initializeMaker and set back to null in releaseMaker, each time while holding
     * mPictureProcessLock.
     */
    private AgifNode mAgifNode;
    /**
     * Keyed by capture sequence id; the concurrent map lets callback threads read and remove
     * entries without extra locking. Each entry is removed in onBurstRequestRemoved, after the
     * completion callback has gone out.
     */
    private final Map<Integer, BURST_MODE> mBurstSequenceIdMap = new ConcurrentHashMap<>();
    /**
     * Set through the ENABLE_FACE_SHAPE_CORRECTION private key, reset to false in releaseMaker,
     * and read by isExtraPostProcessCondition.
     */
    private Boolean mEnableFaceCorrection = false;

    /**
     * Forwards AgifNode events to the client: the finished file and size, progress, and thumbnails
     * of the animation.
     */
    private final AgifNode.NodeCallback mAgifNodeCallback = new AgifNode.NodeCallback() {
        @Override
        public void onComplete(@NonNull File file, @NonNull Size size) {
            // The AGIF event callback may be unset; Optional skips the call instead of failing on
            // null.
            final AgifEventCallback agifEventCallback = mMakerCallbackManager.getAgifEventCallback();
            Optional.ofNullable(agifEventCallback)
                    .ifPresent(callback -> callback.onCaptureResult(file, size, mCamDevice));
        }

        @Override
        public void onProgress(int status) {
            final AgifEventCallback agifEventCallback = mMakerCallbackManager.getAgifEventCallback();
            Optional.ofNullable(agifEventCallback)
                    .ifPresent(callback -> callback.onProgress(mAgifNode.getCurrentCaptureCount(), mCamDevice));
        }

        @Override
        public void onThumbnail(@NonNull ByteBuffer encodedImageData, @NonNull Size thumbnailSize, @NonNull CaptureResult captureResult) {
            // Thumbnail bytes from the node are reported to the thumbnail callback as JPEG.
            CallbackHelper.ThumbnailCallbackHelper.onThumbnailTaken(SELFIE_PHOTO_TAG, mThumbnailCallback, encodedImageData,
                    ImgFormat.JPEG, thumbnailSize, captureResult, mCamDevice);
        }
    };

    public SelfiePhotoMaker(@NonNull Class<?> cameraClass, @NonNull Context context,
            @Nullable Handler handler) {
        super(cameraClass, context, handler);
        // Every compressed picture slot uses JPEG and every uncompressed slot uses YUV_420_888;
        // the sub preview runs at half the frame rate.
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mSubPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
        mFirstUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mSecondCompPicCbImageFormat = ImageFormat.JPEG;
        mSecondUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mThirdCompPicCbImageFormat = ImageFormat.JPEG;
        mThirdUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mThumbnailCbImageFormat = ImageFormat.YUV_420_888;
        mSubPreviewCbFrameRate = FrameRate.RATIO_1_OVER_2;

        // Main preview frames go straight to the client preview callback through
        // notifyMainPreviewFrameInternal.
        mCamDeviceMainPreviewCallback = this::notifyMainPreviewFrameInternal;

        mCamDevicePictureCallback = new CamDevice.PictureCallback() {
            @Override
            public void onCaptureAvailable(int arrivalTimestamp, @NonNull Long frameNumber) {
                sendCaptureAvailableFromHAL(arrivalTimestamp, frameNumber);
            }

            @Override
            public void onError(@NonNull CaptureFailure captureFailure) {
                CLog.i(SELFIE_PHOTO_TAG, "PictureCallback onError %d", captureFailure.getReason());
                CallbackHelper.PictureCallbackHelper.onError(SELFIE_PHOTO_TAG, mPictureCallback, captureFailure.getReason(),
                        mCamDevice);
            }

            @Override
            public void onPictureSequenceCompleted(int sequenceId, long frameNumber) {
                CLog.i(SELFIE_PHOTO_TAG, "PictureCallback onPictureSequenceCompleted - sequenceId %d, frameNumber %d",
                        sequenceId, frameNumber);
            }

            @Override
            public void onPictureTaken(@NonNull ImageBuffer pictureData, @NonNull ExtraBundle extras,
                    @NonNull CamCapability camCapability, boolean hasThumbnailImage) {
                CLog.i(SELFIE_PHOTO_TAG, "PictureCallback onPictureTaken - pictureData %s, hasThumbnailImage %b",
                        pictureData, hasThumbnailImage);

                // lockIfFlagEnabled takes the lock only when picture processing is enabled, so
                // unlock runs only in the branch that holds it. When disabled, the picture is
                // dropped and the client gets onError with reason 0.
                if (mPictureProcessLock.lockIfFlagEnabled()) {
                    try {
                        final ImageInfo imageInfo = pictureData.getImageInfo();
                        // Only compressed pictures reach the client; an uncompressed one is logged
                        // and dropped with no client error callback.
                        if (ImgFormat.isCompressedFormat(imageInfo.getFormat())) {
                            // When the device gave no thumbnail, one is made from the encoded
                            // picture and sent before the picture callback, so the client sees the
                            // thumbnail first.
                            if (!hasThumbnailImage) {
                                sendThumbnailFromEncodedImage(pictureData);
                            }
                            sendPictureTakenCallback(SELFIE_PHOTO_TAG, mPictureCallback, pictureData, extras);
                        } else {
                            CLog.e(SELFIE_PHOTO_TAG, "PictureCallback onPictureTaken fail - unsupported pictureFormat"
                                    + imageInfo.getFormat());
                        }
                    } finally {
                        mPictureProcessLock.unlock();
                    }
                } else {
                    CLog.e(SELFIE_PHOTO_TAG, "PictureCallback onPictureTaken fail - pictureProcess is not enabled");
                    CallbackHelper.PictureCallbackHelper.onError(SELFIE_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
                }
            }

            @Override
            public void onShutter(int sequenceId, Long frameNumber) {
                CallbackHelper.PictureCallbackHelper.onShutter(SELFIE_PHOTO_TAG, mPictureCallback, sequenceId, frameNumber,
                        mCamDevice);
            }
        };

        mCamDeviceBurstPictureCallback = new CamDevice.BurstPictureCallback() {
            @Override
            public void onBurstPictureTaken(@NonNull ImageBuffer pictureData, @NonNull CamCapability camCapability,
                    boolean hasThumbnailImage) {
                CLog.i(SELFIE_PHOTO_TAG, "BurstPictureCallback onBurstPictureTaken - pictureData %s, hasThumbnailImage %b",
                        pictureData, hasThumbnailImage);
                // The sequence id in the capture result picks the burst mode; a frame with no
                // capture result is logged and dropped.
                final CaptureResult captureResult = pictureData.getImageInfo().getCaptureResult();
                if (captureResult != null) {
                    final int sequenceId = captureResult.getSequenceId();
                    // AGIF frames go only into the node's picture input, under the lock so the
                    // node cannot be released mid-set; the client burst callback never sees them.
                    if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BURST_MODE.AGIF)) {
                        if (mPictureProcessLock.lockIfFlagEnabled()) {
                            try {
                                Node.set(mAgifNode.INPUTPORT_PICTURE, pictureData);
                            } finally {
                                mPictureProcessLock.unlock();
                            }
                        } else {
                            CLog.e(SELFIE_PHOTO_TAG, "BurstPictureCallback onBurstPictureTaken fail - pictureProcess is not enabled");
                        }
                    } else if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BURST_MODE.NORMAL)) {
                        // Ordinary burst frames get a JPEG thumbnail first when the device
                        // supplied none, then the per-frame client callback.
                        if (!hasThumbnailImage) {
                            sendJpegThumbnail(pictureData);
                        }
                        CallbackHelper.BurstPictureCallbackHelper.onBurstPictureTaken(SELFIE_PHOTO_TAG, mBurstPictureCallback,
                                pictureData, mCamDevice);
                    }
                } else {
                    CLog.e(SELFIE_PHOTO_TAG, "BurstPictureCallback onBurstPictureTaken fail - captureResult is null");
                }
            }

            @Override
            public void onBurstRequestApplied(int sequenceId) {
                CLog.i(SELFIE_PHOTO_TAG, "BurstPictureCallback onBurstRequestApplied - sequenceId %d", sequenceId);
                // The start of a burst is reported to the AGIF callback or the burst picture
                // callback depending on the sequence's mode.
                if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BURST_MODE.AGIF)) {
                    final AgifEventCallback agifEventCallback = mMakerCallbackManager.getAgifEventCallback();
                    Optional.ofNullable(agifEventCallback)
                            .ifPresent(callback -> callback.onAgifBurstPictureStarted(sequenceId, mCamDevice));
                } else if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BURST_MODE.NORMAL)) {
                    CallbackHelper.BurstPictureCallbackHelper.onBurstPictureStarted(SELFIE_PHOTO_TAG,
                            mBurstPictureCallback, sequenceId, mCamDevice);
                }
            }

            @Override
            public void onBurstRequestError(@NonNull CaptureFailure captureFailure) {
                CLog.e(SELFIE_PHOTO_TAG, "BurstPictureCallback onBurstRequestError - sequenceId %d",
                        captureFailure.getSequenceId());
            }

            @Override
            public void onBurstRequestRemoved(int sequenceId) {
                CLog.i(SELFIE_PHOTO_TAG, "BurstPictureCallback onBurstRequestRemoved - sequenceId %d", sequenceId);
                if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BURST_MODE.AGIF)) {
                    final AgifEventCallback agifEventCallback = mMakerCallbackManager.getAgifEventCallback();
                    Optional.ofNullable(agifEventCallback)
                            .ifPresent(callback -> callback.onAgifBurstPictureCompleted(sequenceId, mCamDevice));
                } else if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BURST_MODE.NORMAL)) {
                    CallbackHelper.BurstPictureCallbackHelper.onBurstPictureCompleted(SELFIE_PHOTO_TAG,
                            mBurstPictureCallback, sequenceId, mCamDevice);
                }
                // Removing the id last means the completion callback above still finds the mode;
                // later events for this id match no mode. Removing an absent id does nothing.
                mBurstSequenceIdMap.remove(sequenceId);
            }

        };
    }

    @Override
    public int getMakerShootingMode() {
        // Constant shooting-mode value for this maker.
        return 2;
    }

    @NonNull
    @Override
    public CLog.Tag getMakerTag() {
        return SELFIE_PHOTO_TAG;
    }

    @Override
    public HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        // Built once and cached: it starts from the base map and adds two keys, so later calls
        // return the same map with both overrides.
        if (mMakerPrivateKeySetterExecutionMap == null) {
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();
            // Device orientation values are accepted and ignored by a no-op setter.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION,
                    SelfiePhotoMaker::discardValueInternal);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_FACE_SHAPE_CORRECTION,
                    this::setFaceCorrectionInternal);
        }
        return mMakerPrivateKeySetterExecutionMap;
    }

    @Override
    public void prepareRawPicCbConfig(@NonNull CamCapability camCapability, @NonNull DeviceConfiguration deviceConfiguration) {
        // Starts empty, so a device with neither feature passes an empty list to
        // setRawPicCbConfig.
        List<SecStreamConfig> rawStreamConfigList = new ArrayList<>();

        // Super night raw configs take priority over UDC raw configs when both features are
        // present.
        if (isSelfiePhotoSuperNightSupported(camCapability)) {
            rawStreamConfigList = camCapability.getSamsungScalerAvailableSuperNightRawStreamConfigs();
        } else if (camCapability.getSamsungFeatureUdcAvailable()) {
            rawStreamConfigList = camCapability.getSamsungScalerAvailableUdcRawStreamConfigs();
        }

        // Duplicate raw stream configs are collapsed before the raw picture config is set.
        rawStreamConfigList = StreamConfigUtils.getDistinctRawStreamConfigs(rawStreamConfigList);

        setRawPicCbConfig(camCapability, rawStreamConfigList);
    }

    private boolean isSelfiePhotoSuperNightSupported(@NonNull CamCapability camCapability) {
        if (camCapability.getSamsungFeatureSuperNightPPPAvailable()) {
            // Returns true when the super night post-processing feature is present and either the
            // lens facing value is not 0 or lite night in selfie mode is supported; without that
            // feature it is always false.
            final int cameraId = AppUtils.getLensFacingValue(camCapability);
            return cameraId != 0
                    || camCapability.getSamsungFeatureSupportLiteNightInSelfieMode();
        }
        return false;
    }

    @Override
    public void prepareSecondPicCbConfig(@NonNull CamCapability camCapability, @NonNull DeviceConfiguration deviceConfiguration) {
        // mNeedFusionHighRes picks which second picture layout to prepare; createSecondPicCbConfig
        // reads the same flag to build the matching collector.
        if (mNeedFusionHighRes) {
            prepareFusionHighResSecondPicCbConfig(camCapability, deviceConfiguration);
        } else {
            prepareNormalSecondPicCbConfig(camCapability, deviceConfiguration);
        }
    }

    @Override
    public void initializeMaker(@NonNull CamCapability camCapability) {
        super.initializeMaker(camCapability);
        CLog.i(SELFIE_PHOTO_TAG, "initializeMaker E");

        // Holding the lock while building the node keeps burst frames, which take the same lock,
        // from reaching a half-built node.
        mPictureProcessLock.lock();
        try {
            // Node size comes from the first compressed picture size and a fixed width of 640, so
            // initializeMaker needs mFirstCompPicCbImgSizeConfig already set by the base.
            final Size scaleSize = CalculationUtils.getNearestSizeWithFixedWidth(mFirstCompPicCbImgSizeConfig.getSize(),
                    640);
            mAgifNode = new AgifNode(scaleSize, 30, mAgifNodeCallback, mContext);
            mAgifNode.initialize(true);
        } finally {
            mPictureProcessLock.unlock();
        }
        CLog.i(SELFIE_PHOTO_TAG, "initializeMaker X");
    }

    @Override
    public void releaseMaker(@NonNull CamCapability camCapability) {
        CLog.i(SELFIE_PHOTO_TAG, "releaseMaker");
        mPictureProcessLock.lock();
        try {
            // The null check lets releaseMaker run twice or before initializeMaker without
            // failing.
            if (mAgifNode != null) {
                mAgifNode.release();
                mAgifNode = null;
            }
        } finally {
            mPictureProcessLock.unlock();
        }
        // Face correction is switched off before the base release, so a reused maker starts
        // without it.
        mEnableFaceCorrection = false;
        super.releaseMaker(camCapability);
    }

    @Override
    public int getDsExtraInfo(@NonNull CaptureResult captureResult, @NonNull CamCapability camCapability) {
        // Starts from the base flags and ORs in more bits. For example, if the base returns 0x1
        // and extra post-processing applies without overheat, the result is 0x200001, then ORed
        // with the distortion bits.
        int dsExtraInfo = super.getDsExtraInfo(captureResult, camCapability);
        // The extra bit is set only when post-processing is wanted and the device is not
        // overheated.
        if (isExtraPostProcessCondition(captureResult, camCapability) && !isOverHeatCondition()) {
            dsExtraInfo |= 0x200000;
        }

        dsExtraInfo |= getDistortionDsExtraInfo(camCapability);

        return dsExtraInfo;
    }

    public boolean isExtraPostProcessCondition(@NonNull CaptureResult captureResult, @NonNull CamCapability camCapability) {
        // True when the capture result has the beauty effect on, face correction is enabled, or
        // pictures are encoded as HEIC; the result is wrapped in new metadata objects on each
        // call.
        return UnihalMetadataUtils.isUnihalBeautyEffectEnabled(new TotalCaptureMetadata(new InMemoryCaptureResult(captureResult)), camCapability)
                || mEnableFaceCorrection
                || ImageFormat.HEIC == mPictureEncodeFormat;
    }

    @Override
    public SessionConfig.PicCbConfigCollector createFirstPicCbConfig() {
        // The compressed and uncompressed slots share the first compressed size config, which is
        // dereferenced without a null check; only the raw size config may be null, giving a null
        // size.
        return new SessionConfig.PicCbConfigCollector(
                new SessionConfig.ImageCbConfig(mFirstCompPicCbImageFormat,
                        mFirstCompPicCbImgSizeConfig.getSize(),
                        mFirstCompPicCbOption),
                new SessionConfig.ImageCbConfig(mFirstUnCompPicCbImageFormat,
                        mFirstCompPicCbImgSizeConfig.getSize(),
                        mFirstUnCompPicCbOption),
                new SessionConfig.ImageCbConfig(mFirstRawPicCbImageFormat,
                        mFirstRawPicCbImgSizeConfig != null ? mFirstRawPicCbImgSizeConfig.getSize() : null,
                        mFirstRawPicCbOption));
    }

    @Override
    public SessionConfig.PicCbConfigCollector createSecondPicCbConfig() {
        // In the fusion high-res layout the uncompressed slot uses its own size config, which
        // prepareFusionHighResSecondPicCbConfig fills while clearing the compressed one.
        if (mNeedFusionHighRes) {
            return new SessionConfig.PicCbConfigCollector(
                    new SessionConfig.ImageCbConfig(mSecondCompPicCbImageFormat,
                            mSecondCompPicCbImgSizeConfig != null ? mSecondCompPicCbImgSizeConfig.getSize() : null,
                            mSecondCompPicCbOption),
                    new SessionConfig.ImageCbConfig(mSecondUnCompPicCbImageFormat,
                            mSecondUnCompPicCbImgSizeConfig != null ? mSecondUnCompPicCbImgSizeConfig.getSize() : null,
                            mSecondUnCompPicCbOption),
                    new SessionConfig.ImageCbConfig(mSecondRawPicCbImageFormat,
                            mSecondRawPicCbImgSizeConfig != null ? mSecondRawPicCbImgSizeConfig.getSize() : null,
                            mSecondRawPicCbOption));
        }
        // In the normal layout the uncompressed slot reuses the compressed size, since
        // prepareNormalSecondPicCbConfig leaves the uncompressed size config null.
        return new SessionConfig.PicCbConfigCollector(
                new SessionConfig.ImageCbConfig(mSecondCompPicCbImageFormat,
                        mSecondCompPicCbImgSizeConfig != null ? mSecondCompPicCbImgSizeConfig.getSize() : null,
                        mSecondCompPicCbOption),
                new SessionConfig.ImageCbConfig(mSecondUnCompPicCbImageFormat,
                        mSecondCompPicCbImgSizeConfig != null ? mSecondCompPicCbImgSizeConfig.getSize() : null,
                        mSecondUnCompPicCbOption),
                new SessionConfig.ImageCbConfig(mSecondRawPicCbImageFormat,
                        mSecondRawPicCbImgSizeConfig != null ? mSecondRawPicCbImgSizeConfig.getSize() : null,
                        mSecondRawPicCbOption));
    }

    @Override
    public SessionConfig.PicCbConfigCollector createThirdPicCbConfig() {
        // As with the normal second layout, the uncompressed slot reuses the compressed size, and
        // any missing size config gives a null size.
        return new SessionConfig.PicCbConfigCollector(
                new SessionConfig.ImageCbConfig(mThirdCompPicCbImageFormat,
                        mThirdCompPicCbImgSizeConfig != null ? mThirdCompPicCbImgSizeConfig.getSize() : null,
                        mThirdCompPicCbOption),
                new SessionConfig.ImageCbConfig(mThirdUnCompPicCbImageFormat,
                        mThirdCompPicCbImgSizeConfig != null ? mThirdCompPicCbImgSizeConfig.getSize() : null,
                        mThirdUnCompPicCbOption),
                new SessionConfig.ImageCbConfig(mThirdRawPicCbImageFormat,
                        mThirdRawPicCbImgSizeConfig != null ? mThirdRawPicCbImgSizeConfig.getSize() : null,
                        mThirdRawPicCbOption));
    }

    @Override
    public SessionConfig.PicCbConfigCollector createFourthPicCbConfig() {
        // Same layout as the third collector: uncompressed reuses the compressed size, and missing
        // configs give null sizes.
        return new SessionConfig.PicCbConfigCollector(
                new SessionConfig.ImageCbConfig(mFourthCompPicCbImageFormat,
                        mFourthCompPicCbImgSizeConfig != null ? mFourthCompPicCbImgSizeConfig.getSize() : null,
                        mFourthCompPicCbOption),
                new SessionConfig.ImageCbConfig(mFourthUnCompPicCbImageFormat,
                        mFourthCompPicCbImgSizeConfig != null ? mFourthCompPicCbImgSizeConfig.getSize() : null,
                        mFourthUnCompPicCbOption),
                new SessionConfig.ImageCbConfig(mFourthRawPicCbImageFormat,
                        mFourthRawPicCbImgSizeConfig != null ? mFourthRawPicCbImgSizeConfig.getSize() : null,
                        mFourthRawPicCbOption));
    }

    /**
     * No-op setter used to accept and ignore a private key value.
     */
    private static void discardValueInternal(Object parameter) {
        // Do nothing.
    }

    private void notifyMainPreviewFrameInternal(@NonNull Image image, @NonNull CamCapability camCapability) {
        CallbackHelper.PreviewCallbackHelper.onPreviewFrame(SELFIE_PHOTO_TAG, mMainPreviewCallback, image, mCamDevice);
    }

    private void setFaceCorrectionInternal(Object parameter) {
        // The value is cast without a check, so a non-Boolean value throws ClassCastException.
        mEnableFaceCorrection = (Boolean) parameter;
    }

    private void prepareFusionHighResSecondPicCbConfig(@NonNull CamCapability camCapability, @NonNull DeviceConfiguration deviceConfiguration) {
        // Keeps only fusion high-res configs in the default sensor pixel mode, then takes the
        // largest whose aspect ratio matches the first compressed picture size.
        final Collection<SecStreamConfig> availableFusionHighResStreamConfigs = camCapability.getSamsungScalerAvailableFusionHighresStreamConfigs();
        final SecStreamConfig fusionHighResStreamConfig = StreamConfigUtils.getLargestStreamConfigByRatio(mFirstCompPicCbImgSizeConfig.getSize(),
                availableFusionHighResStreamConfigs.stream()
                        .filter(SelfiePhotoMaker::isDefaultSensorPixelModeInternal)
                        .collect(Collectors.toList()));

        // On a match the compressed slot is cleared and the whole second picture goes out
        // uncompressed at the fusion size, with a fixed option value.
        if (fusionHighResStreamConfig != null) {
            mSecondCompPicCbImgSizeConfig = null;
            mSecondUnCompPicCbImgSizeConfig = new PicCbImgSizeConfig(fusionHighResStreamConfig);
            mSecondUnCompPicCbOption = 514;
            CLog.i(TAG, "prepareFusionHighResSecondPicCbConfig - secondUnCompPicCbImgSizeConfig: "
                    + mSecondUnCompPicCbImgSizeConfig);
        } else {
            // With no matching config it falls back to the normal layout, though
            // mNeedFusionHighRes still selects the fusion collector later.
            CLog.e(TAG, "[ERROR] prepareFusionHighResSecondPicCbConfig - availableFusionHighResStreamConfigs is empty");
            prepareNormalSecondPicCbConfig(camCapability, deviceConfiguration);
        }
    }

    private void prepareNormalSecondPicCbConfig(@NonNull CamCapability camCapability, @NonNull DeviceConfiguration deviceConfiguration) {
        // The size config from the device configuration may be null; the option starts at 2 and
        // gets camera bits only when a size config exists.
        mSecondCompPicCbImgSizeConfig = deviceConfiguration.getSecondPicCbImgSizeConfig();
        mSecondCompPicCbOption = 2;
        Optional.ofNullable(mSecondCompPicCbImgSizeConfig)
                .ifPresent(picCbImgSizeConfig -> applyDynamicFovInternal(camCapability, picCbImgSizeConfig));
        // The option is copied after applyDynamicFovInternal has run, so both second picture slots
        // carry the same camera bits.
        mSecondUnCompPicCbImgSizeConfig = null;
        mSecondUnCompPicCbOption = mSecondCompPicCbOption;
    }

    private void applyDynamicFovInternal(CamCapability camCapability, PicCbImgSizeConfig picCbImgSizeConfig) {
        // With dynamic FOV the option gets bit 0x200; otherwise the numeric camera id goes into
        // bits 16 and up. For example, id "2" with option 2 gives 2 | (2 << 16) = 131074.
        if (camCapability.getSamsungFeatureDynamicFovAvailable()) {
            mSecondCompPicCbOption |= 0x200;
        } else if (picCbImgSizeConfig.getCameraId() != null) {
            // The camera id is parsed as a decimal integer, so a non-numeric id throws
            // NumberFormatException.
            mSecondCompPicCbOption |= Integer.parseInt(picCbImgSizeConfig.getCameraId()) << 16;
        }
    }

    private static boolean isDefaultSensorPixelModeInternal(SecStreamConfig secStreamConfig) {
        // Keeps only configs whose sensor pixel mode is MODE_DEFAULT, dropping the other modes
        // from the fusion high-res choice.
        return secStreamConfig.getSensorPixelMode() == SensorPixelMode.MODE_DEFAULT;
    }

}
