/*
 * Base for ultra-wide super resolution multi-frame nodes. It turns off picture dumps for every
 * subclass and defines NodeCallback, through which a subclass reports progress and failures
 * together with the bundle they belong to.
 */
package com.samsung.android.camera.core2.node.uwSuperResolution;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

/**
 * Ultra Wide Super resolution node base class
 */
public abstract class UwSRNodeBase extends MultiFrameNodeBase {
    @Override
    public boolean needPictureDump() {
        return false;
    }

    public UwSRNodeBase(int nodeId, CLog.Tag nodeTag, boolean isAsyncNode) {
        super(nodeId, nodeTag, isAsyncNode);
    }

    public interface NodeCallback {
        void onProgress(ExtraBundle bundle, int progress);
        void onError(ExtraBundle bundle);
    }
}
