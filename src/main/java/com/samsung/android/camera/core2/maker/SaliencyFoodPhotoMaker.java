/*
 * Runs a photo maker for food shots that finds a food region itself when the camera reports no
 * built-in object detector. A seed point restarts a two-step sequence. In DETECT_AF, preview
 * capture results are watched until autofocus settles after a trigger. In GET_DATA, a preview
 * frame stamped at or after that AF result is handed to a background node chain, whose food node
 * reports a region through the food event callback. If AF settles without focus, the node's
 * default region is reported and the sequence is aborted. Pictures arrive as JPEG and are
 * forwarded, or as YUV and are encoded by an image codec node first.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureResult;
import android.media.Image;
import android.os.Handler;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.callback.FoodEventCallback;
import com.samsung.android.camera.core2.callback.MakerStateCallback;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.CompressConfiguration;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.NodeFeature;
import com.samsung.android.camera.core2.node.food.FoodNodeBase;
import com.samsung.android.camera.core2.node.food.saliencyFood.SaliencyFoodNodeBase;
import com.samsung.android.camera.core2.node.imageCodec.ImageCodecNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ExecutorServiceEx;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.Sequencer;

import java.util.HashMap;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Consumer;

class SaliencyFoodPhotoMaker extends PhotoMakerBase {
    private static final CLog.Tag SALIENCY_FOOD_PHOTO_TAG = new CLog.Tag("SaliencyFoodPhotoMaker");

    /**
     * Runs the food node chain on preview frames in the background; it stays null when the camera
     * has its own object detector, and releaseMaker sets it back to null.
     */
    private MakerUtils.BgNodeChainExecutor mSaliencyFoodBgNodeChainExecutor;
    private SaliencyFoodNodeBase mSaliencyFoodNode;

    /**
     * Copied from the capability in connectCamDevice; when true, the preview-result, preview-frame
     * and seed-point paths all skip food detection.
     */
    private boolean mObjectDetectorAvailable;

    /**
     * Holds the steps DETECT_AF then GET_DATA; its step callbacks run on the single-thread
     * executor made in initializeMaker.
     */
    private Sequencer mFoodResultRegionSequencer;
    /**
     * Enabled and reset from the sequence callback executor and read from the preview-result path,
     * so its methods are synchronized.
     */
    private final AfDetector mAfDetector = new AfDetector();

    private ImageCodecNodeBase mImageCodecNode;
    /**
     * Wraps the executor so releaseMaker can shut it down; each initializeMaker call replaces it.
     */
    private ExecutorServiceEx mExecutorServiceEx;

    public SaliencyFoodPhotoMaker(Class<?> cls, Context context, Handler handler) {
        super(cls, context, handler);

        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
        // A YUV first picture is requested only under this flag, which is also the only case where
        // initializeMaker creates the image codec node that encodes it.
        if (NodeFeature.FEATURE_SUPPORT_SUPER_HDR) {
            mFirstUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        }
        mThumbnailCbImageFormat = ImageFormat.YUV_420_888;

        mCamDeviceMainPreviewCallback = this::dispatchPreviewFrame;
        mCamDevicePictureCallback = new CamDevice.PictureCallback() {
            @Override
            public void onShutter(int sequenceId, Long timeStamp) {
                CallbackHelper.PictureCallbackHelper.onShutter(SALIENCY_FOOD_PHOTO_TAG, mPictureCallback, sequenceId, timeStamp, mCamDevice);
            }

            @Override
            public void onPictureTaken(ImageBuffer pictureData, ExtraBundle extraBundle, CamCapability camCapability, boolean hasThumbnailImage) {
                CLog.i(SALIENCY_FOOD_PHOTO_TAG, "PictureCallback onPictureTaken - pictureData %s, hasThumbnailImage %b", pictureData, hasThumbnailImage);
                if (mPictureProcessLock.lockIfFlagEnabled()) {
                    try {
                        ImageInfo pictureInfo = pictureData.getImageInfo();
                        switch (pictureInfo.getFormat()) {
                            case JPEG:
                            case JPEG_R:
                                // When the capture carried no separate thumbnail, one is made from
                                // this JPEG before the picture itself is sent.
                                if (!hasThumbnailImage) {
                                    sendJpegThumbnail(pictureData);
                                }
                                sendPictureTakenCallback(SALIENCY_FOOD_PHOTO_TAG, mPictureCallback, pictureData, extraBundle);
                                break;
                            case YUV_420_888:
                                // The codec node is initialized lazily on the first YUV picture;
                                // its encoded output reaches sendPictureTakenCallback through the
                                // output port callback set in initializeMaker.
                                if (!mImageCodecNode.isInitialized()) {
                                    mImageCodecNode.initialize(true, false);
                                }
                                // Encodes to mPictureEncodeFormat, using the capability and the
                                // picture's own image info.
                                CompressConfiguration imageCodecConfiguration = new CompressConfiguration.EncodeBuilder(mPictureEncodeFormat, camCapability, pictureInfo).build();
                                mImageCodecNode.setCompressConfiguration(imageCodecConfiguration);
                                Node.set(mImageCodecNode.INPUTPORT_PICTURE, pictureData, extraBundle);
                                break;
                            default:
                                CLog.e(SALIENCY_FOOD_PHOTO_TAG, "PictureCallback onPictureTaken fail - unsupported pictureFormat" + pictureInfo.getFormat());
                                break;
                        }
                    } finally {
                        mPictureProcessLock.unlock();
                    }
                } else {
                    CLog.e(SALIENCY_FOOD_PHOTO_TAG, "PictureCallback onPictureTaken fail - pictureProcess is not enabled");
                    CallbackHelper.PictureCallbackHelper.onError(SALIENCY_FOOD_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
                }
            }

            @Override
            public void onPictureSequenceCompleted(int sequenceId, long frameNumber) {
                CLog.i(SALIENCY_FOOD_PHOTO_TAG, "PictureCallback onPictureSequenceCompleted - sequenceId %d, frameNumber %d", sequenceId, frameNumber);
            }

            @Override
            public void onError(CaptureFailure captureFailure) {
                CLog.i(SALIENCY_FOOD_PHOTO_TAG, "PictureCallback onError %d", captureFailure.getReason());
                CallbackHelper.PictureCallbackHelper.onError(SALIENCY_FOOD_PHOTO_TAG, mPictureCallback, captureFailure.getReason(), mCamDevice);
            }

            @Override
            public void onCaptureAvailable(int sequenceId, Long frameNumber) {
                sendCaptureAvailableFromHAL(sequenceId, frameNumber);
            }
        };
    }

    /**
     * Each call replaces mExecutorServiceEx, so it must be paired with shutdownExecutorService in
     * releaseMaker.
     */
    private ExecutorService createExecutorService() {
        ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
        mExecutorServiceEx = new ExecutorServiceEx(executorService);
        return executorService;
    }

    private void initFoodResultRegionSequencer(ExecutorService executor) {
        // Step order matters: GET_DATA becomes current only after DETECT_AF is completed with its
        // AfResult as step data, which dispatchPreviewFrame later reads back.
        Sequencer.Configuration regionSequencerConfig = new Sequencer.Configuration.Builder("FoodResultRegionSequencer")
                .addStep("DETECT_AF")
                .addStep("GET_DATA")
                .build();
        mFoodResultRegionSequencer = new Sequencer(regionSequencerConfig);
        mFoodResultRegionSequencer.setSequenceCallback(mSequenceCallback, executor);
    }

    private final Sequencer.SequenceCallback mSequenceCallback = new Sequencer.SequenceCallback() {
        @Override
        public void onSequenceStarted(Sequencer.SequenceInfo sequenceInfo) {
        }

        @Override
        public void onStepStarted(Sequencer.SequenceInfo sequenceInfo) {
            // Entering DETECT_AF resets the detector and starts watching. Completing the step
            // resets it again and stops, so an old AfResult never carries into the next sequence.
            if ("DETECT_AF".equals(sequenceInfo.getStep().getStepName())) {
                mAfDetector.enableDetection(true);
            }
        }

        @Override
        public void onStepCompleted(Sequencer.SequenceInfo sequenceInfo) {
            if ("DETECT_AF".equals(sequenceInfo.getStep().getStepName())) {
                mAfDetector.enableDetection(false);
            }
        }

        @Override
        public void onSequenceCompleted(Sequencer.SequenceInfo sequenceInfo) {
        }

        @Override
        public void onSequenceAborted(Sequencer.SequenceInfo sequenceInfo) {
        }
    };

    /**
     * Forwards regions computed by the food node; they are dropped when no camera is connected or
     * no food event callback is registered.
     */
    private final FoodNodeBase.NodeCallback mSaliencyFoodCallback = new FoodNodeBase.NodeCallback() {
        @Override
        public void onFoodResultRegion(int[] foodResultRegion) {
            // Read once into a local, so the null check and the call use the same device.
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getFoodEventCallback())
                        .ifPresent(foodEventCallback ->
                                notifyFoodResultRegion(foodResultRegion, camDevice, foodEventCallback));
            }
        }

        private void notifyFoodResultRegion(int[] foodResultRegion, CamDevice camDevice, FoodEventCallback foodEventCallback) {
            foodEventCallback.onFoodResultRegion(foodResultRegion, camDevice);
        }
    };
    private final ImageCodecNodeBase.NodeCallback mImageCodecNodeCallback = new ImageCodecNodeBase.NodeCallback() {
        @Override
        public void onProgress(int progress) {
            // Maps codec progress into the last part of overall progress with integer division.
            // For example, progress 55 gives 90 + 55/10 = 95, and 100 gives 100.
            final int vendorMaxProgress = 10;
            final int internalMaxProgress = 90;
            CallbackHelper.PictureCallbackHelper.onProgress(SALIENCY_FOOD_PHOTO_TAG, mPictureCallback, internalMaxProgress + (progress / vendorMaxProgress), mCamDevice);
        }

        @Override
        public void onError(int errorCode) {
            // The codec's own error code is not forwarded; the picture callback always gets 0.
            CallbackHelper.PictureCallbackHelper.onError(SALIENCY_FOOD_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
        }

        @Override
        public void onThumbnail(ImageBuffer thumbnailBuffer) {
            CallbackHelper.ThumbnailCallbackHelper.onThumbnailTaken(SALIENCY_FOOD_PHOTO_TAG, mThumbnailCallback, thumbnailBuffer, mCamDevice);
        }
    };

    @Override
    public synchronized void connectCamDevice(CamDevice camDevice, DeviceConfiguration deviceConfig, MakerStateCallback callback, Handler callbackHandler) throws CamAccessException {
        super.connectCamDevice(camDevice, deviceConfig, callback, callbackHandler);
        // Chooses between the camera's object detector and the food node for this connection; the
        // food-node path also turns on the food maker repeating key.
        mObjectDetectorAvailable = camDevice.getCamCapability().getSamsungFeatureObjectDetectorAvailable();
        if (mObjectDetectorAvailable) {
            CLog.i(SALIENCY_FOOD_PHOTO_TAG, "connectCamDevice - use uniHAL objectDetector");
        } else {
            CLog.i(SALIENCY_FOOD_PHOTO_TAG, "connectCamDevice - use foodNode objectDetector");
            enableRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_FOOD_MAKER, true);
        }
    }

    @Override
    public HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        // Built once and cached, adding FOOD_SHOT_FOCUS_POSITION to the parent's entries; the
        // value passed must be a PointF, or the cast throws ClassCastException.
        if (mMakerPrivateKeySetterExecutionMap == null) {
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.FOOD_SHOT_FOCUS_POSITION, focusPoint -> {
                setSeedPoint((PointF) focusPoint);
            });
        }
        return mMakerPrivateKeySetterExecutionMap;
    }

    @Override
    public int getMakerShootingMode() {
        return 9;
    }

    @Override
    public CLog.Tag getMakerTag() {
        return SALIENCY_FOOD_PHOTO_TAG;
    }

    @Override
    public void initializeMaker(CamCapability camCapability) {
        CLog.i(SALIENCY_FOOD_PHOTO_TAG, "initializeMaker E");
        final ExecutorService executor = createExecutorService();

        // Locks are taken preview first, then picture, both here and in releaseMaker, keeping a
        // single order.
        mPreviewProcessLock.lock();
        try {
            mPictureProcessLock.lock();
            try {
                if (NodeFeature.FEATURE_SUPPORT_SUPER_HDR) {
                    mImageCodecNode = NodeFactory.create(ImageCodecNodeBase.class, mImageCodecNodeCallback);
                    Node.setOutputPortDataCallback(mImageCodecNode.OUTPUTPORT_PICTURE, (pictureData, extraBundle) ->
                            sendPictureTakenCallback(SALIENCY_FOOD_PHOTO_TAG, mPictureCallback, pictureData, extraBundle));
                }
            } finally {
                mPictureProcessLock.unlock();
            }
            // With the camera's object detector, no sequencer, food node or chain is built, though
            // the executor created above remains until releaseMaker.
            if (camCapability.getSamsungFeatureObjectDetectorAvailable()) {
                CLog.i(SALIENCY_FOOD_PHOTO_TAG, "initializeMaker X");
                return;
            }
            initFoodResultRegionSequencer(executor);
            // The node is sized from mMainPreviewCbSize as it stands at this point, the same size
            // the chain executor gets below.
            mSaliencyFoodNode = NodeFactory.create(SaliencyFoodNodeBase.class, mMainPreviewCbSize, mSaliencyFoodCallback);
            mSaliencyFoodNode.initialize(true);

            final Node.PortType portType = Node.PORT_TYPE_BACKGROUND_PREVIEW;
            NodeChain<ImageBuffer, Void> saliencyFoodBgNodeChain = new NodeChain<ImageBuffer, Void>(new NodeChain.Key<ImageBuffer, Void>(2, portType) {
            });
            saliencyFoodBgNodeChain.addNode(mSaliencyFoodNode, SaliencyFoodNodeBase.class, portType);
            mSaliencyFoodBgNodeChainExecutor = new MakerUtils.BgNodeChainExecutor(saliencyFoodBgNodeChain, mMainPreviewCbSize);
        } finally {
            mPreviewProcessLock.unlock();
        }
        CLog.i(SALIENCY_FOOD_PHOTO_TAG, "initializeMaker X");
    }

    @Override
    public void onPreviewResult(CaptureResult captureResult, CamCapability camCapability) {
        // Only the food-node path watches AF; otherwise capture results are ignored here.
        if (mObjectDetectorAvailable) {
            return;
        }
        // Read into a local so the null check and the later use refer to the same sequencer. The
        // chain passes only while DETECT_AF is current and checkAfState has just recorded a
        // settled AF result.
        Sequencer foodResultRegionSequencer = mFoodResultRegionSequencer;
        Optional.ofNullable(foodResultRegionSequencer)
                .filter(sequencer -> sequencer.isCurrentStep("DETECT_AF") && mAfDetector.checkAfState(captureResult))
                .map(sequencer -> mAfDetector.getAfResult())
                .ifPresent(afResult -> handleOnPreviewResult(foodResultRegionSequencer, afResult));
    }

    @Override
    public void releaseMaker(CamCapability camCapability) {
        CLog.i(SALIENCY_FOOD_PHOTO_TAG, "releaseMaker");
        mPreviewProcessLock.lock();
        try {
            mPictureProcessLock.lock();
            try {
                if (mImageCodecNode != null) {
                    mImageCodecNode.release();
                    mImageCodecNode = null;
                }
            } finally {
                mPictureProcessLock.unlock();
            }

            // Uses the same capability check as initializeMaker, so only what was built there is
            // released.
            if (!camCapability.getSamsungFeatureObjectDetectorAvailable()) {
                if (mSaliencyFoodBgNodeChainExecutor != null) {
                    mSaliencyFoodBgNodeChainExecutor.release();
                    mSaliencyFoodBgNodeChainExecutor = null;
                }
                mSaliencyFoodNode = null;
                releaseFoodResultRegionSequencer();
            }
        } finally {
            mPreviewProcessLock.unlock();
        }

        // Runs outside the locks, after the sequencer that used this executor has been released.
        shutdownExecutorService();
        super.releaseMaker(camCapability);
    }

    private void shutdownExecutorService() {
        if (mExecutorServiceEx != null) {
            mExecutorServiceEx.shutdownSafely(TAG, 3);
            mExecutorServiceEx = null;
        }
    }

    private void dispatchPreviewFrame(Image frame, CamCapability camCapability) {
        // While the preview lock flag is off, frames are neither analysed nor forwarded to the
        // preview callback.
        if (mPreviewProcessLock.lockIfFlagEnabled()) {
            try {
                // Assumes initializeMaker built the sequencer whenever the object detector is
                // unavailable. completeStep is called before the timestamp filter, so the filter
                // only decides whether this frame is fed to the chain: a frame stamped 1000
                // against an AF result at 1200 is not.
                if (!mObjectDetectorAvailable &&
                        mFoodResultRegionSequencer.isCurrentStep("GET_DATA")) {
                    // Run the food node only on frames taken at or after the detected AF result
                    Optional.ofNullable(mFoodResultRegionSequencer.completeStep("GET_DATA"))
                            .map(sequenceInfo -> (AfDetector.AfResult) sequenceInfo.getSequenceBundle().getStepData("DETECT_AF"))
                            .filter(afResult -> frame.getTimestamp() >= afResult.timeStamp)
                            .ifPresent(afResult -> executeBgChain(frame));
                }
                // Every frame that passes the lock reaches the app's preview callback, whether or
                // not it fed the food node.
                CallbackHelper.PreviewCallbackHelper.onPreviewFrame(SALIENCY_FOOD_PHOTO_TAG, mMainPreviewCallback, frame, mCamDevice);
            } finally {
                mPreviewProcessLock.unlock();
            }
        }
    }

    private void executeBgChain(Image preview) {
        // Each run gets a fresh, empty ExtraBundle.
        mSaliencyFoodBgNodeChainExecutor.execute(preview, new ExtraBundle());
    }

    private void handleOnPreviewResult(Sequencer sequencer, AfDetector.AfResult afResult) {
        int afState = afResult.afState;
        // Any settled state other than passive focused or focused locked, such as not-focused
        // locked, counts as failure.
        if (afState != CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED && afState != CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED) {
            // AF did not focus: report the default region and stop this sequence
            SaliencyFoodNodeBase saliencyFoodNode = mSaliencyFoodNode;
            FoodEventCallback foodEventCallback = mMakerCallbackManager.getFoodEventCallback();
            if (saliencyFoodNode != null && foodEventCallback != null) {
                int[] defaultFoodResultRegion = saliencyFoodNode.getDefaultFoodResultRegion();
                // Nothing is sent when the node has no default region.
                if (defaultFoodResultRegion != null) {
                    foodEventCallback.onFoodResultRegion(defaultFoodResultRegion, mCamDevice);
                }
            }
            sequencer.abortSequence();
        } else {
            // Stores the AfResult as DETECT_AF step data, moving the sequence on to GET_DATA.
            sequencer.completeStep("DETECT_AF", afResult);
        }
    }

    private void setSeedPoint(PointF focusPoint) {
        // Requires initializeMaker on the food-node path. Restarting the sequence re-enters
        // DETECT_AF, so each new seed point waits for a fresh AF settle before a frame is
        // analysed.
        if (mObjectDetectorAvailable) {
            return;
        }
        CLog.d(SALIENCY_FOOD_PHOTO_TAG, "setSeedPoint - %s", focusPoint);
        mSaliencyFoodNode.setSeedPoint(focusPoint);
        mFoodResultRegionSequencer.restartSequence();
    }

    private void releaseFoodResultRegionSequencer() {
        if (mFoodResultRegionSequencer != null) {
            mFoodResultRegionSequencer.release();
            mFoodResultRegionSequencer = null;
        }
    }

    /**
     * Records the first settled AF state after an AF trigger, once per window opened by
     * enableDetection.
     */
    public static class AfDetector {
        private boolean mAfTriggered;
        private boolean mDetectionStarted;
        private AfResult mAfResult;

        private AfDetector() {
        }

        private synchronized boolean checkAfState(CaptureResult captureResult) {
            if (!mDetectionStarted) {
                return false;
            }

            // The trigger is latched: once a result shows CONTROL_AF_TRIGGER_START, later results
            // need not repeat it.
            if (!mAfTriggered) {
                mAfTriggered = Objects.equals(SemCaptureResult.get(captureResult, CaptureResult.CONTROL_AF_TRIGGER),
                        CameraMetadata.CONTROL_AF_TRIGGER_START);
            }

            // Only the first qualifying result is kept. After that the method returns false until
            // enableDetection resets it, so handleOnPreviewResult runs at most once per window.
            if (mAfTriggered && mAfResult == null) {
                Integer afState = SemCaptureResult.get(captureResult, CaptureResult.CONTROL_AF_STATE);
                Long timeStamp = SemCaptureResult.get(captureResult, CaptureResult.SENSOR_TIMESTAMP);

                // Results missing AF state or timestamp, or still scanning, are skipped; any other
                // state, focused or not, is recorded with its sensor timestamp.
                if (afState != null && timeStamp != null && !Objects.equals(afState, CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN)
                        && !Objects.equals(afState, CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN)) {
                    mAfResult = new AfResult(afState, timeStamp);
                    CLog.i(SALIENCY_FOOD_PHOTO_TAG, "%s Result Detected - state %d, timeStamp %d", "AF", mAfResult.afState, mAfResult.timeStamp);
                    return true;
                }
            }
            return false;
        }

        public synchronized void enableDetection(boolean detectionEnabled) {
            // Clears the latch and the result whether enabling or disabling.
            mAfTriggered = false;
            mAfResult = null;
            mDetectionStarted = detectionEnabled;
        }

        public synchronized AfResult getAfResult() {
            return mAfResult;
        }

        public static class AfResult {
            public int afState;
            /**
             * The capture result's sensor timestamp, compared against preview Image timestamps in
             * dispatchPreviewFrame.
             */
            public long timeStamp;

            public AfResult(int afState, long timeStamp) {
                this.afState = afState;
                this.timeStamp = timeStamp;
            }
        }
    }
}
