/*
 * Builds beauty-processed preview frames and still, burst and AGIF pictures on top of
 * ProcessingPhotoMakerBase. The constructor picks the callback image formats and installs the
 * camera-device picture and burst callbacks. initializeMaker then builds an AGIF node, a preview
 * chain holding only the beauty node, and a background chain of detection nodes driven by an
 * executor, and releaseMaker tears these down under the same two locks in the same order. Each
 * preview frame runs through the background chain and then the beauty chain before it is produced
 * as preview. Private keys reach the nodes through two lazily built maps of setters and
 * repeating-key executors, and node results return to the app through mMakerCallbackManager.
 */
package com.samsung.android.camera.core2.maker;

import app.beltetra.AppUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.media.Image;
import android.os.Handler;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamCapabilityContainer;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.PrivateMetadata;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.FrameRate;
import com.samsung.android.camera.core2.container.PicCbImgSizeConfig;
import com.samsung.android.camera.core2.container.SensorPixelMode;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.AgifNode;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.beauty.BeautyNodeBase;
import com.samsung.android.camera.core2.node.faceAlignment.FaceAlignmentNodeBase;
import com.samsung.android.camera.core2.node.faceLandmark.FaceLandmarkNodeBase;
import com.samsung.android.camera.core2.node.palm.ArcPalmNode;
import com.samsung.android.camera.core2.node.qrCode.SaivQRCodeNode;
import com.samsung.android.camera.core2.node.sceneDetection.SceneDetectionNodeBase;
import com.samsung.android.camera.core2.node.smartScan.SmartScanNodeBase;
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
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * The implementation of MakerBase for Beauty Photo Shot, FaceShape Corrected Photo, Palm Shot, Agif
 */
public class BeautyPhotoMaker extends ProcessingPhotoMakerBase {
    /**
     * Tag used for every log line and callback-helper call in this class, and returned by
     * getMakerTag.
     */
    private static final CLog.Tag BEAUTY_PHOTO_TAG = new CLog.Tag("BeautyPhotoMaker");

    /**
     * Mode stored per burst sequence id in mBurstSequenceIdMap; the burst callbacks dispatch on
     * it.
     */
    public enum BURST_MODE {
        NORMAL,
        AGIF,
    }

    /**
     * Created in initializeMaker and released in releaseMaker, both under mPictureProcessLock;
     * AGIF burst frames are pushed into its picture port.
     */
    private AgifNode mAgifNode;
    /**
     * Sits in mPreviewNodeChain and is the target of most private-key setters, which dereference
     * it directly, so those setters need initializeMaker to have run first.
     */
    private BeautyNodeBase mBeautyNode;
    /**
     * Holds only the beauty node; its output is the frame handed to producePreviewFrame.
     */
    private NodeChain<Image, Image> mPreviewNodeChain;
    /**
     * Runs the detection nodes on every preview frame; onPreviewResult switches it on and off from
     * the transient-action value in the repeating result.
     */
    private MakerUtils.BgNodeChainExecutor mBeautyBgNodeChainExecutor;

    /**
     * Detection nodes that also sit in the background chain; they are kept as fields so the
     * private-key setters and onPreviewResult can reach them.
     */
    private FaceAlignmentNodeBase mFaceAlignmentNode;
    private FaceLandmarkNodeBase mFaceLandmarkNode;
    private SmartScanNodeBase mSmartScanNode;
    private SaivQRCodeNode mSaivQRCodeNode;
    private SceneDetectionNodeBase mSceneDetectionNode;
    private ArcPalmNode mArcPalmNode;

    /**
     * Set through the ENABLE_FACE_SHAPE_CORRECTION key, read by isExtraPostProcessCondition, and
     * reset to false at the end of releaseMaker.
     */
    private Boolean mEnableFaceCorrection = false;
    /**
     * Last labs capture mode that setLabsCaptureMode applied; because it starts at 0, a first
     * request for mode 0 returns early and does nothing.
     */
    private int mLabsCaptureMode = 0;
    /**
     * Written by the beauty node callback when it reports a PREVIEW_RESULT_BRIGHTEN result; a null
     * result is stored as 0.
     */
    private int mBeautyPreviewBrighten = 0;

    /**
     * ConcurrentHashMap, so the burst callbacks can read and remove entries without taking an
     * outer lock; an entry lives until onBurstRequestRemoved has dispatched that sequence.
     */
    private final Map<Integer, BURST_MODE> mBurstSequenceIdMap = new ConcurrentHashMap<>();

