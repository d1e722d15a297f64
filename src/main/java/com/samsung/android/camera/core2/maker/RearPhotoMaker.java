/*
 * Builds the rear still-photo maker: it sets the image formats for preview, picture and thumbnail
 * callbacks, and it wires the camera device's picture and burst callbacks to the client callbacks
 * or to an AgifNode. Single shots go straight to the picture callback. Burst frames are routed by
 * looking up their sequence ID in mBurstSequenceIdMap: AGIF frames feed the AgifNode, and NORMAL
 * frames go to the burst callback. initializeMaker creates the AgifNode and releaseMaker frees it,
 * both under mPictureProcessLock, which the picture paths also take. The second picture stream is
 * configured either as a plain compressed stream or as an uncompressed fusion high-resolution
 * stream, depending on mNeedFusionHighRes.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureResult;
import android.media.Image;
import android.os.Handler;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamCapabilityContainer;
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

class RearPhotoMaker extends ProcessingPhotoMakerBase {

    public enum BurstMode {
        NORMAL,
        AGIF
    }

    /**
     * One shared tag, returned both by the static getRearPhotoTag and by getMakerTag, so the
     * anonymous callbacks log under the same name as the maker.
     */
    private static final CLog.Tag REAR_PHOTO_TAG = new CLog.Tag(RearPhotoMaker.class.getSimpleName());

    /**
     * Created in initializeMaker and set to null in releaseMaker, both under mPictureProcessLock;
     * the AGIF burst path writes frames into it while holding the same lock.
     */
    private AgifNode mAgifNode;
    /**
     * Maps a burst sequence ID to its mode, so each burst callback can pick the AGIF or the normal
     * path. An ID with no entry makes every burst callback do nothing beyond logging. The entry is
     * dropped when the request is removed. A concurrent map lets the callbacks read and remove
     * entries without taking a separate lock.
     */
    private final Map<Integer, BurstMode> mBurstSequenceIdMap = new ConcurrentHashMap<>();

    public RearPhotoMaker(Class<?> childClassName, Context context, Handler handler) {
        super(childClassName, context, handler);

        // Compressed picture streams are JPEG, while uncompressed streams, previews and thumbnails
        // are YUV_420_888; the Fourth and Raw formats are not set here and stay as the base class
        // leaves them.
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

        // Main preview frames are passed straight to the client preview callback through
        // invokePreviewFrame.
        mCamDeviceMainPreviewCallback = this::invokePreviewFrame;
        mCamDevicePictureCallback = new CamDevice.PictureCallback() {
            @Override
            public void onShutter(int sequenceId, Long timestamp) {
                CallbackHelper.PictureCallbackHelper.onShutter(getRearPhotoTag(), mPictureCallback, sequenceId,
                        timestamp, mCamDevice);
            }

            @Override
            public void onCaptureAvailable(int sequenceId, Long frameNumber) {
                RearPhotoMaker.this.sendCaptureAvailableFromHAL(sequenceId, frameNumber);
            }

            @Override
            public void onPictureTaken(ImageBuffer pictureData, ExtraBundle extraBundle,
                                       CamCapability camCapability, boolean hasThumbnailImage) {
                CLog.i(getRearPhotoTag(), "PictureCallback onPictureTaken - pictureData %s, hasThumbnailImage %b",
                        pictureData, hasThumbnailImage);

                // lockIfFlagEnabled takes the lock only while picture processing is enabled; the
                // finally block releases it on every path, including when a callback throws.
                if (mPictureProcessLock.lockIfFlagEnabled()) {
                    try {
                        ImageInfo imageInfo = pictureData.getImageInfo();
                        // Only compressed output is delivered. For any other format the frame is
                        // logged and dropped, and the client gets neither a picture nor an error
                        // callback.
                        if (ImgFormat.isCompressedFormat(imageInfo.getFormat())) {
                            // A thumbnail is built from the encoded image only when the HAL did
                            // not already supply one, which avoids sending two thumbnails for one
                            // shot.
                            if (!hasThumbnailImage) {
                                sendThumbnailFromEncodedImage(pictureData);
                            }
                            sendPictureTakenCallback(getRearPhotoTag(), mPictureCallback, pictureData, extraBundle);
                        } else {
                            CLog.e(getRearPhotoTag(), "PictureCallback onPictureTaken fail - unsupported pictureFormat"
                                    + imageInfo.getFormat());
                        }
                    } finally {
                        mPictureProcessLock.unlock();
                    }
                } else {
                    CLog.e(getRearPhotoTag(), "PictureCallback onPictureTaken fail - pictureProcess is not enabled");
                    // When processing is disabled the client receives onError with reason 0
                    // instead of a picture.
                    CallbackHelper.PictureCallbackHelper.onError(getRearPhotoTag(), mPictureCallback, 0, mCamDevice);
                }
            }

            @Override
            public void onPictureSequenceCompleted(int sequenceId, long frameNumber) {
                CLog.i(getRearPhotoTag(), "PictureCallback onPictureSequenceCompleted - sequenceId %d, frameNumber %d",
                        sequenceId, frameNumber);
            }

            @Override
            public void onError(CaptureFailure failure) {
                CLog.i(getRearPhotoTag(), "PictureCallback onError %d", failure.getReason());

                CallbackHelper.PictureCallbackHelper.onError(getRearPhotoTag(), mPictureCallback, failure.getReason(),
                        mCamDevice);
            }
        };

        mCamDeviceBurstPictureCallback = new CamDevice.BurstPictureCallback() {
            @Override
            public void onBurstPictureTaken(ImageBuffer pictureData, CamCapability camCapability,
                                            boolean hasThumbnailImage) {
                CLog.i(getRearPhotoTag(), "BurstPictureCallback onBurstPictureTaken - pictureData %s, hasThumbnailImage %b",
                        pictureData, hasThumbnailImage);
                // The sequence ID comes from the frame's own CaptureResult; without a result the
                // frame cannot be matched to a burst and is dropped.
                CaptureResult captureResult = pictureData.getImageInfo().getCaptureResult();
                if (captureResult != null) {
                    int sequenceId = captureResult.getSequenceId();
                    // Objects.equals treats the null returned for an unknown sequence ID as
                    // matching neither mode, so the frame falls through both branches.
                    if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BurstMode.AGIF)) {
                        if (mPictureProcessLock.lockIfFlagEnabled()) {
                            try {
                                // AGIF frames are pushed into the node's picture input port while
                                // the lock is held, so they cannot race with releaseMaker, which
                                // also takes the lock.
                                Node.set(mAgifNode.INPUTPORT_PICTURE, pictureData);
                            } finally {
                                mPictureProcessLock.unlock();
                            }
                        } else {
                            CLog.e(getRearPhotoTag(), "BurstPictureCallback onBurstPictureTaken fail - pictureProcess is not enabled");
                        }
                    } else if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BurstMode.NORMAL)){
                        // Unlike the AGIF branch, the normal burst path does not take
                        // mPictureProcessLock. Like single shots, it sends a thumbnail only when
                        // the HAL gave none.
                        if (!hasThumbnailImage) {
                            sendJpegThumbnail(pictureData);
                        }
                        CallbackHelper.BurstPictureCallbackHelper.onBurstPictureTaken(getRearPhotoTag(),
                                mBurstPictureCallback, pictureData, mCamDevice);
                    }
                } else {
                    CLog.e(getRearPhotoTag(), "BurstPictureCallback onBurstPictureTaken fail - captureResult is null");
                }
            }

            @Override
            public void onBurstRequestApplied(int sequenceId) {
                CLog.i(getRearPhotoTag(), "BurstPictureCallback onBurstRequestApplied - sequenceId %d", sequenceId);

                // Marks the start of a burst: the AGIF event callback is optional and is skipped
                // when none is registered, while normal bursts go through the burst callback
                // helper.
                if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BurstMode.AGIF)) {
                    Optional.ofNullable(mMakerCallbackManager.getAgifEventCallback()).ifPresent(
                            agifCallback -> agifCallback.onAgifBurstPictureStarted(sequenceId, mCamDevice));
                } else if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BurstMode.NORMAL)){
                    CallbackHelper.BurstPictureCallbackHelper.onBurstPictureStarted(getRearPhotoTag(),
                            mBurstPictureCallback, sequenceId, mCamDevice);
                }
            }

            @Override
            public void onBurstRequestRemoved(int sequenceId) {
                CLog.i(getRearPhotoTag(), "BurstPictureCallback onBurstRequestRemoved - sequenceId %d", sequenceId);
                if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BurstMode.AGIF)) {
                    Optional.ofNullable(mMakerCallbackManager.getAgifEventCallback()).ifPresent(
                            agifCallback -> agifCallback.onAgifBurstPictureCompleted(sequenceId, mCamDevice));
                } else if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BurstMode.NORMAL)){
                    CallbackHelper.BurstPictureCallbackHelper.onBurstPictureCompleted(getRearPhotoTag(),
                            mBurstPictureCallback, sequenceId, mCamDevice);
                }
                // The entry is removed only after the completion callback has been dispatched, so
                // both lookups above still see the mode for this last event.
                mBurstSequenceIdMap.remove(sequenceId);
            }

            @Override
            public void onBurstRequestError(CaptureFailure failure) {
                CLog.e(getRearPhotoTag(), "BurstPictureCallback onBurstRequestError - sequenceId %d", failure.getSequenceId());
            }
        };
    }

    public static CLog.Tag getRearPhotoTag() {
        return REAR_PHOTO_TAG;
    }

    @Override
    public CLog.Tag getMakerTag() {
        return REAR_PHOTO_TAG;
    }

    @Override
    public void prepareSecondPicCbConfig(CamCapability camCapability, DeviceConfiguration deviceConfig) {
        // Requires mFirstCompPicCbImgSizeConfig to be prepared already, because the fusion path
        // matches the ratio of its size.
        if (mNeedFusionHighRes) {
            prepareFusionHighResSecondPicCbConfig(camCapability, deviceConfig);
        } else {
            prepareNormalSecondPicCbConfig(deviceConfig);
        }
    }

    private void prepareNormalSecondPicCbConfig(DeviceConfiguration deviceConfig) {
        // Normal mode uses the configured second size with option 2; the camera ID, when present,
        // is ORed into bits 16 and up.
        mSecondCompPicCbImgSizeConfig = deviceConfig.getSecondPicCbImgSizeConfig();
        mSecondCompPicCbOption = 2;

        Optional.ofNullable(mSecondCompPicCbImgSizeConfig).ifPresent(
                sizeConfig -> applySecondCompPicCbCameraId(mSecondCompPicCbImgSizeConfig));
        // The uncompressed size config is cleared because the normal branch of
        // createSecondPicCbConfig sizes the uncompressed stream from the compressed config. The
        // uncompressed option copies the compressed option after the camera ID bits were added.
        mSecondUnCompPicCbImgSizeConfig = null;
        mSecondUnCompPicCbOption = mSecondCompPicCbOption;
    }

    private void applySecondCompPicCbCameraId(PicCbImgSizeConfig imgSizeConfig) {
        if (imgSizeConfig.getCameraId() != null) {
            // Example: camera ID "2" gives 2 | (2 << 16) = 131074. A non-numeric ID makes parseInt
            // throw NumberFormatException.
            mSecondCompPicCbOption |= (Integer.parseInt(imgSizeConfig.getCameraId()) << 16);
        }
    }

    private void prepareFusionHighResSecondPicCbConfig(CamCapability camCapability,
            DeviceConfiguration deviceConfig) {
        // Set second callback for HighResolution Capture
        Collection<CamCapabilityContainer.SecStreamConfig> availableFusionHighResStreamConfigs =
                camCapability.getSamsungScalerAvailableFusionHighresStreamConfigs();

        // Keeps only candidates in the default sensor pixel mode, then picks the largest stream
        // whose aspect ratio matches the first compressed picture size.
        CamCapabilityContainer.SecStreamConfig fusionHighResSecondStreamConfig =
                StreamConfigUtils.getLargestStreamConfigByRatio(mFirstCompPicCbImgSizeConfig.getSize(),
                        (List<CamCapabilityContainer.SecStreamConfig>) availableFusionHighResStreamConfigs.stream()
                                .filter(streamConfig -> streamConfig.getSensorPixelMode() == SensorPixelMode.MODE_DEFAULT)
                                .collect(Collectors.toList()));

        if (fusionHighResSecondStreamConfig != null) {
            // In fusion mode there is no compressed second stream; only an uncompressed stream of
            // the chosen size is configured, with option 514.
            mSecondCompPicCbImgSizeConfig = null;
            mSecondUnCompPicCbImgSizeConfig = new PicCbImgSizeConfig(fusionHighResSecondStreamConfig);
            mSecondUnCompPicCbOption = 514;

            CLog.i(TAG, "prepareFusionHighResSecondPicCbConfig - secondUnCompPicCbImgSizeConfig: " + mSecondUnCompPicCbImgSizeConfig);
        } else {
            CLog.e(TAG, "[ERROR] prepareFusionHighResSecondPicCbConfig - availableFusionHighResStreamConfigs is empty");
            // If no candidate matches, it falls back to the normal configuration, so the second
            // stream is still set up.
            prepareNormalSecondPicCbConfig(deviceConfig);
        }
    }

    @Override
    public SessionConfig.PicCbConfigCollector createFirstPicCbConfig() {
        // The first compressed and uncompressed streams share the compressed size config, which
        // must be non-null here; the raw stream gets a null size when no raw config was prepared.
        return new SessionConfig.PicCbConfigCollector(
                new SessionConfig.ImageCbConfig(mFirstCompPicCbImageFormat, mFirstCompPicCbImgSizeConfig.getSize(), mFirstCompPicCbOption),
                new SessionConfig.ImageCbConfig(mFirstUnCompPicCbImageFormat, mFirstCompPicCbImgSizeConfig.getSize(), mFirstUnCompPicCbOption),
                new SessionConfig.ImageCbConfig(mFirstRawPicCbImageFormat,
                        mFirstRawPicCbImgSizeConfig != null ? mFirstRawPicCbImgSizeConfig.getSize() : null, mFirstRawPicCbOption)
        );
    }

    @Override
    public SessionConfig.PicCbConfigCollector createSecondPicCbConfig() {
        // The fusion branch sizes the uncompressed stream from its own config; the compressed
        // entry then has a null size because prepareFusionHighResSecondPicCbConfig cleared it.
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
                            mSecondRawPicCbOption)
            );
        } else {
            // The normal branch sizes both the compressed and uncompressed entries from the
            // compressed config, matching the null uncompressed config left by
            // prepareNormalSecondPicCbConfig.
            return new SessionConfig.PicCbConfigCollector(
                    new SessionConfig.ImageCbConfig(mSecondCompPicCbImageFormat,
                            mSecondCompPicCbImgSizeConfig != null ? mSecondCompPicCbImgSizeConfig.getSize() : null,
                            mSecondCompPicCbOption),
                    new SessionConfig.ImageCbConfig(mSecondUnCompPicCbImageFormat,
                            mSecondCompPicCbImgSizeConfig != null ? mSecondCompPicCbImgSizeConfig.getSize() : null,
                            mSecondUnCompPicCbOption),
                    new SessionConfig.ImageCbConfig(mSecondRawPicCbImageFormat,
                            mSecondRawPicCbImgSizeConfig != null ? mSecondRawPicCbImgSizeConfig.getSize() : null,
                            mSecondRawPicCbOption)
            );
        }
    }

    @Override
    public SessionConfig.PicCbConfigCollector createThirdPicCbConfig() {
        // Like the first stream, the third and fourth streams size their uncompressed entry from
        // the compressed config; a missing config yields a null size rather than an exception.
        return new SessionConfig.PicCbConfigCollector(
                new SessionConfig.ImageCbConfig(mThirdCompPicCbImageFormat,
                        mThirdCompPicCbImgSizeConfig != null ? mThirdCompPicCbImgSizeConfig.getSize() : null,
                        mThirdCompPicCbOption),
                new SessionConfig.ImageCbConfig(mThirdUnCompPicCbImageFormat,
                        mThirdCompPicCbImgSizeConfig != null ? mThirdCompPicCbImgSizeConfig.getSize() : null,
                        mThirdUnCompPicCbOption),
                new SessionConfig.ImageCbConfig(mThirdRawPicCbImageFormat,
                        mThirdRawPicCbImgSizeConfig != null ? mThirdRawPicCbImgSizeConfig.getSize() : null,
                        mThirdRawPicCbOption)
        );
    }

    @Override
    public SessionConfig.PicCbConfigCollector createFourthPicCbConfig() {
        return new SessionConfig.PicCbConfigCollector(
                new SessionConfig.ImageCbConfig(mFourthCompPicCbImageFormat,
                        mFourthCompPicCbImgSizeConfig != null ? mFourthCompPicCbImgSizeConfig.getSize() : null,
                        mFourthCompPicCbOption),
                new SessionConfig.ImageCbConfig(mFourthUnCompPicCbImageFormat,
                        mFourthCompPicCbImgSizeConfig != null ? mFourthCompPicCbImgSizeConfig.getSize() : null,
                        mFourthUnCompPicCbOption),
                new SessionConfig.ImageCbConfig(mFourthRawPicCbImageFormat,
                        mFourthRawPicCbImgSizeConfig != null ? mFourthRawPicCbImgSizeConfig.getSize() : null,
                        mFourthRawPicCbOption)
        );
    }


    @Override
    public void prepareRawPicCbConfig(CamCapability camCapability, DeviceConfiguration deviceFlashConfig) {
        // Gathers the raw stream candidates: the super-night configs only when both the
        // lite-night-in-auto and the super-night capability flags are set, and the
        // super-resolution configs when that flag is set. The list may stay empty.
        List<CamCapabilityContainer.SecStreamConfig> availableStreamConfigs = new ArrayList<>();
        if (camCapability.getSamsungFeatureSupportLiteNightInAutoMode() &&
                camCapability.getSamsungFeatureSuperNightPPPAvailable()) {
            availableStreamConfigs.addAll(camCapability.getSamsungScalerAvailableSuperNightRawStreamConfigs());
        }
        if (camCapability.getSamsungFeatureRawSuperResolutionAvailable()) {
            availableStreamConfigs.addAll(camCapability.getSamsungScalerAvailableSuperResolutionRawStreamConfigs());
        }

        // Duplicates coming from the two capability lists are merged before the raw callback
        // config is chosen.
        setRawPicCbConfig(camCapability, StreamConfigUtils.getDistinctRawStreamConfigs(availableStreamConfigs));
    }

    @Override
    public void initializeMaker(CamCapability camCapability) {
        // The base initialization runs first. The AgifNode below reads
        // mFirstCompPicCbImgSizeConfig, which must be non-null at that point.
        super.initializeMaker(camCapability);

        CLog.i(REAR_PHOTO_TAG, "initializeMaker E");
        mPictureProcessLock.lock();

        try {
            // The AGIF frame size comes from CalculationUtils, given the first compressed picture
            // size and the fixed width 640.
            Size stillCaptureSize = CalculationUtils.getNearestSizeWithFixedWidth(mFirstCompPicCbImgSizeConfig.getSize(), 640);
            // Building and initializing the node under the lock keeps the AGIF burst path from
            // reaching a node that is only partly set up.
            mAgifNode = new AgifNode(stillCaptureSize, 30, mAgifNodeCallback, mContext);
            mAgifNode.initialize(true);
        } finally {
            mPictureProcessLock.unlock();
        }
        CLog.i(REAR_PHOTO_TAG, "initializeMaker X");
    }

    @Override
    public void releaseMaker(CamCapability camCapability) {
        CLog.i(REAR_PHOTO_TAG, "releaseMaker");

        mPictureProcessLock.lock();

        try {
            // Releasing the node and then nulling it under the lock, before the base release,
            // keeps a later call from releasing it twice.
            if (mAgifNode != null) {
                mAgifNode.release();
                mAgifNode = null;
            }
        } finally {
            mPictureProcessLock.unlock();
        }

        super.releaseMaker(camCapability);
    }

    @Override
    public HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        // The map is built once and cached. Later calls return the same instance, including the
        // DEVICE_ORIENTATION entry added on first use.
        if (mMakerPrivateKeySetterExecutionMap != null) {
            return mMakerPrivateKeySetterExecutionMap;
        } else {
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION,
                    RearPhotoMaker::invokeMakerPrivateKeySetter);
            return mMakerPrivateKeySetterExecutionMap;
        }
    }

    // Device orientation is accepted but ignored by this maker
    public static void invokeMakerPrivateKeySetter(Object ob) {
    }

    @Override
    public int getMakerShootingMode() {
        // Returns the fixed shooting-mode value 1 for this maker.
        return 1;
    }

    private void invokePreviewFrame(Image frame, CamCapability previewCallbackCapability) {
        CallbackHelper.PreviewCallbackHelper.onPreviewFrame(REAR_PHOTO_TAG, mMainPreviewCallback, frame, mCamDevice);
    }

    @Override
    public int getDsExtraInfo(CaptureResult previewResult, CamCapability previewCallbackCapability) {
        // Starts from the base bits and ORs in more. Example: base 0x1, extra post-processing
        // needed and no overheat gives 0x200001; adding distortion bits sets further flags in the
        // same value.
        int dsExtraInfo = super.getDsExtraInfo(previewResult, previewCallbackCapability);
        dsExtraInfo |= isExtraPostProcessCondition(previewResult, previewCallbackCapability)
                && !isOverHeatCondition() ? 0x200000 : 0;
        dsExtraInfo |= getDistortionDsExtraInfo(previewCallbackCapability);
        return dsExtraInfo;
    }

    public boolean isExtraPostProcessCondition(CaptureResult previewResult, CamCapability previewCallbackCapability) {
        // Wraps the preview result in a TotalCaptureMetadata so the Unihal helper can test the
        // beauty effect; a new wrapper is built on every call.
        TotalCaptureMetadata previewTotalCaptureMetadata =
                new TotalCaptureMetadata(new InMemoryCaptureResult(previewResult));
        boolean isBeauty = UnihalMetadataUtils.isUnihalBeautyEffectEnabled(previewTotalCaptureMetadata, previewCallbackCapability);
        // Also true whenever mPictureEncodeFormat equals the fixed value 1212500294, even without
        // beauty.
        return isBeauty || 1212500294 == mPictureEncodeFormat;
    }

    /**
     * Forwards AgifNode events to the client. Completion and progress go to the optional AGIF
     * event callback and are skipped when it is absent; thumbnails go to the thumbnail callback.
     */
    private final AgifNode.NodeCallback mAgifNodeCallback = new AgifNode.NodeCallback() {
        private void dispatchCompleteCallback(File file, Size size, AgifEventCallback callback) {
            callback.onCaptureResult(file, size, mCamDevice);
        }

        private void dispatchProgressCallback(AgifEventCallback callback) {
            // The count sent to the client is read from mAgifNode, not taken from the progress
            // argument of onProgress.
            callback.onProgress(mAgifNode.getCurrentCaptureCount(), mCamDevice);
        }

        @Override
        public void onComplete(File file, Size thumbnailSize) {
            Optional.ofNullable(mMakerCallbackManager.getAgifEventCallback()).ifPresent(
                    agifCallback -> dispatchCompleteCallback(file, thumbnailSize, agifCallback));
        }

        @Override
        public void onProgress(int progress) {
            Optional.ofNullable(mMakerCallbackManager.getAgifEventCallback()).ifPresent(
                    agifCallback -> dispatchProgressCallback(agifCallback));
        }

        @Override
        public void onThumbnail(ByteBuffer thumbnailData, Size size, CaptureResult captureResult) {
            // The AGIF thumbnail is always reported as JPEG, together with its size and capture
            // result.
            CallbackHelper.ThumbnailCallbackHelper.onThumbnailTaken(getRearPhotoTag(), mThumbnailCallback, thumbnailData,
                    ImgFormat.JPEG, size, captureResult, mCamDevice);
        }
    };
}
