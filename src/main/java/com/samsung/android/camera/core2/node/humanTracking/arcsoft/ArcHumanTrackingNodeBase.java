/*
 * Runs an Arc human tracking library through native commands on each preview frame. Construction
 * reads lens facing and sensor orientation from the capability and enables every supported mode.
 * onInitialized must succeed with the native INIT command before frames are processed. After that,
 * processPreview hands each image's native context to the library. Results come back through a
 * registered native callback. They are either cached in protected fields or passed straight to the
 * client NodeCallback, depending on mIsFrTrackingActivated. Orientation and mode changes are
 * pushed to the native side as they happen.
 */
package com.samsung.android.camera.core2.node.humanTracking.arcsoft;

import android.graphics.Rect;
import android.media.Image;
import android.util.Size;

import app.beltetra.AppUtils;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraPreviewInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.humanTracking.HumanTrackingMode;
import com.samsung.android.camera.core2.node.humanTracking.HumanTrackingNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.NativeUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Base node for HumanTracking nodes
 */
public abstract class ArcHumanTrackingNodeBase extends HumanTrackingNodeBase {
    /**
     * Key under which the native side posts tracking results; it matches the entry registered in
     * mNativeCallbacks.
     */
    protected static final int NATIVE_CALLBACK_HUMAN_TRACKING_DATA = 1;

    /**
     * Command ids 100 to 103 and their argument classes must match the native handler's
     * signatures. For example, INIT takes preview size, lens facing and mode config in that order.
     */
    protected static final NativeNode.Command<Boolean> NATIVE_COMMAND_INIT =
            new NativeNode.Command<Boolean>(100, Size.class, Integer.class, Integer.class) {
            };
    protected static final NativeNode.Command<Integer> NATIVE_COMMAND_PROCESS =
            new NativeNode.Command<Integer>(101, Long.class, ExtraPreviewInfo.class) {
            };

    protected static final NativeNode.Command<Void> NATIVE_COMMAND_SET_DEVICE_ORIENTATION =
            new NativeNode.Command<Void>(102, Integer.class, Integer.class) {
            };
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_SET_MODE_CONFIG =
            new NativeNode.Command<Void>(103, Integer.class) {
            };
    /**
     * Decides where native results go: true caches them in the fields below, false forwards them
     * to mNodeCallback. In this class the flag changes only if a subclass overrides
     * setFrTrackingActivated.
     */
    protected boolean mIsFrTrackingActivated = false;
    protected byte[] mHumanInfo = null;
    protected Rect[] mNormalizedFaces = null;
    protected Rect[] mNormalizedBodies = null;
    protected List<HumanTrackingMode> mSupportModeConfigs;
    protected int mModeConfig;
    private final Size mPreviewSize;
    private final int mLensFacing;
    private final int mSensorOrientation;
    private final NodeCallback mNodeCallback;
    /**
     * Integer.MIN_VALUE marks that setDeviceOrientation has not been called yet.
     * getDeviceOrientation returns it as-is until then.
     */
    private int mDeviceOrientation = Integer.MIN_VALUE;

    /**
     * Create base node for HumanTracking nodes
     */
    public ArcHumanTrackingNodeBase(int nodeId, CLog.Tag nodeTag, HumanTrackingInitParam humanTrackingInitParam,
            NodeCallback callback) {
        super(nodeId, nodeTag, true);

        // The callback is registered before the null checks and field assignments below.
        // mNodeCallback is read only when native code posts an event.
        mNativeCallbacks.put(NATIVE_CALLBACK_HUMAN_TRACKING_DATA,
                new NativeNode.NativeCallback<byte[], Rect[], Rect[]>() {
                    @Override
                    public void onPostEventFromNative(byte[] humanInfo, Rect[] normalizedFaces, Rect[] normalizedBodies) {
                        if (mIsFrTrackingActivated) {
                            mHumanInfo = humanInfo;
                            mNormalizedFaces = normalizedFaces;
                            mNormalizedBodies = normalizedBodies;
                            // Logging dereferences all three arrays, so it assumes native never
                            // posts null in the FR tracking path.
                            CLog.i(getNodeTag(), "NATIVE_CALLBACK_HUMAN_TRACKING_DATA: mHumanInfo.length=%d, mNormalizedFaces.length=%d, mNormalizedBodies.length=%d",
                                    mHumanInfo.length, mNormalizedFaces.length, mNormalizedBodies.length);
                        } else {
                            mNodeCallback.onHumanTrackingData(humanInfo, normalizedFaces, normalizedBodies);
                        }
                    }
                });

        // These checks reject a null tag, init param or callback. A null capability is not covered
        // here and would fail on the sensor orientation call.
        ConditionChecker.checkNotNull(nodeTag, "nodeTag");
        ConditionChecker.checkNotNull(humanTrackingInitParam, "humanTrackingInitParam");
        ConditionChecker.checkNotNull(callback, "callback");

        mPreviewSize = humanTrackingInitParam.previewSize;
        mLensFacing = AppUtils.getLensFacingValue(humanTrackingInitParam.camCapability);
        mSensorOrientation = Objects.requireNonNull(humanTrackingInitParam.camCapability.getSensorOrientation());
        mNodeCallback = callback;

        mSupportModeConfigs = List.of(HumanTrackingMode.FACE, HumanTrackingMode.BODY, HumanTrackingMode.TRS,
                HumanTrackingMode.MOUTH, HumanTrackingMode.FACE2D, HumanTrackingMode.VEE, HumanTrackingMode.HAND);
        // The default config is the sum of all seven mode values, meaning every supported mode
        // starts enabled. setModeConfig later compares against this value.
        mModeConfig = mSupportModeConfigs.stream().mapToInt(HumanTrackingMode::getValue).sum();

    }

