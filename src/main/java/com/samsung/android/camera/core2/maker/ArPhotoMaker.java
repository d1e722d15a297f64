/*
 * Runs a preview-only camera maker that passes each YUV preview frame through two node chains. The
 * foreground chain holds human tracking, FR tracking and beauty. The background chain holds face
 * landmark detection, whose custom output port feeds the facial attribute node. initializeMaker
 * builds the nodes and chains under mPreviewProcessLock, releaseMaker tears them down under the
 * same lock, and processPreviewFrame takes it for each frame. Node results come back through node
 * callbacks that forward to the maker callbacks together with the current CamDevice. Feature
 * settings arrive as MakerPrivateKey values and are dispatched through two lazily built maps: one
 * of node setters and one of repeating-request key appliers.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.media.Image;
import android.os.Handler;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.beauty.BeautyNodeBase;
import com.samsung.android.camera.core2.node.fRTracking.FRTrackingNodeBase;
import com.samsung.android.camera.core2.node.faceLandmark.FaceLandmarkNodeBase;
import com.samsung.android.camera.core2.node.facialAttribute.FacialAttrNodeBase;
import com.samsung.android.camera.core2.node.humanTracking.HumanTrackingNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * Captures no still pictures: every picture, depth and thumbnail config factory returns null, so
 * the session carries only preview requests.
 */
public class ArPhotoMaker extends PhotoMakerBase {
    /**
     * Log tag for every message here, and the value getMakerTag returns.
     */
    private static final CLog.Tag AR_PHOTO_TAG = new CLog.Tag("ArPhotoMaker");

    /**
     * Each node field is created in initializeMaker and set to null in releaseMaker. The setters
     * below use these fields without null checks, so a key applied before init or after release
     * throws NullPointerException.
     */
    private BeautyNodeBase mBeautyNode;
    private FaceLandmarkNodeBase mFaceLandmarkNode;
    /**
     * Foreground chain; the frame it returns is what producePreviewFrame receives.
     */
    private NodeChain<Image, Image> mPreviewNodeChain;
    /**
     * Wraps the background chain and the preview size; processPreviewFrame hands it each frame
     * before the foreground chain runs.
     */
    private MakerUtils.BgNodeChainExecutor mBgNodeChainExecutor;
    private FRTrackingNodeBase mFRTrackingNode;
    private HumanTrackingNodeBase mHumanTrackingNode;
    private FacialAttrNodeBase mFacialAttrNode;

    /**
     * Only software face detection is forwarded; errors and preview process results from the
     * beauty node are ignored.
     */
    private final BeautyNodeBase.NodeCallback mBeautyNodeCallback = new BeautyNodeBase.NodeCallback() {
        @Override
        public void onError() { }

        @Override
        public void onSwFaceDetection(Face[] faces) {
            // Reads mCamDevice once into a local, so the null check and the lambda see the same
            // device even if the field is reassigned meanwhile.
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                // Optional.ofNullable makes the event a no-op when no software face detection
                // callback is registered.
                Optional.ofNullable(mMakerCallbackManager.getSwFaceDetectionEventCallback())
                        .ifPresent(callback -> callback.onSwFaceDetection(faces, camDevice));
            }
        }

