/*
 * Drives a native scene detector through numbered commands. The init command takes the preview
 * size and lens facing and runs once when the node is initialized. After that, each admitted
 * background frame gets one process call, alongside mode and orientation updates and the
 * brightness and light condition of each preview result. The mode and detectable flag are
 * volatile, so a change made by a setter is seen by the next frame gate check on any thread.
 */
package com.samsung.android.camera.core2.node.sceneDetection.samsung.v1;

import android.hardware.camera2.CaptureResult;
import android.util.Size;

import app.beltetra.AppUtils;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.sceneDetection.SceneDetectionNodeBase;
import com.samsung.android.camera.core2.util.BufferInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Scene detection on background preview frames. The native detector reports each detected scene
 * through its callback, which goes on to the maker as onDetectScene. Frames are processed only
 * while a scene detect mode above 0 is set and the maker marks the preview detectable.
 */
public class SribSceneDetectionNode extends SceneDetectionNodeBase {
    private static final CLog.Tag SRIB_SCENE_DETECTION_V1_TAG = new CLog.Tag("V1/SribSceneDetectionNode");

    /**
     * The Boolean result says whether the native detector accepted the preview size and lens
     * facing; onInitialized throws on false.
     */
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_INIT =
            new NativeNode.Command<Boolean>(100, Size.class, Integer.class) {
            };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_PROCESS =
            new NativeNode.Command<Void>(101, BufferInfo.class) {
            };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_MODE =
            new NativeNode.Command<Void>(102, Integer.class) {
            };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_DEVICE_ORIENTATION =
            new NativeNode.Command<Void>(103, Integer.class) {
            };
    /**
     * Brightness value and light condition of the latest preview result.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_PREVIEW_INFO =
            new NativeNode.Command<Void>(104, Integer.class, Integer.class) {
            };
    /**
     * Native event id whose two payloads arrive as sceneIndex and sceneInfo.
     */
    private static final int NATIVE_CALLBACK_SCENE_DATA = 1;

    private final NodeCallback mNodeCallback;
    private final int mLensFacing;
    private final int mSensorOrientation;
    private volatile int mSceneDetectMode = 0;
    /**
     * Starts true, so frames can be processed before the first repeating result arrives, once a
     * mode above 0 is set.
     */
    private volatile boolean mIsDetectable = true;

    public SribSceneDetectionNode(SceneDetectionInitParam initParam, NodeCallback nodeCallback) {
        super(2500100, SRIB_SCENE_DETECTION_V1_TAG, true, initParam.previewSize);

        // The callback reads mNodeCallback when an event arrives, not when it is registered, so it
        // uses the callback assigned at the end of this constructor.
        mNativeCallbacks.put(NATIVE_CALLBACK_SCENE_DATA, new NativeNode.NativeCallback<Integer, long[], Void>() {
            @Override
            public void onPostEventFromNative(Integer sceneIndex, long[] sceneInfo, Void unused) {
                mNodeCallback.onDetectScene(sceneIndex, sceneInfo);
            }
        });

        ConditionChecker.checkNotNull(initParam.previewSize, "previewSize");
        ConditionChecker.checkNotNull(nodeCallback, "callback");

        mLensFacing = AppUtils.getLensFacingValue(initParam.camCapability);
        // requireNonNull throws if the capability reports no sensor orientation, so construction
        // fails instead of leaving setDeviceOrientation without a base angle.
        mSensorOrientation = Objects.requireNonNull(initParam.camCapability.getSensorOrientation());
        mNodeCallback = nodeCallback;
    }

    @Override
    public synchronized void onInitialized(Map<NativeNode.Command<?>, Object[]> pendingCalls) {
        // The mode and orientation set before initializing are replayed by super, after the init.
        if (!nativeCall(NATIVE_COMMAND_INIT, mPreviewSize, mLensFacing)) {
            // A failed init aborts before super runs, so the pending mode and orientation calls
            // are never replayed.
            throw new InvalidOperationException("onInitialized fail - init scene detection fail");
        }
        super.onInitialized(pendingCalls);
    }

    @Override
    public boolean needProcessBackgroundPreview() {
        // Example: after setSceneDetectMode(0) this is false whatever the base says. With mode 3
        // it is true only while the base agrees and the last onRepeatingCaptureResult passed
        // isDetectable true.
        return super.needProcessBackgroundPreview() && mSceneDetectMode > 0 && mIsDetectable;
    }

    @Override
    public void processBackgroundPreviewInternal(DirectBuffer in, ImageInfo imageInfo, ExtraBundle bundle) {
        try {
            // The buffer is described by the preview size from construction and by the stride of
            // this frame.
            nativeCall(NATIVE_COMMAND_PROCESS, new BufferInfo(in, mPreviewSize, imageInfo.getStrideInfo()));
        } catch (InvalidOperationException e) {
            // Failures are logged and swallowed, so one bad frame does not stop later frames.
            AppUtils.logErrorWithInvalidOp("processBackgroundPreviewInternal fail - ", e, getNodeTag());
        }
    }

    @Override
    public void setSceneDetectMode(int mode) {
        CLog.i(getNodeTag(), "setSceneDetectMode - %d", mode);
        // The mode is stored before the native call, so the frame gate follows the new mode
        // whatever tryNativeCall does with it.
        mSceneDetectMode = mode;
        tryNativeCall(NATIVE_COMMAND_SET_MODE, mode);
    }

    @Override
    public void setDeviceOrientation(int orientation) {
        CLog.v(getNodeTag(), "setDeviceOrientation - %d", orientation);
        // The native side gets the image orientation derived from sensor orientation, lens facing
        // and device orientation, not the raw device angle.
        tryNativeCall(NATIVE_COMMAND_SET_DEVICE_ORIENTATION,
                ImageUtils.getImageOrientation(mSensorOrientation, mLensFacing, orientation));
    }

    @Override
    public void onRepeatingCaptureResult(CaptureResult captureResult, boolean isDetectable) {
        // The flag is stored before the null check, so even a null result with isDetectable false
        // pauses frame processing.
        mIsDetectable = isDetectable;
        if (captureResult == null || !isDetectable) {
            return;
        }
        // A missing brightness or light condition is sent as 0. For example, no brightness with
        // light condition 2 sends (0, 2).
        int brightnessValue = Optional.ofNullable(
                SemCaptureResult.get(captureResult, SemCaptureResult.CONTROL_BRIGHTNESS_VALUE)).orElse(0);
        int lightCondition = Optional.ofNullable(
                SemCaptureResult.get(captureResult, SemCaptureResult.CONTROL_LIGHT_CONDITION)).orElse(0);
        tryNativeCall(NATIVE_COMMAND_SET_PREVIEW_INFO, brightnessValue, lightCondition);
    }
}
