/*
 * Finds a food region from depth data once autofocus settles on a chosen point. Setting the
 * focus-position private key stores the seed point on the depth food node, resets the sequencer
 * and starts the DETECT_AF step. onPreviewResult then watches capture results until AF settles. A
 * focused state moves on to GET_DATA with the AF result. A non-focused state sends the node's
 * default region and clears the sequence. In GET_DATA the preview and depth callbacks each hand
 * the node the first frame stamped at or after the AF result. The node reports its region through
 * mDepthFoodCallback. Two locks keep the callbacks apart from initializeMaker and releaseMaker,
 * which create and drop the node and chain.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.hardware.camera2.CaptureResult;
import android.media.Image;
import android.os.Handler;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.callback.FoodEventCallback;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.food.FoodNodeBase;
import com.samsung.android.camera.core2.node.food.depthFood.DepthFoodNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.NativeUtils;
import com.samsung.android.camera.core2.util.Sequencer;

import java.util.HashMap;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Photo maker, supporting a depth food capturing.
 */

@SuppressWarnings("RedundantIfStatement")
class DepthFoodPhotoMaker extends PhotoMakerBase {

    private static final CLog.Tag DEPTH_FOOD_PHOTO_TAG = new CLog.Tag(DepthFoodPhotoMaker.class.getSimpleName());

    public DepthFoodPhotoMaker(Handler hdlr, Context ctx) {
        super(DepthFoodPhotoMaker.class, ctx, hdlr);
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
        mPreviewDepthCbImageFormat = 32;
        mThumbnailCbImageFormat = ImageFormat.YUV_420_888;
        // Preview work happens only when lockIfFlagEnabled succeeds, so the finally unlock pairs
        // only with a lock that was taken.
        mCamDeviceMainPreviewCallback = (image, cap) -> {
            if (mPreviewProcessLock.lockIfFlagEnabled()) {
                try {
                    if (mFoodResultRegionSequencer.isValidSequence(GET_DATA, GET_PREVIEW)) {
                        AfDetector.AfResult afResult =
                                (AfDetector.AfResult) mFoodResultRegionSequencer.getSequenceData(GET_DATA);
                        // Frames from before AF settled are skipped. For example, with an AF
                        // result at timestamp 1000, a frame at 990 is ignored and a frame at 1000
                        // is processed.
                        if (afResult != null && image.getTimestamp() >= afResult.timeStamp) {
                            mPreviewNodeChain.process(image);
                            try {
                                // Ends the preview part of GET_DATA right after the one frame is
                                // fed to the node. A failure here is only logged.
                                mFoodResultRegionSequencer.endSequence(GET_DATA, GET_PREVIEW);
                            } catch (IllegalArgumentException | InvalidOperationException e) {
                                CLog.w(DEPTH_FOOD_PHOTO_TAG, "onPreviewFrame - " + e);
                            }
                        }
                    }
                    // The client preview callback gets every frame that passes the lock, whether
                    // or not the node saw it.
                    CallbackHelper.PreviewCallbackHelper.onPreviewFrame(DEPTH_FOOD_PHOTO_TAG,
                            mMainPreviewCallback, image,
                            mCamDevice);
                } finally {
                    mPreviewProcessLock.unlock();
                }
            }
        };
        // Mirrors the preview callback for depth frames and uses the same AF timestamp gate.
        mCamDevicePreviewDepthCallback = (depthMapImage, cap) -> {
            if (mPreviewDepthProcessLock.lockIfFlagEnabled()) {
                try {
                    if (mFoodResultRegionSequencer.isValidSequence(GET_DATA, GET_PREVIEW_DEPTH)) {
                        AfDetector.AfResult afResult =
                                (AfDetector.AfResult) mFoodResultRegionSequencer.getSequenceData(GET_DATA);
                        if (afResult != null && depthMapImage.getTimestamp() >= afResult.timeStamp) {
                            // The depth image's direct buffer is wrapped and placed on the node's
                            // depth input port. It is not run through a chain here.
                            ImageInfo depthMapInfo = new ImageInfo(depthMapImage, null);
                            ImageBuffer imageBuffer = ImageBuffer.wrap(
                                    NativeUtils.getDirectBufferfromImage(depthMapImage), depthMapInfo);
                            Node.set(mDepthFoodNode.INPUTPORT_DEPTHMAP, imageBuffer);
                            try {
                                mFoodResultRegionSequencer.endSequence(GET_DATA, GET_PREVIEW_DEPTH);
                            } catch (IllegalArgumentException | InvalidOperationException e) {
                                CLog.w(DEPTH_FOOD_PHOTO_TAG, "onPreviewDepth - " + e);
                            }
                        }
                    }
                } finally {
                    mPreviewDepthProcessLock.unlock();
                }
            }
        };
        // Makes GET_PREVIEW and GET_PREVIEW_DEPTH the two parts of GET_DATA that the callbacks end
        // one by one.
        mFoodResultRegionSequencer.addCondition(GET_DATA, GET_PREVIEW, GET_PREVIEW_DEPTH);
        // AF detection is on only while DETECT_AF is active. Turning it on or off also clears the
        // detector's trigger flag and stored result.
        mFoodResultRegionSequencer.setSequenceCallback(new Sequencer.SequenceCallback() {
            @Override
            public void onSequenceStarted(String targetTransactionName) {
                if (DETECT_AF.equals(targetTransactionName)) {
                    mAfDetector.enableDetection(true);
                }
            }

            @Override
            public void onSequenceComplete(String finishedTransactionName) {
                if (DETECT_AF.equals(finishedTransactionName)) {
                    mAfDetector.enableDetection(false);
                }
            }
        });
    }