        @Override
        public void onPreviewProcessResult(int error, Object obj) { }
    };

    /**
     * Forwards raw landmark bytes unchanged; the event is dropped when there is no device or no
     * registered callback.
     */
    private final FaceLandmarkNodeBase.NodeCallback mFaceLandmarkNodeCallback = new FaceLandmarkNodeBase.NodeCallback() {
        @Override
        public void onFaceLandmarkData(byte[] faceLandmarkData) {
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getFaceLandmarkEventCallback())
                        .ifPresent(callback -> callback.onFaceLandmarkData(faceLandmarkData, camDevice));
            }
        }
    };

    private final FRTrackingNodeBase.NodeCallback mFRTrackingNodeCallback = new FRTrackingNodeBase.NodeCallback() {
        @Override
        public void onFRTrackingData(int[] notifyData, byte[] humanInfo, Rect[] faceRects, Rect[] runningZoomRects) {
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                // Logs the FR result array and the size of humanInfo before forwarding all four
                // arrays with the device.
                CLog.i(AR_PHOTO_TAG, "onFRTrackingData: FR Result = %s, humanInfo.length = %d", Arrays.toString(notifyData), humanInfo.length);
                Optional.ofNullable(mMakerCallbackManager.getFRTrackingEventCallback()).ifPresent(
                        fRTrackingEventCallback -> fRTrackingEventCallback.onFRTrackingData(notifyData, humanInfo, faceRects, runningZoomRects, camDevice));
            }
        }
    };

    /**
     * Errors and results both go to the same facial attribute event callback, each guarded by the
     * same device snapshot.
     */
    private final FacialAttrNodeBase.NodeCallback mFacialAttrCallback = new FacialAttrNodeBase.NodeCallback() {
        @Override
        public void onError(int errorCode) {
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getFacialAttributeEventCallback())
                        .ifPresent(callback -> callback.onError(errorCode, camDevice));
            }
        }

        @Override
        public void onFacialAttributeResult(long frameNumber, byte[] result) {
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getFacialAttributeEventCallback())
                        .ifPresent(callback -> callback.onFacialAttributeResult(frameNumber, result, camDevice));
            }
        }
    };

    private final HumanTrackingNodeBase.NodeCallback mHumanTrackingNodeCallback = new HumanTrackingNodeBase.NodeCallback() {
        @Override
        public void onHumanTrackingData(byte[] humanInfo, Rect[] faceRects, Rect[] runningZoomRects) {
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                // Logs how many face and body rects arrived, then forwards them with humanInfo and
                // the device.
                CLog.i(AR_PHOTO_TAG, "onHumanTrackingData -  face num = %d, body num = %d", faceRects.length, runningZoomRects.length);
                Optional.ofNullable(mMakerCallbackManager.getHumanTrackingEventCallback())
                        .ifPresent(callback -> callback.onHumanTrackingData(humanInfo, faceRects, runningZoomRects, camDevice));
            }
        }
    };

    /**
     * Requests YUV_420_888 preview callbacks and routes every delivered frame to
     * processPreviewFrame. The preview is produced from processed frames rather than updated by
     * the HAL.
     */
    public ArPhotoMaker(Class<?> owner, Context context, Handler handler) {
        super(owner, context, handler);

        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mPreviewUpdateByHal = Boolean.FALSE;
        mCamDeviceMainPreviewCallback = (image, camCapability) -> processPreviewFrame(image, camCapability);
    }

    @Override
    public CLog.Tag getMakerTag() {
        return AR_PHOTO_TAG;
    }

    @Override
    public int getMakerShootingMode() {
        return 24;
    }

    @Override
    public void checkValidConnectionInternal(CamDevice camDevice, DeviceConfiguration deviceConfiguration) {
        // Throws only when both the surface and its size are null; either one alone is enough to
        // configure the preview callback.
        if (deviceConfiguration.getMainPreviewSurface() == null && deviceConfiguration.getMainPreviewSurfaceSize() == null) {
            throw new IllegalArgumentException("cannot configure previewCb");
        }
    }

    @Override
    public SessionConfig.BuilderConfig createBuilderConfig() {
        // Only the preview request builder map is supplied; the other two slots are passed as
        // null.
        return new SessionConfig.BuilderConfig(mPreviewRequestBuilderMap, null, null);
    }

    @Override
    public SessionConfig.DepthCbConfigCollector createDepthCbConfig() {
        return null;
    }

    @Override
    public SessionConfig.PicCbConfigCollector createFirstPicCbConfig() {
        return null;
    }

    @Override
    public SessionConfig.PicCbConfigCollector createSecondPicCbConfig() {
        return null;
    }

    @Override
    public SessionConfig.PicCbConfigCollector createThirdPicCbConfig() {
        return null;
    }

    @Override
    public SessionConfig.PicCbConfigCollector createFourthPicCbConfig() {
        return null;
    }

    @Override
    public SessionConfig.ImageCbConfig createThumbnailCbConfig() {
        return null;
    }

    @Override
    public void initializeMaker(CamCapability instanceCamCap) {
        // The base initialization runs first. Every node below is built from mMainPreviewCbSize,
        // and most also take instanceCamCap.
        super.initializeMaker(instanceCamCap);

        CLog.i(AR_PHOTO_TAG, "initializeMaker E");

        // Holding the preview lock keeps processPreviewFrame from running on chains that are only
        // partly built.
        mPreviewProcessLock.lock();
        try {
            mBeautyNode = NodeFactory.create(BeautyNodeBase.class, new BeautyNodeBase.BeautyInitParam(mMainPreviewCbSize, instanceCamCap), mBeautyNodeCallback);
            // Beauty is the only node enabled and initialized here. The tracking, landmark and
            // attribute nodes are only created; they are started later by the ENABLE_* keys
            // through initializeNode.
            mBeautyNode.setPreviewBeautyEnable(true);
            mBeautyNode.setBeautyPropertyControlEnabled(true);
            mBeautyNode.initialize(true, true);

            mHumanTrackingNode = NodeFactory.create(HumanTrackingNodeBase.class, new HumanTrackingNodeBase.HumanTrackingInitParam(mMainPreviewCbSize, instanceCamCap), mHumanTrackingNodeCallback);
            mFRTrackingNode = NodeFactory.create(FRTrackingNodeBase.class, new FRTrackingNodeBase.FRTrackingInitParam(mMainPreviewCbSize, instanceCamCap), mFRTrackingNodeCallback);
            mFaceLandmarkNode = NodeFactory.create(FaceLandmarkNodeBase.class, new FaceLandmarkNodeBase.FaceLandmarkInitParam(mMainPreviewCbSize, instanceCamCap), mFaceLandmarkNodeCallback);
            mFacialAttrNode = NodeFactory.create(FacialAttrNodeBase.class, mMainPreviewCbSize, mFacialAttrCallback);

            // The empty braces make an anonymous subclass, so the Image/Image type arguments are
            // kept in its class signature.
            NodeChain.Key<Image, Image> mainKey = new NodeChain.Key<Image, Image>(1, Node.PORT_TYPE_PREVIEW) {
            };

            mPreviewNodeChain = new NodeChain<>(mainKey);
            // Face landmark and facial attribute are not in this chain. Landmark runs in the
            // background chain, and facial attribute receives data only over the port connected
            // below.
            mPreviewNodeChain.addNode(mHumanTrackingNode, HumanTrackingNodeBase.class, Node.PORT_TYPE_PREVIEW);
            mPreviewNodeChain.addNode(mFRTrackingNode, FRTrackingNodeBase.class, Node.PORT_TYPE_PREVIEW);
            mPreviewNodeChain.addNode(mBeautyNode, BeautyNodeBase.class, Node.PORT_TYPE_PREVIEW);

            // The background chain consumes ImageBuffer and outputs Void, so its results leave
            // only through node callbacks and ports, never as a frame.
            NodeChain.Key<ImageBuffer, Void> bgMainKey = new NodeChain.Key<ImageBuffer, Void>(4, Node.PORT_TYPE_BACKGROUND_PREVIEW) {
            };
            NodeChain<ImageBuffer, Void> bgNodeChain = new NodeChain<>(bgMainKey);
            bgNodeChain.addNode(mFaceLandmarkNode, FaceLandmarkNodeBase.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            mBgNodeChainExecutor = new MakerUtils.BgNodeChainExecutor(bgNodeChain, mMainPreviewCbSize);

            // This port link is the only input for the facial attribute node. Without it,
            // attribute results would never be produced even when the node is enabled.
            Node.connectPort(mFaceLandmarkNode.OUTPUTPORT_CUSTOM_FA, mFacialAttrNode.INPUT_PORT_CUSTOM_FA);
        } finally {
            mPreviewProcessLock.unlock();
        }
        CLog.i(AR_PHOTO_TAG, "initializeMaker X");
    }

    @Override
    public void releaseMaker(CamCapability instanceCamCap) {
        CLog.i(AR_PHOTO_TAG, "releaseMaker");

        mPreviewProcessLock.lock();
        try {
            // Only the beauty node, the facial attribute node and the two chains get release calls
            // here. The other node fields are just cleared. This runs under the preview lock so no frame is inside a
            // node while it is torn down.
            if (mBeautyNode != null) {
                mBeautyNode.release();
                mBeautyNode = null;
            }

            if (mPreviewNodeChain != null) {
                mPreviewNodeChain.release();
                mPreviewNodeChain = null;
            }

            if (mBgNodeChainExecutor != null) {
                mBgNodeChainExecutor.release();
                mBgNodeChainExecutor = null;
            }

            mFaceLandmarkNode = null;
            mFRTrackingNode = null;
            if (mFacialAttrNode != null) {
                mFacialAttrNode.release();
            }
            mFacialAttrNode = null;
            mHumanTrackingNode = null;
        } finally {
            mPreviewProcessLock.unlock();
        }
        // The base release runs only after the lock is freed and every node field is cleared, the
        // reverse of the order in initializeMaker.
        super.releaseMaker(instanceCamCap);
    }

    /**
     * Orientation reaches the beauty, landmark and human tracking nodes only; the FR tracking and
     * facial attribute nodes are not told.
     */
    void setDeviceOrientation(int orientation) {
        mBeautyNode.setDeviceOrientation(orientation);
        mFaceLandmarkNode.setDeviceOrientation(orientation);
        mHumanTrackingNode.setDeviceOrientation(orientation);
    }

    /**
     * Frames arriving while the lock flag is disabled are dropped outright, with no preview output
     * and no app callback.
     */
    private void processPreviewFrame(Image image, CamCapability camCapability) {
        if (mPreviewProcessLock.lockIfFlagEnabled()) {
            try {
                // The background chain sees the untouched frame first, with a fresh ExtraBundle
                // for each frame.
                mBgNodeChainExecutor.execute(image, new ExtraBundle());
                // Only the foreground chain's output goes to the main preview. The extra preview
                // and the app preview callback below receive the original image.
                producePreviewFrame(mPreviewNodeChain.process(image));
                produceExtraPreviewFrame((image));
                CallbackHelper.PreviewCallbackHelper.onPreviewFrame(AR_PHOTO_TAG, mMainPreviewCallback, image, mCamDevice);
            } finally {
                mPreviewProcessLock.unlock();
            }
        }
    }

    @Override
    public void onPreviewResult(CaptureResult captureResult, CamCapability instanceCamCap) {
        // Reads the field into a local because this method does not take the preview lock and
        // releaseMaker may null the field concurrently. Only an initialized node receives the
        // result.
        BeautyNodeBase beautyNode = mBeautyNode;
        if (beautyNode != null && beautyNode.isInitialized()) {
            beautyNode.setPreviewProperties(captureResult);
        }

        // Same snapshot-and-check pattern: the latest repeating result reaches the landmark node
        // only while it exists and is initialized.
        Optional.ofNullable(mFaceLandmarkNode)
                .filter(FaceLandmarkNodeBase::isInitialized)
                .ifPresent(faceLandmarkNode -> setFaceLandmarkCaptureResult(captureResult, faceLandmarkNode));
    }

    @Override
    public HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        // Built once and cached. It starts from the base map, so any key already present there is
        // overwritten by the entries below.
        if (mMakerPrivateKeySetterExecutionMap == null) {
            // Each entry receives an untyped Object and casts it. A value of the wrong boxed type,
            // such as an Integer for FACIAL_ATTRIBUTE_INTERVAL, throws ClassCastException.
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();

            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_EFFECT_MODE, this::setBeautyEffectModeValue);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_EFFECT_IGNORE, this::setBeautyEffectIgnoreValue);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_EYE_ENLARGE_LEVEL, this::setEyeEnlargementLevelValue);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_COLOR_LEVEL, this::setFaceColorLevelValue);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL, this::setBeautyFaceRetouchLevelValue);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_DIRECTION, this::setRelightDirectionValue);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_LEVEL, this::setRelightLevelValue);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_SLIM_FACE_LEVEL, this::setSlimFaceLevelValue);
            // Uses a lambda because setDeviceOrientation takes an int. The Integer is unboxed, so
            // a null value throws NullPointerException.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION, v -> setDeviceOrientation((Integer) v));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_BYPASS, this::setBeautyBypassValue);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_STR, this::setBeautyStrEnableValue);
            // These four ENABLE keys start or stop nodes through initializeNode rather than
            // setting a property.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_FACE_LANDMARK, this::initFaceLandmarkValue);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_FR_TRACKING, this::initFrTrackingValue);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_FACIAL_ATTRIBUTE, this::initFacialAttributeValue);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_HUMAN_TRACKING, this::initHumanTrackingValue);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_RELIGHT_BEAUTY, this::setRelightEnabledValue);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_SMART_BEAUTY, this::setSmartBeautyEnableValue);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_SW_FACE_DETECTION, this::setFaceDetectionEnableValue);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_SELFIE_TONE_MODE, this::setSelfieToneModeValue);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.FACIAL_ATTRIBUTE_EXPRESSION_MODE, this::setFacialExpressionModeValue);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.FACIAL_ATTRIBUTE_INTERVAL, this::setFacialAttributeIntervalValue);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.FACE_LANDMARK_TYPE, this::setFaceLandmarkTypeValue);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.FACE_LANDMARK_MODE, this::setFaceLandmarkModeValue);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.HUMAN_TRACKING_MODE, this::setHumanTrackingModeConfigValue);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SMART_BEAUTY_LEVEL, this::setSmartBeautyLevelValue);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.FR_TRACKING_REGISTER_FACE, this::registerFrTrackingFaceValue);
        }
        return mMakerPrivateKeySetterExecutionMap;

    }

    @Override
    public HashMap<MakerPrivateKey<?>, ApplyRepeatingKeyExecutor<Object, Integer>> getApplyRepeatingKeyExecutionMap() {
        // Also built once from the base map. Each of these six keys has a setter entry above as
        // well; here it maps to an applier that returns an Integer from applyRepeatingKey.
        if (mApplyRepeatingKeyExecutionMap == null) {
            mApplyRepeatingKeyExecutionMap = super.getApplyRepeatingKeyExecutionMap();

            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_FACE_LANDMARK, this::applyFaceLandmarkRepeatingKey);
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_FR_TRACKING, this::applyFrTrackingRepeatingKey);
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_FACIAL_ATTRIBUTE, this::applyFacialAttributeRepeatingKey);
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_HUMAN_TRACKING, this::applyHumanTrackingRepeatingKey);
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_RELIGHT_BEAUTY, this::applyRelightBeautyRepeatingKey);
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_SW_FACE_DETECTION, this::applySwFaceDetectionRepeatingKey);
        }
        return mApplyRepeatingKeyExecutionMap;
    }

    void setHumanTrackingModeConfigValue(Object v) {
        // Like every setter below, it casts v and calls the node directly. A null node field or a
        // mistyped value throws instead of being ignored.
        mHumanTrackingNode.setModeConfig((Integer) v);
    }

    void setSmartBeautyLevelValue(Object v) {
        mBeautyNode.setSmartBeautyLevel((Integer) v);
    }

    void setBeautyEffectModeValue(Object v) {
        // The raw integer is mapped to a BeautyEffectMode through asBeautyEffectMode before it
        // reaches the node.
        BeautyNodeBase.BeautyEffectMode mode = BeautyNodeBase.BeautyEffectMode.asBeautyEffectMode((Integer) v);
        mBeautyNode.setBeautyEffectMode(mode);
    }

    void setSelfieToneModeValue(Object v) {
        mBeautyNode.setSelfieToneMode((Integer) v);
    }

    void setFaceDetectionEnableValue(Object v) {
        mBeautyNode.setFaceDetectionEnable((Boolean) v);
    }

    void setSmartBeautyEnableValue(Object v) {
        mBeautyNode.setSmartBeautyEnable((Boolean) v);
    }

    void setFacialExpressionModeValue(Object v) {
        mFacialAttrNode.setFacialExpressionMode((Boolean) v);
    }

    void setBeautyStrEnableValue(Object v) {
        mBeautyNode.setBeautyStrEnable((Boolean) v);
    }

    void setBeautyBypassValue(Object v) {
        mBeautyNode.setBeautyBypass((Boolean) v);
    }

    void setFacialAttributeIntervalValue(Object v) {
        // The interval must arrive as a Long. An Integer such as 500 fails the cast, whereas 500L
        // passes.
        mFacialAttrNode.setInterval((Long) v);
    }

    void setFaceLandmarkTypeValue(Object v) {
        mFaceLandmarkNode.setFaceLandmarkType((Integer) v);
    }

    void setFaceLandmarkModeValue(Object v) {
        mFaceLandmarkNode.setFaceLandmarkMode((Integer) v);
    }

    void initFaceLandmarkValue(Object v) {
        // Landmark is initialized with false as the second argument, while facial attribute and
        // human tracking pass true.
        mFaceLandmarkNode.initializeNode((Boolean) v, false);
    }

    /**
     * Static helper used by onPreviewResult. It hands the node the newest repeating CaptureResult.
     */
    private static void setFaceLandmarkCaptureResult(CaptureResult captureResult, FaceLandmarkNodeBase faceLandmarkNode) {
        faceLandmarkNode.setLatestRepeatingCaptureResult(captureResult);
    }

    void initFrTrackingValue(Object v) {
        // A single ENABLE_FR_TRACKING value toggles both nodes: it starts or stops FR tracking and
        // tells human tracking whether FR is active.
        mFRTrackingNode.initializeNode((Boolean) v, false);
        mHumanTrackingNode.setFrTrackingActivated((Boolean) v);
    }

    void initFacialAttributeValue(Object v) {
        // Facial attribute only produces data when the landmark node also runs, since its input
        // comes through the landmark output port.
        mFacialAttrNode.initializeNode((Boolean) v, true);
    }

    void initHumanTrackingValue(Object v) {
        mHumanTrackingNode.initializeNode((Boolean) v, true);
    }

    void setRelightEnabledValue(Object v) {
        mBeautyNode.setRelightEnabled((Boolean) v);
    }

    void registerFrTrackingFaceValue(Object v) {
        // The Integer is passed as-is to registerFace; nothing here checks its range.
        mFRTrackingNode.registerFace((Integer) v);
    }

    void setBeautyEffectIgnoreValue(Object v) {
        mBeautyNode.setBeautyEffectIgnore((Boolean) v);
    }

    void setFaceColorLevelValue(Object v) {
        mBeautyNode.setFaceColorLevel((Integer) v);
    }

    void setEyeEnlargementLevelValue(Object v) {
        mBeautyNode.setEyeEnlargementLevel((Integer) v);
    }

    void setBeautyFaceRetouchLevelValue(Object v) {
        mBeautyNode.setBeautyFaceRetouchLevel((Integer) v);
    }

    void setRelightDirectionValue(Object v) {
        // The relight direction must be a Point; any other type fails the cast.
        mBeautyNode.setRelightDirection((Point) v);
    }

    void setRelightLevelValue(Object v) {
        mBeautyNode.setRelightLevel((Integer) v);
    }

    void setSlimFaceLevelValue(Object v) {
        // Forwards the slim-face level unchanged; its range is left to the beauty node.
        mBeautyNode.setSlimFaceLevel((Integer) v);
    }

    private Integer applyFrTrackingRepeatingKey(Object value) throws CamAccessException {
        // Casting to primitive boolean unboxes the value, so a null throws NullPointerException
        // before the repeating key is touched.
        boolean v = (boolean) value;

        // The Integer from applyRepeatingKey is returned unchanged, and a CamAccessException
        // propagates to the caller of the execution map.
        return applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_FR_TRACKING, v);
    }

    private Integer applyFacialAttributeRepeatingKey(Object value) throws CamAccessException {
        boolean v = (boolean) value;

        return applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_FACIAL_ATTRIBUTE, v);
    }

    private Integer applyHumanTrackingRepeatingKey(Object value) throws CamAccessException {
        // Toggles only the repeating-mode key. The node itself is started by the matching entry in
        // the setter map.
        boolean v = (boolean) value;

        return applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_HUMAN_TRACKING, v);
    }

    private Integer applyFaceLandmarkRepeatingKey(Object value) throws CamAccessException {
        boolean v = (boolean) value;

        // Same pattern as above, for the face landmark repeating key.
        return applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_FACE_LANDMARK, v);
    }

    private Integer applyRelightBeautyRepeatingKey(Object value) throws CamAccessException {
        boolean v = (boolean) value;

        // Relight has a repeating key as well as the setRelightEnabled setter on the beauty node.
        return applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_RELIGHT_BEAUTY, v);

    }

    private Integer applySwFaceDetectionRepeatingKey(Object value) throws CamAccessException {
        boolean v = (boolean) value;

        // The software face detection repeating key pairs with setFaceDetectionEnable on the
        // beauty node.
        return applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_SW_FACE_DETECTION, v);
    }
}
