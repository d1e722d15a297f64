package com.samsung.android.camera.core2.node.sshdr;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

/**
 * The base class of the SS-HDR node.
 */
public abstract class SsHdrNodeBase extends MultiFrameNodeBase {

    /**
     * The tag and flag are passed unchanged to the multi-frame base.
     */
    public SsHdrNodeBase(int maxInputFrameCount, CLog.Tag nodeTag, boolean hasInternalThread) {
        super(maxInputFrameCount, nodeTag, hasInternalThread);
    }

    public SsHdrNodeBase(int maxInputFrameCount, CLog.Tag nodeTag, int nodeOption) {
        super(maxInputFrameCount, nodeTag, nodeOption);
    }

    @Override
    public boolean needPictureDump() {
        return false;
    }

    /**
     * The interface which is used for callbacks from the SS-HDR node.
     */
    public interface NodeCallback {
        void onProgress(ExtraBundle firstFrameBundle, int ratio);
        void onError(ExtraBundle lastFrameBundle);
    }
}
