/*
 * Runs the auto photo shooting mode. It fixes the callback image formats, passes single and burst
 * captures to the client callbacks, and feeds preview frames through a background chain of QR
 * code, scene detection and palm detection nodes. Each node's results go to whichever event
 * callback mMakerCallbackManager holds. Burst sequence ids are looked up in mBurstSequenceIdMap to
 * decide whether a burst feeds the AGIF node or the plain burst callbacks. initializeMaker builds
 * the nodes and releaseMaker tears them down, both taking the preview lock and then the picture
 * lock. The preview lock guards the chain executor and the picture lock guards the AGIF node.
 */
package com.samsung.android.camera.core2.maker;

import static java.util.Optional.ofNullable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureResult;
import android.os.Handler;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.node.AgifNode;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.palm.ArcPalmNode;
import com.samsung.android.camera.core2.node.qrCode.SaivQRCodeNode;
import com.samsung.android.camera.core2.node.sceneDetection.SceneDetectionNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImgFormat;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

class AutoPhotoMaker extends ProcessingPhotoMakerBase {
    private static final CLog.Tag AUTO_PHOTO_TAG = new CLog.Tag("AutoPhotoMaker");
    // Burst mode requested for each burst capture sequence id
    private final Map<Integer, BURST_MODE> mBurstSequenceIdMap = new ConcurrentHashMap<>();
    /**
     * Runs the background preview chain built in initializeMaker. It is null before that call and
     * after releaseMaker, and the preview callback uses it only while holding mPreviewProcessLock.
     */
    private MakerUtils.BgNodeChainExecutor mAutoBgNodeChainExecutor;
    private SaivQRCodeNode mSaivQRCodeNode;
    /**
     * Created and released under mPictureProcessLock. Burst frames from AGIF sequences are written
     * to its INPUTPORT_PICTURE.
     */
    private AgifNode mAgifNode;
    private SceneDetectionNodeBase mSceneDetectionNode;
    private ArcPalmNode mArcPalmNode;

    /**
     * Relays AGIF node events to the AGIF event callback. ofNullable skips the call when no
     * callback is registered. onProgress reports mAgifNode.getCurrentCaptureCount(), not the
     * progress argument.
     */
    private final AgifNode.NodeCallback mAgifNodeCallback = new AgifNode.NodeCallback() {
        @Override
        public void onProgress(int progress) {
            ofNullable(mMakerCallbackManager.getAgifEventCallback())
                    .ifPresent(callback -> callback.onProgress(mAgifNode.getCurrentCaptureCount(), mCamDevice));
        }

        @Override
        public void onComplete(final File result, final Size previewSize) {
            ofNullable(mMakerCallbackManager.getAgifEventCallback())
                    .ifPresent(callback -> callback.onCaptureResult(result, previewSize, mCamDevice));
        }

        @Override
        public void onThumbnail(ByteBuffer buffer, Size thumbSize, CaptureResult captureResult) {
            // The AGIF node's thumbnail buffer is reported as JPEG, whatever
            // mThumbnailCbImageFormat is set to.
            CallbackHelper.ThumbnailCallbackHelper.onThumbnailTaken(AUTO_PHOTO_TAG, mThumbnailCallback, buffer,
                    ImgFormat.JPEG, thumbSize, captureResult, mCamDevice);

        }
    };

