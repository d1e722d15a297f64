/*
 * Drives a native event finder over background preview frames and reports slow-motion events to a
 * NodeCallback. initEventDetection must succeed before frames are processed or results requested,
 * because it sets mIsEventFinderInitialized, which gates processing, result requests and release.
 * Results arrive asynchronously through a native callback registered in the constructor. Every
 * overridden operation is synchronized, so on one instance they run one at a time.
 */
package com.samsung.android.camera.core2.node.eventDetection.samsung.v1;

import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraPreviewInfo;
import com.samsung.android.camera.core2.container.SlowMotionEvent;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.eventDetection.EventDetectNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageInfo;

public class SecEventDetectNode extends EventDetectNodeBase {
    private static final CLog.Tag SEC_EVENT_DETECTION_V1_TAG = new CLog.Tag("V1/SecEventDetectNode");
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_INIT =
            new NativeNode.Command<Integer>(100, Size.class) {
            };
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PROCESS_BG =
            new NativeNode.Command<Integer>(102, byte[].class, ExtraPreviewInfo.class) {
            };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_REQUEST_DETECTION_RESULT =
            new NativeNode.Command<Void>(103) {
            };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_RELEASE =
            new NativeNode.Command<Void>(104) {
            };
    /**
     * Key under which the event-data native callback is stored in mNativeCallbacks.
     */
    private static final int NATIVE_CALLBACK_EVENT_DETECTION_DATA = 1;
    private final NodeCallback mNodeCallback;
    private final Size mPreviewSize;
    /**
     * True only between a successful NATIVE_COMMAND_INIT and a release that does not throw.
     */
    private boolean mIsEventFinderInitialized;

    public SecEventDetectNode(EventDetectionInitParam eventDetectionInitParam, NodeCallback nodeCallback) {
        this(1800100, SEC_EVENT_DETECTION_V1_TAG, eventDetectionInitParam, nodeCallback);
    }

    /**
     * For later versions, which run the same commands on a native node of their own id.
     */
    protected SecEventDetectNode(int nodeId, CLog.Tag nodeTag, EventDetectionInitParam eventDetectionInitParam,
            NodeCallback nodeCallback) {
        super(nodeId, nodeTag, true,
                eventDetectionInitParam.mPreviewSize);

        @SuppressWarnings("rawtypes") NativeCallback nativeCallback = new NativeCallback<SlowMotionEvent[], Void, Void>() {
            @Override
            public void onPostEventFromNative(SlowMotionEvent[] slowMotionEvents, Void aVoid, Void aVoid2) {
                // A null event array from native becomes an empty array, so the callback never
                // sees null.
                mNodeCallback.onEventDetectionResult(slowMotionEvents == null ? new SlowMotionEvent[0] : slowMotionEvents);
            }
        };
        mNativeCallbacks.put(NATIVE_CALLBACK_EVENT_DETECTION_DATA, nativeCallback);

        CLog.v(SEC_EVENT_DETECTION_V1_TAG,
                "SecEventDetectNode - previewSize: %s, callback: %s",
                eventDetectionInitParam.mPreviewSize, nodeCallback);

        // These null checks run after the super call and the callback registration, so they fail
        // only once those have already run.
        ConditionChecker.checkNotNull(eventDetectionInitParam.mPreviewSize, "previewSize");
        ConditionChecker.checkNotNull(nodeCallback, "callback");

        mPreviewSize = eventDetectionInitParam.mPreviewSize;
        mNodeCallback = nodeCallback;
    }

