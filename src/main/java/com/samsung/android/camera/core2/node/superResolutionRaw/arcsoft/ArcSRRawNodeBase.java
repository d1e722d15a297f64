/*
 * Base for raw super-resolution nodes that wires two native events to Java state. Progress events
 * (id 1) go to the node callback together with mLastBundle. Debug-info events (id 2) are copied
 * into mDebugInfo. The protected fields start empty here and are filled in by subclasses as frames
 * arrive.
 */
package com.samsung.android.camera.core2.node.superResolutionRaw.arcsoft;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.superResolutionRaw.SRRawNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageInfo;

public abstract class ArcSRRawNodeBase extends SRRawNodeBase {
    protected static final int NATIVE_CALLBACK_PROGRESS = 1;
    protected static final int NATIVE_CALLBACK_DEBUG_INFO = 2;
    protected final SRRawNodeBase.NodeCallback mNodeCallback;
    protected CaptureMetadata mRepresentingCaptureMetadata;
    protected ImageInfo mLastPictureImageInfo;
    protected ExtraCaptureInfo mSrRawExtraCaptureInfo;
    protected ExtraBundle mLastBundle;
    protected CamCapability mCamCapability;
    protected byte[] mDebugInfo = null;

    public ArcSRRawNodeBase(
            int nodeType, CLog.Tag tag,
            MultiFrameNodeBase.MultiFrameInitParam initParam,
            SRRawNodeBase.NodeCallback nodeCallback) {
        super(nodeType, tag, true);
        mLastPictureImageInfo = null;

        // mNodeCallback and mLastBundle are read when the event fires, not when it is registered.
        // If progress arrives before a subclass sets mLastBundle, a null bundle is passed on.
        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS, new NativeNode.NativeCallback<Integer, Void, Void>() {
            @Override
            public void onPostEventFromNative(Integer percentage, Void voidIgnore1, Void voidIgnore2) {
                mNodeCallback.onProgress(mLastBundle, percentage);
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] debugInfo, Void voidIgnore1, Void voidIgnore2) {
                if (debugInfo != null) {
                    CLog.Tag nodeTag = getNodeTag();
                    CLog.i(nodeTag, "SrDebugInfoNativeCallback: debugInfo size=" + debugInfo.length);

                    // A fresh array sized to the incoming data is filled, so later writes to the
                    // passed array do not change mDebugInfo.
                    mDebugInfo = new byte[debugInfo.length];
                    System.arraycopy(debugInfo, 0, mDebugInfo, 0, debugInfo.length);
                } else {
                    CLog.i(getNodeTag(), "SrDebugInfoNativeCallback: debugInfo is null.");
                    // A null payload clears any earlier debug info, so stale data is not attached
                    // to the next output image.
                    mDebugInfo = null;
                }
            }
        });

        // Both checks run after the callbacks are put into mNativeCallbacks, so a failing check
        // still leaves them registered on the partly built node.
        ConditionChecker.checkNotNull(getNodeTag(), "nodeTag");
        ConditionChecker.checkNotNull(nodeCallback, "callback");

        // mCamCapability is only a starting value: subclasses may replace it per frame or on
        // reconfigure.
        mCamCapability = initParam.getCamCapability();
        mNodeCallback = nodeCallback;
    }
}