    /**
     * Clears any running sequence before starting DETECT_AF, so a new point restarts the flow from
     * any step. Failures are logged and leave the seed point already set.
     */
    private void setSeedPoint(PointF seedPoint) {
        CLog.v(DEPTH_FOOD_PHOTO_TAG, "setSeedPoint - %s", seedPoint);
        mDepthFoodNode.setSeedPoint(seedPoint);
        try {
            mFoodResultRegionSequencer.clearSequence();
            mFoodResultRegionSequencer.startSequence(DETECT_AF);
        } catch (IllegalArgumentException | InvalidOperationException e) {
            CLog.e(DEPTH_FOOD_PHOTO_TAG, "setSeedPoint fail - " + e);
        }
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Supplier<Object>> getMakerPrivateKeyGetterExecutionMap() {
        // Built once from the base map, then the focus-position getter is added.
        if (mMakerPrivateKeyGetterExecutionMap == null) {
            mMakerPrivateKeyGetterExecutionMap = super.getMakerPrivateKeyGetterExecutionMap();
            mMakerPrivateKeyGetterExecutionMap
                    .put(MakerPrivateKey.FOOD_SHOT_FOCUS_POSITION, () -> {
                        DepthFoodNodeBase depthFoodNode = mDepthFoodNode;
                        // Reads the field once. It returns null before initializeMaker or after
                        // releaseMaker.
                        return depthFoodNode != null ? depthFoodNode.getSeedPoint() : null;
                    });
        }
        return mMakerPrivateKeyGetterExecutionMap;
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        if (mMakerPrivateKeySetterExecutionMap == null) {
            // Built lazily, like the getter map, adding the focus-position setter.
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();
            mMakerPrivateKeySetterExecutionMap
                    .put(MakerPrivateKey.FOOD_SHOT_FOCUS_POSITION, (value) -> setSeedPoint((PointF) value));
        }
        return mMakerPrivateKeySetterExecutionMap;
    }

    @Override
    protected void initializeMaker() {
        CLog.i(DEPTH_FOOD_PHOTO_TAG, "initializeMaker E");
        // Takes both callback locks, preview first, so no frame reaches a half-built node or
        // chain. releaseMaker uses the same order.
        mPreviewProcessLock.lock();
        mPreviewDepthProcessLock.lock();
        try {
            // The node is sized from the preview and depth callback sizes and reports regions to
            // mDepthFoodCallback.
            mDepthFoodNode = NodeFactory.create(DepthFoodNodeBase.class, mMainPreviewCbSize,
                    mPreviewDepthCbImageSize, mDepthFoodCallback);
            mDepthFoodNode.initialize(true);
            mPreviewNodeChain = new NodeChain<Image, Image>(new NodeChain.Key<Image, Image>(1,
                    Node.PORT_TYPE_PREVIEW) {
            }); // for preview image
            mPreviewNodeChain.addNode(mDepthFoodNode, DepthFoodNodeBase.class, Node.PORT_TYPE_PREVIEW);
        } finally {
            mPreviewDepthProcessLock.unlock();
            mPreviewProcessLock.unlock();
        }
        // Turns on the food-maker and preview-depth repeating keys only after the node exists.
        mRepeatingModeManager.enableRepeatingKey(PhotoMakerRepeatingModeManager.REPEATING_KEY_FOOD_MAKER, true);
        mRepeatingModeManager.enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_PREVIEW_DEPTH, true);
        CLog.i(DEPTH_FOOD_PHOTO_TAG, "initializeMaker X");
    }

    @Override
    protected void onPreviewResult(CaptureResult preview, CamCapability cap) {
        // Runs only while DETECT_AF is active. checkAfState returns true at most once per
        // detection, because it stores a single result.
        if (mFoodResultRegionSequencer.isValidSequence(DETECT_AF)) {
            if (mAfDetector.checkAfState(preview)) {
                AfDetector.AfResult afResult = mAfDetector.getAfResult();
                if (afResult != null) {
                    switch (afResult.afState) {
                        case CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED:
                        case CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED:
                            try {
                                mFoodResultRegionSequencer.endSequence(DETECT_AF);
                                // Passes the AF result as GET_DATA's data, which is where both
                                // callbacks read the timestamp gate.
                                mFoodResultRegionSequencer.startSequence(GET_DATA, afResult);
                            } catch (IllegalArgumentException | InvalidOperationException e) {
                                CLog.w(DEPTH_FOOD_PHOTO_TAG, "onPreviewResult - " + e);
                            }
                            break;
                        // Any settled state other than the two focused ones lands here, for
                        // example NOT_FOCUSED_LOCKED. Scan states never produce a result.
                        default:
                            // Send default region if AF did not focus
                            FoodNodeBase foodNode = mDepthFoodNode;
                            FoodEventCallback foodEventCallback = mMakerCallbackManager.getFoodEventCallback();
                            if (foodNode != null && foodEventCallback != null) {
                                int[] defaultRegion = foodNode.getDefaultFoodResultRegion();
                                if (defaultRegion != null) {
                                    foodEventCallback.onFoodResultRegion(defaultRegion, mCamDevice);
                                }
                            }
                            // Clearing here means GET_DATA never starts, so the callbacks do not
                            // feed the node for this seed point.
                            mFoodResultRegionSequencer.clearSequence();
                            break;
                    }
                }
            }
        }
    }

