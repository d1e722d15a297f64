/*
 * Builds a photo maker whose YUV preview frames pass through beauty, face landmark, face
 * recognition and human tracking nodes. initializeMaker creates the four nodes, wires them into
 * two foreground preview chains and two background chains, and links the landmark node's output
 * port to the recognition node; releaseMaker tears all of it down. Each preview frame picks one
 * foreground and one background chain from the beauty node's face retouch level, and node setup,
 * release and frame processing all happen under mPreviewProcessLock. Private keys reach the nodes
 * through three lazily built maps, and node callbacks go to listeners from mMakerCallbackManager
 * along with the current CamDevice.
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
import com.samsung.android.camera.core2.container.FRFeatureDataRequest;
import com.samsung.android.camera.core2.container.FaceRecognitionFeatureData;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.beauty.BeautyNodeBase;
import com.samsung.android.camera.core2.node.faceLandmark.FaceLandmarkNodeBase;
import com.samsung.android.camera.core2.node.faceRecognition.FaceRecogNodeBase;
import com.samsung.android.camera.core2.node.humanTracking.HumanTrackingNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.HashMap;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Node and chain fields are null until initializeMaker runs and are set back to null by
 * releaseMaker; the preview callback and onPreviewResult read them from the camera side.
 */
class ArCorePlusPhotoMaker extends ArCorePhotoMakerBase {
    private static final CLog.Tag ARCORE_PLUS_PHOTO_TAG = new CLog.Tag(ArCorePlusPhotoMaker.class.getSimpleName());

    /**
     * Besides processing frames, this node supplies the face retouch level that picks each frame's
     * chains, and it backs most private-key getters and setters.
     */
    private BeautyNodeBase mBeautyNode;
    /**
     * Foreground chain keyed 1 that holds only the beauty node; a frame uses it when the retouch
     * level is above zero.
     */
    private NodeChain<Image, Image> mPreviewNodeChain;
    /**
     * Foreground chain keyed 2 that holds only the human tracking node; a frame uses it when the
     * retouch level is zero or below.
     */
    private NodeChain<Image, Image> mPreviewNodeChain2;
    private FaceLandmarkNodeBase mFaceLandmarkNode;
    private FaceRecogNodeBase mFaceRecogNode;
    private HumanTrackingNodeBase mHumanTrackingNode;
    /**
     * Runs background chain 3, which holds face landmark and human tracking (added in that order),
     * next to mPreviewNodeChain.
     */
    private MakerUtils.BgNodeChainExecutor mArBgNodeChainExecutor;
    /**
     * Runs background chain 4, which holds face landmark only, next to mPreviewNodeChain2; there
     * human tracking already runs in the foreground.
     */
    private MakerUtils.BgNodeChainExecutor mArBgNodeChainExecutor2;

    /**
     * Only software face detection results are forwarded; the other two callbacks are left empty.
     */
    private final BeautyNodeBase.NodeCallback mBeautyNodeCallback = new BeautyNodeBase.NodeCallback() {
        @Override
        public void onPreviewProcessResult(int resultType, Object result) {

        }

        @Override
        public void onSwFaceDetection(Face[] faces) {
            // The field is read once so that the null check and the forwarded device refer to the
            // same object, even if another thread changes mCamDevice.
            CamDevice camDevice = mCamDevice;

            if (camDevice != null) {
                // The listener is optional; when none is registered the faces are dropped.
                Optional.ofNullable(mMakerCallbackManager.getSwFaceDetectionEventCallback())
                        .ifPresent(swFaceDetectionEventCallback -> swFaceDetectionEventCallback
                                .onSwFaceDetection(faces, camDevice));
            }
        }

        @Override
        public void onError() {
        }
    };

