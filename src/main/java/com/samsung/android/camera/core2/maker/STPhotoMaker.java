/*
 * Builds a camera photo maker that runs main preview frames through a beauty node chain and a
 * background analysis chain, and routes captured pictures to the maker's picture callback. Preview
 * frames enter through the main preview callback set in the constructor: the background chain
 * (palm, scene detection, event finder) runs first, then the beauty chain's output is produced as
 * the preview frame. Multi-picture results are checked against the current picture sequence under
 * a lock, then sent on by format: JPEG goes straight to the client, and YUV is either queued on
 * the picture processor or handed over unprocessed. initializeMaker builds the nodes and
 * releaseMaker drops them, both under the preview lock that the preview callback also takes.
 * Private keys read and write node settings through lazily built, cached lookup maps.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.media.Image;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.callback.MakerStateCallback;
import com.samsung.android.camera.core2.callback.STPictureCallback;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.PictureDataInfo;
import com.samsung.android.camera.core2.container.SlowMotionEvent;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.SrcbEventFinderNode;
import com.samsung.android.camera.core2.node.beauty.BeautyNodeBase;
import com.samsung.android.camera.core2.node.palm.ArcPalmNode;
import com.samsung.android.camera.core2.node.sceneDetection.SceneDetectionNodeBase;
import com.samsung.android.camera.core2.processor.ProcessRequest;
import com.samsung.android.camera.core2.processor.manager.PictureProcessorManager;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImgFormat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class STPhotoMaker extends ProcessingPhotoMakerBase {
    private static final CLog.Tag ST_PHOTO_TAG = new CLog.Tag(STPhotoMaker.class.getSimpleName());
    /**
     * Chain holding only the beauty node; its output image is what gets produced as the visible
     * preview frame.
     */
    private NodeChain<Image, Image> mPreviewNodeChain;
    /**
     * Runs the background chain of palm, scene detection and event finder nodes on each main
     * preview frame; it is null before initializeMaker and after releaseMaker.
     */
    private MakerUtils.BgNodeChainExecutor mSTBgNodeChainExecutor;
    private BeautyNodeBase mBeautyNode;
    /**
     * Read from the device capability in connectCamDevice; nothing else in this class reads it.
     */
    private boolean mDynamicShotInfoAvailable;
    /**
     * When true, connectCamDevice turns off the compressed first-picture and thumbnail callback
     * formats by setting them to 0.
     */
    private boolean mStpSupportYuvCaptureOnly;
    private ArcPalmNode mArcPalmNode;
    private SceneDetectionNodeBase mSceneDetectionNode;
    private SrcbEventFinderNode mSrcbEventFinderNode;


    /**
     * All three uncompressed callback formats are fixed to YUV_420_888, so preview and both
     * picture streams arrive as YUV; only the compressed and thumbnail formats depend on the
     * device and are set later in connectCamDevice.
     */
    public STPhotoMaker(@NonNull Handler handler, @NonNull Context context) {
        super(STPhotoMaker.class, context, handler);
        // initialize callbacks with st specific implementation
        {
            this.mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
            this.mFirstUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
            this.mSecondUnCompPicCbImageFormat = ImageFormat.YUV_420_888;

            // Preview frames reach clients through producePreviewFrame in the main preview
            // callback below.
            this.mPreviewUpdateByHal = Boolean.FALSE;
            // Single-shot pictures are not checked against a sequence or processed; each one goes
            // straight to the ST picture callback.
            this.mCamDevicePictureCallback = new CamDevice.PictureCallback() {
                @Override
                public void onPictureTaken(@NonNull ImageBuffer pictureData, @NonNull ExtraBundle pictureExtra,
                                           @NonNull CamCapability capability, boolean hasThumbnailImage) {
                    CLog.i(ST_PHOTO_TAG, "PictureCallback onPictureTaken - pictureData %s, hasThumbnailImage %b",
                            pictureData, hasThumbnailImage);
                    CallbackHelper.STPictureCallbackHelper.onPictureTaken(ST_PHOTO_TAG, mMakerCallbackManager.getSTPictureCallback(),
                            pictureData, pictureExtra, mCamDevice);
                }
            };
            // Frames that arrive while the preview lock's flag is off are dropped without any
            // callback, so no node is touched before initializeMaker or after releaseMaker. The
            // finally block releases the lock even when a node throws.
            this.mCamDeviceMainPreviewCallback = (image, capability) -> {
                if (this.mPreviewProcessLock.lockIfFlagEnabled()) {
                    try {
                        // The background nodes run first on the raw image, each time with a fresh
                        // empty bundle, so their detections use the frame before beauty
                        // processing.
                        this.mSTBgNodeChainExecutor.execute(image, new ExtraBundle());
                        // The beauty chain's result becomes the produced preview frame, while the
                        // extra preview frame and the client preview callback both get the
                        // original image.
                        producePreviewFrame(this.mPreviewNodeChain.process(image));
                        produceExtraPreviewFrame(image);
                        CallbackHelper.PreviewCallbackHelper.onPreviewFrame(ST_PHOTO_TAG, this.mMainPreviewCallback,
                                image, this.mCamDevice);
                    } finally {
                        this.mPreviewProcessLock.unlock();
                    }
                }
            };
            // Multi-picture results are checked against the active capture sequence, and each one
            // is then routed by image format and dynamic shot hints.
            this.mCamDeviceMultiPictureCallback = new CamDevice.MultiPictureCallback() {
                @Override
                public void onPictureTaken(@NonNull ImageBuffer pictureData, @NonNull CamCapability capability,
                                           boolean hasThumbnailImage, int _requestIndex, int _requestListSize) {
                    CLog.i(ST_PHOTO_TAG, "MultiPictureCallback onPictureTaken - pictureData %s, hasThumbnailImage %b, requestIndex %d, requestListSize %d, picType %s",
                            pictureData, hasThumbnailImage, _requestIndex, _requestListSize, pictureData.getImageInfo().getPicType());

                    final ImageInfo imageInfo = pictureData.getImageInfo();
                    final TotalCaptureResult result = imageInfo.getCaptureResult();
                    final STPictureCallback pictureCallback = mMakerCallbackManager.getSTPictureCallback();
                    // A picture without a capture result fails here with NullPointerException,
                    // because the sequence id and vendor keys below all come from it.
                    Objects.requireNonNull(result);

                    final ProcessRequest.Sequence<ImageBuffer> pictureProcess;
                    // A result whose sequence id differs from the current one is reported as an
                    // error and dropped. The current sequence is read under the same lock so it
                    // can't be swapped between the id check and the read.
                    synchronized (mCurrentPictureProcessLock) {
                        final int sequenceId = result.getSequenceId();
                        if (sequenceId != mCurrentPictureSequenceId) {
                            CLog.e(ST_PHOTO_TAG, "MultiPictureCallback onPictureTaken - sequenceId %d is not equal with current sequence %d",
                                    sequenceId, mCurrentPictureSequenceId);
                            CallbackHelper.STPictureCallbackHelper.onError(ST_PHOTO_TAG, pictureCallback, 0, mCamDevice);
                            return;
                        }
                        // Kept in a local so the rest of the method uses the sequence that
                        // matched, even if the field is replaced later.
                        pictureProcess = mCurrentPictureProcessSequence;
                    }
                    // Missing vendor keys count as 0 for the dynamic shot hint and extra info, so
                    // a result without them takes the unprocessed YUV path below.
                    final int dsHint = Optional.ofNullable((Integer) SemCaptureResult.get(result, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT)).orElse(0);
                    final int dsExtraInfo = Optional.ofNullable((Integer) SemCaptureResult.get(result, SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO)).orElse(0);
                    CLog.i(ST_PHOTO_TAG, "MultiPictureCallback onPictureTaken - frameNumber: %d, timeStamp: %d, dsHint: 0x%X, dsExtraInfo: 0x%X",
                            result.getFrameNumber(), imageInfo.getTimestamp(), dsHint, dsExtraInfo);
                    switch (imageInfo.getFormat()) {
                        case JPEG:
                            // While the picture lock's flag is enabled, the JPEG goes straight to
                            // the client. Once the flag is off, the image is routed to
                            // processSTErrorRequest so the sequence gets an error request in place
                            // of a picture.
                            if (mPictureProcessLock.lockIfFlagEnabled()) {
                                try {
                                    CallbackHelper.STPictureCallbackHelper.onPictureTaken(ST_PHOTO_TAG, pictureCallback,
                                            pictureData, ExtraBundle.obtain(), mCamDevice);
                                    return;
                                } finally {
                                    mPictureProcessLock.unlock();
                                }
                            } else {
                                processSTErrorRequest(pictureProcess, imageInfo.getFormat());
                                return;
                            }
                        case YUV_420_888:
                            // YUV goes to the picture processor only when the hints mark dynamic
                            // shot processing and the picture is not the SECOND type. Any other
                            // YUV image, including SECOND pictures, is passed to the client
                            // unprocessed.
                            if (DynamicShotUtils.isDsProcessingMode(dsHint, dsExtraInfo)
                                    && !Objects.equals(PictureDataInfo.PicType.SECOND, imageInfo.getPicType())) {
                                if (mPictureProcessLock.lockIfFlagEnabled()) {
                                    try {
                                        // The frame joins the current sequence as a resource
                                        // image; a null request means the sequence would not
                                        // accept it.
                                        final ProcessRequest<ImageBuffer> request = pictureProcess.nextRequest(
                                                ProcessRequest.Usage.RESOURCE_IMAGE, pictureData, capability);
                                        if (request == null) {
                                            CLog.e(ST_PHOTO_TAG, "MultiPictureCallback onPictureTaken - nextRequest is null");
                                            // No error is sent when the sequence is already in
                                            // error, so the client isn't told about the same
                                            // failure twice.
                                            if (!pictureProcess.isError()) {
                                                CallbackHelper.STPictureCallbackHelper.onError(ST_PHOTO_TAG, pictureCallback, 0, mCamDevice);
                                            }
                                            return;
                                        }
                                        // The request is handed to the shared processor manager;
                                        // the finished result comes back through that pipeline,
                                        // not from this method.
                                        PictureProcessorManager.getInstance().process(request);
                                    } finally {
                                        mPictureProcessLock.unlock();
                                    }
                                } else {
                                    processSTErrorRequest(pictureProcess, imageInfo.getFormat());
                                }
                            } else {
                                CallbackHelper.STPictureCallbackHelper.onUnProcessedPictureTaken(ST_PHOTO_TAG, pictureCallback,
                                        pictureData, ExtraBundle.obtain(), mCamDevice);
                            }
                            return;
                        // Any format other than JPEG or YUV is logged and dropped without
                        // notifying the client.
                        default:
                            CLog.w(ST_PHOTO_TAG, "unsupported format(" + imageInfo.getFormat() + ").");
                            return;
                    }
                }

                @Override
                public void onPictureDepth(@NonNull ImageBuffer pictureDepthData, @NonNull CamCapability capability) {
                    // nothing to do
                }
            };
        }
    }

    private static class STFrameCountInfo {
    }

    /**
     * The two capability flags and the formats derived from them are set before calling super, so
     * they are in place when the base connect runs. For example, a YUV-only device gets format 0
     * for both the compressed first picture and the thumbnail, while other devices get JPEG and
     * YUV_420_888.
     */
    @Override
    public synchronized void connectCamDevice(@NonNull CamDevice camDevice, @NonNull DeviceConfiguration deviceConfiguration,
                                              @NonNull MakerStateCallback stateCallback, @NonNull Handler makerHandler)
            throws CamAccessException {
        mDynamicShotInfoAvailable = camDevice.getCamCapability().getSamsungFeatureDynamicShotInfoAvailable();
        mStpSupportYuvCaptureOnly = camDevice.getCamCapability().getSamsungFeatureStpSupportYuvCaptureOnly();
        this.mFirstCompPicCbImageFormat = mStpSupportYuvCaptureOnly ? 0 : ImageFormat.JPEG;
        this.mThumbnailCbImageFormat = mStpSupportYuvCaptureOnly ? 0 : ImageFormat.YUV_420_888;
        super.connectCamDevice(camDevice, deviceConfiguration, stateCallback, makerHandler);
    }

    @Override
    protected void initializeMaker() {
        // super runs first; the steps below rely on mCamDevice and mMainPreviewCbSize, which this
        // class never sets itself.
        super.initializeMaker();
        CLog.i(ST_PHOTO_TAG, "initializeMaker E");
        // Holding the preview lock keeps the preview callback from running while the chains and
        // executor are only partly built.
        this.mPreviewProcessLock.lock();
        try {
            final CamCapability camCapability = this.mCamDevice.getCamCapability();
            // The beauty node is sized to the main preview callback size, matching the frames the
            // preview callback feeds it.
            this.mBeautyNode = NodeFactory.create(BeautyNodeBase.class,
                    new BeautyNodeBase.BeautyInitParam(this.mMainPreviewCbSize, camCapability, true), this.mBeautyNodeCallback);
            enableProducePreviewFrame(true);
            this.mRepeatingModeManager.enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_MAIN_PREVIEW_CALLBACK_ONLY,
                    true);
            this.mBeautyNode.setPreviewBeautyEnable(true);
            this.mBeautyNode.initialize(true, true);
            // The empty braces make an anonymous subclass of the key; the two chains are told
            // apart by id and port type (1 preview, 2 background preview).
            this.mPreviewNodeChain = new NodeChain<Image, Image>(new NodeChain.Key<Image, Image>(1, Node.PORT_TYPE_PREVIEW) {
            });
            this.mPreviewNodeChain.addNode(this.mBeautyNode, BeautyNodeBase.class, Node.PORT_TYPE_PREVIEW);

            this.mArcPalmNode = new ArcPalmNode(this.mMainPreviewCbSize, camCapability, this.mPalmNodeCallback, true);
            this.mSrcbEventFinderNode = new SrcbEventFinderNode(this.mMainPreviewCbSize, camCapability, this.mSrcbEventFinderNodeCallback);
            this.mSceneDetectionNode = NodeFactory.create(SceneDetectionNodeBase.class,
                    new SceneDetectionNodeBase.SceneDetectionInitParam(this.mMainPreviewCbSize, camCapability, this.mContext),
                    this.mSceneDetectionCallback);
            // Nodes are added in the order palm, scene detection, event finder, which is also the
            // order in which they see each background frame.
            final NodeChain<ImageBuffer, Void> bgNodeChain = new NodeChain<ImageBuffer, Void>(
                    new NodeChain.Key<ImageBuffer, Void>(2, Node.PORT_TYPE_BACKGROUND_PREVIEW) {
                    });
            bgNodeChain.addNode(this.mArcPalmNode, ArcPalmNode.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            bgNodeChain.addNode(this.mSceneDetectionNode, SceneDetectionNodeBase.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            bgNodeChain.addNode(this.mSrcbEventFinderNode, SrcbEventFinderNode.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            this.mSTBgNodeChainExecutor = new MakerUtils.BgNodeChainExecutor(bgNodeChain, this.mMainPreviewCbSize);
        } finally {
            this.mPreviewProcessLock.unlock();
        }
        CLog.i(ST_PHOTO_TAG, "initializeMaker X");
    }

    @Override
    protected void onPreviewResult(@NonNull CaptureResult result, @NonNull CamCapability camCapability) {
        // Scene detection gets repeating results only while activated, and the Optional skips it
        // if the node is null before init or after release.
        Optional.ofNullable(this.mSceneDetectionNode)
                .filter(Node::isActivated)
                .ifPresent(node -> node.onRepeatingCaptureResult(result, true));
        // The field is copied to a local so a concurrent releaseMaker setting it to null can't
        // cause a NullPointerException between the check and the call.
        final BeautyNodeBase beautyNode = this.mBeautyNode;
        if (beautyNode != null && beautyNode.isInitialized()) {
            beautyNode.setPreviewProperties(result);
        }
    }

    @Override
    protected void releaseMaker() {
        // super releases first; the node teardown below then holds the preview lock so no preview
        // frame uses a node while it is released.
        super.releaseMaker();
        CLog.i(ST_PHOTO_TAG, "releaseMaker");
        this.mPreviewProcessLock.lock();
        try {
            if (this.mBeautyNode != null) {
                this.mBeautyNode.release();
                this.mBeautyNode = null;
            }
            if (this.mPreviewNodeChain != null) {
                this.mPreviewNodeChain.release();
                this.mPreviewNodeChain = null;
            }
            // The executor is released here, but the three background nodes are only set to null
            // with no release call of their own.
            if (this.mSTBgNodeChainExecutor != null) {
                this.mSTBgNodeChainExecutor.release();
                this.mSTBgNodeChainExecutor = null;
            }
            if (this.mArcPalmNode != null) {
                this.mArcPalmNode = null;
            }
            if (this.mSceneDetectionNode != null) {
                this.mSceneDetectionNode = null;
            }
            if (this.mSrcbEventFinderNode != null) {
                this.mSrcbEventFinderNode = null;
            }
        } finally {
            this.mPreviewProcessLock.unlock();
        }
    }

    /**
     * Returns 34 only when a device is connected and its lens facing is 0; with no device, or any
     * other facing, it returns 33.
     */
    @Override
    public int getMakerShootingMode() {
        if (this.mCamDevice != null && Objects.equals(this.mCamDevice.getCamCapability().getLensFacing(), 0)/* 0 = FRONT*/) {
            return 34;
        } else {
            return 33;
        }
    }

    /**
     * Receives events from the beauty node; errors go to the general picture callback, and
     * software face results are forwarded to the face detection event callback.
     */
    private final BeautyNodeBase.NodeCallback mBeautyNodeCallback = new BeautyNodeBase.NodeCallback() {
        @Override
        public void onError() {
            CallbackHelper.PictureCallbackHelper.onError(ST_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
        }

        @Override
        public void onSwFaceDetection(Face[] _faces) {
            // A local copy keeps the device from turning null between the check and the lambda;
            // nothing is sent when no device is connected.
            final CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getSwFaceDetectionEventCallback())
                        .ifPresent(callback -> callback.onSwFaceDetection(_faces, camDevice));
            }
        }

        @Override
        public void onPreviewProcessResult(int resultCode, Object resultData) {
            // nothing to do
        }
    };

    /**
     * Used when a picture arrives after the picture lock's flag was turned off. It asks the
     * sequence for an error request with a message naming the maker tag and the image format. If
     * the sequence returns no request, nothing is processed and the client gets no error;
     * otherwise the request goes to the processor and the ST picture callback receives an error
     * with code 0.
     */
    private void processSTErrorRequest(@NonNull ProcessRequest.Sequence<ImageBuffer> pictureProcess, @NonNull ImgFormat format) {
        // Locale.UK keeps the formatted message the same whatever the device locale is.
        final ProcessRequest<ImageBuffer> request = pictureProcess.errorRequest(0, String.format(Locale.UK,
                "%s : was disconnected but getting image(%s)", getMakerTag(), format));
        if (request == null) {
            return;
        }

        CLog.e(ST_PHOTO_TAG, "processStErrorRequest - pictureProcess is not enabled");
        PictureProcessorManager.getInstance().process(request);
        CallbackHelper.STPictureCallbackHelper.onError(ST_PHOTO_TAG, this.mMakerCallbackManager.getSTPictureCallback(), 0,
                mCamDevice);
    }

    /**
     * Forwards each palm rectangle with its id to the palm detection event callback, only while a
     * device is connected and a callback is registered.
     */
    private final ArcPalmNode.NodeCallback mPalmNodeCallback = new ArcPalmNode.NodeCallback() {
        @Override
        public void onPalmRect(Long Id, Rect Rect) {
            final CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getPalmDetectionEventCallback())
                        .ifPresent(callback -> callback.onPalmDetection(Id, Rect, camDevice));
            }
        }
    };

    /**
     * Starts or stops the event finder while holding the preview lock, so this can't overlap a
     * preview frame running that node. If the lock's flag is disabled, the request is ignored
     * without notice.
     */
    private void enableEventDetection(boolean enabled) {
        if (this.mPreviewProcessLock.lockIfFlagEnabled()) {
            try {
                CLog.d(ST_PHOTO_TAG, "enableEventDetection : " + enabled);
                if (enabled) {
                    this.mSrcbEventFinderNode.initEventFinderNode();
                } else {
                    this.mSrcbEventFinderNode.releaseEventFinder();
                }
            } finally {
                this.mPreviewProcessLock.unlock();
            }
        }
    }


    /**
     * Forwards detected scene index and info to the scene detection event callback; nothing is
     * logged or sent when no callback is registered.
     */
    private final SceneDetectionNodeBase.NodeCallback mSceneDetectionCallback = new SceneDetectionNodeBase.NodeCallback() {
        @Override
        public void onDetectScene(int _sceneIndex, long[] _sceneInfo) {
            Optional.ofNullable(mMakerCallbackManager.getSceneDetectionEventCallback())
                    .ifPresent(callback -> {
                                CLog.d(ST_PHOTO_TAG, "onDetectScene : sceneIndex=" + _sceneIndex + ", sceneInfo="
                                        + Arrays.toString(_sceneInfo));
                                callback.onSceneDetectionEvent(_sceneIndex, _sceneInfo, mCamDevice);
                            }
                    );
        }
    };

    /**
     * Passes slow motion events from the event finder to their callback, only while a device is
     * connected.
     */
    private final SrcbEventFinderNode.NodeCallback mSrcbEventFinderNodeCallback = new SrcbEventFinderNode.NodeCallback() {
        @Override
        public void onEventFinderResult(SlowMotionEvent[] _slowMotionEvents) {
            final CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getSlowMotionEventDetectionEventCallback())
                        .ifPresent(callback -> callback.onEventDetectionResult(_slowMotionEvents, camDevice));
            }
        }
    };

    /**
     * Sends one orientation value to all four nodes, so it works only between initializeMaker and
     * releaseMaker, while none of them is null.
     */
    private void setDeviceOrientation(int orientation) {
        this.mArcPalmNode.setDeviceOrientation(orientation);
        this.mSceneDetectionNode.setDeviceOrientation(orientation);
        this.mSrcbEventFinderNode.setDeviceOrientation(orientation);
        this.mBeautyNode.setDeviceOrientation(orientation);
    }

    @Override
    @NonNull
    protected HashMap<MakerPrivateKey<?>, ApplyRepeatingKeyExecutor<Object, Integer>> getApplyRepeatingKeyExecutionMap() {
        // The map is built once and cached; later calls return the same instance with no rebuild.
        if (this.mApplyRepeatingKeyExecutionMap != null) {
            return this.mApplyRepeatingKeyExecutionMap;
        }
        this.mApplyRepeatingKeyExecutionMap = super.getApplyRepeatingKeyExecutionMap();
        // Each entry casts the incoming value and switches the matching repeating key on or off,
        // adding to the keys the superclass registers.
        this.mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION, (value) -> {
            return this.applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION
                    , (Boolean) value);
        });
        this.mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_RELIGHT_BEAUTY, (value) -> {
            return this.applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_RELIGHT_BEAUTY
                    , (Boolean) value);
        });
        this.mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_SLOWMOTION_EVENT_DETECT, (value) -> {
            return this.applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_EVENT_DRIVEN
                    , (Boolean) value);
        });
        this.mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_SW_FACE_DETECTION, (value) -> {
            return this.applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_SW_FACE_DETECTION
                    , (Boolean) value);
        });
        // Setting a palm mode also drives the palm repeating key, using what setMode returns as
        // the enable value.
        this.mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.PALM_DETECTION_MODE, (value) -> {
            return this.applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION,
                    this.mArcPalmNode.setMode((Integer) value));
        });
        // Any mode above 0 enables the scene detection repeating key; for example 0 disables it
        // and 3 enables it.
        this.mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.SCENE_DETECTION_MODE, (value) -> {
            return this.applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_SCENE_DETECTION
                    , ((Integer) value) > 0);
        });
        return this.mApplyRepeatingKeyExecutionMap;
    }

    @Override
    @NonNull
    protected HashMap<MakerPrivateKey<?>, Supplier<Object>> getMakerPrivateKeyGetterExecutionMap() {
        // Cached after the first build, like the other key maps.
        if (this.mMakerPrivateKeyGetterExecutionMap != null) {
            return this.mMakerPrivateKeyGetterExecutionMap;
        }
        this.mMakerPrivateKeyGetterExecutionMap = super.getMakerPrivateKeyGetterExecutionMap();
        // Bound method references evaluate their node field once, when the map is first built, so
        // building it while a node is null throws NullPointerException. Each getter then reads
        // from the node instance that existed at that time.
        this.mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION, this.mBeautyNode::getDeviceOrientation);
        this.mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_BRIGHTEN_LEVEL, this.mBeautyNode::getSkinBrightLevel);
        this.mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_EFFECT_IGNORE, this.mBeautyNode::getBeautyEffectIgnore);
        this.mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_EYE_ENLARGE_LEVEL, this.mBeautyNode::getEyeEnlargementLevel);
        this.mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_COLOR_LEVEL, this.mBeautyNode::getFaceColorLevel);
        this.mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL, this.mBeautyNode::getBeautyFaceRetouchLevel);
        this.mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_DIRECTION, this.mBeautyNode::getRelightDirection);
        this.mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_LEVEL, this.mBeautyNode::getRelightLevel);
        this.mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_AUTO_SUPPORT, this.mBeautyNode::getReshapeAutoSupport);
        this.mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_CHEEK_LEVEL, this.mBeautyNode::getReshapeCheekLevel);
        this.mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_CHIN_LEVEL, this.mBeautyNode::getReshapeChinLevel);
        this.mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_EYE_LEVEL, this.mBeautyNode::getReshapeEyeLevel);
        this.mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_LIP_LEVEL, this.mBeautyNode::getReshapeLipLevel);
        this.mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_NOSE_LEVEL, this.mBeautyNode::getReshapeNoseLevel);
        this.mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_SLIM_FACE_LEVEL, this.mBeautyNode::getSlimFaceLevel);
        this.mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_SMOOTHNESS_LEVEL, this.mBeautyNode::getBeautySmoothnessLevel);
        this.mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_BYPASS, this.mBeautyNode::getBeautyBypass);
        this.mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_STR, this.mBeautyNode::getBeautyStrEnable);
        this.mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_RELIGHT_BEAUTY, this.mBeautyNode::getRelightEnabled);
        this.mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_SMART_BEAUTY, this.mBeautyNode::getSmartBeautyEnable);
        this.mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_SW_FACE_DETECTION, this.mBeautyNode::getFaceDetectionEnable);
        this.mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.SMART_BEAUTY_LEVEL, this.mBeautyNode::getSmartBeautyLevel);
        this.mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_SELFIE_TONE_MODE, this.mBeautyNode::getSelfieToneMode);

        // Palm getters report activation, interval and mode straight from the palm node.
        this.mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION, this.mArcPalmNode::isActivated);
        this.mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_INTERVAL, this.mArcPalmNode::getInterval);
        this.mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_MODE, this.mArcPalmNode::getMode);
        this.mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.SCENE_DETECTION_MODE, this.mSceneDetectionNode::getSceneDetectMode);
        this.mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.SUPPORTED_SCENE_MODE, this.mSceneDetectionNode::getSupportedSceneMode);

        this.mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_SLOWMOTION_EVENT_DETECT, this.mSrcbEventFinderNode::isActivated);
        // Reads back whether the event finder is initialized, which is the state that the
        // SLOWMOTION_EVENT_DETECT_MODE setter changes through enableEventDetection.
        this.mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.SLOWMOTION_EVENT_DETECT_MODE, this.mSrcbEventFinderNode::isEventFinderNodeInitialized);
        return this.mMakerPrivateKeyGetterExecutionMap;
    }

    @Override
    @NonNull
    protected HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        // Cached after the first build; unlike the getters, each lambda reads the node field when
        // it runs, so it always acts on the current node.
        if (this.mMakerPrivateKeySetterExecutionMap != null) {
            return this.mMakerPrivateKeySetterExecutionMap;
        }
        this.mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();
        // Values are cast to the type each node setter expects; a value of another type, such as
        // an Integer for a Boolean key, throws ClassCastException.
        this.mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_BRIGHTEN_LEVEL, o -> this.mBeautyNode.setSkinBrightLevel((Integer) o));
        this.mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_EFFECT_IGNORE, o -> this.mBeautyNode.setBeautyEffectIgnore((Boolean) o));
        this.mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_EYE_ENLARGE_LEVEL, o -> this.mBeautyNode.setEyeEnlargementLevel((Integer) o));
        this.mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_COLOR_LEVEL, o -> this.mBeautyNode.setFaceColorLevel((Integer) o));
        this.mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL, o -> this.mBeautyNode.setBeautyFaceRetouchLevel((Integer) o));
        this.mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_DIRECTION, o -> this.mBeautyNode.setRelightDirection((Point) o));
        this.mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_LEVEL, o -> this.mBeautyNode.setRelightLevel((Integer) o));
        this.mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_AUTO_SUPPORT, o -> this.mBeautyNode.setReshapeAutoSupport((Integer) o));
        this.mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_CHEEK_LEVEL, o -> this.mBeautyNode.setReshapeCheekLevel((Integer) o));
        this.mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_CHIN_LEVEL, o -> this.mBeautyNode.setReshapeChinLevel((Integer) o));
        this.mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_EYE_LEVEL, o -> this.mBeautyNode.setReshapeEyeLevel((Integer) o));
        this.mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_LIP_LEVEL, o -> this.mBeautyNode.setReshapeLipLevel((Integer) o));
        this.mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_NOSE_LEVEL, o -> this.mBeautyNode.setReshapeNoseLevel((Integer) o));
        this.mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_SELFIE_TONE_MODE, o -> this.mBeautyNode.setSelfieToneMode((Integer) o));
        this.mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_SLIM_FACE_LEVEL, o -> this.mBeautyNode.setSlimFaceLevel((Integer) o));
        this.mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_SMOOTHNESS_LEVEL, o -> this.mBeautyNode.setBeautySmoothnessLevel((Integer) o));
        // Orientation is sent to all nodes through setDeviceOrientation and not to the beauty node
        // only.
        this.mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION, o -> setDeviceOrientation((Integer) o));
        this.mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_BYPASS, o -> this.mBeautyNode.setBeautyBypass((Boolean) o));
        this.mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_STR, o -> this.mBeautyNode.setBeautyStrEnable((Boolean) o));

        // palm detection mode: 2 starts detection, 0 stops it
        this.mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION,
                o -> this.mArcPalmNode.setMode((boolean) o ? 2 : 0));
        this.mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_RELIGHT_BEAUTY, o -> this.mBeautyNode.setRelightEnabled((Boolean) o));
        // This key initializes the event finder node directly, without the preview lock, while
        // SLOWMOTION_EVENT_DETECT_MODE goes through enableEventDetection under that lock.
        this.mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_SLOWMOTION_EVENT_DETECT, o -> this.mSrcbEventFinderNode.initializeNode((Boolean) o, true));
        this.mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_SMART_BEAUTY, o -> this.mBeautyNode.setSmartBeautyEnable((Boolean) o));
        this.mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_SW_FACE_DETECTION, o -> this.mBeautyNode.setFaceDetectionEnable((Boolean) o));
        // The interval must be passed as a Long; an Integer value fails the cast.
        this.mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_INTERVAL, o -> this.mArcPalmNode.setInterval((Long) o));
        // Changes only the node's detect mode; the scene detection repeating key is switched
        // through the repeating key map entry for the same key.
        this.mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SCENE_DETECTION_MODE, o -> this.mSceneDetectionNode.setSceneDetectMode((Integer) o));
        this.mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SLOWMOTION_EVENT_DETECT_MODE, o -> enableEventDetection((Boolean) o));
        this.mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SMART_BEAUTY_LEVEL, o -> this.mBeautyNode.setSmartBeautyLevel((Integer) o));
        return this.mMakerPrivateKeySetterExecutionMap;
    }

    /**
     * This tag is also used in the error message that processSTErrorRequest builds.
     */
    @NonNull
    @Override
    protected CLog.Tag getMakerTag() {
        return ST_PHOTO_TAG;
    }
}