    /**
     * The formats set here replace whatever super chose: previews, thumbnails and uncompressed
     * picture streams use YUV_420_888, and compressed streams use JPEG.
     */
    public BeautyPhotoMaker(Class<?> processorClass, Context context, Handler pictureCbHandler) {
        super(processorClass, context, pictureCbHandler);
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mSubPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
        mFirstUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mSecondCompPicCbImageFormat = ImageFormat.JPEG;
        mSecondUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mThirdCompPicCbImageFormat = ImageFormat.JPEG;
        mThirdUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mThumbnailCbImageFormat = ImageFormat.YUV_420_888;

        // With this false, onPreviewFrame produces each preview output itself through
        // producePreviewFrame.
        mPreviewUpdateByHal = false;
        mSubPreviewCbFrameRate = FrameRate.RATIO_1_OVER_2;
        // Main preview frames arrive at onPreviewFrame, which runs both node chains.
        mCamDeviceMainPreviewCallback = this::onPreviewFrame;

        // Single-picture events pass straight to the app's picture callback through
        // CallbackHelper, except onPictureTaken, which first checks the format and the processing
        // lock.
        mCamDevicePictureCallback = new CamDevice.PictureCallback() {
            @Override
            public void onCaptureAvailable(int sequenceId, Long frameNumber) {
                // Capture-available events go to the base class with the same sequence id and
                // frame number.
                sendCaptureAvailableFromHAL(sequenceId, frameNumber);
            }

            @Override
            public void onError(CaptureFailure failure) {
                CLog.i(BEAUTY_PHOTO_TAG, "PictureCallback onError %d", failure.getReason());

                // The camera failure reason is passed on unchanged as the error code.
                CallbackHelper.PictureCallbackHelper.onError(
                        BEAUTY_PHOTO_TAG, mPictureCallback, failure.getReason(), mCamDevice);
            }

            @Override
            public void onPictureSequenceCompleted(int sequenceId, long frameNumber) {
                // Sequence completion is only logged; the app gets no callback for it.
                CLog.i(BEAUTY_PHOTO_TAG,
                        "PictureCallback onPictureSequenceCompleted - sequenceId %d, frameNumber %d",
                        sequenceId, frameNumber);
            }

            @Override
            public void onPictureTaken(
                    ImageBuffer pictureData, ExtraBundle extraData, CamCapability camCapability, boolean isSent) {
                CLog.i(BEAUTY_PHOTO_TAG,
                        "PictureCallback onPictureTaken - pictureData %s, hasThumbnailImage %b",
                        pictureData, isSent);

                // lockIfFlagEnabled takes the lock only while picture processing is enabled, so
                // unlock runs in the finally only on that branch; when processing is disabled the
                // app gets an error with code 0 instead of a picture.
                if (mPictureProcessLock.lockIfFlagEnabled()) {
                    try {
                        ImageInfo imageInfo = pictureData.getImageInfo();
                        // Only compressed formats reach the app; an uncompressed buffer is logged
                        // and dropped, and no picture or error callback is sent.
                        if (ImgFormat.isCompressedFormat(imageInfo.getFormat())) {
                            // isSent false means no thumbnail went out with this picture, so one
                            // is made from the encoded image and sent before the picture callback.
                            if (!isSent) {
                                sendThumbnailFromEncodedImage(pictureData);
                            }

                            sendPictureTakenCallback(BEAUTY_PHOTO_TAG, mPictureCallback, pictureData, extraData);
                        } else {
                            CLog.e(BEAUTY_PHOTO_TAG, "PictureCallback onPictureTaken fail - unsupported pictureFormat" + imageInfo.getFormat());
                        }
                    } finally {
                        mPictureProcessLock.unlock();
                    }
                } else {
                    CLog.e(BEAUTY_PHOTO_TAG, "PictureCallback onPictureTaken fail - pictureProcess is not enabled");
                    CallbackHelper.PictureCallbackHelper.onError(
                            BEAUTY_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
                }
            }

            @Override
            public void onShutter(int sequenceId, Long frameNumber) {
                // Shutter events pass on with their sequence id and frame number.
                CallbackHelper.PictureCallbackHelper.onShutter(
                        BEAUTY_PHOTO_TAG, mPictureCallback, sequenceId, frameNumber, mCamDevice);
            }
        };

        // Burst events are routed by the sequence id's mode in mBurstSequenceIdMap: AGIF bursts
        // feed the AGIF node and the AGIF event callback, NORMAL bursts go to the burst picture
        // callback. An id missing from the map matches neither mode and is only logged.
        mCamDeviceBurstPictureCallback = new CamDevice.BurstPictureCallback() {
            @Override
            public void onBurstPictureTaken(ImageBuffer imageBuffer, CamCapability camCapability, boolean hasThumbnailImage) {
                CLog.i(BEAUTY_PHOTO_TAG, "BurstPictureCallback onBurstPictureTaken - pictureData %s, hasThumbnailImage %b",
                        imageBuffer, hasThumbnailImage);
                // The sequence id needed to find the burst mode comes from the buffer's capture
                // result, so a buffer without one cannot be routed and is dropped.
                CaptureResult captureResult = imageBuffer.getImageInfo().getCaptureResult();
                if (captureResult == null) {
                    CLog.e(BEAUTY_PHOTO_TAG, "BurstPictureCallback onBurstPictureTaken fail - captureResult is null");
                    return;
                }
                // get returns null for an id that is not in the map, and null matches neither
                // branch below.
                BURST_MODE mode = mBurstSequenceIdMap.get(captureResult.getSequenceId());
                if (mode == BURST_MODE.AGIF) {
                    // The frame reaches the AGIF node only while picture processing is enabled.
                    if (mPictureProcessLock.lockIfFlagEnabled()) {
                        try {
                            Node.set(mAgifNode.INPUTPORT_PICTURE, imageBuffer);
                        } finally {
                            mPictureProcessLock.unlock();
                        }
                    } else {
                        CLog.e(BEAUTY_PHOTO_TAG, "BurstPictureCallback onBurstPictureTaken fail - pictureProcess is not enabled");
                    }
                } else if (mode == BURST_MODE.NORMAL) {
                    // For NORMAL bursts a JPEG thumbnail goes out first when the buffer carries
                    // none, then the burst picture itself.
                    if (!hasThumbnailImage) {
                        sendJpegThumbnail(imageBuffer);
                    }
                    CallbackHelper.BurstPictureCallbackHelper.onBurstPictureTaken(BEAUTY_PHOTO_TAG, mBurstPictureCallback,
                            imageBuffer, mCamDevice);
                }
            }

            @Override
            public void onBurstRequestApplied(int sequenceId) {
                CLog.i(BEAUTY_PHOTO_TAG, "BurstPictureCallback onBurstRequestApplied - sequenceId %d", sequenceId);
                // Marks the start of a burst: AGIF sequences notify the AGIF event callback if one
                // is registered, and NORMAL sequences notify the burst picture callback.
                BURST_MODE mode = mBurstSequenceIdMap.get(sequenceId);
                if (mode == BURST_MODE.AGIF) {
                    Optional.ofNullable(mMakerCallbackManager.getAgifEventCallback())
                            .ifPresent(callback -> callback.onAgifBurstPictureStarted(sequenceId, mCamDevice));
                } else if (mode == BURST_MODE.NORMAL) {
                    CallbackHelper.BurstPictureCallbackHelper.onBurstPictureStarted(BEAUTY_PHOTO_TAG, mBurstPictureCallback,
                            sequenceId, mCamDevice);
                }
            }

            @Override
            public void onBurstRequestError(CaptureFailure captureFailure) {
                // Burst errors are only logged and leave the map entry in place; the entry is
                // removed only in onBurstRequestRemoved.
                CLog.e(BEAUTY_PHOTO_TAG, "BurstPictureCallback onBurstRequestError - sequenceId %d",
                        captureFailure.getSequenceId());
            }

            @Override
            public void onBurstRequestRemoved(int sequenceId) {
                CLog.i(BEAUTY_PHOTO_TAG, "BurstPictureCallback onBurstRequestRemoved - sequenceId %d", sequenceId);
                // Marks the end of a burst with the same AGIF or NORMAL split as
                // onBurstRequestApplied, but with completion events.
                BURST_MODE mode = mBurstSequenceIdMap.get(sequenceId);
                if (mode == BURST_MODE.AGIF) {
                    Optional.ofNullable(mMakerCallbackManager.getAgifEventCallback())
                            .ifPresent(callback -> callback.onAgifBurstPictureCompleted(sequenceId, mCamDevice));
                } else if (mode == BURST_MODE.NORMAL) {
                    CallbackHelper.BurstPictureCallbackHelper.onBurstPictureCompleted(BEAUTY_PHOTO_TAG, mBurstPictureCallback,
                            sequenceId, mCamDevice);
                }
                // The entry is removed only after the dispatch above has read its mode.
                mBurstSequenceIdMap.remove(sequenceId);
            }
        };
    }

    @Override
    public int getMakerShootingMode() {
        // Returns a fixed shooting-mode value of 2 for this maker.
        return 2;
    }

    @Override
    public CLog.Tag getMakerTag() {
        return BEAUTY_PHOTO_TAG;
    }

    @Override
    public void initializeMaker(CamCapability camCapability) {
        // The nodes below are sized from mMainPreviewCbSize and mFirstCompPicCbImgSizeConfig, so
        // those fields must be set before this point.
        super.initializeMaker(camCapability);

        CLog.i(BEAUTY_PHOTO_TAG, "initializeMaker E");

        // Takes the preview lock and then the picture lock, the same order releaseMaker uses;
        // keeping one order in both stops the two methods from waiting on each other.
        mPreviewProcessLock.lock();
        try {
            mPictureProcessLock.lock();
            try {
                // The AGIF size comes from CalculationUtils given the first compressed picture
                // size and width 640; the node gets 30 as its next argument, and it is initialized
                // here, unlike most detection nodes.
                mAgifNode = new AgifNode(
                        CalculationUtils.getNearestSizeWithFixedWidth(mFirstCompPicCbImgSizeConfig.getSize(), 640),
                        30,
                        mAgifNodeCallback,
                        mContext
                );
                mAgifNode.initialize(true);
            } finally {
                mPictureProcessLock.unlock();
            }

            // The beauty node is the only preview node set up in full here: it is initialized, and
            // both preview beauty and property control are turned on.
            mBeautyNode = NodeFactory.create(
                    BeautyNodeBase.class,
                    new BeautyNodeBase.BeautyInitParam(mMainPreviewCbSize, camCapability),
                    mBeautyNodeCallback);
            mBeautyNode.initialize(true, true);
            mBeautyNode.setPreviewBeautyEnable(true);
            mBeautyNode.setBeautyPropertyControlEnabled(true);

            // Key 1 with the preview port type identifies this Image-to-Image chain; the empty
            // braces make an anonymous subclass of NodeChain.Key.
            mPreviewNodeChain = new NodeChain<Image, Image>(
                    new NodeChain.Key<Image, Image>(1, Node.PORT_TYPE_PREVIEW) {}
            );
            mPreviewNodeChain.addNode(mBeautyNode, BeautyNodeBase.class, Node.PORT_TYPE_PREVIEW);

            // The QR, face alignment and face landmark nodes are created here but initialized
            // later through their ENABLE keys, and the smart scan node is initialized only through
            // LABS_CAPTURE_MODE.
            mSaivQRCodeNode = new SaivQRCodeNode(mMainPreviewCbSize, mQRCodeCallback);
            mFaceAlignmentNode = NodeFactory.create(
                    FaceAlignmentNodeBase.class,
                    new FaceAlignmentNodeBase.FaceAlignmentInitParam(mMainPreviewCbSize, camCapability),
                    mFaceAlignmentNodeCallback);
            mFaceLandmarkNode = NodeFactory.create(
                    FaceLandmarkNodeBase.class,
                    new FaceLandmarkNodeBase.FaceLandmarkInitParam(mMainPreviewCbSize, camCapability),
                    mFaceLandmarkNodeCallback);
            mArcPalmNode = new ArcPalmNode(mMainPreviewCbSize, camCapability, mPalmNodeCallback);
            mSceneDetectionNode = NodeFactory.create(
                    SceneDetectionNodeBase.class,
                    new SceneDetectionNodeBase.SceneDetectionInitParam(mMainPreviewCbSize, camCapability, mContext),
                    mSceneDetectionCallback);
            mSmartScanNode = NodeFactory.create(
                    SmartScanNodeBase.class,
                    mMainPreviewCbSize,
                    mSmartScanCallback);

            // Key 2 with the background preview port type; the six detection nodes are added below
            // in a fixed order and take ImageBuffer input with no output.
            NodeChain<ImageBuffer, Void> beautyBgNodeChain = new NodeChain<ImageBuffer, Void>(
                    new NodeChain.Key<ImageBuffer, Void>(2, Node.PORT_TYPE_BACKGROUND_PREVIEW) {}
            );
            beautyBgNodeChain.addNode(mSaivQRCodeNode, SaivQRCodeNode.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            beautyBgNodeChain.addNode(mFaceAlignmentNode, FaceAlignmentNodeBase.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            beautyBgNodeChain.addNode(mFaceLandmarkNode, FaceLandmarkNodeBase.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            beautyBgNodeChain.addNode(mArcPalmNode, ArcPalmNode.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            beautyBgNodeChain.addNode(mSceneDetectionNode, SceneDetectionNodeBase.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            beautyBgNodeChain.addNode(mSmartScanNode, SmartScanNodeBase.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            // The executor owns the background chain, gets the preview size, and is what
            // onPreviewFrame calls on each frame.
            mBeautyBgNodeChainExecutor = new MakerUtils.BgNodeChainExecutor(beautyBgNodeChain, mMainPreviewCbSize);

        } finally {
            // All node setup happens under the preview lock, and onPreviewFrame takes the same
            // lock, so a frame cannot run against chains that are only half built.
            mPreviewProcessLock.unlock();
        }

        CLog.i(BEAUTY_PHOTO_TAG, "initializeMaker X");
    }

    @Override
    public void releaseMaker(CamCapability camCapability) {
        // Each step checks for null and clears the field, so a second call, or a call after a
        // failed initializeMaker, skips what is already gone.
        CLog.i(BEAUTY_PHOTO_TAG, "releaseMaker");
        mPreviewProcessLock.lock();
        try {
            mPictureProcessLock.lock();
            try {
                // The AGIF node is released under the picture lock as well, matching
                // initializeMaker and the burst callback that writes to it.
                if (mAgifNode != null) {
                    mAgifNode.release();
                    mAgifNode = null;
                }
            } finally {
                mPictureProcessLock.unlock();
            }

            if (mBeautyNode != null) {
                mBeautyNode.release();
                mBeautyNode = null;
            }
            if (mPreviewNodeChain != null) {
                mPreviewNodeChain.release();
                mPreviewNodeChain = null;
            }

            if (mBeautyBgNodeChainExecutor != null) {
                mBeautyBgNodeChainExecutor.release();
                mBeautyBgNodeChainExecutor = null;
            }

            // The smart scan node is released on its own; the other detection nodes are only
            // dereferenced here, and all of them were added to the background chain released
            // above.
            if (mSmartScanNode != null) {
                mSmartScanNode.release();
                mSmartScanNode = null;
            }

            mArcPalmNode = null;
            mSaivQRCodeNode = null;
            mFaceAlignmentNode = null;
            mFaceLandmarkNode = null;
            mSceneDetectionNode = null;

        } finally {
            mPreviewProcessLock.unlock();
        }

        // The face-correction flag is reset after both locks are released, and super.releaseMaker
        // runs last, after this class's nodes are gone.
        mEnableFaceCorrection = false;
        super.releaseMaker(camCapability);
    }

    @Override
    public HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        // Built once, on the first call, by extending the base map; later calls return the same
        // map, and a key put here replaces any base entry with that key.
        if (mMakerPrivateKeySetterExecutionMap == null) {
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_BRIGHTEN_LEVEL, this::setSkinBrightLevel);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_EFFECT_MODE, this::setBeautyEffectMode);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_EFFECT_IGNORE, this::setBeautyEffectIgnore);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_EYE_ENLARGE_LEVEL, this::setEyeEnlargementLevel);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_COLOR_LEVEL, this::setFaceColorLevel);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL, this::setBeautyFaceRetouchLevel);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_DIRECTION, this::setRelightDirection);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_LEVEL, this::setRelightLevel);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_AUTO_SUPPORT, this::setReshapeAutoSupport);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_CHEEK_LEVEL, this::setReshapeCheekLevel);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_CHIN_LEVEL, this::setReshapeChinLevel);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_EYE_LEVEL, this::setReshapeEyeLevel);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_LIP_LEVEL, this::setReshapeLipLevel);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_NOSE_LEVEL, this::setReshapeNoseLevel);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_SELFIE_TONE_MODE, this::setSelfieToneMode);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_SLIM_FACE_LEVEL, this::setSlimFaceLevel);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_SMOOTHNESS_LEVEL, this::setBeautySmoothnessLevel);
            // DEVICE_ORIENTATION fans out to five nodes through setDeviceOrientation, not to the
            // beauty node alone.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION, this::setDeviceOrientationValue);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_BYPASS, this::setBeautyBypass);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_STR, this::setBeautyStrEnable);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_CROPPED_QR_IMG_CB, this::setCroppedQrImgCbEnable);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION, this::setPalmDetectionMode);
            // ENABLE_FACE_LANDMARK, ENABLE_QR_CODE_DETECTION and ENABLE_FACE_ALIGNMENT map to
            // initializeNode calls, so turning these keys on or off initializes or deinitializes
            // the node.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_FACE_LANDMARK, this::initializeFaceLandmark);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_RELIGHT_BEAUTY, this::setRelightEnabled);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_SMART_BEAUTY, this::setSmartBeautyEnable);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_SW_FACE_DETECTION, this::setFaceDetectionEnable);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_QR_CODE_DETECTION, this::initializeSaivQrCode);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.LABS_CAPTURE_MODE, this::setLabsCaptureModeValue);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_FACE_ALIGNMENT, this::initializeFaceAlignment);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_FACE_SHAPE_CORRECTION, this::setEnableFaceCorrection);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.FACE_ALIGNMENT_TYPE, this::setFaceAlignmentType);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.FACE_LANDMARK_TYPE, this::setFaceLandmarkType);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.FACE_LANDMARK_MODE, this::setFaceLandmarkMode);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_INTERVAL, this::setPalmDetectionInterval);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.QR_CODE_DETECTION_INTERVAL, this::setQrCodeDetectionInterval);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.QR_CODE_DETECTION_MODE, this::setQrDetectionMode);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SCENE_DETECTION_MODE, this::setSceneDetectMode);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SMART_BEAUTY_LEVEL, this::setSmartBeautyLevel);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SMART_SCAN_CORNER, this::setSmartScanCorners);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SMART_SCAN_INTERVAL, this::setSmartScanInterval);
        }
        return mMakerPrivateKeySetterExecutionMap;
    }

    @Override
    public HashMap<MakerPrivateKey<?>, MakerBase.ApplyRepeatingKeyExecutor<Object, Integer>> getApplyRepeatingKeyExecutionMap() {
        // Built lazily like the setter map; each executor turns the key's value into a boolean for
        // applyRepeatingKey and may throw CamAccessException.
        if (mApplyRepeatingKeyExecutionMap == null) {
            mApplyRepeatingKeyExecutionMap = super.getApplyRepeatingKeyExecutionMap();
            // ENABLE_PALM_DETECTION and PALM_DETECTION_MODE both drive the same repeating key,
            // REPEATING_KEY_PALM_DETECTION.
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION, this::repeatingPalmDetection);
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_FACE_ALIGNMENT, this::repeatingFaceAlignment);
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_FACE_LANDMARK, this::repeatingFaceLandmark);
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_QR_CODE_DETECTION, this::repeatingQrCodeDetection);
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_RELIGHT_BEAUTY, this::repeatingRelightBeauty);
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_SW_FACE_DETECTION, this::repeatingSwFaceDetection);
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.LABS_CAPTURE_MODE, this::repeatingLabsCaptureMode);
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.PALM_DETECTION_MODE, this::repeatingPalmMode);
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.SCENE_DETECTION_MODE, this::repeatingSceneDetection);
        }
        return mApplyRepeatingKeyExecutionMap;
    }

    @Override
    public SessionConfig.PicCbConfigCollector createFirstPicCbConfig() {
        // The compressed and uncompressed first-picture streams share the size of
        // mFirstCompPicCbImgSizeConfig; only the raw stream has its own size, which is null when
        // no raw config was chosen.
        SessionConfig.ImageCbConfig compressedConfig = new SessionConfig.ImageCbConfig(
                mFirstCompPicCbImageFormat,
                mFirstCompPicCbImgSizeConfig.getSize(),
                mFirstCompPicCbOption);

        SessionConfig.ImageCbConfig unCompressedConfig = new SessionConfig.ImageCbConfig(
                mFirstUnCompPicCbImageFormat,
                mFirstCompPicCbImgSizeConfig.getSize(),
                mFirstUnCompPicCbOption);

        SessionConfig.ImageCbConfig rawConfig = new SessionConfig.ImageCbConfig(
                mFirstRawPicCbImageFormat,
                (mFirstRawPicCbImgSizeConfig != null) ? mFirstRawPicCbImgSizeConfig.getSize() : null,
                mFirstRawPicCbOption);

        return new SessionConfig.PicCbConfigCollector(compressedConfig, unCompressedConfig, rawConfig);
    }

    @Override
    public SessionConfig.PicCbConfigCollector createSecondPicCbConfig() {
        // In fusion high-res mode the uncompressed stream has its own size config; otherwise it
        // reuses the compressed size config, which matches what prepareSecondPicCbConfig set up
        // for each mode.
        if (mNeedFusionHighRes) {
            SessionConfig.ImageCbConfig compressedConfig = new SessionConfig.ImageCbConfig(
                    mSecondCompPicCbImageFormat,
                    (mSecondCompPicCbImgSizeConfig != null) ? mSecondCompPicCbImgSizeConfig.getSize() : null,
                    mSecondCompPicCbOption);

            SessionConfig.ImageCbConfig unCompressedConfig = new SessionConfig.ImageCbConfig(
                    mSecondUnCompPicCbImageFormat,
                    (mSecondUnCompPicCbImgSizeConfig != null) ? mSecondUnCompPicCbImgSizeConfig.getSize() : null,
                    mSecondUnCompPicCbOption);

            SessionConfig.ImageCbConfig rawConfig = new SessionConfig.ImageCbConfig(
                    mSecondRawPicCbImageFormat,
                    (mSecondRawPicCbImgSizeConfig != null) ? mSecondRawPicCbImgSizeConfig.getSize() : null,
                    mSecondRawPicCbOption);

            return new SessionConfig.PicCbConfigCollector(compressedConfig, unCompressedConfig, rawConfig);
        } else {
            SessionConfig.ImageCbConfig compressedConfig = new SessionConfig.ImageCbConfig(
                    mSecondCompPicCbImageFormat,
                    (mSecondCompPicCbImgSizeConfig != null) ? mSecondCompPicCbImgSizeConfig.getSize() : null,
                    mSecondCompPicCbOption);

            SessionConfig.ImageCbConfig unCompressedConfig = new SessionConfig.ImageCbConfig(
                    mSecondUnCompPicCbImageFormat,
                    (mSecondCompPicCbImgSizeConfig != null) ? mSecondCompPicCbImgSizeConfig.getSize() : null,
                    mSecondUnCompPicCbOption);

            SessionConfig.ImageCbConfig rawConfig = new SessionConfig.ImageCbConfig(
                    mSecondRawPicCbImageFormat,
                    (mSecondRawPicCbImgSizeConfig != null) ? mSecondRawPicCbImgSizeConfig.getSize() : null,
                    mSecondRawPicCbOption);

            return new SessionConfig.PicCbConfigCollector(compressedConfig, unCompressedConfig, rawConfig);
        }
    }

    @Override
    public SessionConfig.PicCbConfigCollector createThirdPicCbConfig() {
        // The uncompressed third stream reuses the compressed size config, so both sizes are null
        // when that config is null.
        SessionConfig.ImageCbConfig compressedConfig = new SessionConfig.ImageCbConfig(
                mThirdCompPicCbImageFormat,
                (mThirdCompPicCbImgSizeConfig != null) ? mThirdCompPicCbImgSizeConfig.getSize() : null,
                mThirdCompPicCbOption);

        SessionConfig.ImageCbConfig unCompressedConfig = new SessionConfig.ImageCbConfig(
                mThirdUnCompPicCbImageFormat,
                (mThirdCompPicCbImgSizeConfig != null) ? mThirdCompPicCbImgSizeConfig.getSize() : null,
                mThirdUnCompPicCbOption);

        SessionConfig.ImageCbConfig rawConfig = new SessionConfig.ImageCbConfig(
                mThirdRawPicCbImageFormat,
                (mThirdRawPicCbImgSizeConfig != null) ? mThirdRawPicCbImgSizeConfig.getSize() : null,
                mThirdRawPicCbOption);

        return new SessionConfig.PicCbConfigCollector(compressedConfig, unCompressedConfig, rawConfig);
    }

    @Override
    public SessionConfig.PicCbConfigCollector createFourthPicCbConfig() {
        // Same layout as the third config: the uncompressed size follows the compressed size
        // config, and the raw size follows its own config or is null.
        SessionConfig.ImageCbConfig compressedConfig = new SessionConfig.ImageCbConfig(
                mFourthCompPicCbImageFormat,
                (mFourthCompPicCbImgSizeConfig != null) ? mFourthCompPicCbImgSizeConfig.getSize() : null,
                mFourthCompPicCbOption);

        SessionConfig.ImageCbConfig unCompressedConfig = new SessionConfig.ImageCbConfig(
                mFourthUnCompPicCbImageFormat,
                (mFourthCompPicCbImgSizeConfig != null) ? mFourthCompPicCbImgSizeConfig.getSize() : null,
                mFourthUnCompPicCbOption);

        SessionConfig.ImageCbConfig rawConfig = new SessionConfig.ImageCbConfig(
                mFourthRawPicCbImageFormat,
                (mFourthRawPicCbImgSizeConfig != null) ? mFourthRawPicCbImgSizeConfig.getSize() : null,
                mFourthRawPicCbOption);

        return new SessionConfig.PicCbConfigCollector(compressedConfig, unCompressedConfig, rawConfig);
    }

    @Override
    public void prepareRawPicCbConfig(CamCapability camCapability, DeviceConfiguration deviceConfiguration) {
        // pick RAW stream configs from SuperNight RAW or UDC RAW
        List<CamCapabilityContainer.SecStreamConfig> availableRawConfigs = new ArrayList<>();
        // The night raw stream list is used first when isBeautyPhotoSuperNightSupported allows it,
        // then the UDC raw list if that feature is present; with neither, an empty list is
        // deduplicated and passed on.
        if (isBeautyPhotoSuperNightSupported(camCapability)) {
            availableRawConfigs = camCapability.getSamsungScalerAvailableSuperNightRawStreamConfigs();
        } else if (camCapability.getSamsungFeatureUdcAvailable()) {
            availableRawConfigs = camCapability.getSamsungScalerAvailableUdcRawStreamConfigs();
        }

        availableRawConfigs = StreamConfigUtils.getDistinctRawStreamConfigs(availableRawConfigs);
        setRawPicCbConfig(camCapability, availableRawConfigs);
    }

    private boolean isBeautyPhotoSuperNightSupported(CamCapability camCapability) {
        // Returns false without the night post-processing feature; with it, a front lens depends
        // on the selfie lite-night flag, and any other lens facing returns true.
        if (!camCapability.getSamsungFeatureSuperNightPPPAvailable()) {
            return false;
        }

        switch (AppUtils.getLensFacingValue(camCapability)) {
            case CameraCharacteristics.LENS_FACING_FRONT:
                // Selfie Lite Night
                return camCapability.getSamsungFeatureSupportLiteNightInSelfieMode();
            default:
                return true;
        }
    }

    @Override
    public void prepareSecondPicCbConfig(CamCapability camCapability, DeviceConfiguration deviceConfiguration) {
        // mNeedFusionHighRes picks the preparer; the fusion path can still fall back to the normal
        // one when no matching stream exists.
        if (mNeedFusionHighRes) {
            prepareFusionHighResSecondPicCbConfig(camCapability, deviceConfiguration);
        } else {
            prepareNormalSecondPicCbConfig(camCapability, deviceConfiguration);
        }
    }

    private void prepareFusionHighResSecondPicCbConfig(CamCapability camCapability, DeviceConfiguration deviceConfiguration) {
        // Only configs in the default sensor pixel mode are considered, and the largest one is
        // picked by comparing against the aspect ratio of the first compressed picture size.
        Collection<CamCapabilityContainer.SecStreamConfig> availableFusionHighResStreamConfigs = camCapability.getSamsungScalerAvailableFusionHighresStreamConfigs();

        CamCapabilityContainer.SecStreamConfig maxSizeRawConfig = StreamConfigUtils.getLargestStreamConfigByRatio(
                mFirstCompPicCbImgSizeConfig.getSize(),
                availableFusionHighResStreamConfigs.stream()
                        .filter(config -> config.getSensorPixelMode() == SensorPixelMode.MODE_DEFAULT)
                        .collect(Collectors.toList())
        );

        // When a match is found, the compressed second stream gets no size and the uncompressed
        // one gets the matched config; 514 equals 0x202, the same bits the normal path gives base
        // option 2 with 0x200 set.
        if (maxSizeRawConfig != null) {
            mSecondCompPicCbImgSizeConfig = null;

            mSecondUnCompPicCbImgSizeConfig = new PicCbImgSizeConfig(maxSizeRawConfig);
            mSecondUnCompPicCbOption = 514;

            CLog.i(TAG, "prepareFusionHighResSecondPicCbConfig - secondUnCompPicCbImgSizeConfig: " + mSecondUnCompPicCbImgSizeConfig);
        } else {
            // A null match is logged and handled like the normal, non-fusion case.
            CLog.e(TAG, "[ERROR] prepareFusionHighResSecondPicCbConfig - availableFusionHighResStreamConfigs is empty");
            prepareNormalSecondPicCbConfig(camCapability, deviceConfiguration);
        }
    }

    private void prepareNormalSecondPicCbConfig(CamCapability camCapability, DeviceConfiguration deviceConfiguration) {
        // Starts from base option 2; the size config comes from the device configuration and may
        // be null, in which case no bits are added.
        mSecondCompPicCbImgSizeConfig = deviceConfiguration.getSecondPicCbImgSizeConfig();
        mSecondCompPicCbOption = 2;

        // with dynamic FOV add its flag, otherwise put the camera id into the upper bits
        Optional.ofNullable(mSecondCompPicCbImgSizeConfig).ifPresent(config -> {
            if (camCapability.getSamsungFeatureDynamicFovAvailable()) {
                // Dynamic FOV wins over the camera id; with it, the option becomes 2 | 0x200 =
                // 0x202.
                mSecondCompPicCbOption |= 0x200;
            } else if (config.getCameraId() != null) {
                // Example: camera id "3" without dynamic FOV gives 2 | (3 << 16) = 0x30002; an id
                // that is not a decimal integer makes parseInt throw NumberFormatException.
                mSecondCompPicCbOption |= (Integer.parseInt(config.getCameraId()) << 16);
            }
        });

        // The uncompressed stream gets no size of its own and copies the option value as it stands
        // now, so later changes to the compressed option do not carry over.
        mSecondUnCompPicCbImgSizeConfig = null;
        mSecondUnCompPicCbOption = mSecondCompPicCbOption;
    }

    @Override
    public int getDsExtraInfo(CaptureResult captureResult, CamCapability camCapability) {
        // Adds 0x200000 when extra post-processing is needed and there is no overheat, then ORs in
        // the distortion bits; for example, 0x1 from super becomes 0x200001 before the distortion
        // OR.
        int dsExtraInfo = super.getDsExtraInfo(captureResult, camCapability);
        if (isExtraPostProcessCondition() && !isOverHeatCondition()) {
            dsExtraInfo |= 0x200000;
        }
        return dsExtraInfo | getDistortionDsExtraInfo(camCapability);
    }

    @Override
    public void onPreviewResult(CaptureResult captureResult, CamCapability camCapability) {
        // Preview properties go to the beauty node only after it reports initialized, so results
        // that arrive before initialization are skipped.
        if (mBeautyNode != null && mBeautyNode.isInitialized()) {
            mBeautyNode.setPreviewProperties(captureResult);
        }

        if (mBeautyBgNodeChainExecutor != null) {
            // A missing transient action counts as 0, so the chain runs while the value is absent
            // or 0 and stops for any non-zero value.
            boolean activation = Optional.ofNullable(SemCaptureResult.get(captureResult, SemCaptureResult.CONTROL_TRANSIENT_ACTION))
                    .orElse(0) == 0;

            // setActivate runs and logs only when the state changes, not on every result.
            if (mBeautyBgNodeChainExecutor.isActivated() != activation) {
                CLog.i(BEAUTY_PHOTO_TAG, "beautyBgNodeChainExecutor activate %b", activation);
                mBeautyBgNodeChainExecutor.setActivate(activation);
            }
        }

        // Each detection node gets the result only when it is both activated and initialized;
        // while mIsIPPCapturing is true, scene, QR and smart-scan preview detection are turned
        // off.
        Optional.ofNullable(mSceneDetectionNode)
                .filter(node -> node.isActivated() && node.isInitialized())
                .ifPresent(node -> node.onRepeatingCaptureResult(captureResult, !mIsIPPCapturing));
        Optional.ofNullable(mSaivQRCodeNode)
                .filter(node -> node.isActivated() && node.isInitialized())
                .ifPresent(node -> node.enablePreviewDetection(!mIsIPPCapturing));
        Optional.ofNullable(mFaceLandmarkNode)
                .filter(node -> node.isActivated() && node.isInitialized())
                .ifPresent(node -> node.setLatestRepeatingCaptureResult(captureResult));
        Optional.ofNullable(mSmartScanNode)
                .filter(node -> node.isActivated() && node.isInitialized())
                .ifPresent(node -> node.enablePreviewScan(!mIsIPPCapturing));
    }

    @Override
    public boolean isExtraPostProcessCondition() {
        // True when the beauty node needs picture beauty, when face correction is on, or when
        // pictures are encoded as HEIC; getDsExtraInfo uses it to set 0x200000.
        return (mBeautyNode != null && mBeautyNode.needPictureBeauty()) || mEnableFaceCorrection ||
                ImageFormat.HEIC == mPictureEncodeFormat;
    }

    /**
     * Each key setter casts the value to the type its node expects, so a value of the wrong type
     * throws ClassCastException, and each one dereferences its node field, so it only works
     * between initializeMaker and releaseMaker.
     */
    private void setBeautyBypass(Object object) {
        mBeautyNode.setBeautyBypass((Boolean) object);
    }

    private void setBeautyEffectIgnore(Object object) {
        mBeautyNode.setBeautyEffectIgnore((Boolean) object);
    }

    private void setEyeEnlargementLevel(Object object) {
        mBeautyNode.setEyeEnlargementLevel((Integer) object);
    }

    private void setFaceColorLevel(Object object) {
        mBeautyNode.setFaceColorLevel((Integer) object);
    }

    private void setBeautyFaceRetouchLevel(Object object) {
        mBeautyNode.setBeautyFaceRetouchLevel((Integer) object);
    }

    private void setRelightDirection(Object object) {
        mBeautyNode.setRelightDirection((Point) object);
    }

    private void setRelightLevel(Object object) {
        mBeautyNode.setRelightLevel((Integer) object);
    }

    private void setReshapeAutoSupport(Object object) {
        mBeautyNode.setReshapeAutoSupport((Integer) object);
    }

    private void setReshapeCheekLevel(Object object) {
        mBeautyNode.setReshapeCheekLevel((Integer) object);
    }

    private void setReshapeChinLevel(Object object) {
        mBeautyNode.setReshapeChinLevel((Integer) object);
    }

    private void setReshapeEyeLevel(Object object) {
        mBeautyNode.setReshapeEyeLevel((Integer) object);
    }

    private void setReshapeLipLevel(Object object) {
        mBeautyNode.setReshapeLipLevel((Integer) object);
    }

    private void setReshapeNoseLevel(Object object) {
        mBeautyNode.setReshapeNoseLevel((Integer) object);
    }

    private void setSelfieToneMode(Object object) {
        mBeautyNode.setSelfieToneMode((Integer) object);
    }

    private void setSlimFaceLevel(Object object) {
        mBeautyNode.setSlimFaceLevel((Integer) object);
    }

    private void setBeautySmoothnessLevel(Object object) {
        mBeautyNode.setBeautySmoothnessLevel((Integer) object);
    }

    private void setDeviceOrientationValue(Object object) {
        // The Integer is unboxed here and then sent to five nodes by setDeviceOrientation.
        setDeviceOrientation((Integer) object);
    }

    private void setBeautyStrEnable(Object object) {
        mBeautyNode.setBeautyStrEnable((Boolean) object);
    }

    private void setCroppedQrImgCbEnable(Object object) {
        mSaivQRCodeNode.setCroppedQRImgCbEnable((Boolean) object);
    }

    private void setPalmDetectionMode(Object object) {
        // The boolean key maps to palm mode 2 when true and 0 when false; the return value of
        // setMode is ignored here.
        mArcPalmNode.setMode(((Boolean) object) ? 2 : 0);
    }

    private void setRelightEnabled(Object object) {
        mBeautyNode.setRelightEnabled((Boolean) object);
    }

    private void setSmartBeautyEnable(Object object) {
        mBeautyNode.setSmartBeautyEnable((Boolean) object);
    }

    private void setFaceDetectionEnable(Object object) {
        mBeautyNode.setFaceDetectionEnable((Boolean) object);
    }

    private void setEnableFaceCorrection(Object object) {
        // Stored as given; isExtraPostProcessCondition reads it when deciding on picture
        // post-processing.
        mEnableFaceCorrection = (Boolean) object;
    }

    private void setFaceAlignmentType(Object object) {
        mFaceAlignmentNode.setFaceAlignmentType((Integer) object);
    }

    private void setFaceLandmarkType(Object object) {
        mFaceLandmarkNode.setFaceLandmarkType((Integer) object);
    }

    private void setFaceLandmarkMode(Object object) {
        mFaceLandmarkNode.setFaceLandmarkMode((Integer) object);
    }

    private void setPalmDetectionInterval(Object object) {
        // Intervals are cast to Long, so an Integer value fails the cast; the QR and smart scan
        // interval setters follow the same rule.
        mArcPalmNode.setInterval((Long) object);
    }

    private void setQrCodeDetectionInterval(Object object) {
        mSaivQRCodeNode.setInterval((Long) object);
    }

    private void setQrDetectionMode(Object object) {
        mSaivQRCodeNode.setQRDetectionMode((Integer) object);
    }

    private void setSceneDetectMode(Object object) {
        mSceneDetectionNode.setSceneDetectMode((Integer) object);
    }

    private void setSmartBeautyLevel(Object object) {
        mBeautyNode.setSmartBeautyLevel((Integer) object);
    }

    private void setSmartScanCorners(Object object) {
        // The corner values are passed as a float array without any check of their length.
        mSmartScanNode.setCorners((float[]) object);
    }

    private void setSmartScanInterval(Object object) {
        mSmartScanNode.setInterval((Long) object);
    }

    private void setSkinBrightLevel(Object object) {
        mBeautyNode.setSkinBrightLevel((Integer) object);
    }

    private void setBeautyEffectMode(Object object) {
        // The raw integer is turned into a BeautyEffectMode by asBeautyEffectMode before it
        // reaches the node.
        mBeautyNode.setBeautyEffectMode(BeautyNodeBase.BeautyEffectMode.asBeautyEffectMode((Integer) object));
    }

    private void initializeFaceLandmark(Object object) {
        // true initializes the node and false deinitializes it; the second argument is always
        // false from these three key handlers.
        mFaceLandmarkNode.initializeNode((Boolean) object, false);
    }

    private void initializeFaceAlignment(Object object) {
        mFaceAlignmentNode.initializeNode((Boolean) object, false);
    }

    private void initializeSaivQrCode(Object object) {
        mSaivQRCodeNode.initializeNode((Boolean) object, false);
    }

    private void setLabsCaptureModeValue(Object object) {
        // The enum goes to setLabsCaptureMode, which compares its integer value with the last
        // applied mode.
        setLabsCaptureMode((PrivateMetadata.LabsCaptureMode) object);
    }

    private Integer repeatingQrCodeDetection(Object object) throws CamAccessException {
        // Each repeating executor reduces its value to one boolean for applyRepeatingKey and
        // returns that call's Integer result.
        return applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_QR_CODE_DETECTION, (Boolean) object);
    }

    private Integer repeatingSceneDetection(Object object) throws CamAccessException {
        // Any scene mode above 0 turns the repeating key on; 0 or a negative mode turns it off.
        return applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_SCENE_DETECTION, (Integer) object > 0);
    }

    private Integer repeatingLabsCaptureMode(Object object) throws CamAccessException {
        // Only the mode's integer value matters here; any value above 0 enables the repeating key.
        return applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_LABS_CAPTURE_MODE, ((PrivateMetadata.LabsCaptureMode) object).getValue() > 0);
    }

    private Integer repeatingFaceAlignment(Object object) throws CamAccessException {
        return applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_FACE_ALIGNMENT, (Boolean) object);
    }

    private Integer repeatingFaceLandmark(Object object) throws CamAccessException {
        return applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_FACE_LANDMARK, (Boolean) object);
    }

    private Integer repeatingPalmMode(Object object) throws CamAccessException {
        // The mode is applied to the palm node first, and whatever setMode returns becomes the
        // enable flag for the shared palm repeating key.
        return applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION, mArcPalmNode.setMode((Integer) object));
    }

    private Integer repeatingPalmDetection(Object object) throws CamAccessException {
        return applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION, (Boolean) object);
    }

    private Integer repeatingRelightBeauty(Object object) throws CamAccessException {
        return applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_RELIGHT_BEAUTY, (Boolean) object);
    }

    private Integer repeatingSwFaceDetection(Object object) throws CamAccessException {
        return applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_SW_FACE_DETECTION, (Boolean) object);
    }

    private void setDeviceOrientation(int deviceOrientation) {
        // Five nodes receive the orientation; the QR and smart scan nodes do not. All five must
        // exist, so this only works between initializeMaker and releaseMaker.
        mBeautyNode.setDeviceOrientation(deviceOrientation);
        mArcPalmNode.setDeviceOrientation(deviceOrientation);
        mFaceAlignmentNode.setDeviceOrientation(deviceOrientation);
        mFaceLandmarkNode.setDeviceOrientation(deviceOrientation);
        mSceneDetectionNode.setDeviceOrientation(deviceOrientation);
    }

    private void setLabsCaptureMode(PrivateMetadata.LabsCaptureMode mode) {
        int captureMode = mode.getValue();
        // A repeated request for the current mode returns at once, so the smart scan node is not
        // initialized twice.
        if (captureMode == mLabsCaptureMode) {
            return;
        }

        CLog.w(BEAUTY_PHOTO_TAG, "LABS_CAPTURE_MODE : " + captureMode);
        // Example: from mode 0, a request for 2 initializes smart scan and stores 2; a later
        // request for 0 deinitializes it if it is initialized and stores 0; a request for 1 is
        // logged and leaves the stored mode unchanged.
        switch (captureMode) {
            case 2:
                mSmartScanNode.initialize(true);
                break;
            case 0:
                // deinitialize runs only on a node that reports initialized, so a switch to 0
                // before smart scan was started does nothing to the node.
                if (mSmartScanNode.isInitialized()) {
                    mSmartScanNode.deinitialize();
                }
                break;
            default:
                CLog.e(BEAUTY_PHOTO_TAG, "setLabsCaptureMode - unsupported labsCaptureMode %d", captureMode);
                return;
        }

        mLabsCaptureMode = captureMode;
    }

    private void onPreviewFrame(Image previewImage, CamCapability camCapability) {
        // When preview processing is disabled the frame is skipped: no chain runs, no preview is
        // produced and the app gets no callback.
        if (mPreviewProcessLock.lockIfFlagEnabled()) {
            try {
                // process background preview node
                mBeautyBgNodeChainExecutor.execute(previewImage, new ExtraBundle());

                // process preview node
                Image outputImage = mPreviewNodeChain.process(previewImage);

                // The beauty chain's output becomes the preview frame, while the extra preview
                // frame and the app callback get the input image.
                producePreviewFrame(outputImage);
                produceExtraPreviewFrame(previewImage);

                // deliver image to application
                CallbackHelper.PreviewCallbackHelper.onPreviewFrame(
                        BEAUTY_PHOTO_TAG, mMainPreviewCallback, previewImage, mCamDevice);
            } finally {
                mPreviewProcessLock.unlock();
            }
        }
    }

    /**
     * Forwards the AGIF node's events to the AGIF event callback and the thumbnail callback. The
     * AGIF callback is looked up again on every event, so registering or clearing it mid-capture
     * takes effect at once.
     */
    private final AgifNode.NodeCallback mAgifNodeCallback = new AgifNode.NodeCallback() {
        // When the AGIF node finishes, the file and size go to the AGIF event callback if one is
        // registered; otherwise nothing is sent.
        @Override
        public void onComplete(File file, Size size) {
            Optional.ofNullable(mMakerCallbackManager.getAgifEventCallback())
                    .ifPresent(callback -> callback.onCaptureResult(file, size, mCamDevice));
        }

        @Override
        public void onProgress(int progress) {
            // The count comes from the node's getCurrentCaptureCount.
            Optional.ofNullable(mMakerCallbackManager.getAgifEventCallback())
                    .ifPresent(callback -> callback.onProgress(mAgifNode.getCurrentCaptureCount(), mCamDevice));
        }

        @Override
        public void onThumbnail(ByteBuffer byteBuffer, Size size, CaptureResult captureResult) {
            // Thumbnails from the AGIF node always go out tagged as JPEG, with the size and
            // capture result the node supplies.
            CallbackHelper.ThumbnailCallbackHelper.onThumbnailTaken(BEAUTY_PHOTO_TAG, mThumbnailCallback, byteBuffer,
                    ImgFormat.JPEG, size, captureResult, mCamDevice);
        }
    };

    private final BeautyNodeBase.NodeCallback mBeautyNodeCallback = new BeautyNodeBase.NodeCallback() {
        @Override
        public void onError() {
            // Any beauty node error is reported to the app as a picture error with code 0.
            CallbackHelper.PictureCallbackHelper.onError(BEAUTY_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
        }

        @Override
        public void onPreviewProcessResult(int requestId, Object obj) {
            // Only result type PREVIEW_RESULT_BRIGHTEN is used; a null value is stored as 0.
            if (requestId == PREVIEW_RESULT_BRIGHTEN) {
                mBeautyPreviewBrighten = Optional.ofNullable((Integer) obj).orElse(0);
            }
        }

        @Override
        public void onSwFaceDetection(Face[] faces) {
            // The device is read once, so the check and the dispatch see the same value.
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getSwFaceDetectionEventCallback())
                        .ifPresent(callback -> callback.onSwFaceDetection(faces, camDevice));
            }
        }
    };

    /**
     * Like the other detection callbacks below, a palm result is dropped when no camera device is
     * set or no palm callback is registered.
     */
    private final ArcPalmNode.NodeCallback mPalmNodeCallback = new ArcPalmNode.NodeCallback() {
        @Override
        public void onPalmRect(Long palmId, Rect rect) {
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getPalmDetectionEventCallback())
                        .ifPresent(callback -> callback.onPalmDetection(palmId, rect, camDevice));
            }
        }
    };

    private final FaceAlignmentNodeBase.NodeCallback mFaceAlignmentNodeCallback = new FaceAlignmentNodeBase.NodeCallback() {
        @Override
        public void onFaceAlignmentData(byte[] data) {
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getFaceAlignmentEventCallback())
                        .ifPresent(callback -> callback.onFaceAlignmentData(data, camDevice));
            }
        }
    };

    private final FaceLandmarkNodeBase.NodeCallback mFaceLandmarkNodeCallback = new FaceLandmarkNodeBase.NodeCallback() {
        @Override
        public void onFaceLandmarkData(byte[] data) {
            // The landmark data array is passed on as given, together with the device read once
            // above.
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getFaceLandmarkEventCallback())
                        .ifPresent(callback -> callback.onFaceLandmarkData(data, camDevice));
            }
        }
    };

    private final SaivQRCodeNode.NodeCallback mQRCodeCallback = new SaivQRCodeNode.NodeCallback() {
        @Override
        public void onError(int errorCode) {
            // QR errors and detections share one callback object from mMakerCallbackManager; each
            // event reads mCamDevice into a local once.
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getQRCodeDetectionEventCallback())
                        .ifPresent(callback -> callback.onError(errorCode, camDevice));
            }
        }

        @Override
        public void onQRCodeDetected(String text, int[] points, Bitmap bitmap) {
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getQRCodeDetectionEventCallback())
                        .ifPresent(callback -> callback.onQRCodeDetected(text, points, bitmap, camDevice));
            }
        }
    };

    private final SceneDetectionNodeBase.NodeCallback mSceneDetectionCallback = new SceneDetectionNodeBase.NodeCallback() {
        @Override
        public void onDetectScene(int sceneId, long[] sceneInfo) {
            // Scene events have no camera-device check; the device is read when the event is sent.
            Optional.ofNullable(mMakerCallbackManager.getSceneDetectionEventCallback())
                    .ifPresent(callback -> callback.onSceneDetectionEvent(sceneId, sceneInfo, mCamDevice));
        }
    };

    private final SmartScanNodeBase.NodeCallback mSmartScanCallback = new SmartScanNodeBase.NodeCallback() {
        @Override
        public void onSmartScanResult(boolean detected, float[] points) {
            // Smart scan results pass on the detected flag and the point array, and only when a
            // camera device is set.
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getSmartScanEventCallback())
                        .ifPresent(callback -> callback.onSmartScanResult(detected, points, camDevice));
            }
        }
    };

}
