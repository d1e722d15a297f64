/*
 * Drives still capture for shooting mode 38 with JPEG compressed pictures, a YUV_420_888 preview
 * callback and thumbnail, and a raw picture stream whose format and size are chosen from the
 * camera capability. initializeMaker creates and initializes an MfrpNodeBase after the base setup,
 * and releaseMaker releases it before the base teardown, both taking the preview lock and then the
 * picture lock. While that node exists and is activated, each preview CaptureResult is handed to
 * it. Three private keys feed setters for DNG compression, HDR mode and save option.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureResult;
import android.media.Image;
import android.os.Handler;
import android.util.Size;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamCapabilityContainer;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.PrivateMetadata;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.PicCbImgSizeConfig;
import com.samsung.android.camera.core2.container.SensorPixelMode;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.mfrp.MfrpNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * This instance has a role of a PhotoMaker for Expert RAW
 */
class ExpertRawPhotoMaker extends ProcessingPhotoMakerBase {
    @NonNull
    private static final CLog.Tag EXPERT_RAW_PHOTO_TAG = new CLog.Tag("ExpertRawPhotoMaker");

    /**
     * Default save option, replaced through the PRO_EXPERT_SAVE_OPTION key; its setter unboxes
     * with an int cast, so a null value throws NullPointerException, unlike the Integer HDR mode,
     * which accepts null.
     */
    private int mProExpertSaveOption = 3;
    private PrivateMetadata.DngLinearCompressionMode mLinearCompressionMode;
    private Integer mHDRMode;
    protected byte[] mEvList = new byte[21];
    /**
     * Read when the MFRP node is built in initializeMaker, so a subclass must set it in its
     * constructor, as the high-res subclass does, for it to take effect.
     */
    protected boolean mIsHighResMode = false;

    /**
     * Null before initializeMaker and after releaseMaker; onPreviewResult checks for null, so
     * preview results arriving outside that window are ignored.
     */
    private MfrpNodeBase mMpiMfrpNode;

    //! @brief Default maker constructor.
    public ExpertRawPhotoMaker(@NonNull Class<?> makerClass, @NonNull Context context,
                               @NonNull Handler cbHandler) {
        super(makerClass, context, cbHandler);
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
        mThumbnailCbImageFormat = ImageFormat.YUV_420_888;

        mCamDeviceMainPreviewCallback = this::forwardPreviewFrame;
    }

    @Override
    public int getMakerShootingMode() {
        return 38;
    }

    @Override
    public @NonNull CLog.Tag getMakerTag() {
        return EXPERT_RAW_PHOTO_TAG;
    }

    @Override
    public @Nullable SessionConfig.PreviewCbConfigCollector createPreviewCbConfig(@NonNull CamCapability
                                                                                          cameraCapability) {
        return new SessionConfig.PreviewCbConfigCollector(
                new SessionConfig.ImageCbConfig(
                        mMainPreviewCbImageFormat, mMainPreviewCbSize, mMainPreviewCbOption), null);
    }

    @Override
    public @Nullable SessionConfig.PicCbConfigCollector createFirstPicCbConfig() {
        // The raw part takes mFirstRawPicCbImageFormat as stored and a null size when no raw size
        // config was chosen, reflecting whatever the raw config methods last set.
        return new SessionConfig.PicCbConfigCollector(new SessionConfig.ImageCbConfig(mFirstCompPicCbImageFormat,
                mFirstCompPicCbImgSizeConfig.getSize(), mFirstCompPicCbOption),
                null,
                new SessionConfig.ImageCbConfig(mFirstRawPicCbImageFormat,
                        mFirstRawPicCbImgSizeConfig != null ? mFirstRawPicCbImgSizeConfig.getSize() : null,
                        mFirstRawPicCbOption));
    }

    @Override
    public @Nullable SessionConfig.PicCbConfigCollector createSecondPicCbConfig() {
        // Only the first picture callback stream is configured; the second, third and fourth
        // collectors and the depth collector are all null.
        return null;
    }

    @Override
    public @Nullable SessionConfig.PicCbConfigCollector createThirdPicCbConfig() {
        return null;
    }

    @Override
    public @Nullable SessionConfig.PicCbConfigCollector createFourthPicCbConfig() {
        return null;
    }

