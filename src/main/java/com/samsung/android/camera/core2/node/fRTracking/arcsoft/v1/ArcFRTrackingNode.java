/*
 * Runs face recognition on preview frames that carry a human tracking result in their bundle.
 * onInitialized runs native INIT with the preview size and lens facing and throws if it fails. For
 * each qualifying frame, processPreview stores the human info and then sends the frame's native
 * context, timestamp, stride and that info to native PROCESS under the node lock. The native
 * callback forwards its data to the node callback together with the stored human info.
 * registerFace forwards a face id to native REGISTER_FACE.
 */
package com.samsung.android.camera.core2.node.fRTracking.arcsoft.v1;

import android.graphics.Rect;
import android.media.Image;
import android.util.Size;

import app.beltetra.AppUtils;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraPreviewInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.fRTracking.FRTrackingNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.NativeUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Map;

/**
 * Face recognition tracking on the preview chain. It runs after the human tracking node, which
 * (with FR tracking activated) puts its result of the frame into the frame's bundle; frames
 * without that result pass through untouched. The native tracker posts the recognition result
 * with the face rects and running zoom rects, and it goes to the node callback with the human
 * info of the frame it was computed on.
 */
public class ArcFRTrackingNode extends FRTrackingNodeBase {
    private static final CLog.Tag ARC_FR_TRACKING_V1_TAG = new CLog.Tag("V1/ArcFRTrackingNode");

    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_INIT =
            new NativeNode.Command<Boolean>(100, Size.class, Integer.class) {
            };
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PROCESS =
            new NativeNode.Command<Integer>(101, Long.class, ExtraPreviewInfo.class, byte[].class) {
            };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_REGISTER_FACE =
            new NativeNode.Command<Void>(102, Integer.class) {
            };
    private static final int NATIVE_CALLBACK_FR_TRACKING_DATA = 1;

    private final NodeCallback mNodeCallback;
    private final Size mPreviewSize;
    private final int mLensFacing;
    /**
     * Written under the node lock in processPreview and read by the native callback. It starts as
     * an empty array, and processPreview only ever stores non-null arrays, so the callback never
     * hands on null here.
     */
    private byte[] mHumanInfo = new byte[0];

    public ArcFRTrackingNode(FRTrackingInitParam initParam, NodeCallback callback) {
        super(230100, ARC_FR_TRACKING_V1_TAG, true);

        // Registered before the null checks. The callback reads mNodeCallback only when native
        // posts, and that field is assigned at the end of the constructor.
        mNativeCallbacks.put(NATIVE_CALLBACK_FR_TRACKING_DATA, new NativeNode.NativeCallback<int[], Rect[], Rect[]>() {
            @Override
            public void onPostEventFromNative(int[] notifyData, Rect[] faceRects, Rect[] runningZoomRects) {
                mNodeCallback.onFRTrackingData(notifyData, mHumanInfo, faceRects, runningZoomRects);
            }
        });

        ConditionChecker.checkNotNull(initParam, "initParam");
        ConditionChecker.checkNotNull(callback, "callback");

        mPreviewSize = initParam.previewSize;
        mLensFacing = AppUtils.getLensFacingValue(initParam.camCapability);
        mNodeCallback = callback;
    }

    @Override
    public synchronized void onInitialized(Map<NativeNode.Command<?>, Object[]> pendingCalls) {
        // Native INIT must return true before super.onInitialized gets the pending calls; on false
        // it throws InvalidOperationException and the node does not finish initializing.
        if (!nativeCall(NATIVE_COMMAND_INIT, mPreviewSize, mLensFacing)) {
            throw new InvalidOperationException("onInitialized fail - init lib fail");
        }
        super.onInitialized(pendingCalls);
    }

    @Override
    public Image processPreview(Image image, ExtraBundle extraBundle) {
        byte[] humanInfo = extraBundle.get(ExtraBundle.HUMAN_TRACKING_PROCESS_RESULT);
        // A frame without a human tracking result goes back unchanged and is never sent to native.
        if (humanInfo == null) {
            return image;
        }

        // One lock covers storing the human info and the native process of the same frame, and it
        // also serializes against the synchronized onInitialized.
        synchronized (this) {
            try {
                mHumanInfo = humanInfo;
                StrideInfo strideInfo = new StrideInfo(image);
                ExtraPreviewInfo previewInfo = new ExtraPreviewInfo(image.getTimestamp(), strideInfo.getRowStride(), strideInfo.getHeightSlice());
                int result = nativeCall(NATIVE_COMMAND_PROCESS, NativeUtils.getNativeContext(image), previewInfo, humanInfo);
                // A non-zero native result is only logged, and the frame is still returned.
                if (result != 0) {
                    CLog.e(getNodeTag(), "processPreview fail - process FR tracking fail(%d)", result);
                }
            } catch (InvalidOperationException e) {
                CLog.e(getNodeTag(), "processPreview fail - " + e);
                // Only an InvalidOperationException from the native call makes this method return
                // null instead of the frame.
                return null;
            }
        }
        return image;
    }

    @Override
    public void registerFace(int faceId) {
        CLog.i(getNodeTag(), "registerFace - %d", faceId);
        tryNativeCall(NATIVE_COMMAND_REGISTER_FACE, faceId);
    }
}
