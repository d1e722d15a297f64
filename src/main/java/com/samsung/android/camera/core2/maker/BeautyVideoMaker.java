/*
 * Runs a video maker in which preview frames pass through a background chain holding a palm
 * detection node, while pictures are either delivered directly or beautified and re-encoded.
 * Compressed captures go straight to the picture callback. YUV captures get an encode
 * configuration, enter the beauty node, flow through its connected output into the codec node, and
 * return through mEncodeResultCallback. mPreviewProcessLock and mPictureProcessLock guard the
 * nodes shared by both paths, and initializeMaker and releaseMaker take them in the same nested
 * order. Private-key setters and repeating-key executors, registered lazily in the two execution
 * maps, adjust the beauty and palm nodes, so they need initializeMaker to have run first.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.params.Face;
import android.media.Image;
import android.os.Handler;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.CompressConfiguration;
import com.samsung.android.camera.core2.container.FrameRate;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.beauty.BeautyNodeBase;
import com.samsung.android.camera.core2.node.imageCodec.ImageCodecNodeBase;
import com.samsung.android.camera.core2.node.palm.ArcPalmNode;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;

import java.util.HashMap;
import java.util.function.Consumer;

class BeautyVideoMaker extends VideoMakerBase {

    private static final CLog.Tag BEAUTY_VIDEO_TAG = new CLog.Tag(BeautyVideoMaker.class.getSimpleName());

    /**
     * Created in initializeMaker and nulled in releaseMaker; the setters call it without a null
     * check, so they must run between those two calls.
     */
    private BeautyNodeBase mBeautyNode;

    /**
     * Receives the beauty node's picture output through the port link made in initializeMaker, and
     * reports its encoded result to mEncodeResultCallback.
     */
    private ImageCodecNodeBase mImageCodecNode;

    private ArcPalmNode mArcPalmNode;
    /**
     * Runs the background preview chain holding mArcPalmNode on each main preview frame that
     * processPreviewFrameLocked accepts.
     */
    private MakerUtils.BgNodeChainExecutor mBeautyBgNodeChainExecutor;

    public BeautyVideoMaker(Class<?> clazz, Context context, Handler handler) {
        super(clazz, context, handler);

        // main preview image format
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;

        // picture callback image formats
        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
        // Every uncompressed picture slot is YUV, so onPictureTaken sends those captures through
        // beauty processing, while the compressed slots stay JPEG and skip it.
        mFirstUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mSecondCompPicCbImageFormat = ImageFormat.JPEG;
        mSecondUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mThirdCompPicCbImageFormat = ImageFormat.JPEG;
        mThirdUnCompPicCbImageFormat = ImageFormat.YUV_420_888;

        // Main preview frames go to processPreviewFrameLocked, which runs the palm chain before
        // passing each frame on.
        mCamDeviceMainPreviewCallback = this::processPreviewFrameLocked;

        mCamDevicePictureCallback = new CamDevice.PictureCallback() {
            @Override
            public void onCaptureAvailable(int sequenceId, Long frameNumber) {
            }

            @Override
            public void onError(CaptureFailure failure) {
                CLog.i(BEAUTY_VIDEO_TAG, "PictureCallback onError %d", failure.getReason());
                CallbackHelper.PictureCallbackHelper.onError(BEAUTY_VIDEO_TAG, mPictureCallback, failure.getReason(),
                        mCamDevice);
            }

            @Override
            public void onPictureSequenceCompleted(int sequenceId, long frameNumber) {
                CLog.i(BEAUTY_VIDEO_TAG, "PictureCallback onPictureSequenceCompleted - sequenceId %d, frameNumber %d",
                        sequenceId, frameNumber);
            }

            @Override
            public void onPictureTaken(ImageBuffer pictureData, ExtraBundle bundle,
                                       CamCapability camCapability, boolean hasThumbnailImage) {
                CLog.i(BEAUTY_VIDEO_TAG, "PictureCallback onPictureTaken - pictureData %s, hasThumbnailImage %b",
                        pictureData, hasThumbnailImage);
                // The picture lock is taken only while picture processing is enabled; otherwise
                // the capture is dropped and the client gets an error with reason 0 instead.
                if (mPictureProcessLock.lockIfFlagEnabled()) {
                    try {
                        ImageInfo info = pictureData.getImageInfo();
                        switch (info.getFormat()) {
                            // Captures that are already compressed need no beauty work and are
                            // handed to the client unchanged.
                            case JPEG:
                            case JPEG_R:
                                CallbackHelper.PictureCallbackHelper.onPictureTaken(BEAUTY_VIDEO_TAG, mPictureCallback,
                                        pictureData, bundle, mCamDevice);
                                break;
                            case YUV_420_888:
                                // uncompressed picture goes through the beauty node and is encoded afterwards
                                mImageCodecNode.setCompressConfiguration(
                                        new CompressConfiguration.EncodeBuilder(mPictureEncodeFormat, camCapability,
                                                info).build());
                                // The encode configuration is set before the picture enters the
                                // beauty node, so the codec node already has it when the
                                // beautified frame arrives through the connected port.
                                Node.set(mBeautyNode.INPUTPORT_PICTURE, pictureData, bundle);
                                break;
                            // Any other format is ignored with no callback, so the client receives
                            // neither a picture nor an error for it.
                            default:
                                break;
                        }
                    } finally {
                        mPictureProcessLock.unlock();
                    }
                } else {
                    CLog.e(BEAUTY_VIDEO_TAG, "PictureCallback onPictureTaken fail - pictureProcess is not enabled");
                    CallbackHelper.PictureCallbackHelper.onError(BEAUTY_VIDEO_TAG, mPictureCallback, 0, mCamDevice);
                }
            }

            @Override
            public void onShutter(int sequenceId, Long frameNumber) {
                CallbackHelper.PictureCallbackHelper.onShutter(BEAUTY_VIDEO_TAG, mPictureCallback, sequenceId,
                        frameNumber, mCamDevice);
            }
        };
    }

    @Override
    public CLog.Tag getMakerTag() {
        return BEAUTY_VIDEO_TAG;
    }

    @Override
    public void initializeMaker(CamCapability capability) {
        // The base class initializes first here and is released last in releaseMaker, which
        // mirrors this order.
        super.initializeMaker(capability);
        CLog.i(BEAUTY_VIDEO_TAG, "initializeMaker E");

        // The preview lock is held around the picture lock here and in releaseMaker; keeping one
        // nesting order stops the two paths from waiting on each other and keeps frames and
        // pictures away from half-built nodes.
        mPreviewProcessLock.lock();
        try {
            mPictureProcessLock.lock();
            try {
                mBeautyNode = NodeFactory.create(BeautyNodeBase.class,
                        new BeautyNodeBase.BeautyInitParam(mMainPreviewCbSize, capability, true),
                        mBeautyNodeCallback);
                mBeautyNode.initialize(true, true);
                mImageCodecNode = NodeFactory.create(ImageCodecNodeBase.class, mImageCodecNodeCallback);
                mImageCodecNode.initialize(true, true);
                // Beauty output feeds codec input, and codec output ends in mEncodeResultCallback,
                // which completes the YUV path started in onPictureTaken.
                Node.connectPort(mBeautyNode.OUTPUTPORT_PICTURE, mImageCodecNode.INPUTPORT_PICTURE);
                Node.setOutputPortDataCallback(mImageCodecNode.OUTPUTPORT_PICTURE, mEncodeResultCallback);
            } finally {
                mPictureProcessLock.unlock();
            }
            // Built with only the preview lock held, since the picture path never touches the palm
            // node.
            mArcPalmNode = new ArcPalmNode(mMainPreviewCbSize, capability, mPalmNodeCallback);

            // The chain key is an anonymous subclass built with the same background preview port
            // type that the palm node is added on below.
            @SuppressWarnings("JavaAnonymousClassesToLambda")
            NodeChain.Key<ImageBuffer, Void> bgNodeChainKey = new NodeChain.Key<ImageBuffer, Void>(
                    2, Node.PORT_TYPE_BACKGROUND_PREVIEW) {
            };
            NodeChain<ImageBuffer, Void> bgPreviewNodeChain = new NodeChain<>(bgNodeChainKey);
            bgPreviewNodeChain.addNode(mArcPalmNode, ArcPalmNode.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            mBeautyBgNodeChainExecutor = new MakerUtils.BgNodeChainExecutor(bgPreviewNodeChain, mMainPreviewCbSize);
        } finally {
            mPreviewProcessLock.unlock();
        }
        CLog.i(BEAUTY_VIDEO_TAG, "initializeMaker X");
    }

    @Override
    public void releaseMaker(CamCapability capability) {
        CLog.i(BEAUTY_VIDEO_TAG, "releaseMaker");
        mPreviewProcessLock.lock();
        try {
            mPictureProcessLock.lock();
            try {
                // The null checks let releaseMaker run again, or before initializeMaker, without
                // failing on these nodes.
                if (mBeautyNode != null) {
                    mBeautyNode.release();
                    mBeautyNode = null;
                }
                if (mImageCodecNode != null) {
                    mImageCodecNode.release();
                    mImageCodecNode = null;
                }
            } finally {
                mPictureProcessLock.unlock();
            }
            if (mBeautyBgNodeChainExecutor != null) {
                mBeautyBgNodeChainExecutor.release();
                mBeautyBgNodeChainExecutor = null;
            }
            // The palm node's reference is only dropped here, after the executor that runs its
            // chain has been released.
            mArcPalmNode = null;
        } finally {
            mPreviewProcessLock.unlock();
        }
        super.releaseMaker(capability);
    }

    @Override
    public HashMap<MakerPrivateKey<?>, MakerBase.ApplyRepeatingKeyExecutor<Object, Integer>>
    getApplyRepeatingKeyExecutionMap() {
        // The map is built once and cached, so later calls return the same map, with these keys
        // added on top of whatever the base class registered.
        if (mApplyRepeatingKeyExecutionMap == null) {
            mApplyRepeatingKeyExecutionMap = super.getApplyRepeatingKeyExecutionMap();

            // ENABLE_PALM_DETECTION is also registered as a setter below; this executor passes the
            // boolean to applyRepeatingKey, while the setter turns it into a palm node mode.
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION,
                    this::repeatPalmDetectionEnabled);
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.FIRST_EXTRA_SURFACE_UPDATING_RATE,
                    this::repeatFirstExtraSurfaceUpdateRate);
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.SECOND_EXTRA_SURFACE_UPDATING_RATE,
                    this::repeatSecondExtraSurfaceUpdateRate);
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.PALM_DETECTION_MODE,
                    this::repeatPalmDetectionMode);
        }

        return mApplyRepeatingKeyExecutionMap;
    }

    @Override
    public HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        // Uses the same build-once, cached pattern as getApplyRepeatingKeyExecutionMap.
        if (mMakerPrivateKeySetterExecutionMap == null) {
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();

            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_EFFECT_MODE,
                    this::setBeautyEffectModeValue);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL,
                    this::setBeautyFaceRetouchLevelValue);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION,
                    this::setPalmDetectionModeValue);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION,
                    this::setDeviceOrientationValue);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_INTERVAL,
                    this::setPalmDetectionIntervalValue);
        }

        return mMakerPrivateKeySetterExecutionMap;
    }

    @Override
    public int getMakerShootingMode() {
        return 3;
    }

    private void setBeautyEffectModeValue(Object value) {
        // Both beauty setters switch property control on after storing the value; a value that is
        // not an Integer fails the cast.
        mBeautyNode.setBeautyEffectMode(BeautyNodeBase.BeautyEffectMode.asBeautyEffectMode((Integer) value));
        mBeautyNode.setBeautyPropertyControlEnabled(true);
    }

    private void setBeautyFaceRetouchLevelValue(Object value) {
        mBeautyNode.setBeautyFaceRetouchLevel((Integer) value);
        mBeautyNode.setBeautyPropertyControlEnabled(true);
    }

    private Integer repeatPalmDetectionMode(Object value) throws CamAccessException {
        // setMode runs before applyRepeatingKey, so the palm node takes the new mode even if
        // applying the key throws, and setMode's return value is what gets applied.
        return applyRepeatingKey(VideoMakerBase.VideoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION,
                mArcPalmNode.setMode((Integer) value));
    }

    private Integer repeatPalmDetectionEnabled(Object value) throws CamAccessException {
        return applyRepeatingKey(VideoMakerBase.VideoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION,
                (boolean) value);
    }

    private Integer repeatFirstExtraSurfaceUpdateRate(Object value) {
        // The rate executors return the base class result directly and, unlike the palm executors,
        // declare no CamAccessException.
        return setFirstExtraSurfaceUpdateRate((FrameRate) value);
    }

    private Integer repeatSecondExtraSurfaceUpdateRate(Object value) {
        return setSecondExtraSurfaceUpdateRate((FrameRate) value);
    }

    private void setPalmDetectionModeValue(Object value) {
        // true selects mode 2 and false selects mode 0; for example, enabling palm detection calls
        // setMode(2).
        mArcPalmNode.setMode((boolean) value ? 2 : 0);
    }

    private void setDeviceOrientationValue(Object value) {
        setDeviceOrientation((Integer) value);
    }

    private void setPalmDetectionIntervalValue(Object value) {
        // The value must be a Long; an Integer fails the cast.
        mArcPalmNode.setInterval((Long) value);
    }

    private void processPreviewFrameLocked(Image image, CamCapability capability) {
        // Frames that arrive while preview processing is disabled are dropped with no client
        // callback.
        if (mPreviewProcessLock.lockIfFlagEnabled()) {
            try {
                // The palm chain sees each frame before the client does, each time with a fresh,
                // empty ExtraBundle.
                mBeautyBgNodeChainExecutor.execute(image, new ExtraBundle());
                CallbackHelper.PreviewCallbackHelper.onPreviewFrame(BEAUTY_VIDEO_TAG, mMainPreviewCallback, image,
                        mCamDevice);
            } finally {
                mPreviewProcessLock.unlock();
            }
        }
    }

    private void setDeviceOrientation(int orientation) {
        // Both nodes receive the same orientation, so beauty processing and palm detection work
        // from one value.
        mBeautyNode.setDeviceOrientation(orientation);
        mArcPalmNode.setDeviceOrientation(orientation);
    }

    private void deliverEncodedPicture(ImageBuffer encodeJpeg, ExtraBundle extraBundle) {
        CLog.v(BEAUTY_VIDEO_TAG, "onDataReceived : mEncodeJpeg " + encodeJpeg);
        // Last step of the YUV picture path: the beautified, encoded image reaches the client
        // through the same callback used for direct JPEG captures.
        CallbackHelper.PictureCallbackHelper.onPictureTaken(BEAUTY_VIDEO_TAG, mPictureCallback, encodeJpeg,
                extraBundle, mCamDevice);
    }

    /**
     * Face and preview results from the beauty node are ignored; only errors reach the client, and
     * always with reason 0.
     */
    private final BeautyNodeBase.NodeCallback mBeautyNodeCallback = new BeautyNodeBase.NodeCallback() {
        @Override
        public void onSwFaceDetection(Face[] faces) {
        }

        @Override
        public void onPreviewProcessResult(int result, Object json) {
        }

        @Override
        public void onError() {
            CallbackHelper.PictureCallbackHelper.onError(BEAUTY_VIDEO_TAG, mPictureCallback, 0, mCamDevice);
        }
    };

    /**
     * Palm results are forwarded by a separate class that holds a reference to this maker.
     */
    private final ArcPalmNode.NodeCallback mPalmNodeCallback = new BeautyVideoMakerPalmNodeCallback(this);

    private final ImageCodecNodeBase.NodeCallback mImageCodecNodeCallback = new ImageCodecNodeBase.NodeCallback() {
        @Override
        public void onThumbnail(ImageBuffer thumbnailData) {
        }

        @Override
        public void onError(int error) {
            // The codec error code is not passed on; the client always sees reason 0.
            CallbackHelper.PictureCallbackHelper.onError(BEAUTY_VIDEO_TAG, mPictureCallback, 0, mCamDevice);
        }

        @Override
        public void onProgress(int progress) {
            // Encode progress is mapped into the last tenth of the reported range: codec progress
            // 50 reports 90 + 5 = 95, and 100 reports 100; integer division drops remainders, so
            // 59 also reports 95.
            CallbackHelper.PictureCallbackHelper.onProgress(BEAUTY_VIDEO_TAG, mPictureCallback, 90 + progress / 10,
                    mCamDevice);
        }
    };

    private final Node.OutputPort.PortDataCallback<ImageBuffer> mEncodeResultCallback =
            (encodeJpeg, extra) -> deliverEncodedPicture(encodeJpeg, extra);
}