    @Override
    public @Nullable SessionConfig.DepthCbConfigCollector createDepthCbConfig() {
        return null;
    }

    @Override
    @CallSuper
    public void initializeMaker(@NonNull CamCapability cameraCapability) {
        super.initializeMaker(cameraCapability);

        CLog.i(getMakerTag(), "initializeMaker E");
        // Preview lock then picture lock, the same order releaseMaker uses, so the two paths never
        // each hold one lock while waiting for the other.
        mPreviewProcessLock.lock();
        try {
            mPictureProcessLock.lock();
            try {
                final MfrpNodeBase.MfrpInitParam mfrpInitParam = new MfrpNodeBase.MfrpInitParam(cameraCapability, mContext, mIsHighResMode);
                mMpiMfrpNode = NodeFactory.create(MfrpNodeBase.class, mfrpInitParam, null);
                mMpiMfrpNode.initialize(true);
            } finally {
                mPictureProcessLock.unlock();
            }
        } finally {
            mPreviewProcessLock.unlock();
        }
        CLog.i(getMakerTag(), "initializeMaker X");
    }

    @Override
    public void releaseMaker(@NonNull CamCapability cameraCapability) {
        CLog.i(getMakerTag(), "releaseMaker");
        mPreviewProcessLock.lock();
        try {
            mPictureProcessLock.lock();
            try {
                // The null check makes a second release, or a release without initialize, a no-op
                // for the node; nulling the field stops onPreviewResult from using it.
                if (mMpiMfrpNode != null) {
                    mMpiMfrpNode.release();
                    mMpiMfrpNode = null;
                }
            } finally {
                mPictureProcessLock.unlock();
            }

        } finally {
            mPreviewProcessLock.unlock();
        }
        super.releaseMaker(cameraCapability);
    }

    @Override
    public int getDsCondition(@Nullable CaptureResult result) {
        // Returns the same constant for every result, including null, so nothing in the capture
        // result changes it.
        return 11141120;
    }

    @Override
    public void onPreviewResult(@NonNull CaptureResult result, @Nullable CamCapability cameraCapability) {
        // Only an existing, activated node receives the result; a node created but not yet
        // activated sees no preview results.
        Optional.ofNullable(mMpiMfrpNode)
                .filter(MfrpNodeBase::isActivated)
                .ifPresent(processingNode -> applyLatestRepeatingCaptureResult(result, processingNode));
    }