    /**
     * Compressed picture outputs are set to JPEG, while uncompressed outputs, main preview and
     * thumbnail are set to YUV_420_888.
     */
    public AutoPhotoMaker(Class<?> clz, Context context, Handler outputCallbackHandler) {
        super(clz, context, outputCallbackHandler);
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
        mFirstUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mSecondCompPicCbImageFormat = ImageFormat.JPEG;
        mSecondUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mThirdCompPicCbImageFormat = ImageFormat.JPEG;
        mThirdUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mThumbnailCbImageFormat = ImageFormat.YUV_420_888;
        // Feeds each preview frame to the background detection chain before forwarding it
        mCamDeviceMainPreviewCallback = (image, camCapability) -> {
            // If lockIfFlagEnabled fails, the frame is dropped: it reaches neither the detection
            // nodes nor mMainPreviewCallback. When the lock is taken, the detection chain runs
            // before the client preview callback, and the finally block releases the lock even if
            // either call throws.
            if (mPreviewProcessLock.lockIfFlagEnabled()) {
                try {
                    mAutoBgNodeChainExecutor.execute(image, new ExtraBundle());
                    CallbackHelper.PreviewCallbackHelper.onPreviewFrame(
                            AUTO_PHOTO_TAG, mMainPreviewCallback, image, mCamDevice);
                } finally {
                    mPreviewProcessLock.unlock();
                }
            }
        };
        mCamDevicePictureCallback = new CamDevice.PictureCallback() {

            @Override
            public void onCaptureAvailable(int requestId, Long capturedFrame) {
                sendCaptureAvailableFromHAL(requestId, capturedFrame);
            }

            @Override
            public void onShutter(int requestId, Long capturedFrame) {
                CallbackHelper.PictureCallbackHelper.onShutter(AUTO_PHOTO_TAG, mPictureCallback, requestId,
                        capturedFrame, mCamDevice);
            }

            @Override
            public void onPictureSequenceCompleted(int requestId, long lastFrameNumber) {
                // Only logs. Completion of a single capture sequence raises no client callback.
                CLog.i(AUTO_PHOTO_TAG, "PictureCallback onPictureSequenceCompleted - sequenceId %d, frameNumber %d",
                        requestId, lastFrameNumber);
            }

            @Override
            public void onError(CaptureFailure failure) {
                CLog.i(AUTO_PHOTO_TAG, "PictureCallback onError %d", failure.getReason());
                CallbackHelper.PictureCallbackHelper.onError(AUTO_PHOTO_TAG, mPictureCallback, failure.getReason(),
                        mCamDevice);
            }

            @Override
            public void onPictureTaken(ImageBuffer pictureData, ExtraBundle extraBundle,
                                       CamCapability camCapability, boolean hasThumbnailImage) {
                CLog.i(AUTO_PHOTO_TAG, "PictureCallback onPictureTaken - pictureData %s, hasThumbnailImage %b",
                        pictureData, hasThumbnailImage);
                // Only compressed pictures reach the client. When the capture carries no
                // thumbnail, one is sent from the encoded data before the picture callback, so the
                // thumbnail arrives first. An uncompressed format is logged and dropped with no
                // error callback. A failed lock, by contrast, reports onError with reason 0.
                if (mPictureProcessLock.lockIfFlagEnabled()) {
                    try {
                        ImageInfo imgInfo = pictureData.getImageInfo();
                        if (ImgFormat.isCompressedFormat(imgInfo.getFormat())) {
                            if (!hasThumbnailImage) {
                                sendThumbnailFromEncodedImage(pictureData);
                            }
                            sendPictureTakenCallback(AUTO_PHOTO_TAG, mPictureCallback, pictureData, extraBundle);
                        } else {
                            CLog.e(AUTO_PHOTO_TAG, "PictureCallback onPictureTaken fail - unsupported pictureFormat"
                                    + imgInfo.getFormat());
                        }
                    } finally {
                        mPictureProcessLock.unlock();
                    }
                } else {
                    CLog.e(AUTO_PHOTO_TAG, "PictureCallback onPictureTaken fail - pictureProcess is not enabled");
                    CallbackHelper.PictureCallbackHelper.onError(AUTO_PHOTO_TAG, mPictureCallback,
                            0, mCamDevice);
                }
            }
        };

        mCamDeviceBurstPictureCallback = new CamDevice.BurstPictureCallback() {

            @Override
            public void onBurstRequestApplied(int sequenceId) {
                CLog.i(AUTO_PHOTO_TAG, "BurstPictureCallback onBurstRequestApplied - sequenceId %d", sequenceId);
                // A sequence id missing from mBurstSequenceIdMap matches neither mode, so no start
                // callback is sent.
                if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BURST_MODE.AGIF)) {
                    ofNullable(mMakerCallbackManager.getAgifEventCallback())
                            .ifPresent(callback -> callback.onAgifBurstPictureStarted(sequenceId, mCamDevice));
                } else if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BURST_MODE.NORMAL)) {
                    CallbackHelper.BurstPictureCallbackHelper.onBurstPictureStarted(AUTO_PHOTO_TAG,
                            mBurstPictureCallback, sequenceId, mCamDevice);
                }
            }

            @Override
            public void onBurstPictureTaken(ImageBuffer pictureData, CamCapability
                    camCapability, boolean hasThumbnailImage) {
                CLog.i(AUTO_PHOTO_TAG, "BurstPictureCallback onBurstPictureTaken - pictureData %s," +
                        " hasThumbnailImage %b", pictureData, hasThumbnailImage);
                // The sequence id needed for routing comes from the frame's CaptureResult. Without
                // one, the frame is logged and dropped.
                CaptureResult captureResult = pictureData.getImageInfo().getCaptureResult();
                if (captureResult != null) {
                    final int sequenceId = captureResult.getSequenceId();
                    if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BURST_MODE.AGIF)) {
                        if (mPictureProcessLock.lockIfFlagEnabled()) {
                            try {
                                // Holding the picture lock stops releaseMaker from releasing and
                                // nulling mAgifNode at the same moment, because it does so under
                                // the same lock. If the lock is not granted, the frame is only
                                // logged.
                                Node.set(mAgifNode.INPUTPORT_PICTURE, pictureData);
                            } finally {
                                mPictureProcessLock.unlock();
                            }
                        } else {
                            CLog.e(AUTO_PHOTO_TAG, "BurstPictureCallback onBurstPictureTaken fail -"
                                    + " pictureProcess is not enabled");
                        }
                    } else if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BURST_MODE.NORMAL)) {
                        // Normal burst frames go straight to mBurstPictureCallback without the
                        // picture lock. A JPEG thumbnail is generated first when the capture has
                        // none.
                        if (!hasThumbnailImage) {
                            sendJpegThumbnail(pictureData);
                        }
                        CallbackHelper.BurstPictureCallbackHelper.onBurstPictureTaken(AUTO_PHOTO_TAG,
                                mBurstPictureCallback, pictureData, mCamDevice);
                    }
                } else {
                    CLog.e(AUTO_PHOTO_TAG, "BurstPictureCallback onBurstPictureTaken fail - captureResult is null");
                }
            }

            @Override
            public void onBurstRequestError(CaptureFailure failure) {
                // Only logs. The sequence's map entry stays until onBurstRequestRemoved.
                CLog.e(AUTO_PHOTO_TAG, "BurstPictureCallback onBurstRequestError - sequenceId %d",
                        failure.getSequenceId());
            }

            @Override
            public void onBurstRequestRemoved(int sequenceId) {
                CLog.i(AUTO_PHOTO_TAG, "BurstPictureCallback onBurstRequestRemoved - sequenceId %d", sequenceId);
                if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BURST_MODE.AGIF)) {
                    ofNullable(mMakerCallbackManager.getAgifEventCallback())
                            .ifPresent(callback -> callback.onAgifBurstPictureCompleted(sequenceId, mCamDevice));
                } else if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BURST_MODE.NORMAL)) {
                    CallbackHelper.BurstPictureCallbackHelper.onBurstPictureCompleted(AUTO_PHOTO_TAG,
                            mBurstPictureCallback, sequenceId, mCamDevice);
                }
                // The entry is removed after the mode lookups above, so the matching completion
                // callback still fires. Any later callback for this id then matches no mode.
                mBurstSequenceIdMap.remove(sequenceId);
            }
        };
    }

    private final ArcPalmNode.NodeCallback mPalmNodeCallback = new ArcPalmNode.NodeCallback() {
        @Override
        public void onPalmRect(Long timeStamp, Rect rectInfo) {
            // A local copy is taken so that the null check and the callback argument see the same
            // device reference.
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                ofNullable(mMakerCallbackManager.getPalmDetectionEventCallback()).ifPresent(callback ->
                        callback.onPalmDetection(timeStamp, rectInfo, camDevice));
            }
        }
    };

    private final SaivQRCodeNode.NodeCallback mQRCodeCallback = new SaivQRCodeNode.NodeCallback() {
        @Override
        public void onQRCodeDetected(String qrResult, int[] layout, Bitmap bitmap) {
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                ofNullable(mMakerCallbackManager.getQRCodeDetectionEventCallback())
                        .ifPresent(callback -> callback.onQRCodeDetected(qrResult, layout, bitmap, camDevice));
            }
        }

        @Override
        public void onError(int errorCode) {
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                ofNullable(mMakerCallbackManager.getQRCodeDetectionEventCallback())
                        .ifPresent(callback -> callback.onError(errorCode, camDevice));
            }
        }
    };

    /**
     * Unlike the palm and QR callbacks, this passes mCamDevice without a null check.
     */
    private final SceneDetectionNodeBase.NodeCallback mSceneDetectionCallback = (supportedScene, supportedLensId) ->
            ofNullable(mMakerCallbackManager.getSceneDetectionEventCallback()).ifPresent(callback ->
                    callback.onSceneDetectionEvent(supportedScene, supportedLensId, mCamDevice));

    @Override
    public int getMakerShootingMode() {
        return 1;
    }

    @Override
    public CLog.Tag getMakerTag() {
        return AUTO_PHOTO_TAG;
    }

    /**
     * Reads mFirstCompPicCbImgSizeConfig and mMainPreviewCbSize after the base initialization
     * runs. It takes the preview lock and then the picture lock, the same order releaseMaker uses,
     * so neither processing path sees half-built nodes.
     */
    @Override
    public void initializeMaker(CamCapability camCapability) {
        super.initializeMaker(camCapability);
        CLog.i(AUTO_PHOTO_TAG, "initializeMaker E");
        mPreviewProcessLock.lock();
        try {
            mPictureProcessLock.lock();
            try {
                // The AGIF input size comes from the first compressed picture size with its width
                // fixed at 640. For example, the resulting width is always 640, and the height is
                // whatever CalculationUtils derives.
                final Size agifInputSize = CalculationUtils.getNearestSizeWithFixedWidth(
                        mFirstCompPicCbImgSizeConfig.getSize(), 640);
                mAgifNode = new AgifNode(agifInputSize, 30, mAgifNodeCallback, mContext);
                mAgifNode.initialize(true);
            } finally {
                mPictureProcessLock.unlock();
            }
            // The QR and palm nodes are sized to the main preview frames. Only the preview chain
            // uses them, so they are built under the preview lock alone.
            mSaivQRCodeNode = new SaivQRCodeNode(mMainPreviewCbSize, mQRCodeCallback);
            mArcPalmNode = new ArcPalmNode(mMainPreviewCbSize, camCapability, mPalmNodeCallback);
            mSceneDetectionNode = NodeFactory.create(SceneDetectionNodeBase.class,
                    new SceneDetectionNodeBase.SceneDetectionInitParam(mMainPreviewCbSize, camCapability, mContext),
                    mSceneDetectionCallback);
            // One background-preview chain holds all three detection nodes, added in the order QR
            // code, scene detection, palm. The executor receives the main preview size along with
            // the chain.
            NodeChain autoBgNodeChain = new NodeChain<>(
                    new NodeChain.Key<ImageBuffer, Void>(1, Node.PORT_TYPE_BACKGROUND_PREVIEW) {
                    });
            autoBgNodeChain.addNode(mSaivQRCodeNode, SaivQRCodeNode.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            autoBgNodeChain.addNode(mSceneDetectionNode, SceneDetectionNodeBase.class,
                    Node.PORT_TYPE_BACKGROUND_PREVIEW);
            autoBgNodeChain.addNode(mArcPalmNode, ArcPalmNode.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            mAutoBgNodeChainExecutor = new MakerUtils.BgNodeChainExecutor(autoBgNodeChain, mMainPreviewCbSize);
        } finally {
            mPreviewProcessLock.unlock();
        }
        CLog.i(AUTO_PHOTO_TAG, "initializeMaker X");
    }

    @Override
    public void onPreviewResult(CaptureResult captureResult, CamCapability camCapability) {
        // Each repeating result is forwarded only to nodes that exist and report isActivated. Both
        // nodes get the negation of mIsIPPCapturing, so scene updates and QR preview detection are
        // turned off while mIsIPPCapturing is true.
        ofNullable(mSceneDetectionNode)
                .filter(node -> node.isActivated())
                .ifPresent(node -> node.onRepeatingCaptureResult(captureResult, !mIsIPPCapturing));
        ofNullable(mSaivQRCodeNode).filter(node -> node.isActivated())
                .ifPresent(node -> node.enablePreviewDetection(!mIsIPPCapturing));
    }

    /**
     * Mirrors initializeMaker. Both locks are held while the AGIF node and chain executor are
     * released and all node fields are nulled. super.releaseMaker runs only after both locks are
     * dropped.
     */
    @Override
    public void releaseMaker(CamCapability camCapability) {
        CLog.i(AUTO_PHOTO_TAG, "releaseMaker");
        mPreviewProcessLock.lock();
        try {
            mPictureProcessLock.lock();
            try {
                if (mAgifNode != null) {
                    mAgifNode.release();
                    mAgifNode = null;
                }
            } finally {
                mPictureProcessLock.unlock();
            }
            if (mAutoBgNodeChainExecutor != null) {
                mAutoBgNodeChainExecutor.release();
                mAutoBgNodeChainExecutor = null;
            }
            mArcPalmNode = null;
            mSaivQRCodeNode = null;
            mSceneDetectionNode = null;
        } finally {
            mPreviewProcessLock.unlock();
        }
        super.releaseMaker(camCapability);
    }

    @Override
    public HashMap<MakerPrivateKey<?>, ApplyRepeatingKeyExecutor<Object, Integer>>
    getApplyRepeatingKeyExecutionMap() {
        // Built once and cached. It extends the base map with detection keys that toggle repeating
        // modes through applyRepeatingKey. PALM_DETECTION_MODE first applies the mode to
        // mArcPalmNode and passes setMode's return value as the enable flag. SCENE_DETECTION_MODE
        // enables scene detection for any positive mode: 0 gives false and 3 gives true.
        if (mApplyRepeatingKeyExecutionMap == null) {
            mApplyRepeatingKeyExecutionMap = super.getApplyRepeatingKeyExecutionMap();
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION,
                    value -> applyRepeatingKey(
                            PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION,
                            (Boolean) value));

            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_QR_CODE_DETECTION,
                    value -> applyRepeatingKey(
                            PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_QR_CODE_DETECTION,
                            (Boolean) value));

            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.PALM_DETECTION_MODE,
                    value -> applyRepeatingKey(
                            PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION,
                            mArcPalmNode.setMode((Integer) value)));

            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.SCENE_DETECTION_MODE,
                    value -> applyRepeatingKey(
                            PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_SCENE_DETECTION,
                            (Integer) value > 0));
        }
        return mApplyRepeatingKeyExecutionMap;
    }

    @Override
    public HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        // Cached on first call. The lambdas read the node fields only when they execute, so nodes
        // rebuilt by a later initializeMaker are picked up. Before initializeMaker or after
        // releaseMaker, those fields are null.
        if (mMakerPrivateKeySetterExecutionMap == null) {
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_CROPPED_QR_IMG_CB,
                    value -> mSaivQRCodeNode.setCroppedQRImgCbEnable((Boolean) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION,
                    value -> mArcPalmNode.setMode((Boolean) value ? 2 : 0));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_QR_CODE_DETECTION,
                    value -> mSaivQRCodeNode.initializeNode((Boolean) value, false));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION,
                    value -> setDeviceOrientation((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_INTERVAL,
                    value -> mArcPalmNode.setInterval((Long) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.QR_CODE_DETECTION_INTERVAL,
                    value -> mSaivQRCodeNode.setInterval((Long) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.QR_CODE_DETECTION_MODE,
                    value -> mSaivQRCodeNode.setQRDetectionMode((Integer) value));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SCENE_DETECTION_MODE,
                    value -> mSceneDetectionNode.setSceneDetectMode((Integer) value));
        }
        return mMakerPrivateKeySetterExecutionMap;
    }

    /**
     * Orientation is pushed to the scene detection and palm nodes only. The QR node gets no
     * orientation update.
     */
    private void setDeviceOrientation(int deviceOrientation) {
        mSceneDetectionNode.setDeviceOrientation(deviceOrientation);
        mArcPalmNode.setDeviceOrientation(deviceOrientation);
    }

    /**
     * The mode stored per burst sequence id. NORMAL sends frames, start and completion to
     * mBurstPictureCallback. AGIF feeds frames to mAgifNode and reports start and completion
     * through the AGIF event callback.
     */
    public enum BURST_MODE {
        NORMAL,
        AGIF
    }
}
