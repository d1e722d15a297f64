/*
 * Background-preview node that passes preview frames to native palm detection and relays each
 * detected palm rectangle, with its id, to the caller's callback. setMode drives the lifecycle.
 * Mode 2 initializes the node if it is not yet activated and enables frame processing. Mode 0
 * deinitializes it. Mode 1 leaves the node's state alone, but because needProcessBackgroundPreview
 * requires mode 2, frames are skipped. Initialization sends the preview size to native code before
 * the base class finishes. Device orientation is converted to an image orientation using the lens
 * facing and sensor orientation captured at construction.
 */
package com.samsung.android.camera.core2.node.palm;

import app.beltetra.AppUtils;

import android.graphics.Rect;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.BackgroundPreviewNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import app.ar.drawing.CaptureStrings;

import java.util.Map;
import java.util.Objects;

public class ArcPalmNode extends BackgroundPreviewNodeBase<DirectBuffer> {
    private static final CLog.Tag ARC_PALM_TAG = new CLog.Tag("ArcPalmNode");
    // Native variables
    private static final NativeNode.Command<Void> NATIVE_COMMAND_INIT = new NativeNode.Command<Void>(101, Size.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_ORIENTATION = new NativeNode.Command<Void>(102, Integer.class) {};
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_PROCESS_PALM = new NativeNode.Command<Boolean>(103, DirectBuffer.class,
            StrideInfo.class,
            Long.class) {};
    /**
     * Id of the native event that carries a palm id and its rectangle.
     */
    private static final int NATIVE_CALLBACK_PALM_RECT_DATA = 1;

    private final NodeCallback mNodeCallback;
    private final int mLensFacing;
    private final int mSensorOrientation;
    /**
     * Read by needProcessBackgroundPreview and written by setMode, and volatile so a new mode is
     * visible to other threads at once. setMode accepts only 0, 1 and 2.
     */
    private volatile int mMode = 0;
    /**
     * MIN_VALUE means no orientation has been set yet, and getDeviceOrientation returns it until
     * setDeviceOrientation is called.
     */
    private int mDeviceOrientation = Integer.MIN_VALUE;
    /**
     * Passed as the second argument to initialize when mode 2 starts the node. Only the
     * four-argument constructor sets it.
     */
    private boolean mIsInitializationAsync = false;

    public interface NodeCallback {
        void onPalmRect(Long id, Rect palmRect);
    }

    public ArcPalmNode(Size previewSize, CamCapability camCapability, NodeCallback callback) {
        super(120, ARC_PALM_TAG, true, previewSize, 0L, DirectBuffer.class);

        // The listener reads mNodeCallback only when a native event is posted, not at
        // registration, so registering it before that field is assigned below does not matter
        // here.
        mNativeCallbacks.put(NATIVE_CALLBACK_PALM_RECT_DATA,
                new NativeNode.NativeCallback<Long, Rect, Void>() {
                    @Override
                    public void onPostEventFromNative(Long id, Rect palmRect, Void arg3) {
                        getNodeCallback(ArcPalmNode.this).onPalmRect(id, palmRect);
                    }
                });

        CLog.v(ARC_PALM_TAG, "ArcPalmNode - previewSize: %s, callback: %s", previewSize, callback);

        ConditionChecker.checkNotNull(previewSize, "previewSize");
        ConditionChecker.checkNotNull(callback, "callback");

        // Both capability values are required, and a null value makes construction throw
        // NullPointerException.
        this.mLensFacing = Objects.requireNonNull(camCapability.getLensFacing());
        this.mSensorOrientation = Objects.requireNonNull(camCapability.getSensorOrientation());
        this.mNodeCallback = callback;
    }

    public ArcPalmNode(Size previewSize, CamCapability camCapability, NodeCallback callback,
            boolean isInitializationAsync) {
        this(previewSize, camCapability, callback);
        this.mIsInitializationAsync = isInitializationAsync;
    }

    public static NodeCallback getNodeCallback(ArcPalmNode node) {
        return node.mNodeCallback;
    }

    public int getDeviceOrientation() {
        return mDeviceOrientation;
    }

    public int getMode() {
        return mMode;
    }

    @Override
    public boolean needProcessBackgroundPreview() {
        // Frames are processed only when the base-class conditions hold and the mode is 2, so
        // frames are skipped in modes 0 and 1.
        return super.needProcessBackgroundPreview() && (mMode == 2);
    }

    @Override
    public synchronized void onInitialized(Map<NativeNode.Command<?>, Object[]> parameterRecord) {
        nativeCall(NATIVE_COMMAND_INIT, mPreviewSize);
        super.onInitialized(parameterRecord);
    }

    @Override
    public void processBackgroundPreviewInternal(DirectBuffer directBuffer, ImageInfo newImageInfo, ExtraBundle cookie) {
        StrideInfo strideInfo = newImageInfo.getStrideInfo();

        try {
            CLog.v(ARC_PALM_TAG, "processBackgroundPreviewInternal - PreviewSize(%s), StrideInfo(%s)",
                    mPreviewSize.toString(), strideInfo.toString());
            // A false native result is only logged, with no retry and no callback. An
            // InvalidOperationException is also only logged, so neither case reaches the caller.
            boolean result = nativeCall(NATIVE_COMMAND_PROCESS_PALM, directBuffer, strideInfo, newImageInfo.getTimestamp());
            if (!result) {
                CLog.e(ARC_PALM_TAG, "processBackgroundPreviewInternal fail - process palm fail");
            }
        } catch (InvalidOperationException exception) {
            AppUtils.logErrorWithInvalidOp("processBackgroundPreviewInternal fail - ", exception, ARC_PALM_TAG);
        }
    }

    public void setDeviceOrientation(int deviceOrientation) {
        CLog.v(ARC_PALM_TAG, "setDeviceOrientation " + deviceOrientation);
        mDeviceOrientation = deviceOrientation;
        // Native code receives the image orientation derived from the device orientation, lens
        // facing and sensor orientation, not the raw device orientation that is stored.
        tryNativeCall(NATIVE_COMMAND_ORIENTATION,
                ImageUtils.getImageOrientation(mDeviceOrientation, mLensFacing, mSensorOrientation));
    }

    public boolean setMode(int mode) {
        AppUtils.logInfoWithInt("PALM_DETECTION_MODE: ", mode, ARC_PALM_TAG);
        mMode = mode;
        // Returns true only for mode 2. Repeating mode 2 while the node is ACTIVATED does not
        // initialize it again.
        switch (mode) {
            case 2:
                if (mState != Node.State.ACTIVATED) {
                    initialize(true, mIsInitializationAsync);
                }
                return true;
            case 1:
                return false;
            case 0:
                deinitialize();
                return false;
            default:
                throw new UnsupportedOperationException(CaptureStrings.concatWithInt("Unrecognized palm detection mode: ", mode));
        }
    }
}
