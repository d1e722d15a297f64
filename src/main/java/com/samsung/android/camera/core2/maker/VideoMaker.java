/*
 * Sets up a video-mode maker that sends each YUV preview frame through a node chain holding a
 * palm-detection node, then passes the frame on to the registered preview callback.
 * initializeMaker builds the palm node and its chain under mPreviewProcessLock, and releaseMaker
 * tears them down under the same lock before calling super. The key tables map private keys to
 * setters and repeating-request appliers, and most of them act on the palm node, so they rely on
 * initializeMaker having created it. Palm results come back through mPalmNodeCallback and go to
 * the palm detection event callback together with the current camera device.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.callback.PalmDetectionEventCallback;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.FrameRate;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.palm.ArcPalmNode;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.HashMap;
import java.util.Optional;
import java.util.function.Consumer;

class VideoMaker extends VideoMakerBase {

    private static final CLog.Tag VIDEO_TAG = new CLog.Tag("VideoMaker");

    private ArcPalmNode mArcPalmNode;

    /**
     * Receives results from the palm node. mCamDevice is read once into a local, so the null check
     * and the device handed to the listener are the same object even if the field changes
     * meanwhile. The result is dropped silently when there is no device or no palm detection
     * callback is registered.
     */
    private final ArcPalmNode.NodeCallback mPalmNodeCallback = new ArcPalmNode.NodeCallback() {
        @Override
        public void onPalmRect(@NonNull Long timeStamp, @Nullable Rect normalizedRect) {
            CamDevice camDevice = mCamDevice;
            if (camDevice == null) {
                return;
            }
            Optional.ofNullable(mMakerCallbackManager.getPalmDetectionEventCallback()).ifPresent(
                    c -> firePalmDetection(timeStamp, normalizedRect, camDevice, c));
        }
    };

    /**
     * Wraps the palm node chain. It is created in initializeMaker and released and nulled in
     * releaseMaker, both while mPreviewProcessLock is held.
     */
    private MakerUtils.BgNodeChainExecutor mBgNodeChainExecutor;

    public VideoMaker(@NonNull Class<?> type, @NonNull Context context, @NonNull Handler handler) {
        super(type, context, handler);
        // The preview stream is YUV_420_888, the format the palm chain is fed with, while the
        // three picture outputs are JPEG.
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
        mSecondCompPicCbImageFormat = ImageFormat.JPEG;
        mThirdCompPicCbImageFormat = ImageFormat.JPEG;

        // Routes every main preview frame from the device into processPreviewFrame.
        mCamDeviceMainPreviewCallback = this::processPreviewFrame;
    }

    @Override
    @NonNull
    public HashMap<MakerPrivateKey<?>, ApplyRepeatingKeyExecutor<Object, Integer>> getApplyRepeatingKeyExecutionMap() {
        // The map is built lazily on the first call by extending the parent's map. Later calls
        // return the same instance, so the palm and extra-surface entries are added only once.
        if (mApplyRepeatingKeyExecutionMap == null) {
            mApplyRepeatingKeyExecutionMap = super.getApplyRepeatingKeyExecutionMap();

            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION,
                    this::applyPalmDetectionEnabled);

            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.FIRST_EXTRA_SURFACE_UPDATING_RATE,
                    this::applyFirstExtraSurfaceRate);

            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.SECOND_EXTRA_SURFACE_UPDATING_RATE,
                    this::applySecondExtraSurfaceRate);

            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.PALM_DETECTION_MODE,
                    this::applyPalmDetectionMode);
        }

        return mApplyRepeatingKeyExecutionMap;
    }

    @Override
    @NonNull
    public HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        // Same lazy, build-once pattern as the repeating-key map.
        if (mMakerPrivateKeySetterExecutionMap == null) {
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();

            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION,
                    this::setPalmDetectionEnabled);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION,
                    this::setDeviceOrientation);
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_INTERVAL,
                    this::setPalmDetectionInterval);
        }
        return mMakerPrivateKeySetterExecutionMap;
    }

    @Override
    public int getMakerShootingMode() {
        return 3;
    }

    @Override
    @NonNull
    public CLog.Tag getMakerTag() {
        return VIDEO_TAG;
    }

    @Override
    public void initializeMaker(@NonNull CamCapability camCapability) {
        super.initializeMaker(camCapability);

        CLog.i(VIDEO_TAG, "initializeMaker E");

        // Holding the lock keeps processPreviewFrame from seeing a palm node without its executor.
        mPreviewProcessLock.lock();
        try {
            // The node and the executor are both built with the current main preview callback
            // size, so their frame dimensions agree.
            mArcPalmNode = new ArcPalmNode(mMainPreviewCbSize, camCapability, mPalmNodeCallback);

            NodeChain nodeChain = new NodeChain<ImageBuffer, Void>(
                    new NodeChain.Key<ImageBuffer, Void>(2, Node.PORT_TYPE_BACKGROUND_PREVIEW) {});
            // The node is attached on the same background preview port that the chain key
            // declares.
            nodeChain.addNode(mArcPalmNode, ArcPalmNode.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);

            mBgNodeChainExecutor = new MakerUtils.BgNodeChainExecutor(nodeChain, mMainPreviewCbSize);
        } finally {
            mPreviewProcessLock.unlock();
        }

        CLog.i(VIDEO_TAG, "initializeMaker X");
    }

    @Override
    public void releaseMaker(@NonNull CamCapability camCapability) {
        CLog.i(VIDEO_TAG, "releaseMaker");
        mPreviewProcessLock.lock();
        try {
            // The null check lets release run safely when initialization never happened or when
            // release is called a second time.
            if (mBgNodeChainExecutor != null) {
                mBgNodeChainExecutor.release();
                mBgNodeChainExecutor = null;
            }
            mArcPalmNode = null;
        } finally {
            mPreviewProcessLock.unlock();
        }
        // The parent is released only after the local chain is gone, and outside the lock.
        super.releaseMaker(camCapability);
    }

    private Integer applyFirstExtraSurfaceRate(Object updateRate) {
        return setFirstExtraSurfaceUpdateRate((FrameRate) updateRate);
    }

    private Integer applySecondExtraSurfaceRate(Object updateRate) {
        return setSecondExtraSurfaceUpdateRate((FrameRate) updateRate);
    }

    /**
     * The mode is applied to the node first, and setMode's return value becomes the value of the
     * palm repeating key. The cast requires an Integer.
     */
    private Integer applyPalmDetectionMode(Object mode) throws CamAccessException {
        return applyRepeatingKey(VideoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION,
                mArcPalmNode.setMode((int) mode));
    }

    /**
     * Uses the same repeating key as the mode path, but passes the boolean through directly.
     */
    private Integer applyPalmDetectionEnabled(Object enabled) throws CamAccessException {
        return applyRepeatingKey(VideoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION,
                (boolean) enabled);
    }

    private void setPalmDetectionEnabled(Object enabled) {
        // Maps true to mode 2 and false to mode 0 through the same setMode used by
        // applyPalmDetectionMode.
        mArcPalmNode.setMode((boolean) enabled ? 2 : 0);
    }

    private void setDeviceOrientation(Object orientation) {
        mArcPalmNode.setDeviceOrientation((Integer) orientation);
    }

    private void setPalmDetectionInterval(Object interval) {
        mArcPalmNode.setInterval((Long) interval);
    }

    private void processPreviewFrame(@NonNull Image image, CamCapability camCapability) {
        // When lockIfFlagEnabled returns false, the frame is skipped entirely, and the preview
        // callback is not called either.
        if (mPreviewProcessLock.lockIfFlagEnabled()) {
            try {
                // A fresh ExtraBundle is made for each frame, and the chain runs before the frame
                // is handed to the app callback.
                mBgNodeChainExecutor.execute(image, new ExtraBundle());
                // Dispatch callback.
                CallbackHelper.PreviewCallbackHelper.onPreviewFrame
                        (VIDEO_TAG, mMainPreviewCallback, image, mCamDevice);
            } finally {
                mPreviewProcessLock.unlock();
            }
        }
    }

    /**
     * Invoked only from mPalmNodeCallback, once a device and a listener are both present.
     */
    private static void firePalmDetection(@NonNull Long timeStamp, @Nullable Rect rect, @NonNull CamDevice camDevice,
                                          @NonNull PalmDetectionEventCallback callback) {
        callback.onPalmDetection(timeStamp, rect, camDevice);
    }
}
