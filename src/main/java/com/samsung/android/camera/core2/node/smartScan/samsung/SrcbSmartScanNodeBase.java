/*
 * Drives native smart-scan text detection on background preview frames. onInitialized runs native
 * init and reads a skip count; needProcessBackgroundPreview then admits frames only while init
 * succeeded and scanning is enabled. Each admitted frame goes to native command 2, and a false
 * result makes needProcessTask reject the next skip-count tasks. Native results reach the
 * NodeCallback directly through callback 100, while setCorners and getCorners keep a separate
 * normalized copy. onDeinitialized releases native state and resets all of it.
 */
package com.samsung.android.camera.core2.node.smartScan.samsung;

import app.beltetra.AppUtils;

import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.smartScan.SmartScanNodeBase;
import com.samsung.android.camera.core2.util.BufferInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Map;
import java.util.Optional;

public abstract class SrcbSmartScanNodeBase extends SmartScanNodeBase {
    /**
     * Ids 1 to 4 select native operations; the type argument is what nativeCall returns for each,
     * and RUN_PREVIEW takes a BufferInfo.
     */
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_INIT = new NativeNode.Command<Boolean>(1) {
    };
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_RUN_PREVIEW = new NativeNode.Command<Boolean>(2, BufferInfo.class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_RELEASE = new NativeNode.Command<Void>(3) {
    };
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_GET_SKIP_COUNT = new NativeNode.Command<Integer>(4) {
    };
    private static final int NATIVE_CALLBACK_SMART_SCAN_DATA = 100;
    private static final int NUMBER_OF_CORNER = 8;

    private final Size mPreviewSize;
    private final NodeCallback mNodeCallback;
    private float[] mScanCorners = new float[NUMBER_OF_CORNER];
    /**
     * Set only by setCorners and cleared on init and deinit; native results never touch it.
     */
    private boolean mIsTextDetected = false;
    private boolean mIsPreviewScanEnabled = true;
    private boolean mIsInitialized;
    private int mCurrentSkipCount = 0;
    /**
     * mProcessSkipCount is the native-provided number of tasks to skip after a failed run;
     * mCurrentSkipCount counts those down in needProcessTask.
     */
    private int mProcessSkipCount = 0;

    public SrcbSmartScanNodeBase(int nodeId, CLog.Tag nodeTag,
                                 Size previewSize, NodeCallback callback) {
        super(nodeId, nodeTag, true, previewSize);

        mNativeCallbacks.put(NATIVE_CALLBACK_SMART_SCAN_DATA,
                new NativeNode.NativeCallback<Boolean, float[], Void>() {
                    @Override
                    public void onPostEventFromNative(Boolean isTextDetected, float[] corners, Void ignore) {
                        // mNodeCallback is read when an event arrives, not at registration, so
                        // this uses the value assigned later in the constructor.
                        float[] cornerCoord = new float[NUMBER_OF_CORNER];
                        for (int i = 0; i < NUMBER_OF_CORNER; i++) {
                            // For example 0.25 becomes -500 and 1.0 becomes 1000; a corners array
                            // shorter than eight values would throw
                            // ArrayIndexOutOfBoundsException.
                            cornerCoord[i] = corners[i] * 2000.0f - 1000.0f; // Map normalized value to -1000..1000.
                        }

                        // Forward the native result to the node callback
                        mNodeCallback.onSmartScanResult(isTextDetected, cornerCoord);
                    }
                });

        ConditionChecker.checkNotNull(nodeTag, "nodeTag");
        ConditionChecker.checkNotNull(previewSize, "previewSize");
        ConditionChecker.checkNotNull(callback, "callback");

        mPreviewSize = previewSize;
        mNodeCallback = callback;
        mIsInitialized = false;
    }

    @Override
    public void enablePreviewScan(boolean isEnable) {
        if (mIsPreviewScanEnabled != isEnable) {
            mIsPreviewScanEnabled = isEnable;

            CLog.i(getNodeTag(), "enablePreviewScan : " + mIsPreviewScanEnabled);
        }
    }

    @Override
    public float[] getCorners() {
        // Returns null until setCorners has seen a positive coordinate, and otherwise hands out
        // the stored array itself, so changes by the caller alter it.
        if (!mIsTextDetected) {
            return null;
        }

        return mScanCorners;
    }

    @Override
    public boolean needProcessBackgroundPreview() {
        return super.needProcessBackgroundPreview() && mIsInitialized && mIsPreviewScanEnabled;
    }

    @Override
    public boolean needProcessTask() {
        // Example: after a failed run with skip count 3, the next three calls return false as the
        // counter goes from 3 to 2, 1 and 0, and the fourth returns true.
        if (mCurrentSkipCount <= 0) {
            return true;
        }
        mCurrentSkipCount--;
        return false;
    }

    @Override
    public synchronized void onDeinitialized() {
        // Native release comes first; the fields then return to their constructed state, so a
        // later onInitialized starts with zero counts and no detected text.
        nativeCall(NATIVE_COMMAND_RELEASE);
        super.onDeinitialized();

        mIsInitialized = false;
        mProcessSkipCount = 0;
        mCurrentSkipCount = 0;
        mScanCorners = new float[NUMBER_OF_CORNER];
        mIsTextDetected = false;
    }

    @Override
    public synchronized void onInitialized(Map<NativeNode.Command<?>, Object[]> args) {
        mIsInitialized = nativeCall(NATIVE_COMMAND_INIT);
        // A null skip count becomes 0, meaning failed runs never cause skipping.
        mProcessSkipCount = Optional.ofNullable(nativeCall(NATIVE_COMMAND_GET_SKIP_COUNT)).orElse(0);
        mCurrentSkipCount = 0;

        CLog.i(getNodeTag(), "onInitialized - ProcessSkipCount : " + mProcessSkipCount);

        mIsTextDetected = false;
        super.onInitialized(args);
    }

    @Override
    public void processBackgroundPreviewInternal(DirectBuffer yuv, ImageInfo info, ExtraBundle extra) {
        try {
            StrideInfo strideInfo = info.getStrideInfo();
            BufferInfo bufferInfo = new BufferInfo(yuv, mPreviewSize, strideInfo);
            CLog.v(getNodeTag(), "processBackgroundPreviewInternal - PreviewSize(%s), BufferInfo(%s)", mPreviewSize.toString(), bufferInfo);
            // Only a false result arms the skip counter; a thrown InvalidOperationException is
            // logged and leaves the counter unchanged.
            if (!nativeCall(NATIVE_COMMAND_RUN_PREVIEW, bufferInfo)) {
                mCurrentSkipCount = mProcessSkipCount;
            }
        } catch (InvalidOperationException ex) {
            AppUtils.logErrorWithInvalidOp("processBackgroundPreviewInternal fail - ", ex, getNodeTag());
        }
    }

    @Override
    public void setCorners(float[] corners) {
        // Inverse of the callback mapping: -1000 becomes 0, 0 becomes 0.5 and 1000 becomes 1. Text
        // counts as detected if any input is above 0. An empty array leaves it false, more than
        // eight inputs throw, and fewer keep the earlier tail values.
        mIsTextDetected = false;
        for (int i = 0; i < corners.length; i++) {
            mScanCorners[i] = (corners[i] + 1000) / 2000; // Map -1000..1000 back to normalized value.
            if (corners[i] > 0) {
                mIsTextDetected = true;
            }
        }
    }
}
