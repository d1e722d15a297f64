/*
 * Shared base for the multi-frame macro super-resolution node. It registers two handlers for
 * events posted from native code and holds the state that a subclass fills in while frames are
 * processed. Progress events go to the node callback together with mLastBundle, so they carry
 * whichever bundle a subclass stored last. Debug-info events replace mDebugInfo with a private
 * copy of the posted bytes, or clear it when null is posted. The constructor then checks that the
 * tag and callback are non-null and takes the capability from the init param.
 */
package com.samsung.android.camera.core2.node.macroRawSr.arcsoft;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.macroRawSr.MacroRawSrNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageInfo;

public abstract class ArcMacroRawSrNodeBase extends MacroRawSrNodeBase {

    /**
     * Event ids under which the constructor registers its two handlers in mNativeCallbacks.
     */
    protected static final int NATIVE_CALLBACK_PROGRESS = 1;
    protected static final int NATIVE_CALLBACK_DEBUG_INFO = 2;

    /**
     * Latest debug bytes from native code, replaced with a copy or cleared on each debug-info
     * event.
     */
    protected byte[] mDebugInfo = null;

    protected CaptureMetadata mRepresentingCaptureMetadata;

    /**
     * Bundle reported with each progress event; until a subclass sets it, progress is reported
     * with a null bundle.
     */
    protected ExtraBundle mLastBundle;

    protected ImageInfo mLastPictureImageInfo = null;

    protected final NodeCallback mNodeCallback;

    protected CamCapability mCamCapability;

    protected ExtraCaptureInfo mMacroRawSrExtraCaptureInfo;

    public ArcMacroRawSrNodeBase(int id, CLog.Tag tag, MultiFrameNodeBase.MultiFrameInitParam param, NodeCallback callback) {
        super(id, tag, true);
        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS, new NativeNode.NativeCallback<Integer, Void, Void>() {

            @Override
            public void onPostEventFromNative(Integer progress, Void object1, Void object2) {
                mNodeCallback.onProgress(mLastBundle, progress);
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeNode.NativeCallback<byte[], Void, Void>() {

            @Override
            public void onPostEventFromNative(byte[] debugInfo, Void o1, Void o2) {
                if (debugInfo != null) {
                    CLog.Tag nodeTag = getNodeTag();
                    CLog.i(nodeTag, "SrDebugInfoNativeCallback: debugInfo size=" + debugInfo.length);
                    // Keeps a copy rather than the posted array itself, so mDebugInfo does not
                    // share storage with the array handed to this handler.
                    byte[] buffer = new byte[debugInfo.length];
                    System.arraycopy(debugInfo, 0, buffer, 0, debugInfo.length);
                    mDebugInfo = buffer;

                } else {
                    CLog.i(getNodeTag(), "SrDebugInfoNativeCallback: debugInfo is null.");
                    mDebugInfo = null;
                }
            }
        });

        ConditionChecker.checkNotNull(getNodeTag(), "nodeTag");

        ConditionChecker.checkNotNull(callback, "callback");

        mCamCapability = param.getCamCapability();
        mNodeCallback = callback;

    }

}
