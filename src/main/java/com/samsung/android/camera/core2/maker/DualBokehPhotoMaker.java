/*
 * Sets up a capture session that uses two physical cameras, a main one and a sub one, and runs
 * palm and scene detection on preview frames in the background. connectCamDevice records the main
 * and sub physical IDs, the requested result picture size and the optional super-night raw stream
 * list, and only then delegates to the base connect. The prepare methods work out stream sizes and
 * raw slot assignments from those values and the capability lists, and the create methods turn
 * them into session stream configs tied to the main or sub ID. initializeMaker builds the palm and
 * scene detection nodes and releaseMaker drops them, so the key setters that use those nodes only
 * work between those two calls. Preview frames and node setup or teardown all go through
 * mPreviewProcessLock.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureResult;
import android.media.Image;
import android.os.Handler;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamCapabilityContainer;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.CamDeviceRequestOptions;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.callback.MakerStateCallback;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.PicCbImgSizeConfig;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.palm.ArcPalmNode;
import com.samsung.android.camera.core2.node.sceneDetection.SceneDetectionNodeBase;
import com.samsung.android.camera.core2.util.ArrayUtils;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.StringUtils;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

class DualBokehPhotoMaker extends ProcessingPhotoMakerBase {
    private static final CLog.Tag DUAL_BOKEH_PHOTO_TAG = new CLog.Tag("DualBokehPhotoMaker");

    /**
     * Records which raw picture slot (FIRST_RAW, SECOND_RAW or THIRD_RAW) each raw use was given.
     * prepareRawPicCbConfig clears and refills it, and createFirstPicCbConfig checks whether
     * CONFIDENCE_DATA is present to choose the first raw stream's camera and option.
     */
    private final Map<RawStreamUsage, CamDeviceRequestOptions.PictureRequestType> mRawStreamPicTypeMap = new EnumMap<>(RawStreamUsage.class);

    private final ArcPalmNode.NodeCallback mPalmNodeCallback;

    private final SceneDetectionNodeBase.NodeCallback mSceneDetectionCallback;

    /**
     * Holds the main and sub physical IDs, ordered by StringUtils.NumComparator. It is the
     * physical camera set for the still request builder that covers both cameras.
     */
    private Set<String> mDualBokehIds;
    private String mMainPhysicalId;
    private String mSubPhysicalId;

    /**
     * Taken from the device configuration's first picture callback size. It is the target ratio
     * and size that the first and second JPEG stream sizes are chosen against.
     */
    private Size mResultPictureSize;

    /**
     * Created in initializeMaker and set back to null in releaseMaker. It is only used or replaced
     * while mPreviewProcessLock is held.
     */
    private MakerUtils.BgNodeChainExecutor mDualBokehBgNodeChainExecutor;
    private ArcPalmNode mArcPalmNode;
    private SceneDetectionNodeBase mSceneDetectionNode;

    /**
     * Set in connectCamDevice. It is null when bokeh night is not available, and otherwise
     * supplies the night raw configs that prepareRawPicCbConfig places into free raw slots.
     */
    private List<CamCapabilityContainer.SecStreamConfig> mSuperNightRawStreamConfigList;

    public DualBokehPhotoMaker(Class<?> makerShootingMode, Context context, Handler handler) {
        super(makerShootingMode, context, handler);
        mPalmNodeCallback = new PalmDetectionNodeCallback(this);
        mSceneDetectionCallback = new SceneDetectionNodeCallback(this);
        // The main picture stream is JPEG. Uncompressed picture, preview and thumbnail streams are
        // YUV_420_888, and the depth stream uses DEPTH16.
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
        mFirstUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mSecondUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mPictureDepthCbImageFormat = ImageFormat.DEPTH16;
        mThumbnailCbImageFormat = ImageFormat.YUV_420_888;
        // Every main preview frame goes into the background palm and scene detection chain. No
        // preview image is delivered to a client from here.
        mCamDeviceMainPreviewCallback = (image, camCapability) -> executeBgPreviewChain(this, image, camCapability);
        mCamDevicePictureCallback = new CamDevice.PictureCallback() {
            @Override
            public void onCaptureAvailable(int sequenceId, Long frameNumber) {
                sendCaptureAvailableFromHAL(sequenceId, frameNumber);
            }

            @Override
            public void onError(CaptureFailure failure) {
                CLog.i(DUAL_BOKEH_PHOTO_TAG, "PictureCallback onError %d", failure.getReason());
                CallbackHelper.PictureCallbackHelper.onError(DUAL_BOKEH_PHOTO_TAG, mPictureCallback, failure.getReason(), mCamDevice);
            }

            @Override
            public void onPictureSequenceCompleted(int sequenceId, long frameNumber) {
                CLog.i(DUAL_BOKEH_PHOTO_TAG, "PictureCallback onPictureSequenceCompleted - sequenceId %d, frameNumber %d", sequenceId, frameNumber);
            }

            @Override
            public void onPictureTaken(ImageBuffer pictureData, ExtraBundle extraBundle, CamCapability camCapability, boolean hasThumbnailImage) {
                CLog.i(DUAL_BOKEH_PHOTO_TAG, "PictureCallback onPictureTaken - pictureData %s, hasThumbnailImage %b", pictureData, hasThumbnailImage);
                // The picture is handled only while the picture process flag is enabled. Otherwise
                // the client gets REASON_ERROR instead of a picture.
                if (mPictureProcessLock.lockIfFlagEnabled()) {
                    try {
                        ImageInfo imageInfo = pictureData.getImageInfo();
                        if (ImgFormat.isCompressedFormat(imageInfo.getFormat())) {
                            // If the HAL gave no thumbnail with this picture, one is made from the
                            // encoded image before the picture itself is delivered.
                            if (!hasThumbnailImage) {
                                sendThumbnailFromEncodedImage(pictureData);
                            }
                            sendPictureTakenCallback(DUAL_BOKEH_PHOTO_TAG, mPictureCallback, pictureData, extraBundle);
                        } else {
                            // Uncompressed pictures are logged and not delivered. No error
                            // callback is sent in this case.
                            CLog.e(DUAL_BOKEH_PHOTO_TAG, "PictureCallback onPictureTaken fail - unsupported pictureFormat" + imageInfo.getFormat());
                        }
                    } finally {
                        mPictureProcessLock.unlock();
                    }
                } else {
                    CLog.e(DUAL_BOKEH_PHOTO_TAG, "PictureCallback onPictureTaken fail - pictureProcess is not enabled");
                    CallbackHelper.PictureCallbackHelper.onError(DUAL_BOKEH_PHOTO_TAG, mPictureCallback, CaptureFailure.REASON_ERROR, mCamDevice);
                }
            }

            @Override
            public void onShutter(int sequenceId, Long frameNumber) {
                CallbackHelper.PictureCallbackHelper.onShutter(DUAL_BOKEH_PHOTO_TAG, mPictureCallback, sequenceId, frameNumber, mCamDevice);
            }
        };
    }

    public static CLog.Tag getDualBokehTag() {
        return DUAL_BOKEH_PHOTO_TAG;
    }

    private Integer applyPalmDetectionEnabledKey(Object object) throws CamAccessException {
        // A null argument fails while being unboxed to boolean.
        boolean isEnabled = (boolean) object;
        return applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION, isEnabled);
    }

    private Integer applyPalmDetectionModeKey(Object object) throws CamAccessException {
        Integer mode = (Integer) object;
        // The repeating key receives whatever mArcPalmNode.setMode returns for this mode, so the
        // node is updated before the request value is applied.
        return applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION, mArcPalmNode.setMode(mode));
    }

    private Integer applySceneDetectionModeKey(Object object) throws CamAccessException {
        Integer mode = (Integer) object;
        // Scene detection is switched on in the repeating request only for a positive mode: 0
        // gives false, 1 gives true, and a negative value also gives false.
        return applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_SCENE_DETECTION, mode > 0);
    }

    private void setDeviceOrientationKey(Object object) {
        Integer orientation = (Integer) object;
        setDeviceOrientation(orientation);
    }

    private void setPalmDetectionEnabledKey(Object object) {
        boolean isEnabled = (boolean) object;
        // Enabled maps to node mode 2 and disabled to mode 0. This calls the node directly and
        // does not touch the repeating request.
        mArcPalmNode.setMode(isEnabled ? 2 : 0);
    }

    private void setPalmDetectionIntervalKey(Object object) {
        Long value = (Long) object;
        mArcPalmNode.setInterval(value);
    }

    private void setSceneDetectionModeKey(Object object) {
        Integer mode = (Integer) object;
        mSceneDetectionNode.setSceneDetectMode(mode);
    }

    private void executeBgPreviewChainLocked(Image image, CamCapability camCapability) {
        // lockIfFlagEnabled returns false when preview processing is disabled, and the frame is
        // then skipped. Holding the lock keeps releaseMaker from releasing the executor while a
        // frame is running.
        if (mPreviewProcessLock.lockIfFlagEnabled()) {
            try {
                mDualBokehBgNodeChainExecutor.execute(image, new ExtraBundle());
            } finally {
                mPreviewProcessLock.unlock();
            }
        }
    }

    private void sendRepeatingResultToSceneDetectionLocked(CaptureResult result, SceneDetectionNodeBase sceneDetectionNode) {
        // The second argument is true only while no IPP capture is in progress (mIsIPPCapturing is
        // false).
        sceneDetectionNode.onRepeatingCaptureResult(result, !mIsIPPCapturing);
    }

    /**
     * A night raw config from the main physical camera counts as NIGHT_MAIN, and one from any
     * other device counts as NIGHT_SUB. The config takes the first empty slot, checked in the
     * order first, second, third. When all three are taken, the config is ignored. Example: if
     * confidence data already holds the first slot and the third is empty, a main config gets
     * SECOND_RAW and a following sub config gets THIRD_RAW. A second config with the same use
     * overwrites that use's entry in mRawStreamPicTypeMap.
     */
    private void addRawPicCbConfigLocked(CamCapabilityContainer.SecStreamConfig secStreamConfig) {
        String id = Integer.toString(secStreamConfig.getDeviceId());
        RawStreamUsage rawStreamUsage;
        if (id.equals(mMainPhysicalId)) {
            rawStreamUsage = RawStreamUsage.NIGHT_MAIN;
        } else {
            rawStreamUsage = RawStreamUsage.NIGHT_SUB;
        }

        if (mFirstRawPicCbImgSizeConfig == null) {
            mFirstRawPicCbImageFormat = ImageFormat.RAW_SENSOR;
            mFirstRawPicCbImgSizeConfig = new PicCbImgSizeConfig(secStreamConfig.getSize(), id);
            mRawStreamPicTypeMap.put(rawStreamUsage, CamDeviceRequestOptions.PictureRequestType.FIRST_RAW);
        } else if (mSecondRawPicCbImgSizeConfig == null) {
            mSecondRawPicCbImageFormat = ImageFormat.RAW_SENSOR;
            mSecondRawPicCbImgSizeConfig = new PicCbImgSizeConfig(secStreamConfig.getSize(), id);
            mRawStreamPicTypeMap.put(rawStreamUsage, CamDeviceRequestOptions.PictureRequestType.SECOND_RAW);
        } else if (mThirdRawPicCbImgSizeConfig == null) {
            mThirdRawPicCbImageFormat = ImageFormat.RAW_SENSOR;
            mThirdRawPicCbImgSizeConfig = new PicCbImgSizeConfig(secStreamConfig.getSize(), id);
            mRawStreamPicTypeMap.put(rawStreamUsage, CamDeviceRequestOptions.PictureRequestType.THIRD_RAW);
        }
    }

    private void prepareRawPicCbConfigsLocked(List<CamCapabilityContainer.SecStreamConfig> secRawConfigList) {
        // Configs are added in list order, so the list order decides which slot each one gets.
        secRawConfigList.forEach(ds -> addRawPicCbConfig(this, ds));
    }

    /**
     * Both nodes must already exist, which means initializeMaker has run and releaseMaker has not.
     */
    private void setDeviceOrientation(int orientation) {
        mArcPalmNode.setDeviceOrientation(orientation);
        mSceneDetectionNode.setDeviceOrientation(orientation);
    }

    @Override
    public synchronized void connectCamDevice(CamDevice camDevice, DeviceConfiguration deviceConfiguration, MakerStateCallback callback, Handler handler) throws CamAccessException {
        CamCapability camCapability = camDevice.getCamCapability();

        mDualBokehIds = new TreeSet<>(new StringUtils.NumComparator());
        // This is read before the base connect so the prepare methods can size streams against it.
        mResultPictureSize = deviceConfiguration.getFirstPicCbImgSizeConfig().getSize();
        try {
            String mainId = camCapability.getSamsungLogicalMultiCameraMainPhysicalId();
            mMainPhysicalId = mainId;
            mDualBokehIds.add(mainId);
        } catch (IllegalArgumentException e) {
            // The error is rethrown with the HAL message kept. mMainPhysicalId is then left as it
            // was before this call.
            throw new IllegalArgumentException("Null MainPhysicalId received from HAL with error -" + e.getMessage());
        }

        // The sub camera is the first physical ID, in iteration order, that differs from the main
        // one. If there is none, mSubPhysicalId is not assigned by this call.
        for (String sub : camCapability.getPhysicalCameraIds()) {
            if (!Objects.equals(sub, mMainPhysicalId)) {
                mSubPhysicalId = sub;
                mDualBokehIds.add(mSubPhysicalId);
                break;
            }
        }

        if (camCapability.getSamsungFeatureBokehNightAvailable()) {
            mSuperNightRawStreamConfigList = camCapability.getSamsungScalerAvailableSuperNightRawStreamConfigs();
        } else {
            mSuperNightRawStreamConfigList = null;
        }

        CLog.i(DUAL_BOKEH_PHOTO_TAG, "DualBokehIds : %s MainId : %s SubId : %s",
                mDualBokehIds, mMainPhysicalId, mSubPhysicalId);

        // The IDs, result size and night raw list are all set before this point, because the
        // prepare and create methods read them.
        super.connectCamDevice(camDevice, deviceConfiguration, callback, handler);
        CLog.i(DUAL_BOKEH_PHOTO_TAG, "connectCamDevice : ResultPictureSize=%s, FirstCompPicCbImgSizeConfig=%s SecondCompPicCbImgSizeConfig=%s",
                mResultPictureSize, mFirstCompPicCbImgSizeConfig, mSecondCompPicCbImgSizeConfig);
    }

    @Override
    public SessionConfig.DepthCbConfigCollector createDepthCbConfig() {
        // The depth stream always comes from the main physical camera. Its size is null when
        // prepareDepthCbConfig found no depth sizes.
        return new SessionConfig.DepthCbConfigCollector(null,
                new SessionConfig.ImageCbConfig(mPictureDepthCbImageFormat,
                        mPictureDepthCbImageSize, mPictureDepthCbOption,
                        mMainPhysicalId)
        );
    }

    @Override
    public SessionConfig.PicCbConfigCollector createFirstPicCbConfig() {
        String rawTargetCameraId = mMainPhysicalId;
        // The raw stream uses the main camera by default. If the first raw slot holds a night
        // config rather than confidence data, the stream uses that config's camera ID. The
        // confidence data config is built with a null camera ID, which is why main is kept in that
        // case.
        if (mRawStreamPicTypeMap.get(RawStreamUsage.CONFIDENCE_DATA) == null
                && mFirstRawPicCbImgSizeConfig != null) {
            rawTargetCameraId = mFirstRawPicCbImgSizeConfig.getCameraId();
        }

        return new SessionConfig.PicCbConfigCollector(
                new SessionConfig.ImageCbConfig(mFirstCompPicCbImageFormat,
                        mFirstCompPicCbImgSizeConfig.getSize(), mFirstCompPicCbOption,
                        mMainPhysicalId),
                new SessionConfig.ImageCbConfig(mFirstUnCompPicCbImageFormat,
                        mFirstCompPicCbImgSizeConfig.getSize(), mFirstUnCompPicCbOption,
                        mMainPhysicalId),
                new SessionConfig.ImageCbConfig(mFirstRawPicCbImageFormat,
                        mFirstRawPicCbImgSizeConfig != null ? mFirstRawPicCbImgSizeConfig.getSize() : null,
                        mRawStreamPicTypeMap.get(RawStreamUsage.CONFIDENCE_DATA) != null ? mPictureDepthCbOption : mFirstRawPicCbOption,
                        rawTargetCameraId)
        );
    }

    @Override
    public SessionConfig.PicCbConfigCollector createFourthPicCbConfig() {
        return null;
    }

    @Override
    public synchronized void createMakerRequestBuilder() throws CamAccessException {
        // Without a connected device, no builders are made and the method returns without an
        // error.
        if (mCamDevice == null) {
            CLog.e(DUAL_BOKEH_PHOTO_TAG, "createMakerRequestBuilder fail - mCamDevice is null");
            return;
        }
        // Four builders are made: a still capture builder for main only, one for sub only, a
        // preview builder with no physical set, and a still capture builder for both IDs.
        createRequestBuilder(mCamDevice, mPictureRequestBuilderMap, CameraDevice.TEMPLATE_STILL_CAPTURE,
                new TreeSet<>(Collections.singleton(mMainPhysicalId)));
        createRequestBuilder(mCamDevice, mPictureRequestBuilderMap, CameraDevice.TEMPLATE_STILL_CAPTURE,
                new TreeSet<>(Collections.singleton(mSubPhysicalId)));
        createRequestBuilder(mCamDevice, mPreviewRequestBuilderMap, CameraDevice.TEMPLATE_PREVIEW, null);
        createRequestBuilder(mCamDevice, mPictureRequestBuilderMap, CameraDevice.TEMPLATE_STILL_CAPTURE, mDualBokehIds);
    }

    @Override
    public SessionConfig.PreviewCbConfigCollector createPreviewCbConfig(CamCapability camCapability) {
        // Only a main preview callback stream is configured. The second preview slot is null.
        return new SessionConfig.PreviewCbConfigCollector(
                new SessionConfig.ImageCbConfig(mMainPreviewCbImageFormat, mMainPreviewCbSize, mMainPreviewCbOption), null);
    }

    @Override
    public SessionConfig.PicCbConfigCollector createSecondPicCbConfig() {
        // The second picture set comes from the sub camera and has no compressed stream. The YUV
        // stream uses the second JPEG size. The raw stream uses the second slot's size and camera,
        // and falls back to the main ID when that slot is empty.
        return new SessionConfig.PicCbConfigCollector(
                null,
                new SessionConfig.ImageCbConfig(mSecondUnCompPicCbImageFormat,
                        mSecondCompPicCbImgSizeConfig.getSize(), mSecondUnCompPicCbOption,
                        mSubPhysicalId),
                new SessionConfig.ImageCbConfig(mSecondRawPicCbImageFormat,
                        mSecondRawPicCbImgSizeConfig != null ? mSecondRawPicCbImgSizeConfig.getSize() : null,
                        mSecondRawPicCbOption,
                        mSecondRawPicCbImgSizeConfig != null
                                ? mSecondRawPicCbImgSizeConfig.getCameraId()
                                : mMainPhysicalId)
        );
    }

    @Override
    public SessionConfig.PicCbConfigCollector createThirdPicCbConfig() {
        return null;
    }

    @Override
    public SessionConfig.ImageCbConfig createThumbnailCbConfig() {
        return new SessionConfig.ImageCbConfig(mThumbnailCbImageFormat, mThumbnailCbImageSize, mThumbnailCbOption,
                mMainPhysicalId);
    }

    @Override
    public HashMap<MakerPrivateKey<?>, ApplyRepeatingKeyExecutor<Object, Integer>> getApplyRepeatingKeyExecutionMap() {
        // The map is built once from the base map with three extra keys, and later calls return
        // the cached map.
        if (mApplyRepeatingKeyExecutionMap == null) {
            mApplyRepeatingKeyExecutionMap = super.getApplyRepeatingKeyExecutionMap();
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION, (arg) -> applyPalmDetectionEnabled(this, arg));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.PALM_DETECTION_MODE, (arg) -> applyPalmDetectionMode(this, arg));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.SCENE_DETECTION_MODE, (arg) -> applyRepeatingSceneDetectionMode(this, arg));
        }
        return mApplyRepeatingKeyExecutionMap;
    }

    @Override
    public int getDsExtraInfo(CaptureResult result, CamCapability camCapability) {
        // Bit 0x10000 is set on top of the base value. For example, a base value of 0x3 becomes
        // 0x10003.
        return super.getDsExtraInfo(result, camCapability) | 0x10000;
    }

    @Override
    public HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        // Built once and then cached. The SCENE_DETECTION_MODE setter only changes the node's
        // mode, while the repeating map entry for the same key switches the repeating request on
        // or off.
        if (mMakerPrivateKeySetterExecutionMap == null) {
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION, (arg) -> setDeviceOrientationFromKey(this, arg));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION, (arg) -> setPalmDetectionEnabled(this, arg));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_INTERVAL, (arg) -> setPalmDetectionInterval(this, arg));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SCENE_DETECTION_MODE, (arg) -> applySceneDetectionMode(this, arg));
        }
        return mMakerPrivateKeySetterExecutionMap;
    }

    @Override
    public int getMakerShootingMode() {
        return 21;
    }

    @Override
    public CLog.Tag getMakerTag() {
        return DUAL_BOKEH_PHOTO_TAG;
    }

    @Override
    public void initializeMaker(CamCapability camCapability) {
        // The base class is initialized first. The nodes are then built under the preview lock, so
        // no preview frame can reach a chain that is only partly built.
        super.initializeMaker(camCapability);
        CLog.i(DUAL_BOKEH_PHOTO_TAG, "initializeMaker E");

        mPreviewProcessLock.lock();
        try {
            mArcPalmNode = new ArcPalmNode(mMainPreviewCbSize, camCapability, mPalmNodeCallback);
            mSceneDetectionNode = NodeFactory.create(SceneDetectionNodeBase.class,
                    new SceneDetectionNodeBase.SceneDetectionInitParam(mMainPreviewCbSize, camCapability, mContext),
                    mSceneDetectionCallback);

            NodeChain<ImageBuffer, Void> bgNodeChain = new NodeChain<ImageBuffer, Void>(
                    new NodeChain.Key<ImageBuffer, Void>(3,
                            Node.PORT_TYPE_BACKGROUND_PREVIEW) {
                    });

            // Palm detection is added to the chain before scene detection. Both nodes are sized to
            // the main preview callback size.
            bgNodeChain.addNode(mArcPalmNode, ArcPalmNode.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            bgNodeChain.addNode(mSceneDetectionNode, SceneDetectionNodeBase.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            mDualBokehBgNodeChainExecutor = new MakerUtils.BgNodeChainExecutor(bgNodeChain, mMainPreviewCbSize);
        } finally {
            mPreviewProcessLock.unlock();
        }
        CLog.i(DUAL_BOKEH_PHOTO_TAG, "initializeMaker X");
    }

    @Override
    public void onPreviewResult(CaptureResult result, CamCapability camCapability) {
        // Results are forwarded only while the scene node exists and is activated. After
        // releaseMaker the node is null, and results are dropped.
        Optional.ofNullable(mSceneDetectionNode)
                .filter(node -> node.isActivated())
                .ifPresent(node -> sendRepeatingResultToSceneDetection(this, result, node));
    }

    @Override
    public void prepareDepthCbConfig(CamCapability camCapability) {
        // The depth size is the one ArrayUtils.getMaxSize picks from the main camera's available
        // depth sizes. It is null when the depth format is 0 or the list is empty.
        List<Size> availableDepthSizes = camCapability.getSamsungDepthAvailableDepthSizes(mMainPhysicalId, mPictureDepthCbImageFormat);
        if (mPictureDepthCbImageFormat == 0 || availableDepthSizes.isEmpty()) {
            mPictureDepthCbImageSize = null;
            CLog.i(DUAL_BOKEH_PHOTO_TAG, "mPictureDepthCbImageSize is null");
        } else {
            mPictureDepthCbImageSize = ArrayUtils.getMaxSize(availableDepthSizes);
            CLog.i(DUAL_BOKEH_PHOTO_TAG, "mPictureDepthCbImageSize is " + mPictureDepthCbImageSize);
        }
    }

    @Override
    public void prepareFirstPicCbConfig(CamCapability camCapability, DeviceConfiguration deviceConfiguration) {
        Integer streamType = deviceConfiguration.getParameters().getStreamType().getValue();
        // The size is picked from the main camera's tetra first JPEG sizes for the current stream
        // type, limited by the result picture ratio. A null pick throws with the message shown.
        Size firstPicCbSize = CalculationUtils.getLimitedMaximumSizeInRatio(mResultPictureSize,
                camCapability.getSamsungScalerAvailableTetraFirstJpegPictureSizes(mMainPhysicalId, streamType));
        mFirstCompPicCbImgSizeConfig = new PicCbImgSizeConfig(ConditionChecker.checkNotNull(firstPicCbSize, "prepareFirstPicCbConfig: The limited maximum size in ratio is null."), null);
    }

    @Override
    public void prepareRawPicCbConfig(CamCapability camCapability, DeviceConfiguration deviceConfiguration) {
        // The first and second slots and the slot map are reset so a repeated prepare starts
        // fresh. The third slot is not reset here.
        mFirstRawPicCbImgSizeConfig = null;
        mSecondRawPicCbImgSizeConfig = null;
        mFirstRawPicCbImageFormat = 0;
        mSecondRawPicCbImageFormat = 0;
        mRawStreamPicTypeMap.clear();

        List<Size> availableDepthSizes = camCapability.getSamsungDepthAvailableDepthSizes(mMainPhysicalId, mPictureDepthCbImageFormat);
        // This uses the same check as prepareDepthCbConfig. When depth sizes exist, confidence
        // data takes the first raw slot at the largest depth size with no camera ID.
        if (mPictureDepthCbImageFormat != 0 && !availableDepthSizes.isEmpty()) {
            mFirstRawPicCbImageFormat = ImageFormat.RAW_SENSOR;
            mFirstRawPicCbImgSizeConfig = new PicCbImgSizeConfig(ArrayUtils.getMaxSize(availableDepthSizes), null);
            mRawStreamPicTypeMap.put(RawStreamUsage.CONFIDENCE_DATA, CamDeviceRequestOptions.PictureRequestType.FIRST_RAW);
        }

        // Night raw configs, when present, fill whichever slots are still empty after the
        // confidence data step.
        Optional.ofNullable(mSuperNightRawStreamConfigList)
                .ifPresent(ds -> prepareRawPicCbConfigs(this, ds));
    }

    @Override
    public void prepareSecondPicCbConfig(CamCapability camCapability, DeviceConfiguration deviceConfiguration) {
        // The sub camera's JPEG size is the nearest size in ratio from the sub JPEG list when that
        // list is not empty. Otherwise it is the maximum size in ratio from the sub camera's tetra
        // first JPEG sizes. In both cases a null pick throws.
        if (!camCapability.getSamsungScalerAvailableSubJpegPictureSizes().isEmpty()) {
            Size secondPicCbSize = CalculationUtils.getNearestSizeInRatio(mResultPictureSize,
                    camCapability.getSamsungScalerAvailableSubJpegPictureSizes());
            mSecondCompPicCbImgSizeConfig = new PicCbImgSizeConfig(
                    ConditionChecker.checkNotNull(secondPicCbSize, "prepareSecondPicCbConfig: The nearest size in ratio is null."), null);
        } else {
            Integer streamType = deviceConfiguration.getParameters().getStreamType().getValue();
            Size secondPicCbSize = CalculationUtils.getMaximumSizeInRatio(mResultPictureSize,
                    camCapability.getSamsungScalerAvailableTetraFirstJpegPictureSizes(mSubPhysicalId, streamType));
            mSecondCompPicCbImgSizeConfig = new PicCbImgSizeConfig(
                    ConditionChecker.checkNotNull(secondPicCbSize, "prepareSecondPicCbConfig: The maximum size in ratio is null."), null);
        }
    }

    @Override
    public void releaseMaker(CamCapability camCapability) {
        CLog.i(DUAL_BOKEH_PHOTO_TAG, "releaseMaker");

        // Teardown happens under the preview lock, so a frame that is already running finishes
        // before the executor is released. The base release comes last.
        mPreviewProcessLock.lock();
        try {
            if (mDualBokehBgNodeChainExecutor != null) {
                mDualBokehBgNodeChainExecutor.release();
                mDualBokehBgNodeChainExecutor = null;
            }
            mArcPalmNode = null;
            mSceneDetectionNode = null;
        } finally {
            mPreviewProcessLock.unlock();
        }

        super.releaseMaker(camCapability);
    }

    /**
     * These static forwarders are what the lambdas in the constructor and in both key maps call.
     * Each one calls the matching instance method on the given maker.
     */
    private static Integer applyPalmDetectionEnabled(DualBokehPhotoMaker maker, Object object) throws CamAccessException {
        return maker.applyPalmDetectionEnabledKey(object);
    }

    private static Integer applyPalmDetectionMode(DualBokehPhotoMaker maker, Object object) throws CamAccessException {
        return maker.applyPalmDetectionModeKey(object);
    }

    /**
     * This is registered in the setter map. It only sets the node's scene detect mode and applies
     * no repeating key.
     */
    private static void applySceneDetectionMode(DualBokehPhotoMaker maker, Object object) {
        maker.setSceneDetectionModeKey(object);
    }

    private static Integer applyRepeatingSceneDetectionMode(DualBokehPhotoMaker maker, Object object) throws CamAccessException {
        return maker.applySceneDetectionModeKey(object);
    }

    private static void executeBgPreviewChain(DualBokehPhotoMaker maker, Image image, CamCapability camCapability) {
        maker.executeBgPreviewChainLocked(image, camCapability);
    }

    private static void setDeviceOrientationFromKey(DualBokehPhotoMaker maker, Object object) {
        maker.setDeviceOrientationKey(object);
    }

    private static void setPalmDetectionEnabled(DualBokehPhotoMaker maker, Object object) {
        maker.setPalmDetectionEnabledKey(object);
    }

    private static void setPalmDetectionInterval(DualBokehPhotoMaker maker, Object object) {
        maker.setPalmDetectionIntervalKey(object);
    }

    private static void sendRepeatingResultToSceneDetection(DualBokehPhotoMaker maker, CaptureResult result, SceneDetectionNodeBase sceneDetectionNode) {
        maker.sendRepeatingResultToSceneDetectionLocked(result, sceneDetectionNode);
    }

    private static void addRawPicCbConfig(DualBokehPhotoMaker maker, CamCapabilityContainer.SecStreamConfig secStreamConfig) {
        maker.addRawPicCbConfigLocked(secStreamConfig);
    }

    private static void prepareRawPicCbConfigs(DualBokehPhotoMaker maker, List<CamCapabilityContainer.SecStreamConfig> secRawConfigList) {
        maker.prepareRawPicCbConfigsLocked(secRawConfigList);
    }

    /**
     * CONFIDENCE_DATA is the depth-sized raw stream. NIGHT_MAIN and NIGHT_SUB are super-night raw
     * streams from the main camera and from any other device.
     */
    public enum RawStreamUsage {
        CONFIDENCE_DATA,
        NIGHT_MAIN,
        NIGHT_SUB
    }
}