    /**
     * Forwards raw landmark bytes to the face landmark listener, if one is registered, together
     * with the current device.
     */
    private final FaceLandmarkNodeBase.NodeCallback mFaceLandmarkNodeCallback
            = new FaceLandmarkNodeBase.NodeCallback() {

        @Override
        public void onFaceLandmarkData(byte[] landmarkData) {
            CamDevice camDevice = mCamDevice;

            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getFaceLandmarkEventCallback())
                        .ifPresent(faceLandmarkEventCallback -> faceLandmarkEventCallback.onFaceLandmarkData
                                (landmarkData, camDevice));
            }
        }
    };

    /**
     * Recognition errors and extracted feature data both go to the same face recognition listener;
     * a null listener drops them.
     */
    private final FaceRecogNodeBase.NodeCallback mFaceRecogNodeCallback = new FaceRecogNodeBase.NodeCallback() {
        @Override
        public void onError(int error) {
            CamDevice camDevice = mCamDevice;

            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getFaceRecognitionEventCallback())
                        .ifPresent(faceRecognitionEventCallback -> faceRecognitionEventCallback.onError
                                (error, camDevice));
            }
        }

        @Override
        public void onExtractFeatureData(FaceRecognitionFeatureData[] faceRecognitionFeatureDataArray) {
            CamDevice camDevice = mCamDevice;

            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getFaceRecognitionEventCallback())
                        .ifPresent(faceRecognitionEventCallback -> faceRecognitionEventCallback
                                .onExtractFeatureData(faceRecognitionFeatureDataArray, camDevice));
            }
        }
    };

    /**
     * Sends the tracking bytes and both rectangle arrays on to the human tracking listener, if
     * any.
     */
    private final HumanTrackingNodeBase.NodeCallback mHumanTrackingNodeCallback = new HumanTrackingNodeBase.NodeCallback() {
        @Override
        public void onHumanTrackingData(byte[] trackingInfo, Rect[] faceRectArray, Rect[] bodyRectArray) {
            CamDevice camDevice = mCamDevice;

            if (camDevice != null) {
                // Only the face and body counts are logged; the arrays themselves are passed on as
                // received.
                CLog.i(ARCORE_PLUS_PHOTO_TAG, "onHumanTrackingData - face num=%d, body num=%d",
                        faceRectArray.length, bodyRectArray.length);

                Optional.ofNullable(mMakerCallbackManager.getHumanTrackingEventCallback())
                        .ifPresent(humanTrackingEventCallback -> humanTrackingEventCallback.onHumanTrackingData(
                                trackingInfo, faceRectArray, bodyRectArray, camDevice));
            }
        }
    };

    /**
     * Sets only the preview format and the frame callback here; the nodes the callback uses are
     * created later, in initializeMaker.
     */
    public ArCorePlusPhotoMaker(Handler makerHandler, Context context) {
        super(ArCorePlusPhotoMaker.class, context, makerHandler);

        // This format is requested for the main preview callback stream in createPreviewCbConfig.
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;

        mCamDeviceMainPreviewCallback = (imageReader, camCapability) -> {
            // When lockIfFlagEnabled returns false, the whole frame is skipped, including the
            // forward to mMainPreviewCallback.
            if (mPreviewProcessLock.lockIfFlagEnabled()) {
                try {
                    // Read once per frame, so a level that changes during processing takes effect
                    // on the next frame.
                    final int beautyFaceRetouchLevel = mBeautyNode.getBeautyFaceRetouchLevel();
                    final CLog.Tag tag = ARCORE_PLUS_PHOTO_TAG;
                    CLog.v(tag, "MainPreviewCallback onPreviewFrame - beautyFaceRetouchLevel=%d",
                            beautyFaceRetouchLevel);
                    // Beauty chain when face retouch is on, otherwise the human tracking chain
                    if (beautyFaceRetouchLevel > 0) {
                        // Example: with retouch level 3 the frame goes to background chain 3
                        // (landmark and tracking) and to foreground beauty chain 1. With level 0
                        // it goes to background chain 4 (landmark only) and to foreground tracking
                        // chain 2. Either way, human tracking runs once per frame.
                        mArBgNodeChainExecutor.execute(imageReader, new ExtraBundle());
                        producePreviewFrame(mPreviewNodeChain.process(imageReader));
                    } else {
                        mArBgNodeChainExecutor2.execute(imageReader, new ExtraBundle());
                        producePreviewFrame(mPreviewNodeChain2.process(imageReader));
                    }

                    // After the chain output has been produced, the raw reader also goes to
                    // produceExtraPreviewFrame and then to the client preview callback.
                    produceExtraPreviewFrame(imageReader);

                    CallbackHelper.PreviewCallbackHelper.onPreviewFrame(tag, mMainPreviewCallback, imageReader, mCamDevice);
                } finally {
                    // The unlock sits in finally so that a node throwing cannot leave the lock
                    // held; otherwise initializeMaker and releaseMaker would block on it.
                    mPreviewProcessLock.unlock();
                }
            }
        };
    }

    /**
     * Asks for a single main image callback stream built from the format, size and option fields,
     * and passes null for the second config.
     */
    @Override
    protected SessionConfig.PreviewCbConfigCollector createPreviewCbConfig(CamCapability camCapability) {
        SessionConfig.ImageCbConfig mainImageCbConfig = new SessionConfig.ImageCbConfig(mMainPreviewCbImageFormat,
                mMainPreviewCbSize, mMainPreviewCbOption);

        return new SessionConfig.PreviewCbConfigCollector(mainImageCbConfig, null);
    }

    /**
     * The map is built once, on the first call, from the parent's map and is cached; later calls
     * return that same map. Each entry maps a key to an action that returns applyRepeatingKey's
     * Integer result.
     */
    @Override
    protected HashMap<MakerPrivateKey<?>, MakerBase.ApplyRepeatingKeyExecutor<Object, Integer>> getApplyRepeatingKeyExecutionMap() {
        if (mApplyRepeatingKeyExecutionMap == null) {
            mApplyRepeatingKeyExecutionMap = super.getApplyRepeatingKeyExecutionMap();

            // Beauty level keys ignore their argument and use mBeautyNode.needPreviewBeauty()
            // instead, so the result reflects whatever levels the node holds when this runs. That
            // one flag drives both preview frame production and the live beauty repeating key.
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.BEAUTY_EYE_ENLARGE_LEVEL, o -> {
                Integer result;
                enableProducePreviewFrame(mBeautyNode.needPreviewBeauty());
                result = applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_LIVE_BEAUTY,
                        mBeautyNode.needPreviewBeauty());
                return result;
            });

            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL, o -> {
                Integer result;
                enableProducePreviewFrame(mBeautyNode.needPreviewBeauty());
                result = applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_LIVE_BEAUTY,
                        mBeautyNode.needPreviewBeauty());
                return result;
            });

            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.BEAUTY_SLIM_FACE_LEVEL, o -> {
                Integer result;
                enableProducePreviewFrame(mBeautyNode.needPreviewBeauty());
                result = applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_LIVE_BEAUTY,
                        mBeautyNode.needPreviewBeauty());
                return result;
            });

            // Enable keys pass the caller's value straight to applyRepeatingKey; o must be a
            // Boolean or the cast throws ClassCastException.
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_FACE_LANDMARK, o -> {
                Integer result;
                result = applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_FACE_LANDMARK,
                        (Boolean) o);
                return result;
            });

            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_FACE_RECOGNITION, o -> {
                Integer result;
                result = applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_FACE_RECOGNITION,
                        (Boolean) o);
                return result;
            });

            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_HUMAN_TRACKING, o -> {
                Integer result;
                result = applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_HUMAN_TRACKING,
                        (Boolean) o);
                return result;
            });

            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_RELIGHT_BEAUTY, o -> {
                Integer result;
                result = applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_RELIGHT_BEAUTY,
                        (Boolean) o);
                return result;
            });

            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_SW_FACE_DETECTION, o -> {
                Integer result;
                result = applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_SW_FACE_DETECTION,
                        (Boolean) o);
                return result;
            });

            // Smart beauty level follows the same needPreviewBeauty path as the other beauty level
            // keys.
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.SMART_BEAUTY_LEVEL, o -> {
                Integer result;
                enableProducePreviewFrame(mBeautyNode.needPreviewBeauty());
                result = applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_LIVE_BEAUTY,
                        mBeautyNode.needPreviewBeauty());
                return result;
            });
        }

        return mApplyRepeatingKeyExecutionMap;
    }

    /**
     * Built once from the parent's getter map. Each entry is a bound method reference, so its node
     * field is evaluated when the map is built. That node must already exist (a null field throws
     * NullPointerException here), and the getter keeps calling that same instance from then on.
     */
    @Override
    protected HashMap<MakerPrivateKey<?>, Supplier<Object>> getMakerPrivateKeyGetterExecutionMap() {
        if (mMakerPrivateKeyGetterExecutionMap == null) {
            mMakerPrivateKeyGetterExecutionMap = super.getMakerPrivateKeyGetterExecutionMap();

            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_EFFECT_IGNORE,
                    (Supplier) (Supplier<Boolean>) mBeautyNode::getBeautyEffectIgnore);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_EYE_ENLARGE_LEVEL,
                    (Supplier) (Supplier<Integer>) mBeautyNode::getEyeEnlargementLevel);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL,
                    (Supplier) (Supplier<Integer>) mBeautyNode::getBeautyFaceRetouchLevel);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_DIRECTION,
                    (Supplier) (Supplier<Point>) mBeautyNode::getRelightDirection);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_LEVEL,
                    (Supplier) (Supplier<Integer>) mBeautyNode::getRelightLevel);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_SLIM_FACE_LEVEL,
                    (Supplier) (Supplier<Integer>) mBeautyNode::getSlimFaceLevel);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION,
                    (Supplier) (Supplier<Integer>) mBeautyNode::getDeviceOrientation);

            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_BYPASS,
                    (Supplier) (Supplier<Boolean>) mBeautyNode::getBeautyBypass);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_STR,
                    (Supplier) (Supplier<Boolean>) mBeautyNode::getBeautyStrEnable);

            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_FACE_LANDMARK,
                    (Supplier) (Supplier<Boolean>) mFaceLandmarkNode::isActivated);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_FACE_RECOGNITION,
                    (Supplier) (Supplier<Boolean>) mFaceRecogNode::isActivated);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_HUMAN_TRACKING,
                    (Supplier) (Supplier<Boolean>) mHumanTrackingNode::isActivated);

            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_RELIGHT_BEAUTY,
                    (Supplier) (Supplier<Boolean>) mBeautyNode::getRelightEnabled);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_SMART_BEAUTY,
                    (Supplier) (Supplier<Boolean>) mBeautyNode::getSmartBeautyEnable);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_SW_FACE_DETECTION,
                    (Supplier) (Supplier<Boolean>) mBeautyNode::getFaceDetectionEnable);

            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.FACE_LANDMARK_TYPE,
                    (Supplier) (Supplier<Integer>) mFaceLandmarkNode::getFaceLandmarkType);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.FACE_LANDMARK_MODE,
                    (Supplier) (Supplier<Integer>) mFaceLandmarkNode::getFaceLandmarkMode);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.HUMAN_TRACKING_MODE,
                    (Supplier) (Supplier<Integer>) mHumanTrackingNode::getModeConfig);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.SMART_BEAUTY_LEVEL,
                    (Supplier) (Supplier<Integer>) mBeautyNode::getSmartBeautyLevel);
        }

        return mMakerPrivateKeyGetterExecutionMap;
    }

    /**
     * Built once from the parent's setter map. Unlike the getters, these lambdas read the node
     * fields each time they run. Each one casts o to the type the node setter takes, and a
     * mismatched type throws ClassCastException.
     */
    @Override
    protected HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        if (mMakerPrivateKeySetterExecutionMap == null) {
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();

            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_EFFECT_IGNORE, o -> {
                mBeautyNode.setBeautyEffectIgnore((Boolean) o);
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_EYE_ENLARGE_LEVEL, o -> {
                mBeautyNode.setEyeEnlargementLevel((Integer) o);
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL, o -> {
                mBeautyNode.setBeautyFaceRetouchLevel((Integer) o);
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_DIRECTION, o -> {
                mBeautyNode.setRelightDirection((Point) o);
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_LEVEL, o -> {
                mBeautyNode.setRelightLevel((Integer) o);
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_SLIM_FACE_LEVEL, o -> {
                mBeautyNode.setSlimFaceLevel((Integer) o);
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION, o -> {
                // Goes through setDeviceOrientation so that the beauty, landmark and tracking
                // nodes all get the same value.
                setDeviceOrientation((Integer) o);
            });

            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_BYPASS, o -> {
                mBeautyNode.setBeautyBypass((Boolean) o);
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_STR, o -> {
                mBeautyNode.setBeautyStrEnable((Boolean) o);
            });

            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_FACE_LANDMARK, o -> {
                // Enabling these nodes calls initializeNode instead of a plain setter. Human
                // tracking passes true as the second argument, while landmark and recognition pass
                // false.
                mFaceLandmarkNode.initializeNode((Boolean) o, false);
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_FACE_RECOGNITION, o -> {
                mFaceRecogNode.initializeNode((Boolean) o, false);
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_HUMAN_TRACKING, o -> {
                mHumanTrackingNode.initializeNode((Boolean) o, true);
            });

            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_RELIGHT_BEAUTY, o -> {
                mBeautyNode.setRelightEnabled((Boolean) o);
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_SMART_BEAUTY, o -> {
                mBeautyNode.setSmartBeautyEnable((Boolean) o);
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_SW_FACE_DETECTION, o -> {
                mBeautyNode.setFaceDetectionEnable((Boolean) o);
            });

            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.FACE_LANDMARK_TYPE, o -> {
                mFaceLandmarkNode.setFaceLandmarkType((Integer) o);
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.FACE_LANDMARK_MODE, o -> {
                mFaceLandmarkNode.setFaceLandmarkMode((Integer) o);
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.HUMAN_TRACKING_MODE, o -> {
                mHumanTrackingNode.setModeConfig((Integer) o);
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.REQUEST_FR_FEATURE_DATA, o -> {
                // This key is set-only; the getter map has no entry for it.
                mFaceRecogNode.requestFRFeatureData((FRFeatureDataRequest) o);
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SMART_BEAUTY_LEVEL, o -> {
                mBeautyNode.setSmartBeautyLevel((Integer) o);
            });
        }

        return mMakerPrivateKeySetterExecutionMap;
    }

    /**
     * The face recognition node is not given the orientation.
     */
    private void setDeviceOrientation(int deviceOrientation) {
        mBeautyNode.setDeviceOrientation(deviceOrientation);
        mFaceLandmarkNode.setDeviceOrientation(deviceOrientation);
        mHumanTrackingNode.setDeviceOrientation(deviceOrientation);
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return ARCORE_PLUS_PHOTO_TAG;
    }

    @Override
    protected void initializeMaker() {
        // The parent is initialized first, outside the lock. Then node creation, chain wiring and
        // the port link all happen under mPreviewProcessLock, so a frame never sees a half-built
        // set of chains.
        super.initializeMaker();

        final CLog.Tag tag = ARCORE_PLUS_PHOTO_TAG;
        CLog.i(tag, "initializeMaker E");

        mPreviewProcessLock.lock();
        try {
            final Class<BeautyNodeBase> beautyNodeBaseClass = BeautyNodeBase.class;
            // mCamDevice must already be set here; its capability and mMainPreviewCbSize feed the
            // init parameters of the nodes.
            final CamCapability camCapability = mCamDevice.getCamCapability();

            mBeautyNode = (BeautyNodeBase) NodeFactory.create(beautyNodeBaseClass, new BeautyNodeBase.BeautyInitParam
                    (mMainPreviewCbSize, camCapability), mBeautyNodeCallback);
            // Only the beauty node is initialized here. The landmark, recognition and tracking
            // nodes are initialized through their enable keys, which call initializeNode.
            mBeautyNode.setPreviewBeautyEnable(true);
            mBeautyNode.initialize(true, true);

            mHumanTrackingNode = (HumanTrackingNodeBase) NodeFactory.create(HumanTrackingNodeBase.class,
                    new HumanTrackingNodeBase.HumanTrackingInitParam(mMainPreviewCbSize, camCapability),
                    mHumanTrackingNodeCallback);

            mFaceLandmarkNode = (FaceLandmarkNodeBase) NodeFactory.create(FaceLandmarkNodeBase.class,
                    new FaceLandmarkNodeBase.FaceLandmarkInitParam(mMainPreviewCbSize, camCapability),
                    mFaceLandmarkNodeCallback);

            // The recognition node takes the size directly and is not added to any chain; its
            // input comes from the port connected below.
            mFaceRecogNode = (FaceRecogNodeBase) NodeFactory.create(FaceRecogNodeBase.class, mMainPreviewCbSize, mFaceRecogNodeCallback);

            // Each chain key pairs a distinct id (1 to 4) with a port type; the empty braces make
            // each key an anonymous subclass of NodeChain.Key.
            mPreviewNodeChain = new NodeChain<>(new NodeChain.Key<Image, Image>
                    (1, Node.PORT_TYPE_PREVIEW) {
            });
            mPreviewNodeChain.addNode(mBeautyNode, BeautyNodeBase.class, Node.PORT_TYPE_PREVIEW);

            mPreviewNodeChain2 = new NodeChain<>(new NodeChain.Key<Image, Image>
                    (2, Node.PORT_TYPE_PREVIEW) {
            });
            mPreviewNodeChain2.addNode(mHumanTrackingNode, HumanTrackingNodeBase.class, Node.PORT_TYPE_PREVIEW);

            // Background chains take ImageBuffer and have output type Void, so nothing comes back
            // to the caller.
            final NodeChain<ImageBuffer, Void> arBgNodeChain = new NodeChain<>(new NodeChain.Key<ImageBuffer, Void>
                    (3, Node.PORT_TYPE_BACKGROUND_PREVIEW) {
            });
            arBgNodeChain.addNode(mFaceLandmarkNode, FaceLandmarkNodeBase.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            // The human tracking node is placed in both this chain and chain 2, each on a
            // different port type.
            arBgNodeChain.addNode(mHumanTrackingNode, HumanTrackingNodeBase.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);

            final NodeChain<ImageBuffer, Void> arBgNodeChain2 = new NodeChain<>(new NodeChain.Key<ImageBuffer, Void>
                    (4, Node.PORT_TYPE_BACKGROUND_PREVIEW) {
            });
            arBgNodeChain2.addNode(mFaceLandmarkNode, FaceLandmarkNodeBase.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);

            // Each executor wraps one background chain together with the preview size; the frame
            // callback calls execute on it with the ImageReader.
            mArBgNodeChainExecutor = new MakerUtils.BgNodeChainExecutor(arBgNodeChain, mMainPreviewCbSize);
            mArBgNodeChainExecutor2 = new MakerUtils.BgNodeChainExecutor(arBgNodeChain2, mMainPreviewCbSize);

            // Links the landmark node's custom output to the recognition node's input, so
            // recognition is fed by landmark data from chain 3 or 4 rather than by a chain of its
            // own.
            Node.connectPort(mFaceLandmarkNode.OUTPUTPORT_CUSTOM_FR, mFaceRecogNode.INPUT_PORT_CUSTOM_FR);
        } finally {
            mPreviewProcessLock.unlock();
        }

        CLog.i(tag, "initializeMaker X");
    }

    @Override
    protected void releaseMaker() {
        // Releases under the same lock the frame callback takes, so no frame is being processed
        // while nodes and chains are freed. Each field is null-checked and then nulled, so
        // releasing before initialization, or releasing twice, does nothing.
        super.releaseMaker();

        CLog.i(ARCORE_PLUS_PHOTO_TAG, "releaseMaker");

        mPreviewProcessLock.lock();
        try {
            if (mBeautyNode != null) {
                mBeautyNode.release();
                mBeautyNode = null;
            }

            if (mPreviewNodeChain != null) {
                mPreviewNodeChain.release();
                mPreviewNodeChain = null;
            }

            if (mPreviewNodeChain2 != null) {
                mPreviewNodeChain2.release();
                mPreviewNodeChain2 = null;
            }

            if (mArBgNodeChainExecutor != null) {
                mArBgNodeChainExecutor.release();
                mArBgNodeChainExecutor = null;
            }

            if (mArBgNodeChainExecutor2 != null) {
                mArBgNodeChainExecutor2.release();
                mArBgNodeChainExecutor2 = null;
            }

            if (mFaceLandmarkNode != null) {
                mFaceLandmarkNode.release();
                mFaceLandmarkNode = null;
            }

            if (mFaceRecogNode != null) {
                mFaceRecogNode.release();
                mFaceRecogNode = null;
            }

            if (mHumanTrackingNode != null) {
                mHumanTrackingNode.release();
                mHumanTrackingNode = null;
            }
        } finally {
            mPreviewProcessLock.unlock();
        }
    }

    @Override
    protected void onPreviewResult(CaptureResult captureResult, CamCapability camCapability) {
        // Copying the field into a local means a concurrent releaseMaker that nulls mBeautyNode
        // cannot slip in between the check and the call.
        final BeautyNodeBase beautyNode = mBeautyNode;

        if (beautyNode != null && beautyNode.isInitialized()) {
            beautyNode.setPreviewProperties(captureResult);
        }

        // The landmark node gets the latest capture result only when it exists and is activated;
        // otherwise the result is ignored.
        Optional.ofNullable(mFaceLandmarkNode).filter(Node::isActivated)
                .ifPresent(faceLandmarkNode -> faceLandmarkNode.setLatestRepeatingCaptureResult(captureResult));
    }
}
