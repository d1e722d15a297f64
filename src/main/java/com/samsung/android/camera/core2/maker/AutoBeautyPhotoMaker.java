/*
 * Builds a photo maker that runs live beauty processing on the main preview stream and feeds the
 * same frames to a background chain of QR code, scene detection, composition guide, smart scan and
 * palm detection nodes. It turns finished JPEG captures, normal bursts and animated GIF bursts
 * into app callbacks. initializeMaker creates the nodes and releaseMaker tears them down, both
 * under the preview lock with the picture lock nested inside it. Private-key setters and
 * repeating-key executors route app settings to the matching node. Burst frames are sorted by
 * sequence id through a shared concurrent map of burst modes.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.samsung.android.camera.core2.CamCapabilityContainer;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.PrivateMetadata;
import com.samsung.android.camera.core2.callback.AgifEventCallback;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.CompositionGuideInfo;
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
import com.samsung.android.camera.core2.node.MivezaCompositionGuideNode;
import com.samsung.android.camera.core2.node.beauty.BeautyNodeBase;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class AutoBeautyPhotoMaker extends ProcessingPhotoMakerBase {
    private static final CLog.Tag AUTO_BEAUTY_PHOTO_TAG = new CLog.Tag("AutoBeautyPhotoMaker");

    /**
     * Sets the per-stream callback image formats from the static constants below: YUV for preview
     * and uncompressed pictures, JPEG for compressed pictures. It then installs the preview,
     * picture and burst callbacks that the camera device invokes.
     */
    public AutoBeautyPhotoMaker(Class<?> makerClass, Context context, Handler callbackHandler) {
        super(makerClass, context, callbackHandler);
        mMainPreviewCbImageFormat = MAIN_PREVIEW_CB_IMAGE_FORMAT;
        mSubPreviewCbImageFormat = SUB_PREVIEW_CB_IMAGE_FORMAT;
        mFirstCompPicCbImageFormat = FIRST_COMP_PIC_CB_IMAGE_FORMAT;
        mFirstUnCompPicCbImageFormat = FIRST_UNCOMP_PIC_CB_IMAGE_FORMAT;
        mSecondCompPicCbImageFormat = SECOND_COMP_PIC_CB_IMAGE_FORMAT;
        mSecondUnCompPicCbImageFormat = SECOND_UNCOMP_PIC_CB_IMAGE_FORMAT;
        mThirdCompPicCbImageFormat = THIRD_COMP_PIC_CB_IMAGE_FORMAT;
        mThirdUnCompPicCbImageFormat = THIRD_UNCOMP_PIC_CB_IMAGE_FORMAT;
        mThumbnailCbImageFormat = THUMBNAIL_CB_IMAGE_FORMAT;
        mPreviewUpdateByHal = false;
        // The sub preview callback is throttled to the RATIO_1_OVER_2 frame rate, while main
        // preview frames go straight into processPreviewFrame.
        mSubPreviewCbFrameRate = FrameRate.RATIO_1_OVER_2;
        mCamDeviceMainPreviewCallback = this::processPreviewFrame;

        // Single-shot picture results. Only compressed images reach the app, and each delivery
        // happens while the picture lock is held.
        mCamDevicePictureCallback = new CamDevice.PictureCallback() {
            @Override
            public void onError(CaptureFailure captureFailure) {
                CLog.i(AUTO_BEAUTY_PHOTO_TAG, "PictureCallback onError %d", captureFailure.getReason());
                // Reports the failure reason from the CaptureFailure, unlike the lock-disabled
                // path below, which reports reason 0.
                CallbackHelper.PictureCallbackHelper.onError(AUTO_BEAUTY_PHOTO_TAG, mPictureCallback, captureFailure.getReason(), mCamDevice);
            }

            @Override
            public void onPictureSequenceCompleted(int sequenceId, long frameNumber) {
                CLog.i(AUTO_BEAUTY_PHOTO_TAG, "PictureCallback onPictureSequenceCompleted - sequenceId %d, frameNumber %d", sequenceId, frameNumber);
            }

            @Override
            public void onShutter(int sequenceId, Long frameNumber) {
                CallbackHelper.PictureCallbackHelper.onShutter(AUTO_BEAUTY_PHOTO_TAG, mPictureCallback, sequenceId, frameNumber, mCamDevice);
            }

            @Override
            public void onCaptureAvailable(int sequenceId, Long frameNumber) {
                // Capture-available events are forwarded unchanged through the base class helper.
                AutoBeautyPhotoMaker.this.sendCaptureAvailableFromHAL(sequenceId, frameNumber);
            }

            @Override
            public void onPictureTaken(ImageBuffer pictureData, ExtraBundle extras, CamCapability camCapability, boolean isZslUpdated) {
                CLog.i(AUTO_BEAUTY_PHOTO_TAG, "PictureCallback onPictureTaken - pictureData %s, hasThumbnailImage %b", pictureData, isZslUpdated);
                // lockIfFlagEnabled fails once picture processing is disabled, so a late frame
                // arriving after teardown is turned into an error callback instead of being
                // processed.
                if (mPictureProcessLock.lockIfFlagEnabled()) {
                    try {
                        ImageInfo imageInfo = pictureData.getImageInfo();
                        if (ImgFormat.isCompressedFormat(imageInfo.getFormat())) {
                            // When isZslUpdated is false, a thumbnail is derived from the encoded
                            // picture before the picture itself is sent; when it is true, no
                            // thumbnail is sent from here.
                            if (!isZslUpdated) {
                                sendThumbnailFromEncodedImage(pictureData);
                            }
                            sendPictureTakenCallback(AUTO_BEAUTY_PHOTO_TAG, mPictureCallback, pictureData, extras);
                        } else {
                            // Uncompressed formats such as YUV are only logged here; the app gets
                            // neither a picture nor an error callback for them.
                            CLog.e(AUTO_BEAUTY_PHOTO_TAG, "PictureCallback onPictureTaken fail - unsupported pictureFormat" + imageInfo.getFormat());
                        }
                    } finally {
                        mPictureProcessLock.unlock();
                    }
                } else {
                    CLog.e(AUTO_BEAUTY_PHOTO_TAG, "PictureCallback onPictureTaken fail - pictureProcess is not enabled");
                    CallbackHelper.PictureCallbackHelper.onError(AUTO_BEAUTY_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
                }
            }
        };

        // Burst callbacks look up each sequence id in mBurstSequenceIdMap. An AGIF sequence goes
        // to the AGIF event callback and the AgifNode, a NORMAL sequence goes to the burst picture
        // callback, and an id with no entry is ignored.
        mCamDeviceBurstPictureCallback = new CamDevice.BurstPictureCallback() {
            @Override
            public void onBurstRequestError(CaptureFailure captureFailure) {
                CLog.e(AUTO_BEAUTY_PHOTO_TAG, "BurstPictureCallback onBurstRequestError - sequenceId %d", captureFailure.getSequenceId());
            }

            @Override
            public void onBurstRequestApplied(int sequenceId) {
                CLog.i(AUTO_BEAUTY_PHOTO_TAG, "BurstPictureCallback onBurstRequestApplied - sequenceId %d", sequenceId);
                if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BurstMode.AGIF)) {
                    // The AGIF start event is sent only if the app registered an AGIF event
                    // callback; a null callback silently skips it.
                    Optional.ofNullable(mMakerCallbackManager.getAgifEventCallback())
                            .ifPresent(callback -> notifyBurstStarted(sequenceId, callback));
                } else if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BurstMode.NORMAL)) {
                    CallbackHelper.BurstPictureCallbackHelper.onBurstPictureStarted(AUTO_BEAUTY_PHOTO_TAG, mBurstPictureCallback, sequenceId, mCamDevice);
                }
            }

            @Override
            public void onBurstPictureTaken(ImageBuffer pictureData, CamCapability camCapability, boolean isZslUpdated) {
                CLog.i(AUTO_BEAUTY_PHOTO_TAG, "BurstPictureCallback onBurstPictureTaken - pictureData %s, hasThumbnailImage %b", pictureData, isZslUpdated);

                // The sequence id needed to pick the burst mode comes from the capture result
                // attached to the image, so a frame without one cannot be routed and is dropped.
                CaptureResult result = pictureData.getImageInfo().getCaptureResult();
                if (result == null) {
                    CLog.e(AUTO_BEAUTY_PHOTO_TAG, "BurstPictureCallback onBurstPictureTaken fail - captureResult is null");
                    return;
                }

                int sequenceId = result.getSequenceId();
                if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BurstMode.AGIF)) {
                    // AGIF frames are pushed into the AgifNode picture input port under the
                    // picture lock so they cannot race releaseMaker, which nulls mAgifNode under
                    // the same lock. With the lock disabled the frame is only logged, with no
                    // error callback.
                    if (mPictureProcessLock.lockIfFlagEnabled()) {
                        try {
                            Node.set(mAgifNode.INPUTPORT_PICTURE, pictureData);

                        } finally {
                            mPictureProcessLock.unlock();
                        }

                    } else {
                        CLog.e(AUTO_BEAUTY_PHOTO_TAG, "BurstPictureCallback onBurstPictureTaken fail - pictureProcess is not enabled");
                    }
                } else if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BurstMode.NORMAL)) {
                    // Normal burst frames get a JPEG thumbnail first unless isZslUpdated is true,
                    // then the frame goes to the burst picture callback.
                    if (!isZslUpdated) {
                        sendJpegThumbnail(pictureData);
                    }
                    CallbackHelper.BurstPictureCallbackHelper.onBurstPictureTaken(AUTO_BEAUTY_PHOTO_TAG, mBurstPictureCallback, pictureData, mCamDevice);
                }
            }

            @Override
            public void onBurstRequestRemoved(int sequenceId) {
                CLog.i(AUTO_BEAUTY_PHOTO_TAG, "BurstPictureCallback onBurstRequestRemoved - sequenceId %d", sequenceId);
                // The completion event is chosen by burst mode before the map entry is removed;
                // any frame for this id that arrives afterwards finds no entry and is ignored.
                if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BurstMode.AGIF)) {
                    Optional.ofNullable(mMakerCallbackManager.getAgifEventCallback())
                            .ifPresent(callback -> notifyBurstCompleted(sequenceId, callback));
                } else if (Objects.equals(mBurstSequenceIdMap.get(sequenceId), BurstMode.NORMAL)) {
                    CallbackHelper.BurstPictureCallbackHelper.onBurstPictureCompleted(AUTO_BEAUTY_PHOTO_TAG, mBurstPictureCallback, sequenceId, mCamDevice);
                }
                // Removes the entry for every removed sequence, whatever its mode, so the map only
                // holds bursts still in flight.
                mBurstSequenceIdMap.remove(sequenceId);
            }

            // Thin wrappers that keep the lambdas in the Optional chains short and pass the
            // current camera device along with the sequence id.
            private void notifyBurstStarted(int sequenceId, AgifEventCallback callback) {
                callback.onAgifBurstPictureStarted(sequenceId, mCamDevice);
            }

            private void notifyBurstCompleted(int sequenceId, AgifEventCallback callback) {
                callback.onAgifBurstPictureCompleted(sequenceId, mCamDevice);
            }
        };
    }

    @Override
    public CLog.Tag getMakerTag() {
        return AUTO_BEAUTY_PHOTO_TAG;
    }

    @Override
    public int getMakerShootingMode() {
        return 1;
    }

    /* For Beauty Shot */
    private final static long BEAUTY_INIT_DELAY_TIME_MILLIS = 200;

    /**
     * Preview chain whose only node is the beauty node; its output image is what
     * producePreviewFrame sends on, while the callbacks receive the untouched input frame.
     */
    private NodeChain<Image, Image> mPreviewNodeChain;
    /**
     * Created in initializeMaker and cleared in releaseMaker; the apply methods and
     * setDeviceOrientation dereference it without a null check, so they depend on initializeMaker
     * having run.
     */
    private BeautyNodeBase mBeautyNode;
    /**
     * Turns AGIF burst frames into a video file; it is created, used and released only while the
     * picture lock is held.
     */
    private AgifNode mAgifNode;
    private ArcPalmNode mArcPalmNode;
    /**
     * Runs the background node chain (QR code, scene detection, composition guide, smart scan,
     * palm) on each main preview frame; onPreviewResult switches it on or off from each preview
     * result.
     */
    private MakerUtils.BgNodeChainExecutor mAutoBeautyBgNodeChainExecutor;
    private MivezaCompositionGuideNode mCompositionGuideNode;
    private SaivQRCodeNode mSaivQRCodeNode;
    private SceneDetectionNodeBase mSceneDetectionNode;
    private SmartScanNodeBase mSmartScanNode;
    /**
     * Holds the last brighten ratio reported by the beauty node as preview result type 1; it
     * starts at 0 and falls back to 0 when the result is null.
     */
    private int mBeautyPreviewBrighten = 0;
    /**
     * Relays AgifNode progress, completion and thumbnail events to the app. Progress sends the
     * node's own current capture count instead of the count passed to onProgress.
     */
    private final AgifNode.NodeCallback mAgifNodeCallback = new AgifNode.NodeCallback() {
        @Override
        public void onProgress(int currentCount) {
            Optional.ofNullable(mMakerCallbackManager.getAgifEventCallback())
                    .ifPresent(callback -> deliverProgress(callback));
        }

        @Override
        public void onComplete(File videoFile, Size videoSize) {
            Optional.ofNullable(mMakerCallbackManager.getAgifEventCallback())
                    .ifPresent(callback -> deliverComplete(videoFile, videoSize, callback));
        }

        @Override
        public void onThumbnail(ByteBuffer thumbnailJpeg, Size thumbnailSize, CaptureResult result) {
            // The AGIF thumbnail is delivered as JPEG through the ordinary thumbnail callback, not
            // through the AGIF event callback.
            CallbackHelper.ThumbnailCallbackHelper.onThumbnailTaken(AUTO_BEAUTY_PHOTO_TAG, mThumbnailCallback, thumbnailJpeg, ImgFormat.JPEG, thumbnailSize, result, mCamDevice);
        }

        private void deliverProgress(AgifEventCallback callback) {
            callback.onProgress(mAgifNode.getCurrentCaptureCount(), mCamDevice);
        }

        private void deliverComplete(File videoFile, Size videoSize, AgifEventCallback callback) {
            callback.onCaptureResult(videoFile, videoSize, mCamDevice);
        }
    };

    /**
     * Last labs capture mode accepted by setLabsCaptureMode; it starts at 0, so a first request
     * for mode 0 is a no-op.
     */
    private int mLabsCaptureMode = 0;
    /**
     * Receives beauty node events: preview brighten results, software face detection and
     * processing errors.
     */
    private final BeautyNodeBase.NodeCallback mBeautyNodeCallback = new BeautyNodeBase.NodeCallback() {

        @Override
        public void onPreviewProcessResult(int type, Object result) {
            // Only result type 1 is handled; every other type is ignored. For example, type 1 with
            // value 3 stores a brighten ratio of 3.
            switch (type) {
                case 1:
                    setBeautyPreviewBrighten(result == null ? 0 : (int) result);
                    break;
                default:
                    // no operation
                    break;
            }
        }

        @Override
        public void onSwFaceDetection(Face[] faces) {
            // Faces are forwarded only when both a camera device and a software face detection
            // callback are present; otherwise the event is dropped.
            Optional.ofNullable(mCamDevice)
                    .ifPresent(currentCamDevice -> Optional.ofNullable(mMakerCallbackManager.getSwFaceDetectionEventCallback())
                            .ifPresent(callback -> callback.onSwFaceDetection(faces, currentCamDevice)));
        }

        @Override
        public void onError() {
            // A beauty error is reported to the app as a picture error with reason 0.
            CallbackHelper.PictureCallbackHelper.onError(AUTO_BEAUTY_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
        }
    };

    /**
     * Forwards the palm rectangle and its timestamp to the palm detection callback, dropping it
     * when there is no device or no callback.
     */
    private final ArcPalmNode.NodeCallback mPalmNodeCallback = new ArcPalmNode.NodeCallback() {
        @Override
        public void onPalmRect(Long timeStamp, Rect rect) {
            Optional.ofNullable(mCamDevice)
                    .ifPresent(currentCamDevice -> Optional.ofNullable(mMakerCallbackManager.getPalmDetectionEventCallback())
                            .ifPresent(callback -> callback.onPalmDetection(timeStamp, rect, currentCamDevice)));
        }
    };

    /* Composition Guide */
    private final MivezaCompositionGuideNode.NodeCallback mCompositionGuideCallback = new MivezaCompositionGuideNode.NodeCallback() {
        @Override
        public void onSuggestion(float x, float y, float degree, int state) {
            // Reads mCamDevice once into a local so the null check and the later callback use the
            // same device even if the field changes in between.
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getCompositionGuideEventCallback())
                        .ifPresent(callback -> callback.onCompositionGuideEvent(
                                new CompositionGuideInfo(x, y, degree, state),
                                camDevice));
            }
        }
    };
    /**
     * Forwards QR detection results and error codes to the QR code detection callback, skipped
     * when no device or no callback is set.
     */
    private final SaivQRCodeNode.NodeCallback mQRCodeCallback = new SaivQRCodeNode.NodeCallback() {
        @Override
        public void onQRCodeDetected(String text, int[] location, Bitmap image) {
            Optional.ofNullable(mCamDevice)
                    .ifPresent(currentCamDevice -> Optional.ofNullable(mMakerCallbackManager.getQRCodeDetectionEventCallback())
                            .ifPresent(callback -> callback.onQRCodeDetected(text, location, image, currentCamDevice)));
        }

        @Override
        public void onError(int i) {
            Optional.ofNullable(mCamDevice)
                    .ifPresent(currentCamDevice -> Optional.ofNullable(mMakerCallbackManager.getQRCodeDetectionEventCallback())
                            .ifPresent(callback -> callback.onError(i, currentCamDevice)));
        }

    };

    private final SceneDetectionNodeBase.NodeCallback mSceneDetectionCallback = new SceneDetectionNodeBase.NodeCallback() {
        @Override
        public void onDetectScene(int sceneNo, long[] sceneParam) {
            // Unlike the other node callbacks, this one passes mCamDevice straight through without
            // checking it for null first.
            Optional.ofNullable(mMakerCallbackManager.getSceneDetectionEventCallback())
                    .ifPresent(callback -> callback.onSceneDetectionEvent(sceneNo, sceneParam, mCamDevice));
        }
    };

    /**
     * Forwards the smart scan success flag and corner coordinates to the smart scan callback when
     * a device and a callback are present.
     */
    private final SmartScanNodeBase.NodeCallback mSmartScanCallback = new SmartScanNodeBase.NodeCallback() {
        @Override
        public void onSmartScanResult(boolean isSuccess, float[] corners) {
            Optional.ofNullable(mCamDevice)
                    .ifPresent(currentCamDevice -> Optional.ofNullable(mMakerCallbackManager.getSmartScanEventCallback())
                            .ifPresent(callback -> callback.onSmartScanResult(isSuccess, corners, currentCamDevice)));
        }
    };

    /**
     * Stream format constants copied into the base class fields by the constructor.
     */
    private static final int MAIN_PREVIEW_CB_IMAGE_FORMAT = ImageFormat.YUV_420_888;
    private static final int SUB_PREVIEW_CB_IMAGE_FORMAT = ImageFormat.YUV_420_888;
    private static final int FIRST_COMP_PIC_CB_IMAGE_FORMAT = ImageFormat.JPEG;
    private static final int FIRST_UNCOMP_PIC_CB_IMAGE_FORMAT = ImageFormat.YUV_420_888;
    private static final int SECOND_COMP_PIC_CB_IMAGE_FORMAT = ImageFormat.JPEG;
    private static final int SECOND_UNCOMP_PIC_CB_IMAGE_FORMAT = ImageFormat.YUV_420_888;
    private static final int THIRD_COMP_PIC_CB_IMAGE_FORMAT = ImageFormat.JPEG;
    private static final int THIRD_UNCOMP_PIC_CB_IMAGE_FORMAT = ImageFormat.YUV_420_888;
    private static final int THUMBNAIL_CB_IMAGE_FORMAT = ImageFormat.YUV_420_888;

    @Override
    public void initializeMaker(CamCapability camCapability) {
        // The base class is initialized first, so the size fields used below, such as
        // mMainPreviewCbSize and mFirstCompPicCbImgSizeConfig, are read after that call.
        super.initializeMaker(camCapability);
        CLog.i(AUTO_BEAUTY_PHOTO_TAG, "initializeMaker E");

        // Takes the preview lock and then the picture lock, the same order releaseMaker uses. No
        // preview frame or picture can be processed against half-built nodes.
        mPreviewProcessLock.lock();
        try {
            mPictureProcessLock.lock();
            try {
                // The AGIF video size is computed by CalculationUtils from the first compressed
                // picture size and the width 640; the node is created with 30 and initialized at
                // once.
                Size videoSize = CalculationUtils.getNearestSizeWithFixedWidth(mFirstCompPicCbImgSizeConfig.getSize(), 640);
                mAgifNode = new AgifNode(videoSize, 30, mAgifNodeCallback, mContext);
                mAgifNode.initialize(true);
            } finally {
                mPictureProcessLock.unlock();
            }

            // The beauty node comes from NodeFactory and is sized to the main preview callback
            // size. Preview beauty and beauty property control are enabled before it joins the
            // preview chain.
            mBeautyNode = NodeFactory.create(BeautyNodeBase.class, new BeautyNodeBase.BeautyInitParam(mMainPreviewCbSize, camCapability), mBeautyNodeCallback);
            mBeautyNode.setPreviewBeautyEnable(true);
            mBeautyNode.setBeautyPropertyControlEnabled(true);
            mPreviewNodeChain = new NodeChain<>(new NodeChain.Key<Image, Image>(1, Node.PORT_TYPE_PREVIEW) {
            });
            mPreviewNodeChain.addNode(mBeautyNode, BeautyNodeBase.class, Node.PORT_TYPE_PREVIEW);

            // Each background node is sized to the main preview callback size. Scene detection and
            // smart scan come from NodeFactory; the QR code, composition guide and palm nodes are
            // built directly.
            mSaivQRCodeNode = new SaivQRCodeNode(mMainPreviewCbSize, mQRCodeCallback);
            mSceneDetectionNode = NodeFactory.create(SceneDetectionNodeBase.class, new SceneDetectionNodeBase.SceneDetectionInitParam(mMainPreviewCbSize, camCapability, mContext),
                    mSceneDetectionCallback);
            mCompositionGuideNode = new MivezaCompositionGuideNode(mMainPreviewCbSize, camCapability, mCompositionGuideCallback, mContext);
            mSmartScanNode = NodeFactory.create(SmartScanNodeBase.class, mMainPreviewCbSize, mSmartScanCallback);

            mArcPalmNode = new ArcPalmNode(mMainPreviewCbSize, camCapability, mPalmNodeCallback);

            // The background chain takes ImageBuffer input and produces no output. Nodes are added
            // in this order, and the executor wraps the chain together with the main preview size.
            NodeChain<ImageBuffer, Void> bgNodeChain = new NodeChain<>(
                    new NodeChain.Key<ImageBuffer, Void>(2, Node.PORT_TYPE_BACKGROUND_PREVIEW) {
                    });
            bgNodeChain.addNode(mSaivQRCodeNode, SaivQRCodeNode.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            bgNodeChain.addNode(mSceneDetectionNode, SceneDetectionNodeBase.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            bgNodeChain.addNode(mCompositionGuideNode, MivezaCompositionGuideNode.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            bgNodeChain.addNode(mSmartScanNode, SmartScanNodeBase.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            bgNodeChain.addNode(mArcPalmNode, ArcPalmNode.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            mAutoBeautyBgNodeChainExecutor = new MakerUtils.BgNodeChainExecutor(bgNodeChain, mMainPreviewCbSize);

        } finally {
            mPreviewProcessLock.unlock();
        }
        CLog.i(AUTO_BEAUTY_PHOTO_TAG, "initializeMaker X");
    }

    @Override
    public void releaseMaker(CamCapability camCapability) {
        CLog.i(AUTO_BEAUTY_PHOTO_TAG, "releaseMaker");
        // Uses the same lock order as initializeMaker. Callbacks that take either lock with
        // lockIfFlagEnabled cannot touch a node while it is being released here.
        mPreviewProcessLock.lock();
        try {
            mPictureProcessLock.lock();
            try {
                // Each field is released and then set to null, so a repeated releaseMaker call
                // finds null and skips it.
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
            // The background executor holds the chain that the QR code, scene detection,
            // composition guide, smart scan and palm nodes were added to.
            if (mAutoBeautyBgNodeChainExecutor != null) {
                mAutoBeautyBgNodeChainExecutor.release();
                mAutoBeautyBgNodeChainExecutor = null;
            }
            if (mSmartScanNode != null) {
                mSmartScanNode.release();
                mSmartScanNode = null;
            }
            // These four nodes are only cleared here, without a release call of their own.
            if (mCompositionGuideNode != null) {
                mCompositionGuideNode = null;
            }
            if (mArcPalmNode != null) {
                mArcPalmNode = null;
            }
            if (mSaivQRCodeNode != null) {
                mSaivQRCodeNode = null;
            }
            if (mSceneDetectionNode != null) {
                mSceneDetectionNode = null;
            }
        } finally {
            mPreviewProcessLock.unlock();
        }
        // The base class is released last, after all of this maker's nodes are gone.
        super.releaseMaker(camCapability);
    }

    @Override
    public void prepareSecondPicCbConfig(CamCapability camCapability, DeviceConfiguration deviceConfiguration) {
        // With fusion high resolution needed, the second picture stream is the uncompressed
        // high-resolution one; otherwise it follows the device configuration.
        if (mNeedFusionHighRes) {
            prepareFusionHighResSecondPicCbConfig(camCapability, deviceConfiguration);
        } else {
            prepareNormalSecondPicCbConfig(deviceConfiguration);
        }
    }

    @Override
    public void prepareRawPicCbConfig(CamCapability camCapability, DeviceConfiguration deviceConfiguration) {
        // Raw configs are collected from two independent sources and may stay empty, in which case
        // an empty list is passed on.
        ArrayList<CamCapabilityContainer.SecStreamConfig> rawStreamConfigs = new ArrayList<>();
        // Super night raw configs are added only when both the lite night in auto mode feature and
        // super night PPP are available.
        if (camCapability.getSamsungFeatureSupportLiteNightInAutoMode()) {
            if (camCapability.getSamsungFeatureSuperNightPPPAvailable()) {
                rawStreamConfigs.addAll(camCapability.getSamsungScalerAvailableSuperNightRawStreamConfigs());
            }
        }
        if (camCapability.getSamsungFeatureRawSuperResolutionAvailable()) {
            rawStreamConfigs.addAll(camCapability.getSamsungScalerAvailableSuperResolutionRawStreamConfigs());
        }
        // Both sources can list the same config, so duplicates are removed before the raw picture
        // callback config is set.
        List<CamCapabilityContainer.SecStreamConfig> distinctStreamConfigs = StreamConfigUtils.getDistinctRawStreamConfigs(rawStreamConfigs);
        setRawPicCbConfig(camCapability, distinctStreamConfigs);
    }

    @Override
    public void onPreviewResult(CaptureResult captureResult, CamCapability camCapability) {
        // Each preview capture result goes to the beauty node once it is initialized, so its
        // properties follow the current frame.
        if (mBeautyNode != null && mBeautyNode.isInitialized()) {
            mBeautyNode.setPreviewProperties(captureResult);
        }
        if (mAutoBeautyBgNodeChainExecutor != null) {
            // background nodes run only while no transient action is reported
            boolean needActivate = Optional.ofNullable(SemCaptureResult.get(captureResult, SemCaptureResult.CONTROL_TRANSIENT_ACTION))
                    .orElse(0) == 0;
            // setActivate is called only when the state actually changes, so steady results
            // neither log nor toggle the executor.
            if (mAutoBeautyBgNodeChainExecutor.isActivated() != needActivate) {
                CLog.i(AUTO_BEAUTY_PHOTO_TAG, "autoBeautyBgNodeChainExecutor activate %b ", needActivate);
                mAutoBeautyBgNodeChainExecutor.setActivate(needActivate);
            }
        }

        // Each background node that is initialized is told whether an IPP capture is running.
        // Scene detection and composition guide also receive the result itself.
        Optional.ofNullable(mSceneDetectionNode)
                .filter(SceneDetectionNodeBase::isInitialized)
                .ifPresent(node -> onPreviewSceneDetection(captureResult, node));

        Optional.ofNullable(mCompositionGuideNode)
                .filter(MivezaCompositionGuideNode::isInitialized)
                .ifPresent(node -> onPreviewCompositionGuide(captureResult, node));

        Optional.ofNullable(mSmartScanNode).filter(SmartScanNodeBase::isInitialized)
                .ifPresent(this::onPreviewSmartScan);

        Optional.ofNullable(mSaivQRCodeNode).filter(SaivQRCodeNode::isInitialized)
                .ifPresent(this::onPreviewQRCode);
    }

    @Override
    public boolean isExtraPostProcessCondition() {
        boolean needExtraPostProcess = false;
        // Evaluated as (beauty node present and needing picture beauty) or HEIC encoding. For
        // example, with a null beauty node but HEIC encoding the result is still true.
        if (mBeautyNode != null && mBeautyNode.needPictureBeauty() || ImageFormat.HEIC == mPictureEncodeFormat) {
            needExtraPostProcess = true;
        }

        return needExtraPostProcess;
    }

    @Override
    public int getDsExtraInfo(CaptureResult result, CamCapability camCapability) {
        // Starts from the base class bits and ORs in more flags, so bits already set by the base
        // class are kept.
        int dsExtraPicInfo = super.getDsExtraInfo(result, camCapability);

        // The 0x200000 bit is added only when extra post-processing is needed and the device is
        // not overheated.
        if (isExtraPostProcessCondition() && !isOverHeatCondition()) {
            dsExtraPicInfo |= 0x200000;
        }

        dsExtraPicInfo |= getDistortionDsExtraInfo(camCapability);
        return dsExtraPicInfo;
    }

    /**
     * The compressed and uncompressed first picture streams share the first compressed size; the
     * raw stream gets a null size when no raw size config exists.
     */
    @Override
    public SessionConfig.PicCbConfigCollector createFirstPicCbConfig() {
        return new SessionConfig.PicCbConfigCollector(
                new SessionConfig.ImageCbConfig(mFirstCompPicCbImageFormat, mFirstCompPicCbImgSizeConfig.getSize(), mFirstCompPicCbOption),
                new SessionConfig.ImageCbConfig(mFirstUnCompPicCbImageFormat, mFirstCompPicCbImgSizeConfig.getSize(), mFirstUnCompPicCbOption),
                new SessionConfig.ImageCbConfig(mFirstRawPicCbImageFormat,
                        mFirstRawPicCbImgSizeConfig != null ? mFirstRawPicCbImgSizeConfig.getSize() : null, mFirstRawPicCbOption));
    }

    @Override
    public SessionConfig.PicCbConfigCollector createSecondPicCbConfig() {
        // In fusion mode each stream uses its own size config. After
        // prepareFusionHighResSecondPicCbConfig succeeds, the compressed size is null and the
        // uncompressed size comes from the chosen high-resolution stream.
        if (mNeedFusionHighRes) {
            return new SessionConfig.PicCbConfigCollector(
                    new SessionConfig.ImageCbConfig(mSecondCompPicCbImageFormat,
                            mSecondCompPicCbImgSizeConfig != null ? mSecondCompPicCbImgSizeConfig.getSize() : null, mSecondCompPicCbOption),
                    new SessionConfig.ImageCbConfig(mSecondUnCompPicCbImageFormat,
                            mSecondUnCompPicCbImgSizeConfig != null ? mSecondUnCompPicCbImgSizeConfig.getSize() : null, mSecondUnCompPicCbOption),
                    new SessionConfig.ImageCbConfig(mSecondRawPicCbImageFormat,
                            mSecondRawPicCbImgSizeConfig != null ? mSecondRawPicCbImgSizeConfig.getSize() : null, mSecondRawPicCbOption));
        }
        // Outside fusion mode the uncompressed second stream reuses the compressed second size,
        // matching prepareNormalSecondPicCbConfig, which leaves the uncompressed size config null.
        return new SessionConfig.PicCbConfigCollector(
                new SessionConfig.ImageCbConfig(mSecondCompPicCbImageFormat,
                        mSecondCompPicCbImgSizeConfig != null ? mSecondCompPicCbImgSizeConfig.getSize() : null, mSecondCompPicCbOption),
                new SessionConfig.ImageCbConfig(mSecondUnCompPicCbImageFormat,
                        mSecondCompPicCbImgSizeConfig != null ? mSecondCompPicCbImgSizeConfig.getSize() : null, mSecondUnCompPicCbOption),
                new SessionConfig.ImageCbConfig(mSecondRawPicCbImageFormat,
                        mSecondRawPicCbImgSizeConfig != null ? mSecondRawPicCbImgSizeConfig.getSize() : null, mSecondRawPicCbOption));
    }

    /**
     * The third and fourth configs follow the first: the uncompressed stream reuses the compressed
     * size, and any missing size config becomes a null size.
     */
    @Override
    public SessionConfig.PicCbConfigCollector createThirdPicCbConfig() {
        return new SessionConfig.PicCbConfigCollector(
                new SessionConfig.ImageCbConfig(mThirdCompPicCbImageFormat,
                        mThirdCompPicCbImgSizeConfig != null ? mThirdCompPicCbImgSizeConfig.getSize() : null, mThirdCompPicCbOption),
                new SessionConfig.ImageCbConfig(mThirdUnCompPicCbImageFormat,
                        mThirdCompPicCbImgSizeConfig != null ? mThirdCompPicCbImgSizeConfig.getSize() : null, mThirdUnCompPicCbOption),
                new SessionConfig.ImageCbConfig(mThirdRawPicCbImageFormat,
                        mThirdRawPicCbImgSizeConfig != null ? mThirdRawPicCbImgSizeConfig.getSize() : null, mThirdRawPicCbOption));
    }

    @Override
    public SessionConfig.PicCbConfigCollector createFourthPicCbConfig() {
        return new SessionConfig.PicCbConfigCollector(
                new SessionConfig.ImageCbConfig(mFourthCompPicCbImageFormat,
                        mFourthCompPicCbImgSizeConfig != null ? mFourthCompPicCbImgSizeConfig.getSize() : null, mFourthCompPicCbOption),
                new SessionConfig.ImageCbConfig(mFourthUnCompPicCbImageFormat,
                        mFourthCompPicCbImgSizeConfig != null ? mFourthCompPicCbImgSizeConfig.getSize() : null, mFourthUnCompPicCbOption),
                new SessionConfig.ImageCbConfig(mFourthRawPicCbImageFormat,
                        mFourthRawPicCbImgSizeConfig != null ? mFourthRawPicCbImgSizeConfig.getSize() : null, mFourthRawPicCbOption));
    }

    /**
     * Predicate used to keep only high-resolution configs in the default sensor pixel mode.
     */
    private static boolean defaultSensorPixelMode(CamCapabilityContainer.SecStreamConfig config) {
        return config.getSensorPixelMode() == SensorPixelMode.MODE_DEFAULT;
    }

    private void prepareFusionHighResSecondPicCbConfig(CamCapability camCapability, DeviceConfiguration deviceConfiguration) {
        // Only default sensor pixel mode configs are considered.
        // StreamConfigUtils.getLargestStreamConfigByRatio then picks one against the first
        // compressed picture size, or returns null when none qualifies.
        ArrayList<CamCapabilityContainer.SecStreamConfig> availableFusionHighResStreamConfigs = camCapability.getSamsungScalerAvailableFusionHighresStreamConfigs()
                .stream()
                .filter(AutoBeautyPhotoMaker::defaultSensorPixelMode)
                .collect(Collectors.toCollection(ArrayList::new));

        CamCapabilityContainer.SecStreamConfig rawStreamConfig = StreamConfigUtils.getLargestStreamConfigByRatio(mFirstCompPicCbImgSizeConfig.getSize(), availableFusionHighResStreamConfigs);
        if (rawStreamConfig != null) {
            // On success the compressed second stream is dropped and the uncompressed one is sized
            // from the chosen config with option 514.
            mSecondCompPicCbImgSizeConfig = null;
            mSecondUnCompPicCbImgSizeConfig = new PicCbImgSizeConfig(rawStreamConfig);
            mSecondUnCompPicCbOption = 514;
            CLog.i(AUTO_BEAUTY_PHOTO_TAG, "prepareFusionHighResSecondPicCbConfig - secondUnCompPicCbImgSizeConfig: " + mSecondUnCompPicCbImgSizeConfig);
        } else {
            CLog.e(AUTO_BEAUTY_PHOTO_TAG, "[ERROR] prepareFusionHighResSecondPicCbConfig - availableFusionHighResStreamConfigs is empty");
            // With no usable high-resolution config, the normal second-stream setup is used
            // instead of leaving the stream unset.
            prepareNormalSecondPicCbConfig(deviceConfiguration);
        }
    }

    private void prepareNormalSecondPicCbConfig(DeviceConfiguration deviceConfiguration) {
        // Base option is 2. When the size config carries a camera id, setSecondPicCbCameraId ORs
        // that id into the upper bits.
        mSecondCompPicCbImgSizeConfig = deviceConfiguration.getSecondPicCbImgSizeConfig();
        mSecondCompPicCbOption = 2;

        Optional.ofNullable(mSecondCompPicCbImgSizeConfig)
                .ifPresent(this::setSecondPicCbCameraId);

        mSecondUnCompPicCbImgSizeConfig = null;
        // The uncompressed option copies the final compressed option, camera id bits included.
        mSecondUnCompPicCbOption = mSecondCompPicCbOption;
    }

    private void setSecondPicCbCameraId(PicCbImgSizeConfig imgSizeConfig) {
        if (imgSizeConfig.getCameraId() != null) {
            // The numeric camera id is shifted left by 16 bits. For example, id "2" turns option 2
            // into 2 | 131072 = 131074. A non-numeric id makes parseInt throw
            // NumberFormatException.
            mSecondCompPicCbOption |= Integer.parseInt(imgSizeConfig.getCameraId()) << 16;
        }
    }

    private void processPreviewFrame(Image subPreviewCbFrame, CamCapability camCapability) {
        // Frames arriving while preview processing is disabled are skipped entirely, with no
        // callback.
        if (mPreviewProcessLock.lockIfFlagEnabled()) {
            try {
                ExtraBundle extraBundle = new ExtraBundle();
                // The background nodes see the raw frame before the beauty chain processes it; the
                // executor is taken from initializeMaker without a null check.
                mAutoBeautyBgNodeChainExecutor.execute(subPreviewCbFrame, extraBundle);
                // The beauty chain output is what goes out as the preview frame, while the extra
                // preview output and the app preview callback below get the original frame.
                producePreviewFrame(mPreviewNodeChain.process(subPreviewCbFrame));
                produceExtraPreviewFrame(subPreviewCbFrame);

                CallbackHelper.PreviewCallbackHelper.onPreviewFrame(AUTO_BEAUTY_PHOTO_TAG, mMainPreviewCallback, subPreviewCbFrame, mCamDevice);

                // A beauty node that has been deinitialized is initialized again from the preview
                // path with the 200 ms BEAUTY_INIT_DELAY_TIME_MILLIS delay, so it comes back
                // without a separate setup call.
                if (mBeautyNode != null && mBeautyNode.isDeInitialized()) {
                    mBeautyNode.initialize(true, true, BEAUTY_INIT_DELAY_TIME_MILLIS);
                }

            } finally {
                mPreviewProcessLock.unlock();
            }
        }
    }

    /**
     * These four helpers pass !mIsIPPCapturing to their node, which turns preview-side work off
     * while an IPP capture is in progress.
     */
    private void onPreviewSceneDetection(CaptureResult captureResult, SceneDetectionNodeBase sceneDetectionNode) {
        sceneDetectionNode.onRepeatingCaptureResult(captureResult, !mIsIPPCapturing);
    }

    private void onPreviewCompositionGuide(CaptureResult captureResult, MivezaCompositionGuideNode compositionGuideNode) {
        compositionGuideNode.onPreviewCaptureResult(captureResult, !mIsIPPCapturing);
    }

    void onPreviewSmartScan(SmartScanNodeBase smartScanNode) {
        smartScanNode.enablePreviewScan(!mIsIPPCapturing);
    }

    void onPreviewQRCode(SaivQRCodeNode qrCodeNode) {
        qrCodeNode.enablePreviewDetection(!mIsIPPCapturing);
    }

    /**
     * Each repeating-key executor turns its setting into a boolean for applyRepeatingKey, which
     * returns its Integer result.
     */
    private Integer applySwFaceDetectionRepeatingKey(Object value) throws CamAccessException {
        return applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_SW_FACE_DETECTION, (boolean) value);
    }

    private Integer applyPalmDetectionRepeatingKey(Object value) throws CamAccessException {
        return applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION, (boolean) value);
    }

    private Integer applyQRCodeDetectionRepeatingKey(Object value) throws CamAccessException {
        return applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_QR_CODE_DETECTION, (boolean) value);
    }

    private Integer applyRelightBeautyRepeatingKey(Object value) throws CamAccessException {
        return applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_RELIGHT_BEAUTY, (boolean) value);
    }

    private Integer applyCompositionGuideModeRepeatingKey(Object value) throws CamAccessException {
        // A composition guide mode above -1 counts as enabled; for example, 0 enables and -1
        // disables.
        return applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_COMPOSITION_GUIDE, ((PrivateMetadata.CompositionGuideMode) value).getValue() > -1);
    }

    private Integer applyLabsCaptureModeRepeatingKey(Object value) throws CamAccessException {
        // A labs capture mode above 0 enables the key, so mode 1 enables it here even though
        // setLabsCaptureMode accepts only 0 and 2.
        return applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_LABS_CAPTURE_MODE, ((PrivateMetadata.LabsCaptureMode) value).getValue() > 0);
    }

    private Integer applyPalmDetectionModeRepeatingKey(Object value) throws CamAccessException {
        // The palm node's new mode is set first, and the boolean that setMode returns becomes the
        // key's value.
        return applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION, mArcPalmNode.setMode((int) value));
    }

    private Integer applySceneDetectionRepeatingKey(Object value) throws CamAccessException {
        // Any scene detection mode above 0 enables the repeating key.
        return applyRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_SCENE_DETECTION, (int) value > 0);
    }

    /**
     * Unboxes the value as Boolean; a null value throws NullPointerException on unboxing.
     */
    void applyCroppedQRImgCbEnable(Object value) {
        mSaivQRCodeNode.setCroppedQRImgCbEnable((Boolean) value);
    }

    void applyFaceDetectionEnable(Object value) {
        mBeautyNode.setFaceDetectionEnable((Boolean) value);
    }

    void applyDeviceOrientation(Object value) {
        setDeviceOrientation((int) value);
    }

    /**
     * Fans one orientation value out to the beauty, scene detection, composition guide and palm
     * nodes.
     */
    private void setDeviceOrientation(int orientation) {
        mBeautyNode.setDeviceOrientation(orientation);
        mSceneDetectionNode.setDeviceOrientation(orientation);
        mCompositionGuideNode.setDeviceOrientation(orientation);
        mArcPalmNode.setDeviceOrientation(orientation);
    }

    void applyRelightEnabled(Object value) {
        mBeautyNode.setRelightEnabled((Boolean) value);
    }

    private void applyRelightLevel(Object value) {
        mBeautyNode.setRelightLevel((Integer) value);
    }

    private void applyRelightDirection(Object value) {
        mBeautyNode.setRelightDirection((Point) value);
    }


    void applyBeautyBypass(Object value) {
        mBeautyNode.setBeautyBypass((Boolean) value);
    }

    /**
     * True maps to palm mode 2 and false to mode 0.
     */
    void applyPalmDetectionEnable(Object value) {
        mArcPalmNode.setMode((boolean) value ? 2 : 0);
    }

    void applyLabsCaptureMode(Object value) {
        setLabsCaptureMode((PrivateMetadata.LabsCaptureMode) value);
    }

    /**
     * Repeating the current mode returns early without logging or touching the smart scan node.
     */
    private void setLabsCaptureMode(PrivateMetadata.LabsCaptureMode mode) {
        int labsCaptureMode = mode.getValue();
        if (labsCaptureMode == mLabsCaptureMode) {
            return;
        } else {
            CLog.w(getMakerTag(), "LABS_CAPTURE_MODE : " + labsCaptureMode);
        }

        switch (labsCaptureMode) {
            case 0:
                // Mode 0 deinitializes smart scan only if it is initialized; mode 2 initializes
                // it.
                if (mSmartScanNode.isInitialized()) {
                    mSmartScanNode.deinitialize();
                }
                break;
            case 2:
                mSmartScanNode.initialize(true);
                break;
            default:
                // Unsupported modes return before mLabsCaptureMode is updated. For example, with
                // the current mode 2, a request for 1 logs an error and leaves 2 in place.
                CLog.e(getMakerTag(), "setLabsCaptureMode - unsupported labsCaptureMode %d", labsCaptureMode);
                return;
        }
        mLabsCaptureMode = labsCaptureMode;
    }

    void applyCompositionGuideActivate(Object value) {
        mCompositionGuideNode.setActivate((Boolean) value);
    }

    /**
     * Called from the beauty node callback for preview result type 1.
     */
    private void setBeautyPreviewBrighten(int brightenRatio) {
        mBeautyPreviewBrighten = brightenRatio;
    }

    void applyBeautyEffectMode(Object value) {
        // The raw Integer is converted with BeautyNodeBase.BeautyEffectMode.asBeautyEffectMode
        // before it reaches the beauty node.
        mBeautyNode.setBeautyEffectMode(BeautyNodeBase.BeautyEffectMode.asBeautyEffectMode((Integer) value));
    }

    void applyBeautyEffectIgnore(Object value) {
        mBeautyNode.setBeautyEffectIgnore((Boolean) value);
    }

    void applyBeautyStrEnable(Object value) {
        mBeautyNode.setBeautyStrEnable((Boolean) value);
    }

    void applySkinBrightLevel(Object value) {
        mBeautyNode.setSkinBrightLevel((Integer) value);
    }

    private void applyEyeEnlargementLevel(Object value) {
        mBeautyNode.setEyeEnlargementLevel((Integer) value);
    }

    private void applyFaceColorLevel(Object value) {
        mBeautyNode.setFaceColorLevel((Integer) value);
    }

    private void applyBeautyFaceRetouchLevel(Object value) {
        mBeautyNode.setBeautyFaceRetouchLevel((Integer) value);
    }

    void applyBeautySmoothnessLevel(Object value) {
        mBeautyNode.setBeautySmoothnessLevel((Integer) value);
    }

    void applyReshapeEyeLevel(Object value) {
        mBeautyNode.setReshapeEyeLevel((Integer) value);
    }

    void applyReshapeChinLevel(Object value) {
        mBeautyNode.setReshapeChinLevel((Integer) value);
    }

    private void applyReshapeCheekLevel(Object value) {
        mBeautyNode.setReshapeCheekLevel((Integer) value);
    }

    private void applyReshapeAutoSupport(Object value) {
        mBeautyNode.setReshapeAutoSupport((Integer) value);
    }

    void applyReshapeLipLevel(Object value) {
        mBeautyNode.setReshapeLipLevel((Integer) value);
    }

    void applyReshapeNoseLevel(Object value) {
        mBeautyNode.setReshapeNoseLevel((Integer) value);
    }

    void applySelfieToneMode(Object value) {
        mBeautyNode.setSelfieToneMode((Integer) value);
    }

    void applySlimFaceLevel(Object value) {
        mBeautyNode.setSlimFaceLevel((Integer) value);
    }

    void applySmartBeautyEnable(Object value) {
        mBeautyNode.setSmartBeautyEnable((Boolean) value);
    }

    void applySmartBeautyLevel(Object value) {
        mBeautyNode.setSmartBeautyLevel((Integer) value);
    }

    void applyCompositionGuideCommand(Object value) {
        setCompositionGuideCommand((PrivateMetadata.CompositionGuideCommand) value);
    }

    private void setCompositionGuideCommand(PrivateMetadata.CompositionGuideCommand command) {
        // Commands are ignored while the guide is not activated. Command 2 calls
        // checkStableToReset, command 1 calls resetEngine, and any other value does nothing.
        if (mCompositionGuideNode.isActivated()) {
            switch (command.getValue()) {
                case 2:
                    mCompositionGuideNode.checkStableToReset();
                    break;
                case 1:
                    mCompositionGuideNode.resetEngine();
                    break;
                default:
                    // nothing
                    break;
            }
        }
    }

    void applySceneDetectMode(Object value) {
        mSceneDetectionNode.setSceneDetectMode((Integer) value);
    }

    private void applySmartScanInterval(Object value) {
        mSmartScanNode.setInterval((Long) value);
    }

    void applyPalmDetectionInterval(Object value) {
        mArcPalmNode.setInterval((Long) value);
    }

    private void applySmartScanCorners(Object value) {
        mSmartScanNode.setCorners((float[]) value);
    }

    void applyCompositionGuideMode(Object value) {
        setCompositionGuideMode((PrivateMetadata.CompositionGuideMode) value);
    }

    private void setCompositionGuideMode(PrivateMetadata.CompositionGuideMode mode) {
        int engineMode = mode.getValue();
        // A mode above -1 activates the guide; the engine mode is set before the node is
        // initialized or deinitialized, so a later initialization uses the new mode.
        boolean activate = (engineMode > -1) ? true : false;
        mCompositionGuideNode.setEngineMode(engineMode);
        if (activate) {
            mCompositionGuideNode.initialize(true);
        } else {
            mCompositionGuideNode.deinitialize();
        }
    }

    void applyQRDetectionInterval(Object value) {
        mSaivQRCodeNode.setInterval((Long) value);
    }

    void applyQRDetectionMode(Object value) {
        mSaivQRCodeNode.setQRDetectionMode((Integer) value);
    }

    void applyQRCodeInitialize(Object value) {
        // The QR enable flag goes to initializeNode with a fixed false as its second argument.
        mSaivQRCodeNode.initializeNode((Boolean) value, false);
    }

    @Override
    public HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        // Built lazily on the first call and cached. Entries are put on top of the base class map,
        // so a key the base class also maps is replaced by the handler here.
        if (mMakerPrivateKeySetterExecutionMap == null) {
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_BRIGHTEN_LEVEL, this::applySkinBrightLevel);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_EFFECT_MODE, this::applyBeautyEffectMode);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_EFFECT_IGNORE, this::applyBeautyEffectIgnore);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_EYE_ENLARGE_LEVEL, this::applyEyeEnlargementLevel);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_COLOR_LEVEL, this::applyFaceColorLevel);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL, this::applyBeautyFaceRetouchLevel);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_DIRECTION, this::applyRelightDirection);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_LEVEL, this::applyRelightLevel);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_AUTO_SUPPORT, this::applyReshapeAutoSupport);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_CHEEK_LEVEL, this::applyReshapeCheekLevel);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_CHIN_LEVEL, this::applyReshapeChinLevel);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_EYE_LEVEL, this::applyReshapeEyeLevel);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_LIP_LEVEL, this::applyReshapeLipLevel);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_NOSE_LEVEL, this::applyReshapeNoseLevel);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_SELFIE_TONE_MODE, this::applySelfieToneMode);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_SLIM_FACE_LEVEL, this::applySlimFaceLevel);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_SMOOTHNESS_LEVEL, this::applyBeautySmoothnessLevel);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.COMPOSITION_GUIDE_ACTIVATE, this::applyCompositionGuideActivate);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.COMPOSITION_GUIDE_COMMAND, this::applyCompositionGuideCommand);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.COMPOSITION_GUIDE_MODE, this::applyCompositionGuideMode);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION, this::applyDeviceOrientation);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_BYPASS, this::applyBeautyBypass);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_STR, this::applyBeautyStrEnable);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_CROPPED_QR_IMG_CB, this::applyCroppedQRImgCbEnable);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION, this::applyPalmDetectionEnable);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_RELIGHT_BEAUTY, this::applyRelightEnabled);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_SMART_BEAUTY, this::applySmartBeautyEnable);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_SW_FACE_DETECTION, this::applyFaceDetectionEnable);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_QR_CODE_DETECTION, this::applyQRCodeInitialize);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.LABS_CAPTURE_MODE, this::applyLabsCaptureMode);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_INTERVAL, this::applyPalmDetectionInterval);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.QR_CODE_DETECTION_INTERVAL, this::applyQRDetectionInterval);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.QR_CODE_DETECTION_MODE, this::applyQRDetectionMode);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SCENE_DETECTION_MODE, this::applySceneDetectMode);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SMART_BEAUTY_LEVEL, this::applySmartBeautyLevel);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SMART_SCAN_CORNER, this::applySmartScanCorners);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SMART_SCAN_INTERVAL, this::applySmartScanInterval);
        }
        return mMakerPrivateKeySetterExecutionMap;
    }

    @Override
    public HashMap<MakerPrivateKey<?>, MakerBase.ApplyRepeatingKeyExecutor<Object, Integer>> getApplyRepeatingKeyExecutionMap() {
        if (mApplyRepeatingKeyExecutionMap == null) {
            // Also built once on top of the base map. ENABLE_PALM_DETECTION,
            // ENABLE_QR_CODE_DETECTION, ENABLE_RELIGHT_BEAUTY, ENABLE_SW_FACE_DETECTION,
            // COMPOSITION_GUIDE_MODE, LABS_CAPTURE_MODE and SCENE_DETECTION_MODE appear in both
            // maps; PALM_DETECTION_MODE appears only here.
            mApplyRepeatingKeyExecutionMap = super.getApplyRepeatingKeyExecutionMap();
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION, this::applyPalmDetectionRepeatingKey);
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_QR_CODE_DETECTION, this::applyQRCodeDetectionRepeatingKey);
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_RELIGHT_BEAUTY, this::applyRelightBeautyRepeatingKey);
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_SW_FACE_DETECTION, this::applySwFaceDetectionRepeatingKey);
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.COMPOSITION_GUIDE_MODE, this::applyCompositionGuideModeRepeatingKey);
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.LABS_CAPTURE_MODE, this::applyLabsCaptureModeRepeatingKey);
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.PALM_DETECTION_MODE, this::applyPalmDetectionModeRepeatingKey);
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.SCENE_DETECTION_MODE, this::applySceneDetectionRepeatingKey);
        }
        return mApplyRepeatingKeyExecutionMap;
    }

    /* Burst mode : AGIF */
    private final Map<Integer, BurstMode> mBurstSequenceIdMap = new ConcurrentHashMap<>();

    /**
     * Burst type stored per sequence id in mBurstSequenceIdMap; it decides whether burst frames go
     * to the AgifNode or to the normal burst picture callback.
     */
    public enum BurstMode {
        NORMAL,
        AGIF
    }
}
