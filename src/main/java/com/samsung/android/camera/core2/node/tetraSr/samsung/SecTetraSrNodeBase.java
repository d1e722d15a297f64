/*
 * Base for Tetra SR nodes backed by a native object. The constructor registers two native event
 * handlers, then checks the tag and callback and keeps the camera capability. One handler forwards
 * integer progress to the node callback; the other copies debug-info bytes into mDebugInfo. The
 * protected fields are shared with subclasses, which fill them while handling frames: the last
 * bundle and image info, the representing metadata and the extra capture info. The progress
 * handler reads mLastBundle and mNodeCallback at the moment each event arrives.
 */
package com.samsung.android.camera.core2.node.tetraSr.samsung;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.tetraSr.TetraSrNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageInfo;

public class SecTetraSrNodeBase extends TetraSrNodeBase {

    /**
     * Event ids used as keys in mNativeCallbacks; a native post with id 1 reaches the progress
     * handler and one with id 2 reaches the debug-info handler.
     */
    protected static final int NATIVE_CALLBACK_PROGRESS = 1;
    protected static final int NATIVE_CALLBACK_DEBUG_INFO = 2;
    protected final TetraSrNodeBase.NodeCallback mNodeCallback;
    protected CamCapability mCamCapability;
    protected CaptureMetadata mRepresentingCaptureMetadata;

    protected ExtraCaptureInfo mTetraSrExtraCaptureInfo;

    /**
     * Bundle of the most recent input frame; progress events are reported against it, so it is
     * null until a subclass stores a frame's bundle.
     */
    protected ExtraBundle mLastBundle;

    /**
     * Latest debug info received from native, or null; each debug event replaces or clears it, and
     * SecTetraSrNode attaches it to the merged output.
     */
    protected byte[] mDebugInfo = null;
    protected ImageInfo mLastPictureImageInfo = null;

    public SecTetraSrNodeBase(int nodeType, CLog.Tag nodeTag,
                              MultiFrameNodeBase.MultiFrameInitParam initParam, TetraSrNodeBase.NodeCallback callback) {
        super(nodeType, nodeTag, true);

        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS,
                new NativeNode.NativeCallback<Integer, Void, Void>() {
                    @Override
                    public void onPostEventFromNative(Integer arg1, Void arg2, Void arg3) {
                        // The native progress integer is passed through unchanged, paired with
                        // whatever bundle was stored last.
                        mNodeCallback.onProgress(mLastBundle, arg1);
                    }
                });

        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO,
                new NativeNode.NativeCallback<byte[], Void, Void>() {
                    @Override
                    public void onPostEventFromNative(
                            byte[] arg1, Void arg2, Void arg3) {
                        if (arg1 != null) {
                            CLog.Tag tag = getNodeTag();
                            CLog.i(tag, "TetraSrDebugInfoNativeCallback: debugInfo size="
                                    + arg1.length);
                            // The bytes are copied into a new array of the same length, so
                            // mDebugInfo does not refer to the array delivered by the event.
                            mDebugInfo = new byte[arg1.length];
                            System.arraycopy(arg1, 0, mDebugInfo, 0, arg1.length);
                        } else {
                            CLog.i(getNodeTag(), "TetraSrDebugInfoNativeCallback: debugInfo " +
                                    "is null.");
                            // A null payload clears earlier debug info, so a later merge does not
                            // attach stale bytes.
                            mDebugInfo = null;
                        }
                    }
                });

        ConditionChecker.checkNotNull(getNodeTag(), "nodeTag");
        ConditionChecker.checkNotNull(callback, "callback");
        // Only the capability is taken from initParam here; subclasses read further values from it
        // themselves.
        mCamCapability = initParam.getCamCapability();

        mNodeCallback = callback;
    }
}
