/*
 * Adds preview analysis to slow-motion video by feeding main preview callback frames, in
 * YUV_420_888, through a background node chain holding an event-detection node and an ArcPalmNode,
 * whose results reach the app through the two callback objects held as fields. initializeMaker
 * builds the nodes and chain, handlePreviewImage runs frames through it, and releaseMaker drops
 * them; these and the record prepare hooks share mPreviewProcessLock, so frame processing never
 * overlaps building or teardown. Private-key maps route palm and event-detection settings to the
 * nodes, and the two repeating-count methods choose which streams run at which fraction of the AE
 * target rate.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.media.Image;
import android.os.Handler;
import android.util.Rational;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.container.FrameRate;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.eventDetection.EventDetectNodeBase;
import com.samsung.android.camera.core2.node.palm.ArcPalmNode;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

class SlowMotionVideoMaker extends SlowMotionVideoMakerBase {

    private static final CLog.Tag SLOW_MOTION_VIDEO_TAG = new CLog.Tag("SlowMotionVideoMaker");

    /**
     * Built in initializeMaker and cleared in releaseMaker; handlePreviewImage sends each preview
     * frame through it.
     */
    private MakerUtils.BgNodeChainExecutor mSlowMotionBgNodeChainExecutor;
    /**
     * Created in initializeMaker and set to null in releaseMaker; the repeating-count methods
     * check for null before calling isActivated, while the setters and record hooks call the nodes
     * directly and so need initializeMaker to have run first.
     */
    private EventDetectNodeBase mEventDetectNode;
    private ArcPalmNode mArcPalmNode;
    /**
     * Created once per maker and holding a reference back to it, so each result is dispatched with
     * the device and callback manager current at that moment.
     */
    private final EventDetectNodeBase.NodeCallback mEventDetectNodeCallback = new SlowMotionVideoMaker$1(this);
    private final ArcPalmNode.NodeCallback mPalmNodeCallback = new SlowMotionVideoMaker$2(this);

    public static CLog.Tag getSlowMotionVideoTag() {
        return SLOW_MOTION_VIDEO_TAG;
    }

    /**
     * Casts the value to boolean, so a null or non-Boolean value throws, and applies the
     * palm-detection repeating key with it.
     */
    private Integer applyPalmDetectionEnabledValue(Object value) throws CamAccessException {
        return applyRepeatingKey(VideoMakerBase.VideoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION, (boolean) value);
    }

    /**
     * Sets the palm node mode from the int value first, then applies the palm-detection repeating
     * key with whatever setMode returns.
     */
    private Integer applyPalmDetectionModeValue(Object value) throws CamAccessException {
        return applyRepeatingKey(VideoMakerBase.VideoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION,
                mArcPalmNode.setMode((int) value));
    }

    /**
     * Maps true to mode 2 and false to mode 0 on the palm node; unlike
     * applyPalmDetectionEnabledValue it leaves the repeating key alone.
     */
    private void updatePalmDetectionEnabled(Object propertyValue) {
        mArcPalmNode.setMode((boolean) propertyValue ? 2 : 0);
    }

    /**
     * Passes the flag as the first initializeNode argument, with false as the second.
     */
    private void updateSlowMotionEventDetectEnabled(Object propertyValue) {
        mEventDetectNode.initializeNode((Boolean) propertyValue, false);
    }

    /**
     * The value must be an Integer here and a Long for the interval setter below, otherwise the
     * cast throws.
     */
    private void updatePalmDeviceOrientation(Object value) {
        mArcPalmNode.setDeviceOrientation((Integer) value);
    }

    private void updatePalmDetectionInterval(Object value) {
        mArcPalmNode.setInterval((Long) value);
    }

    /**
     * Runs only when lockIfFlagEnabled grants the lock; otherwise the frame is skipped. Each frame
     * gets a fresh empty ExtraBundle, and the lock is released in finally even if the chain
     * throws.
     */
    private void handlePreviewImage(Image image, final CamCapability capability) {
        if (mPreviewProcessLock.lockIfFlagEnabled()) {
            try {
                mSlowMotionBgNodeChainExecutor.execute(image, new ExtraBundle());
            } finally {
                mPreviewProcessLock.unlock();
            }
        }
    }

    /**
     * Built lazily once: the parent's map is taken and the two palm keys are added to it,
     * replacing any parent entries for them; later calls return the same cached map.
     */
    @Override
    public HashMap<MakerPrivateKey<?>, ApplyRepeatingKeyExecutor<Object, Integer>> getApplyRepeatingKeyExecutionMap() {
        if (mApplyRepeatingKeyExecutionMap == null) {
            mApplyRepeatingKeyExecutionMap = super.getApplyRepeatingKeyExecutionMap();
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION, this::applyPalmDetectionEnabledValue);
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.PALM_DETECTION_MODE, this::applyPalmDetectionModeValue);
        }
        return mApplyRepeatingKeyExecutionMap;
    }

    /**
     * Same lazy pattern; ENABLE_PALM_DETECTION is also in the repeating-key map, so through this
     * map that key only switches the node mode, while through the other it applies the repeating
     * key.
     */
    @Override
    public HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        if (mMakerPrivateKeySetterExecutionMap == null) {
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION, this::updatePalmDetectionEnabled);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_SLOWMOTION_EVENT_DETECT, this::updateSlowMotionEventDetectEnabled);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION, this::updatePalmDeviceOrientation);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_INTERVAL, this::updatePalmDetectionInterval);
        }
        return mMakerPrivateKeySetterExecutionMap;
    }

    public SlowMotionVideoMaker(Class<?> clazz, Context context, Handler handler) {
        super(clazz, context, handler);

        // Main preview callback frames arrive as YUV_420_888 and are routed to handlePreviewImage.
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mCamDeviceMainPreviewCallback = this::handlePreviewImage;
    }

    /**
     * Preview-only setup: the record surface and event-driven keys stay off, while the preview,
     * both extra previews, the main callback and palm detection run at RATIO_MAX_PREVIEW_FPS when
     * their surface or callback exists or the palm node is active.
     */
    @Override
    public MakerRepeatingModeManager.HighSpeedRepeatingCount calculateSlowMotionPreviewRepeatingCnt(final int maxAeTargetFps) {
        CLog.i(TAG, "calculateSlowMotionPreviewRepeatingCnt - maxAeTargetFps(%d), previewFps(%d)",
                maxAeTargetFps, mSlowMotionPreviewFps);

        // The AE ceiling must reach at least 120 or the preview rate, whichever is higher; with
        // preview 30 the floor is 120, so maxAeTargetFps 100 throws.
        final int minAeTargetFps = Math.max(120, mSlowMotionPreviewFps);
        if (maxAeTargetFps < minAeTargetFps) {
            throw new IllegalArgumentException(String.format(Locale.UK,
                    "calculateSlowMotionPreviewRepeatingCnt fail - wrong maxAeTargetFps(%d), which is less than minFps(%d)",
                    maxAeTargetFps, minAeTargetFps));
        }

        enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_FIRST_RECORD_SURFACE, false);
        enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_PREVIEW_SURFACE, FrameRate.RATIO_MAX_PREVIEW_FPS,
                getMainPreviewSurface() != null);
        enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_FIRST_EXTRA_PREVIEW_SURFACE, FrameRate.RATIO_MAX_PREVIEW_FPS,
                getFirstExtraPreviewSurface() != null);
        enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_SECOND_EXTRA_PREVIEW_SURFACE, FrameRate.RATIO_MAX_PREVIEW_FPS,
                getSecondExtraPreviewSurface() != null);
        enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_MAIN_PREVIEW_CALLBACK, FrameRate.RATIO_MAX_PREVIEW_FPS,
                mMainPreviewCallback != null);
        enableRepeatingKey(VideoMakerBase.VideoMakerRepeatingModeManager.REPEATING_KEY_EVENT_DRIVEN, false);
        enableRepeatingKey(VideoMakerBase.VideoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION, FrameRate.RATIO_MAX_PREVIEW_FPS,
                mArcPalmNode != null && mArcPalmNode.isActivated());

        // Integer division of AE ceiling by preview rate: 240 over 30 gives 8, and 240 over 60
        // gives 4.
        return mRepeatingModeManager.calculateHighSpeedRepeatingCount(maxAeTargetFps / mSlowMotionPreviewFps);
    }

    /**
     * Recording setup: the record surface runs at full rate, the preview and extra previews at
     * previewFps/maxAeTargetFps, and the main callback, event-driven and palm keys at
     * previewCbFps/maxAeTargetFps, each enabled only when its target exists or its node is active.
     */
    @Override
    public MakerRepeatingModeManager.HighSpeedRepeatingCount calculateSlowMotionRecordRepeatingCnt(final int maxAeTargetFps) {
        final Integer samsungControlAvailableSMPreviewCallbackStreamFps = mCamDevice.getCamCapability()
                .getSamsungControlAvailableSMPreviewCallbackStreamFps();
        // When the capability reports no callback stream rate, the preview callback runs at the
        // preview rate.
        final int previewCbFps = Optional.ofNullable(samsungControlAvailableSMPreviewCallbackStreamFps)
                .orElse(mSlowMotionPreviewFps);
        CLog.i(TAG, "calculateSlowMotionRecordRepeatingCnt - maxAeTargetFps(%d), previewFps(%d), SMPreviewCallbackStreamFps(%s), previewCbFps(%d)",
                maxAeTargetFps, mSlowMotionPreviewFps, samsungControlAvailableSMPreviewCallbackStreamFps, previewCbFps);

        // The floor is the largest of 120, the preview rate and the callback rate; with max 240,
        // preview 30 and callback 60 the floor is 120, so 240 passes.
        final int minAeTargetFps = Math.max(Math.max(120, mSlowMotionPreviewFps), previewCbFps);

        if (maxAeTargetFps < minAeTargetFps) {
            throw new IllegalArgumentException(String.format(Locale.UK,
                    "calculateSlowMotionRecordRepeatingCnt fail - wrong maxAeTargetFps(%d), which is less than minFps(%d)",
                    maxAeTargetFps, minAeTargetFps));
        }

        FrameRate recordFrameRate = FrameRate.RATIO_MAX_PREVIEW_FPS;

        // Looks up the FrameRate for each ratio, such as 30/240 for the preview and 60/240 for the
        // callback in the example above; the message names the ratio for the case where none
        // corresponds.
        final FrameRate previewFrameRate = FrameRate.getFrameRateOrThrow(new Rational(mSlowMotionPreviewFps, maxAeTargetFps),
                String.format(Locale.UK, "can't find previewFrameRate corresponding %s",
                        new Rational(mSlowMotionPreviewFps, maxAeTargetFps)));

        final FrameRate previewCbFrameRate = FrameRate.getFrameRateOrThrow(new Rational(previewCbFps, maxAeTargetFps),
                String.format(Locale.UK, "can't find previewCbFrameRate corresponding %s",
                        new Rational(previewCbFps, maxAeTargetFps)));

        enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_FIRST_RECORD_SURFACE, recordFrameRate,
                getFirstRecorderSurface() != null);
        enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_PREVIEW_SURFACE, previewFrameRate,
                getMainPreviewSurface() != null);
        enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_FIRST_EXTRA_PREVIEW_SURFACE, previewFrameRate,
                getFirstExtraPreviewSurface() != null);
        enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_SECOND_EXTRA_PREVIEW_SURFACE, previewFrameRate,
                getSecondExtraPreviewSurface() != null);
        enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_MAIN_PREVIEW_CALLBACK, previewCbFrameRate,
                mMainPreviewCallback != null);
        // Event detection gets frames only here, during recording, and only when its node exists
        // and isActivated; the preview path always turns this key off.
        enableRepeatingKey(VideoMakerBase.VideoMakerRepeatingModeManager.REPEATING_KEY_EVENT_DRIVEN, previewCbFrameRate,
                mEventDetectNode != null && mEventDetectNode.isActivated());
        enableRepeatingKey(VideoMakerBase.VideoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION,
                previewCbFrameRate, mArcPalmNode != null && mArcPalmNode.isActivated());

        // Same quotient of AE ceiling by preview rate as the preview path.
        return mRepeatingModeManager.calculateHighSpeedRepeatingCount(maxAeTargetFps / mSlowMotionPreviewFps);
    }

    /**
     * Fixed shooting-mode value reported for this maker.
     */
    @Override
    public int getMakerShootingMode() {
        return 13;
    }

    @Override
    public CLog.Tag getMakerTag() {
        return SLOW_MOTION_VIDEO_TAG;
    }

    /**
     * Runs under the full lock so that no preview frame is processed while the nodes and executor
     * are being replaced. The event node comes from NodeFactory with the preview callback size and
     * capability, the palm node is constructed directly with the same size, both are added to one
     * background-preview chain, event detection first, and the executor wraps that chain with the
     * callback size.
     */
    @Override
    public void initializeMaker(CamCapability camCapability) {
        CLog.i(SLOW_MOTION_VIDEO_TAG, "initializeMaker E");
        mPreviewProcessLock.lock();
        try {
            mEventDetectNode = NodeFactory.create(EventDetectNodeBase.class,
                    new EventDetectNodeBase.EventDetectionInitParam(mMainPreviewCbSize, camCapability),
                    mEventDetectNodeCallback);

            mArcPalmNode = new ArcPalmNode(mMainPreviewCbSize, camCapability, mPalmNodeCallback);

            NodeChain nodeChain = new NodeChain<>(new NodeChain.Key<ImageBuffer, Void>(2, Node.PORT_TYPE_BACKGROUND_PREVIEW) {
            });
            nodeChain.addNode(mEventDetectNode, EventDetectNodeBase.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            nodeChain.addNode(mArcPalmNode, ArcPalmNode.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);

            mSlowMotionBgNodeChainExecutor = new MakerUtils.BgNodeChainExecutor(nodeChain, mMainPreviewCbSize);
        } finally {
            mPreviewProcessLock.unlock();
        }
        CLog.i(SLOW_MOTION_VIDEO_TAG, "initializeMaker X");
    }

    /**
     * Requests the main preview callback only when the capability does not set the
     * disable-preview-callback flag; with it set, the collector gets null for the main callback,
     * and the second entry is null in both cases.
     */
    @Override
    public SessionConfig.PreviewCbConfigCollector createPreviewCbConfig() {
        final CamCapability camCapability = mCamDevice.getCamCapability();
        final SessionConfig.ImageCbConfig mainPreviewCb;

        if (!camCapability.getSamsungFeatureChsDisablePreviewCb()) {
            mainPreviewCb = new SessionConfig.ImageCbConfig(mMainPreviewCbImageFormat, mMainPreviewCbSize, mMainPreviewCbOption);
        } else {
            mainPreviewCb = null;
        }

        return new SessionConfig.PreviewCbConfigCollector(mainPreviewCb, null);
    }

    /**
     * Prepares event detection before record repeating starts, as prepareStopRecordRepeating
     * releases it before it stops; both do nothing when lockIfFlagEnabled does not grant the lock,
     * and both need the node built by initializeMaker.
     */
    @Override
    public void prepareStartRecordRepeating() {
        if (mPreviewProcessLock.lockIfFlagEnabled()) {
            try {
                mEventDetectNode.initEventDetection();
            } finally {
                mPreviewProcessLock.unlock();
            }
        }
    }

    @Override
    public void prepareStopRecordRepeating() {
        if (mPreviewProcessLock.lockIfFlagEnabled()) {
            try {
                mEventDetectNode.releaseEventDetection();
            } finally {
                mPreviewProcessLock.unlock();
            }
        }
    }

    /**
     * Tears down under the full lock, releasing and clearing the executor and clearing both nodes
     * so no frame is processed mid-teardown; the parent release runs only after the lock is freed.
     */
    @Override
    public void releaseMaker(CamCapability camCapability) {
        CLog.i(SLOW_MOTION_VIDEO_TAG, "releaseMaker");
        mPreviewProcessLock.lock();
        try {
            if (mSlowMotionBgNodeChainExecutor != null) {
                mSlowMotionBgNodeChainExecutor.release();
                mSlowMotionBgNodeChainExecutor = null;
            }
            if (mEventDetectNode != null) {
                mEventDetectNode = null;
            }
            if (mArcPalmNode != null) {
                mArcPalmNode = null;
            }
        } finally {
            mPreviewProcessLock.unlock();
        }
        super.releaseMaker(camCapability);
    }
}