    @Override
    public HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        // Built once on the first call from the base map plus three keys; later calls return the
        // same cached map, and any of these keys the base also maps is overridden.
        if (mMakerPrivateKeySetterExecutionMap == null) {
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();

            mMakerPrivateKeySetterExecutionMap
                    .put(MakerPrivateKey.DNG_LINEAR_COMPRESSION_MODE, this::setLinearCompressionModeValue);
            mMakerPrivateKeySetterExecutionMap
                    .put(MakerPrivateKey.MFRP_HDR_MODE, this::setHdrModeValue);
            mMakerPrivateKeySetterExecutionMap
                    .put(MakerPrivateKey.PRO_EXPERT_SAVE_OPTION, this::setProExpertSaveOptionValue);
        }
        return mMakerPrivateKeySetterExecutionMap;
    }

    private void setLinearCompressionModeValue(Object object) {
        mLinearCompressionMode = (PrivateMetadata.DngLinearCompressionMode) object;
    }

    private void setHdrModeValue(Object object) {
        mHDRMode = (Integer) object;
    }

    private void setProExpertSaveOptionValue(Object object) {
        mProExpertSaveOption = (int) object;
    }

    @Override
    public void prepareRawPicCbConfig(@NonNull CamCapability cameraCapability,
                                      @NonNull DeviceConfiguration deviceConfiguration) {
        final List<CamCapabilityContainer.SecStreamConfig> sizeList = cameraCapability.getSamsungScalerAvailableProRawStreamConfigs();
        // With no pro raw stream configs the raw size is derived here: the first listed raw
        // picture size when the capability is limited to its maximum raw size, otherwise the
        // maximum-in-ratio result for the first picture size against the JPEG sizes of the current
        // stream type.
        if (sizeList.isEmpty()) {
            final Size rawMaxSize = cameraCapability.getSamsungFeatureMaxRawSizeOnly() ?
                    cameraCapability.getRawPictureSizes().get(0) :
                    CalculationUtils.getMaximumSizeInRatio(
                            deviceConfiguration.getFirstPicCbImgSizeConfig().getSize(),
                            cameraCapability.getSamsungScalerAvailableJpegPictureSizes(deviceConfiguration.getParameters().getStreamType().getValue()));

            mFirstRawPicCbImageFormat = ImageFormat.RAW_SENSOR;
            // The format is RAW_SENSOR even when no size was found; then the size config is null
            // and createFirstPicCbConfig passes a null raw size.
            mFirstRawPicCbImgSizeConfig = Optional.ofNullable(rawMaxSize)
                    .map(size -> createRawPicCbConfig(cameraCapability, size))
                    .orElse(null);
            return;
        }
        setRawPicCbConfig(cameraCapability, sizeList);
    }

    @Override
    public void setRawPicCbConfig(@NonNull CamCapability cameraCapability,
                                  @NonNull List<CamCapabilityContainer.SecStreamConfig> secStreamConfigs) {
        // Reset first so that if no config matches the pixel mode, the raw stream stays UNKNOWN
        // with no size instead of keeping an earlier choice.
        mFirstRawPicCbImageFormat = ImageFormat.UNKNOWN;
        mFirstRawPicCbImgSizeConfig = null;
        // A compressed picture width of 8160 selects MODE_MAXIMUM_RESOLUTION and 4000 selects
        // MODE_DEFAULT; the boundary width 5472 itself counts as maximum resolution.
        final SensorPixelMode secStreamSensorPixelMode = mFirstCompPicCbImgSizeConfig.getSize().getWidth() >= 5472 ?
                SensorPixelMode.MODE_MAXIMUM_RESOLUTION : SensorPixelMode.MODE_DEFAULT;
        // The first config in list order with the same pixel mode wins, and its device id becomes
        // the camera id of the raw size config.
        secStreamConfigs.stream()
                .filter(secStreamConfig -> matchesSensorPixelMode(secStreamSensorPixelMode, secStreamConfig))
                .findFirst()
                .ifPresent(secStreamConfig -> {
                    mFirstRawPicCbImageFormat = secStreamConfig.getFormat();
                    final String cameraId = Integer.toString(secStreamConfig.getDeviceId());
                    mFirstRawPicCbImgSizeConfig = new PicCbImgSizeConfig(secStreamConfig.getSize(), cameraId);
                });
    }

    private static boolean matchesSensorPixelMode(@NonNull SensorPixelMode pictureSizeSensorPixelMode,
                                                  @NonNull CamCapabilityContainer.SecStreamConfig secStreamConfig) {
        final SensorPixelMode secStreamSensorPixelMode = secStreamConfig.getSensorPixelMode();
        return secStreamSensorPixelMode == pictureSizeSensorPixelMode;
    }

    private static void applyLatestRepeatingCaptureResult(@NonNull CaptureResult result,
                                                          @NonNull MfrpNodeBase processingNode) {
        processingNode.setLatestRepeatingCaptureResult(result);
    }

    private void forwardPreviewFrame(@NonNull Image frame, @NonNull CamCapability capability) {
        // When the lock is not taken the frame is dropped without reaching mMainPreviewCallback;
        // otherwise the lock is held during the callback and released in finally.
        if (!mPreviewProcessLock.lockIfFlagEnabled()) {
            return;
        }
        try {
            CallbackHelper.PreviewCallbackHelper.onPreviewFrame(EXPERT_RAW_PHOTO_TAG, mMainPreviewCallback, frame, mCamDevice);
        } finally {
            mPreviewProcessLock.unlock();
        }
    }

    private static @NonNull PicCbImgSizeConfig createRawPicCbConfig(@NonNull CamCapability cameraCapability,
                                                                    @NonNull Size raw16PictureSize) {
        // The size config is bound to the capability's own camera id, unlike setRawPicCbConfig,
        // which uses the stream config's device id.
        return new PicCbImgSizeConfig(raw16PictureSize, cameraCapability.getCameraId());
    }
}
