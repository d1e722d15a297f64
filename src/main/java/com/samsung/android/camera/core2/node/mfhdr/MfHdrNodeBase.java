/*
 * Declares the abstract base for multi-frame HDR nodes, which passes the native flag through to
 * MultiFrameNodeBase, and the callback interface that reports progress values and errors, each
 * tagged with an ExtraBundle.
 */
package com.samsung.android.camera.core2.node.mfhdr;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

public abstract class MfHdrNodeBase extends MultiFrameNodeBase {
    public MfHdrNodeBase(int nodeId, CLog.Tag nodeTag, boolean nativeNode) {
        super(nodeId, nodeTag, nativeNode);
    }

    public interface NodeCallback {
        void onProgress(ExtraBundle extra, int progress);
        void onError(ExtraBundle extra);
    }
}