    @Override
    protected void releaseMaker() {
        CLog.i(DEPTH_FOOD_PHOTO_TAG, "releaseMaker");
        mPreviewProcessLock.lock();
        mPreviewDepthProcessLock.lock();
        try {
            // Clears under both locks so no callback sees a valid GET_DATA step after the node is
            // gone.
            mFoodResultRegionSequencer.clearSequence();
            if (mPreviewNodeChain != null) {
                mPreviewNodeChain.release();
                mPreviewNodeChain = null;
            }
            // Dropping the node makes the focus-position getter return null.
            mDepthFoodNode = null;
        } finally {
            mPreviewDepthProcessLock.unlock();
            mPreviewProcessLock.unlock();
        }
    }

    @Override
    public int getMakerShootingMode() {
        return 9;
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return DEPTH_FOOD_PHOTO_TAG;
    }

    private static final String DETECT_AF = "DETECT_AF";
    private static final String GET_DATA = "GET_DATA";
    private static final String GET_PREVIEW = "GET_PREVIEW";
    private static final String GET_PREVIEW_DEPTH = "GET_PREVIEW_DEPTH";
    private final Sequencer mFoodResultRegionSequencer = new Sequencer("FoodResultRegionSequencer",
            DETECT_AF, GET_DATA);

    private DepthFoodNodeBase mDepthFoodNode;
    private NodeChain<Image, Image> mPreviewNodeChain;
    private final AfDetector mAfDetector = new AfDetector();

    /**
     * Holds AF detection state shared by the camera result path and the sequencer callbacks. Every
     * access is synchronized.
     */
    private static class AfDetector {
        private boolean mDetectionStarted;
        private boolean mAfTriggered;
        /**
         * Waits for a result whose AF trigger is START, then records the first later result that
         * has a state and timestamp and is not scanning.
         */
        private synchronized boolean checkAfState(CaptureResult preview) {
            if (!mDetectionStarted) {
                return false;
            }
            if (!mAfTriggered) {
                // Latched: once true, it stays true until enableDetection resets it.
                mAfTriggered =
                        Objects.equals(SemCaptureResult.get(preview, CaptureResult.CONTROL_AF_TRIGGER),
                                CaptureResult.CONTROL_AF_TRIGGER_START);
            }
            if (mAfTriggered && mAfResult == null) {
                Integer afState = SemCaptureResult.get(preview, CaptureResult.CONTROL_AF_STATE);
                Long timeStamp = SemCaptureResult.get(preview, CaptureResult.SENSOR_TIMESTAMP);
                // For example, after a START trigger, results in ACTIVE_SCAN are skipped. The
                // first FOCUSED_LOCKED result with timestamp 5000 is stored and true is returned.
                // Later calls return false.
                if (afState != null && timeStamp != null &&
                        !Objects.equals(afState, CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN) &&
                        !Objects.equals(afState, CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN)) {
                    mAfResult = new AfResult(afState, timeStamp);
                    CLog.i(DEPTH_FOOD_PHOTO_TAG, "AF Result Detected - state %d, timeStamp %d",
                            mAfResult.afState, mAfResult.timeStamp);
                    return true;
                }
            }
            return false;
        }

        /**
         * Used by the sequencer callbacks when DETECT_AF starts and completes.
         */
        private synchronized void enableDetection(boolean enable) {
            mAfTriggered = false;
            mAfResult = null;
            mDetectionStarted = enable;
        }

        synchronized AfResult getAfResult() {
            return mAfResult;
        }

        private AfResult mAfResult;

        private static class AfResult {
            private final int afState;
            private final long timeStamp;

            private AfResult(int state, long stamp) {
                afState = state;
                timeStamp = stamp;
            }
        }
    }

    // For getting result region after the AF state is determined
    private final FoodNodeBase.NodeCallback mDepthFoodCallback =
            new FoodNodeBase.NodeCallback() {
                @Override
                public void onFoodResultRegion(int[] resultRegion) {
                    // Copies the device once, so one non-null reference is both checked and
                    // passed. No region is sent without a device or a registered food callback.
                    CamDevice camDevice = mCamDevice;
                    if (camDevice != null) {
                        Optional.ofNullable(mMakerCallbackManager.getFoodEventCallback()).ifPresent(
                                foodEventCallback -> foodEventCallback.onFoodResultRegion(resultRegion,
                                        camDevice));
                    }
                }
            };
}
