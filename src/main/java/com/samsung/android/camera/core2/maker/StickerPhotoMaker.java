/*
 * Builds a sticker-mode photo pipeline on ProcessingPhotoMakerBase: preview frames run through one
 * of two analysis paths, and captured pictures are either passed on as JPEG or beautified and then
 * encoded. initializeMaker creates the beauty and JPEG nodes plus face alignment, face landmark,
 * facial attribute, human tracking and palm nodes, and wires them into two preview chains and two
 * background chains. releaseMaker tears them down, taking the preview lock and then the picture
 * lock in the same order. Each preview frame picks its chains by the beauty node's face retouch
 * level, while YUV pictures flow from the beauty node to the JPEG node to sendPictureData. Node
 * settings are reached through key-indexed getter, setter and repeating-key maps that use the node
 * fields, so those maps assume initializeMaker has already run.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.media.Image;
import android.os.Handler;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.beauty.BeautyNodeBase;
import com.samsung.android.camera.core2.node.faceAlignment.FaceAlignmentNodeBase;
import com.samsung.android.camera.core2.node.faceLandmark.FaceLandmarkNodeBase;
import com.samsung.android.camera.core2.node.facialAttribute.FacialAttrNodeBase;
import com.samsung.android.camera.core2.node.humanTracking.HumanTrackingNodeBase;
import com.samsung.android.camera.core2.node.jpeg.JpegNodeBase;
import com.samsung.android.camera.core2.node.palm.ArcPalmNode;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.HashMap;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

class StickerPhotoMaker extends ProcessingPhotoMakerBase {
    private static final CLog.Tag STICKER_PHOTO_TAG = new CLog.Tag(StickerPhotoMaker.class.getSimpleName());
    /**
     * Runs the first background chain (alignment, landmark, palm, human tracking) and is used only
     * when face retouch is above zero; the second executor runs the same chain without human
     * tracking. Both are built in initializeMaker and set to null in releaseMaker.
     */
    private MakerUtils.BgNodeChainExecutor mStickerBgNodeChainExecutor;
    private MakerUtils.BgNodeChainExecutor mStickerBgNodeChainExecutor2;
    private JpegNodeBase mJpegNode;
    private BeautyNodeBase mBeautyNode;
    /**
     * Image-to-image preview chains: the first holds only the beauty node, the second holds human
     * tracking followed by facial attributes. The preview callback passes whichever one's result
     * to producePreviewFrame.
     */
    private NodeChain<Image, Image> mPreviewNodeChain;
    private NodeChain<Image, Image> mPreviewNodeChain2;
    private FaceAlignmentNodeBase mFaceAlignmentNode;
    private FaceLandmarkNodeBase mFaceLandmarkNode;
    private FacialAttrNodeBase mFacialAttrNode;
    private HumanTrackingNodeBase mHumanTrackingNode;
    private ArcPalmNode mArcPalmNode;

    /**
     * Written by the beauty callback when it reports result key 1; it starts at 0 until the first
     * such report.
     */
    private int mBeautyPreviewBrighten = 0;

    public StickerPhotoMaker(Handler handler, Context context) {
        super(StickerPhotoMaker.class, context, handler);
    }

    /**
     * Receives the encoded output of the JPEG node, which initializeMaker connects after the
     * beauty node's picture port, and hands it to the client picture callback through
     * sendPictureData.
     */
    private final Node.OutputPort.PortDataCallback<ImageBuffer> mEncodeJpeg = (buffer, bundle) -> {
        CLog.v(STICKER_PHOTO_TAG, "onDataReceived : mEncodeJpeg " + buffer);
        sendPictureData(STICKER_PHOTO_TAG, mPictureCallback, buffer, bundle);
    };

    /**
     * Beauty errors are reported to the picture callback with error code 0, the same code the JPEG
     * node and the disabled-picture-path case use.
     */
    private final BeautyNodeBase.NodeCallback mBeautyNodeCallback = new BeautyNodeBase.NodeCallback() {
        @Override
        public void onError() {
            CallbackHelper.PictureCallbackHelper.onError(STICKER_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
        }

        @Override
        public void onPreviewProcessResult(int key, Object value) {
            // Only result key 1 is kept, cast to int; any other key is ignored.
            if (key == 1) {
                mBeautyPreviewBrighten = (int) value;
            }
        }

        @Override
        public void onSwFaceDetection(Face[] faces) {
            // The device is read into a local once, so the null check and the value passed to the
            // client refer to the same instance even if the field changes meanwhile. The
            // registered event callback may be absent, in which case the data is dropped. The
            // other event forwarders below follow the same pattern.
            final CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getSwFaceDetectionEventCallback())
                        .ifPresent(v -> v.onSwFaceDetection(faces, camDevice));
            }
        }
    };

    private final FaceAlignmentNodeBase.NodeCallback mFaceAlignmentNodeCallback = new FaceAlignmentNodeBase.NodeCallback() {
        @Override
        public void onFaceAlignmentData(byte[] alignmentData) {
            final CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getFaceAlignmentEventCallback())
                        .ifPresent(v -> v.onFaceAlignmentData(alignmentData, camDevice));
            }
        }
    };

    private final FaceLandmarkNodeBase.NodeCallback mFaceLandmarkNodeCallback = new FaceLandmarkNodeBase.NodeCallback() {
        @Override
        public void onFaceLandmarkData(byte[] landmarkData) {
            final CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getFaceLandmarkEventCallback())
                        .ifPresent(v -> v.onFaceLandmarkData(landmarkData, camDevice));
            }
        }
    };

    private final FacialAttrNodeBase.NodeCallback mFacialAttrCallback = new FacialAttrNodeBase.NodeCallback() {
        @Override
        public void onFacialAttributeResult(long settingBitMap, byte[] resultData) {
            final CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getFacialAttributeEventCallback())
                        .ifPresent(v -> v.onFacialAttributeResult(settingBitMap, resultData, camDevice));
            }
        }

        @Override
        public void onError(int settingBitMap) {
            final CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getFacialAttributeEventCallback())
                        .ifPresent(v -> v.onError(settingBitMap, camDevice));
            }
        }
    };

    /**
     * Forwards tracking output together with the face and body boxes; the box counts are logged
     * before the client callback runs.
     */
    private final HumanTrackingNodeBase.NodeCallback mHumanTrackingNodeCallback = new HumanTrackingNodeBase.NodeCallback() {
        @Override
        public void onHumanTrackingData(byte[] trackingData, Rect[] faceBoxes, Rect[] bodyBoxes) {
            final CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                CLog.i(STICKER_PHOTO_TAG, "onHumanTrackingData - face num=%d, body num=%d", faceBoxes.length, bodyBoxes.length);
                Optional.ofNullable(mMakerCallbackManager.getHumanTrackingEventCallback())
                        .ifPresent(v -> v.onHumanTrackingData(trackingData, faceBoxes, bodyBoxes, camDevice));
            }
        }
    };

    /**
     * Maps JPEG node events onto the picture and thumbnail callbacks, reading mCamDevice at the
     * moment each event arrives.
     */
    private final JpegNodeBase.NodeCallback mJpegNodeCallback = new JpegNodeBase.NodeCallback() {
        @Override
        public void onError(int errorValue) {
            CallbackHelper.PictureCallbackHelper.onError(STICKER_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
        }

        @Override
        public void onProgress(int progress) {
            // Squeezes encoder progress into the top tenth of the overall range with integer
            // division: 0 becomes 90, 55 becomes 95 and 100 becomes 100.
            CallbackHelper.PictureCallbackHelper.onProgress(STICKER_PHOTO_TAG, mPictureCallback, progress / 10 + 90, mCamDevice);
        }

        @Override
        public void onThumbnail(DirectBuffer thumbnail, int orientation, Size size) {
            // The thumbnail buffer is wrapped with an ImageInfo built from the reported size and
            // orientation, with a stride taken from that same size.
            CallbackHelper.ThumbnailCallbackHelper.onThumbnailTaken(STICKER_PHOTO_TAG, mThumbnailCallback, ImageBuffer.wrap(thumbnail, new ImageInfo(size, orientation, new StrideInfo(size))), mCamDevice);
        }
    };

    /**
     * Forwards palm rectangles with their timestamp to the palm detection event callback, when a
     * device and a callback are both present.
     */
    private final ArcPalmNode.NodeCallback mPalmNodeCallback = new ArcPalmNode.NodeCallback() {
        @Override
        public void onPalmRect(Long timeStampLong, Rect palmRect) {
            final CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getPalmDetectionEventCallback())
                        .ifPresent(v -> v.onPalmDetection(timeStampLong, palmRect, camDevice));
            }
        }
    };

    /**
     * Built once and cached: the super map is extended with this maker's keys on the first call,
     * and later calls return the same map. Each entry returns the result of applyRepeatingKey, so
     * the repeating request follows the new setting.
     */
    @Override
    protected HashMap<MakerPrivateKey<?>, ApplyRepeatingKeyExecutor<Object, Integer>> getApplyRepeatingKeyExecutionMap() {
        if (mApplyRepeatingKeyExecutionMap == null) {
            mApplyRepeatingKeyExecutionMap = super.getApplyRepeatingKeyExecutionMap();
            // The beauty level keys all turn preview frame production and the live beauty
            // repeating key on or off together, depending on whether the beauty node currently
            // needs preview beauty. The incoming value is not read here, so the node must already
            // hold the new level when this runs.
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.BEAUTY_EYE_ENLARGE_LEVEL, value -> {
                enableProducePreviewFrame(mBeautyNode.needPreviewBeauty());
                return applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_LIVE_BEAUTY, mBeautyNode.needPreviewBeauty());
            });
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL, value -> {
                enableProducePreviewFrame(mBeautyNode.needPreviewBeauty());
                return applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_LIVE_BEAUTY, mBeautyNode.needPreviewBeauty());
            });
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.BEAUTY_SLIM_FACE_LEVEL, value -> {
                enableProducePreviewFrame(mBeautyNode.needPreviewBeauty());
                return applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_LIVE_BEAUTY, mBeautyNode.needPreviewBeauty());
            });
            // For the plain enable keys, the boolean value itself turns the matching repeating key
            // on or off; a value that is not a Boolean fails the cast.
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_FACE_ALIGNMENT, value -> applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_FACE_ALIGNMENT, (boolean) value));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_FACE_LANDMARK, value -> applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_FACE_LANDMARK, (boolean) value));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_FACIAL_ATTRIBUTE, value -> applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_FACIAL_ATTRIBUTE, (boolean) value));

            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_HUMAN_TRACKING, value -> applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_HUMAN_TRACKING, (boolean) value));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION, value -> applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION, (boolean) value));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_RELIGHT_BEAUTY, value -> applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_RELIGHT_BEAUTY, (boolean) value));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_SW_FACE_DETECTION, value -> applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_SW_FACE_DETECTION, (boolean) value));
            // The palm mode is stored first, and whatever setMode returns is then used as the
            // on/off flag for the palm detection repeating key.
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.PALM_DETECTION_MODE, value -> applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION, mArcPalmNode.setMode((int) value)));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.SMART_BEAUTY_LEVEL, value -> {
                enableProducePreviewFrame(mBeautyNode.needPreviewBeauty());
                return applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_LIVE_BEAUTY, mBeautyNode.needPreviewBeauty());
            });
        }
        return mApplyRepeatingKeyExecutionMap;
    }

    /**
     * Method references such as mBeautyNode::getX evaluate their receiver when the map is built,
     * so the first call must come after initializeMaker, or it throws NullPointerException. Each
     * getter then stays bound to the node instance that was current when the map was built.
     */
    @Override
    protected HashMap<MakerPrivateKey<?>, Supplier<Object>> getMakerPrivateKeyGetterExecutionMap() {
        if (mMakerPrivateKeyGetterExecutionMap == null) {
            mMakerPrivateKeyGetterExecutionMap = super.getMakerPrivateKeyGetterExecutionMap();
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_EFFECT_IGNORE, mBeautyNode::getBeautyEffectIgnore);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_EYE_ENLARGE_LEVEL, mBeautyNode::getEyeEnlargementLevel);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL, mBeautyNode::getBeautyFaceRetouchLevel);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_DIRECTION, mBeautyNode::getRelightDirection);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_LEVEL, mBeautyNode::getRelightLevel);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_SLIM_FACE_LEVEL, mBeautyNode::getSlimFaceLevel);
            // Device orientation is read back from the beauty node only, although the setter
            // pushes it to five nodes.
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION, mBeautyNode::getDeviceOrientation);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_BYPASS, mBeautyNode::getBeautyBypass);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_FACE_ALIGNMENT, mFaceAlignmentNode::isActivated);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_FACE_LANDMARK, mFaceLandmarkNode::isActivated);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_FACIAL_ATTRIBUTE, mFacialAttrNode::isActivated);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_HUMAN_TRACKING, mHumanTrackingNode::isActivated);

            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION, mArcPalmNode::isActivated);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_STR, mBeautyNode::getBeautyStrEnable);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_RELIGHT_BEAUTY, mBeautyNode::getRelightEnabled);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_SW_FACE_DETECTION, mBeautyNode::getFaceDetectionEnable);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_SMART_BEAUTY, mBeautyNode::getSmartBeautyEnable);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.FACE_ALIGNMENT_TYPE, mFaceAlignmentNode::getFaceAlignmentType);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.FACE_LANDMARK_TYPE, mFaceLandmarkNode::getFaceLandmarkType);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.FACE_LANDMARK_MODE, mFaceLandmarkNode::getFaceLandmarkMode);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.FACIAL_ATTRIBUTE_EXPRESSION_MODE, mFacialAttrNode::getFacialExpressionMode);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.FACIAL_ATTRIBUTE_INTERVAL, mFacialAttrNode::getInterval);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.HUMAN_TRACKING_MODE, mHumanTrackingNode::getModeConfig);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_INTERVAL, mArcPalmNode::getInterval);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_MODE, mArcPalmNode::getMode);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.SMART_BEAUTY_LEVEL, mBeautyNode::getSmartBeautyLevel);
        }
        return mMakerPrivateKeyGetterExecutionMap;
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        // Unlike the getter map, these entries are lambdas that read the node fields each time
        // they run, so they use whichever node instance is current at the moment a value is set.
        if (mMakerPrivateKeySetterExecutionMap == null) {
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_EFFECT_IGNORE, value -> mBeautyNode.setBeautyEffectIgnore((boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_EYE_ENLARGE_LEVEL, value -> mBeautyNode.setEyeEnlargementLevel((int) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL, value -> mBeautyNode.setBeautyFaceRetouchLevel((int) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_DIRECTION, value -> mBeautyNode.setRelightDirection((Point) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_LEVEL, value -> mBeautyNode.setRelightLevel((int) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_SLIM_FACE_LEVEL, value -> mBeautyNode.setSlimFaceLevel((int) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION, value -> setDeviceOrientation((int) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_BYPASS, value -> mBeautyNode.setBeautyBypass((boolean) value));
            // Enabling or disabling these analysis nodes goes through initializeNode with the
            // boolean value. The second argument is false for alignment and landmark and true for
            // facial attributes and human tracking.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_FACE_ALIGNMENT, value -> mFaceAlignmentNode.initializeNode((boolean) value, false));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_FACE_LANDMARK, value -> mFaceLandmarkNode.initializeNode((boolean) value, false));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_FACIAL_ATTRIBUTE, value -> mFacialAttrNode.initializeNode((boolean) value, true));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_HUMAN_TRACKING, value -> mHumanTrackingNode.initializeNode((boolean) value, true));

            // The palm switch is turned into a mode number: true sets mode 2 and false sets mode
            // 0. A null value fails when it is unboxed.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION, value -> mArcPalmNode.setMode((Boolean) value ? 2 : 0));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_STR, value -> mBeautyNode.setBeautyStrEnable((boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_RELIGHT_BEAUTY, value -> mBeautyNode.setRelightEnabled((boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_SW_FACE_DETECTION, value -> mBeautyNode.setFaceDetectionEnable((boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_SMART_BEAUTY, value -> mBeautyNode.setSmartBeautyEnable((boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.FACE_ALIGNMENT_TYPE, value -> mFaceAlignmentNode.setFaceAlignmentType((int) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.FACIAL_ATTRIBUTE_EXPRESSION_MODE, value -> mFacialAttrNode.setFacialExpressionMode((boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.FACIAL_ATTRIBUTE_INTERVAL, value -> mFacialAttrNode.setInterval((long) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.FACE_LANDMARK_TYPE, value -> mFaceLandmarkNode.setFaceLandmarkType((int) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.FACE_LANDMARK_MODE, value -> mFaceLandmarkNode.setFaceLandmarkMode((int) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.HUMAN_TRACKING_MODE, value -> mHumanTrackingNode.setModeConfig((int) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_INTERVAL, value -> mArcPalmNode.setInterval((long) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SMART_BEAUTY_LEVEL, value -> mBeautyNode.setSmartBeautyLevel((int) value));
        }
        return mMakerPrivateKeySetterExecutionMap;
    }

    @Override
    public int getMakerShootingMode() {
        // Returns a fixed shooting mode number for this maker.
        return 24;
    }

    /**
     * Sends one orientation to every node that tracks it except the facial attribute node. All
     * five fields must be set, so this works only between initializeMaker and releaseMaker.
     */
    private void setDeviceOrientation(int deviceOrientation) {
        mBeautyNode.setDeviceOrientation(deviceOrientation);
        mArcPalmNode.setDeviceOrientation(deviceOrientation);
        mFaceAlignmentNode.setDeviceOrientation(deviceOrientation);
        mFaceLandmarkNode.setDeviceOrientation(deviceOrientation);
        mHumanTrackingNode.setDeviceOrientation(deviceOrientation);
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return STICKER_PHOTO_TAG;
    }

    @Override
    protected void initializeMaker() {
        // The base class is set up first, so mCamDevice and mMainPreviewCbSize are ready before
        // any node is created from them.
        super.initializeMaker();
        CLog.i(STICKER_PHOTO_TAG, "initializeMaker E");
        // The preview lock is taken before the picture lock, the same order releaseMaker uses, so
        // the two methods cannot lock in opposite orders. The picture lock covers only the beauty
        // and JPEG setup that the picture callback depends on.
        mPreviewProcessLock.lock();
        try {
            mPictureProcessLock.lock();
            CamCapability camCapability = mCamDevice.getCamCapability();
            try {
                mBeautyNode = NodeFactory.create(BeautyNodeBase.class, new BeautyNodeBase.BeautyInitParam(mMainPreviewCbSize, camCapability), mBeautyNodeCallback);
                mBeautyNode.initialize(true, true);

                mJpegNode = NodeFactory.create(JpegNodeBase.class, mJpegNodeCallback);
                mJpegNode.initialize(true, true);

                // Connects the beauty node's picture output to the JPEG input and the JPEG output
                // to mEncodeJpeg. A YUV picture set on the beauty input in onPictureTaken
                // therefore comes back as encoded data without any further calls.
                Node.connectPort(mBeautyNode.OUTPUTPORT_PICTURE, mJpegNode.INPUTPORT_PICTURE);
                Node.setOutputPortDataCallback(mJpegNode.OUTPUTPORT_PICTURE, mEncodeJpeg);
            } finally {
                mPictureProcessLock.unlock();
            }
            // Runs under the preview lock only, after the picture lock has been released.
            mBeautyNode.setPreviewBeautyEnable(true);

            // Only the beauty and JPEG nodes are initialized here. The analysis nodes are switched
            // on later through the ENABLE_* setters, which call initializeNode, or through the
            // palm mode setter.
            mFacialAttrNode = NodeFactory.create(FacialAttrNodeBase.class, mMainPreviewCbSize, mFacialAttrCallback);
            mHumanTrackingNode = NodeFactory.create(HumanTrackingNodeBase.class, new HumanTrackingNodeBase.HumanTrackingInitParam(mMainPreviewCbSize, camCapability), mHumanTrackingNodeCallback);

            // Chain keys 1 to 4 give each chain its own key, paired with the port type its nodes
            // are added under.
            mPreviewNodeChain = new NodeChain<>(new NodeChain.Key<Image, Image>(1, Node.PORT_TYPE_PREVIEW) {
            });
            mPreviewNodeChain.addNode(mBeautyNode, BeautyNodeBase.class, Node.PORT_TYPE_PREVIEW);

            mPreviewNodeChain2 = new NodeChain<>(new NodeChain.Key<Image, Image>(2, Node.PORT_TYPE_PREVIEW) {
            });
            mPreviewNodeChain2.addNode(mHumanTrackingNode, HumanTrackingNodeBase.class, Node.PORT_TYPE_PREVIEW);
            mPreviewNodeChain2.addNode(mFacialAttrNode, FacialAttrNodeBase.class, Node.PORT_TYPE_PREVIEW);

            // The palm node is constructed directly rather than through NodeFactory, but it takes
            // the same preview size and capability as the other analysis nodes.
            mArcPalmNode = new ArcPalmNode(mMainPreviewCbSize, camCapability, mPalmNodeCallback);
            mFaceAlignmentNode = NodeFactory.create(FaceAlignmentNodeBase.class, new FaceAlignmentNodeBase.FaceAlignmentInitParam(mMainPreviewCbSize, camCapability), mFaceAlignmentNodeCallback);
            mFaceLandmarkNode = NodeFactory.create(FaceLandmarkNodeBase.class, new FaceLandmarkNodeBase.FaceLandmarkInitParam(mMainPreviewCbSize, camCapability), mFaceLandmarkNodeCallback);

            // Background chain used while face retouch is on; it includes human tracking, which
            // otherwise runs in mPreviewNodeChain2. Each analysis node sits under the background
            // preview port type here.
            NodeChain<ImageBuffer, Void> stickerBgNodeChain = new NodeChain<ImageBuffer, Void>(new NodeChain.Key<ImageBuffer, Void>(3, Node.PORT_TYPE_BACKGROUND_PREVIEW) {
            });
            stickerBgNodeChain.addNode(mFaceAlignmentNode, FaceAlignmentNodeBase.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            stickerBgNodeChain.addNode(mFaceLandmarkNode, FaceLandmarkNodeBase.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            stickerBgNodeChain.addNode(mArcPalmNode, ArcPalmNode.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            stickerBgNodeChain.addNode(mHumanTrackingNode, HumanTrackingNodeBase.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);

            // Background chain used while face retouch is off. Human tracking is left out because
            // mPreviewNodeChain2 already runs it in that case.
            NodeChain<ImageBuffer, Void> stickerBgNodeChain2 = new NodeChain<ImageBuffer, Void>(new NodeChain.Key<ImageBuffer, Void>(4, Node.PORT_TYPE_BACKGROUND_PREVIEW) {
            });
            stickerBgNodeChain2.addNode(mFaceAlignmentNode, FaceAlignmentNodeBase.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            stickerBgNodeChain2.addNode(mFaceLandmarkNode, FaceLandmarkNodeBase.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            stickerBgNodeChain2.addNode(mArcPalmNode, ArcPalmNode.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);

            // Both executors take the main preview size, the same size every analysis node was
            // created with.
            mStickerBgNodeChainExecutor = new MakerUtils.BgNodeChainExecutor(stickerBgNodeChain, mMainPreviewCbSize);
            mStickerBgNodeChainExecutor2 = new MakerUtils.BgNodeChainExecutor(stickerBgNodeChain2, mMainPreviewCbSize);

            // Alignment, landmark and human tracking outputs all feed the one facial attribute
            // input port, so the facial attribute node receives results from whichever of them
            // produce data.
            Node.connectPort(mFaceAlignmentNode.OUTPUT_PORT_CUSTOM_FA, mFacialAttrNode.INPUT_PORT_CUSTOM_FA);
            Node.connectPort(mFaceLandmarkNode.OUTPUTPORT_CUSTOM_FA, mFacialAttrNode.INPUT_PORT_CUSTOM_FA);
            Node.connectPort(mHumanTrackingNode.OUTPUT_PORT_CUSTOM_FA, mFacialAttrNode.INPUT_PORT_CUSTOM_FA);

        } finally {
            mPreviewProcessLock.unlock();
        }
        CLog.i(STICKER_PHOTO_TAG, "initializeMaker X");
    }

    @Override
    protected void onPreviewResult(CaptureResult result, CamCapability camCapability) {
        // The beauty node is read into a local, since releaseMaker may set the field to null.
        // Capture results are pushed to it only after it reports being initialized.
        BeautyNodeBase beautyNode = mBeautyNode;
        if (beautyNode != null && beautyNode.isInitialized()) {
            beautyNode.setPreviewProperties(result);
        }

        // The landmark node gets the latest repeating result only while it is activated; a null or
        // inactive node is skipped.
        Optional.ofNullable(mFaceLandmarkNode).filter(Node::isActivated).ifPresent(node -> node.setLatestRepeatingCaptureResult(result));
    }

    @Override
    protected void releaseMaker() {
        // Base release runs before this maker's own teardown, the reverse of initializeMaker's
        // order.
        super.releaseMaker();
        CLog.i(STICKER_PHOTO_TAG, "releaseMaker");
        // Same preview-then-picture lock order as initializeMaker. Holding the locks keeps the
        // preview and picture callbacks, which lock only when their flag is enabled, from using
        // nodes while they are being released.
        mPreviewProcessLock.lock();
        try {
            mPictureProcessLock.lock();
            try {
                // Each release is guarded by a null check and followed by setting the field to
                // null, so calling releaseMaker again, or before initializeMaker, does nothing for
                // these fields.
                if (mBeautyNode != null) {
                    mBeautyNode.release();
                    mBeautyNode = null;
                }

                if (mJpegNode != null) {
                    mJpegNode.release();
                    mJpegNode = null;
                }
            } finally {
                mPictureProcessLock.unlock();
            }

            // Chains and executors are released before the node fields are cleared.
            if (mPreviewNodeChain != null) {
                mPreviewNodeChain.release();
                mPreviewNodeChain = null;
            }

            if (mPreviewNodeChain2 != null) {
                mPreviewNodeChain2.release();
                mPreviewNodeChain2 = null;
            }

            if (mStickerBgNodeChainExecutor != null) {
                mStickerBgNodeChainExecutor.release();
                mStickerBgNodeChainExecutor = null;
            }

            if (mStickerBgNodeChainExecutor2 != null) {
                mStickerBgNodeChainExecutor2.release();
                mStickerBgNodeChainExecutor2 = null;
            }

            // These analysis nodes are not released directly here; this method only drops the
            // references to them.
            mArcPalmNode = null;
            mFaceAlignmentNode = null;
            mFaceLandmarkNode = null;
            mFacialAttrNode = null;
            mHumanTrackingNode = null;
        } finally {
            mPreviewProcessLock.unlock();
        }
    }

    {
        // Preview and uncompressed picture streams use YUV_420_888 and compressed streams use
        // JPEG. onPictureTaken handles exactly these two formats and logs any other.
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
        mFirstUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mSecondCompPicCbImageFormat = ImageFormat.JPEG;
        mSecondUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mThirdCompPicCbImageFormat = ImageFormat.JPEG;
        mThirdUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mThumbnailCbImageFormat = ImageFormat.YUV_420_888;
        mPreviewUpdateByHal = false;
        // Drops the frame entirely, without forwarding it to the client preview callback, when
        // lockIfFlagEnabled does not take the preview lock.
        mCamDeviceMainPreviewCallback = (previewData, camCapability) -> {
            if (mPreviewProcessLock.lockIfFlagEnabled()) {
                try {
                    // The retouch level read here decides the path for this frame only. For
                    // example, level 3 runs background chain 1 and the beauty chain, while level 0
                    // runs background chain 2 and the tracking and facial attribute chain.
                    int beautyLevel = mBeautyNode.getBeautyFaceRetouchLevel();
                    CLog.v(STICKER_PHOTO_TAG, "MainPreviewCallback onPreviewFrame - beautyFaceRetouchLevel=%d", beautyLevel);

                    // With face retouch on, the preview goes through the beauty chain; otherwise through tracking and facial attributes
                    if (beautyLevel > 0) {
                        // The background executor is handed the frame first, and then the preview
                        // chain's output becomes the produced preview frame.
                        mStickerBgNodeChainExecutor.execute(previewData, new ExtraBundle());
                        producePreviewFrame(mPreviewNodeChain.process(previewData));
                    } else {
                        mStickerBgNodeChainExecutor2.execute(previewData, new ExtraBundle());
                        producePreviewFrame(mPreviewNodeChain2.process(previewData));
                    }
                    // The unprocessed frame is still passed to the extra preview output and to the
                    // client preview callback after the chain has run.
                    produceExtraPreviewFrame(previewData);
                    CallbackHelper.PreviewCallbackHelper.onPreviewFrame(STICKER_PHOTO_TAG, mMainPreviewCallback, previewData, mCamDevice);
                } finally {
                    mPreviewProcessLock.unlock();
                }
            }

        };

        // Routes HAL picture events: capture availability, shutter and errors go straight to the
        // client, and each picture is handled by its format in onPictureTaken.
        mCamDevicePictureCallback = new CamDevice.PictureCallback() {
            @Override
            public void onCaptureAvailable(int sequenceId, Long frameNumber) {
                // Passes the sequence id and frame number on to the base class unchanged.
                sendCaptureAvailableFromHAL(sequenceId, frameNumber);
            }

            @Override
            public void onShutter(int sequenceId, Long frameNumber) {
                CallbackHelper.PictureCallbackHelper.onShutter(STICKER_PHOTO_TAG, mPictureCallback, sequenceId, frameNumber, mCamDevice);
            }

            @Override
            public void onError(CaptureFailure failure) {
                CLog.i(STICKER_PHOTO_TAG, "PictureCallback onError %d", failure.getReason());
                CallbackHelper.PictureCallbackHelper.onError(STICKER_PHOTO_TAG, mPictureCallback, failure.getReason(), mCamDevice);
            }

            @Override
            public void onPictureSequenceCompleted(int sequenceId, long frameNumber) {
                // Only logged; no client callback is made when a sequence completes.
                CLog.i(STICKER_PHOTO_TAG, "PictureCallback onPictureSequenceCompleted - sequenceId %d, frameNumber %d", sequenceId, frameNumber);
            }

            @Override
            public void onPictureTaken(ImageBuffer pictureData, ExtraBundle bundle, CamCapability camCapability, boolean hasThumbnailImage) {
                CLog.i(STICKER_PHOTO_TAG, "PictureCallback onPictureTaken - pictureData %s, hasThumbnailImage %b", pictureData, hasThumbnailImage);
                // The picture lock is held while the beauty and JPEG nodes are used, so
                // releaseMaker cannot null them in the middle of a picture.
                if (mPictureProcessLock.lockIfFlagEnabled()) {
                    try {
                        ImageInfo pictureInfo = pictureData.getImageInfo();
                        switch (pictureInfo.getFormat()) {
                            case JPEG:
                                // A thumbnail is made from the JPEG itself only when the HAL did
                                // not already provide one.
                                if (!hasThumbnailImage) {
                                    sendJpegThumbnail(pictureData);
                                }
                                CallbackHelper.PictureCallbackHelper.onPictureTaken(STICKER_PHOTO_TAG, mPictureCallback, pictureData, bundle, mCamDevice);
                                break;
                            case YUV_420_888:
                                // The compression settings are set from this picture's info before
                                // it enters the beauty node, so the JPEG node is configured by the
                                // time the beautified image reaches it through the connected port.
                                mJpegNode.setCompressConfiguration(new JpegNodeBase.CompressConfiguration(camCapability, pictureInfo));
                                Node.set(mBeautyNode.INPUTPORT_PICTURE, pictureData, bundle);
                                break;
                            // An unsupported format is logged only; the client gets no picture and
                            // no error callback for it.
                            default:
                                CLog.e(STICKER_PHOTO_TAG, "PictureCallback onPictureTaken fail - unsupported pictureFormat" + pictureInfo.getFormat());
                                break;
                        }
                    } finally {
                        mPictureProcessLock.unlock();
                    }
                } else {
                    CLog.e(STICKER_PHOTO_TAG, "PictureCallback onPictureTaken fail - pictureProcess is not enabled");
                    CallbackHelper.PictureCallbackHelper.onError(STICKER_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
                }
            }
        };
    }
}