    @Override
    public synchronized void processBackgroundPreviewInternal(byte[] yuvData, ImageInfo imageInfo, ExtraBundle extra) {
        // Frames that arrive before init or after release are dropped without any native call.
        if (!mIsEventFinderInitialized) {
            CLog.v(SEC_EVENT_DETECTION_V1_TAG,
                    "processBackgroundPreviewInternal : processing is skipped, EventFinder is not initialized");
            return;
        }
        try {
            // The timestamp is divided by 1000 before it goes to native, so 5,000,000 becomes
            // 5,000; row stride and height slice describe the buffer layout.
            ExtraPreviewInfo extraPreviewInfo = new ExtraPreviewInfo(
                    imageInfo.getTimestamp() / 1000, imageInfo.getStrideInfo().getRowStride(), imageInfo.getStrideInfo().getHeightSlice());

            CLog.v(SEC_EVENT_DETECTION_V1_TAG, "processBackgroundPreviewInternal: PreviewSize(%s), ExtraPreviewInfo(%s)",
                    mPreviewSize.toString(), extraPreviewInfo.toString());

            int ret = nativeCall(NATIVE_COMMAND_PROCESS_BG, yuvData, extraPreviewInfo);
            // A nonzero native result only logs a warning; the frame is not retried.
            if (ret != 0) {
                CLog.w(SEC_EVENT_DETECTION_V1_TAG,
                        "processBackgroundPreviewInternal is failed : NATIVE_COMMAND_PROCESS_BG(%d)",
                        ret);
            }
        } catch (Exception e) {
            // Any exception, including one from reading imageInfo, is logged and swallowed, so the
            // method returns normally.
            CLog.w(SEC_EVENT_DETECTION_V1_TAG, "processBackgroundPreviewInternal is failed : " + e);
        }
    }

    @Override
    public synchronized void initEventDetection() {
        CLog.Tag tag = SEC_EVENT_DETECTION_V1_TAG;
        CLog.v(tag, "initEventDetection");
        // Repeat calls after a success are no-ops, so NATIVE_COMMAND_INIT runs once per init and
        // release cycle.
        if (mIsEventFinderInitialized) {
            return;
        }
        try {
            int ret = nativeCall(NATIVE_COMMAND_INIT, mPreviewSize);
            if (ret != 0) {
                // On a nonzero result the flag stays false, so a later call can try init again.
                CLog.e(tag, "initEventDetection is failed : NATIVE_COMMAND_INIT(%d)", ret);
                return;
            }
            mIsEventFinderInitialized = true;
        } catch (InvalidOperationException e) {
            CLog.e(tag, "initEventDetection is failed : " + e);
        }
    }

    @Override
    public synchronized boolean needProcessBackgroundPreview() {
        // Background processing is requested only when the base agrees and the finder is
        // initialized.
        return super.needProcessBackgroundPreview() && mIsEventFinderInitialized;
    }

    @Override
    public synchronized void onDeinitialized() {
        super.onDeinitialized();
        CLog.v(SEC_EVENT_DETECTION_V1_TAG, "onDeinitialized");
        // Deinitialization also releases the native finder, so callers need not call release
        // first.
        releaseEventDetection();
    }

    @Override
    public synchronized void releaseEventDetection() {
        CLog.v(SEC_EVENT_DETECTION_V1_TAG, "releaseEventDetection");
        if (!mIsEventFinderInitialized) {
            return;
        }
        try {
            nativeCall(NATIVE_COMMAND_RELEASE);
            // The flag is cleared only if the release command does not throw; on
            // InvalidOperationException it stays true and a later release tries again.
            mIsEventFinderInitialized = false;
        } catch (InvalidOperationException e) {
            CLog.e(SEC_EVENT_DETECTION_V1_TAG, "releaseEventDetection is failed : " + e);
        }
    }

    @Override
    public synchronized void requestEventDetectionResult() {
        CLog.Tag tag = SEC_EVENT_DETECTION_V1_TAG;
        CLog.v(tag, "requestEventDetectionResult");
        if (!mIsEventFinderInitialized) {
            CLog.e(tag, "requestEventDetectionResult is failed : EventFinder is not initialized");
            // Without a finder the callback is answered at once with an empty array, so a caller
            // waiting for a result is still notified.
            mNodeCallback.onEventDetectionResult(new SlowMotionEvent[0]);
            return;
        }
        // Unlike the other commands, an exception thrown here is not caught and reaches the
        // caller.
        nativeCall(NATIVE_COMMAND_REQUEST_DETECTION_RESULT);
    }
}