    /**
     * Tests whether any bit of the mode's value is set in the flag word. For example, a flag of 0
     * disables every mode.
     */
    public static boolean isModeEnabled(int modeConfigFlag, HumanTrackingMode trackingMode) {
        return (modeConfigFlag & trackingMode.getValue()) != 0;
    }

    @Override
    public int getDeviceOrientation() {
        return mDeviceOrientation;
    }

    @Override
    public int getModeConfig() {
        return mModeConfig;
    }

    @Override
    public synchronized void onInitialized(Map<NativeNode.Command<?>, Object[]> configs) {
        // INIT receives the current mModeConfig, so a setModeConfig call made before
        // initialization takes effect here. A false result aborts initialization, and
        // super.onInitialized is never reached.
        if (!nativeCall(NATIVE_COMMAND_INIT, mPreviewSize, mLensFacing, mModeConfig)) {
            throw new InvalidOperationException("onInitialized fail - init lib fail");
        }
        super.onInitialized(configs);
    }

    @Override
    public Image processPreview(Image image, ExtraBundle extraBundle) {
        // Locks the node so a frame is never processed concurrently with initialization, which is
        // also synchronized on this.
        synchronized (this) {
            try {
                StrideInfo strideInfo = new StrideInfo(image);
                // The library receives the row stride and height slice rather than the plain width
                // and height, so padded buffers are read correctly.
                ExtraPreviewInfo previewInfo = new ExtraPreviewInfo(image.getTimestamp(), strideInfo.getRowStride(), strideInfo.getHeightSlice());
                int result = nativeCall(NATIVE_COMMAND_PROCESS, NativeUtils.getNativeContext(image), previewInfo);
                // A nonzero native result is only logged; the frame is still returned downstream.
                if (result != 0) CLog.e(getNodeTag(), "processPreview fail - process human tracking fail(%d)", result);
            } catch (InvalidOperationException e) {
                CLog.e(getNodeTag(), "processPreview fail - " + e);
                // Returning null instead of the image signals that this frame failed outright.
                return null;
            }
        }
        return image;
    }

    @Override
    public void setDeviceOrientation(int degree) {
        CLog.v(getNodeTag(), "setDeviceOrientation " + degree);
        mDeviceOrientation = degree;
        // The library receives both the raw device degree and the image orientation derived from
        // it, using lens facing and sensor orientation.
        tryNativeCall(NATIVE_COMMAND_SET_DEVICE_ORIENTATION, degree,
                ImageUtils.getImageOrientation(degree, mLensFacing, mSensorOrientation));
    }

    @Override
    public void setFrTrackingActivated(boolean val) {
    }

    @Override
    public void setModeConfig(int modeConfig) {
        // Keeps only supported modes whose bits appear in modeConfig, so unknown bits are dropped.
        // For example, modeConfig 0 gives value 0, which differs from the all-modes default and is
        // sent to native.
        int value = mSupportModeConfigs.stream().filter(mode -> isModeEnabled(modeConfig, mode))
                .mapToInt(HumanTrackingMode::getValue).sum();
        CLog.i(getNodeTag(), "setModeConfig: modeConfig = 0x%X", value);
        // Native is called only when the filtered value changes, so repeating the same config is a
        // no-op.
        if (value != mModeConfig) {
            mModeConfig = value;
            tryNativeCall(NATIVE_COMMAND_SET_MODE_CONFIG, value);
        }
    }
}
