/*
 * Base for super-resolution multi-frame nodes: it turns picture dumping off for every subclass and
 * declares the callback they use to report errors and progress.
 */
package com.samsung.android.camera.core2.node.superResolution;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

public abstract class SRNodeBase extends MultiFrameNodeBase {
    public SRNodeBase(int nodeId, CLog.Tag nodeTag, boolean isDataFlowSinglePath) {
        super(nodeId, nodeTag, isDataFlowSinglePath);
    }

    @Override
    public boolean needPictureDump() {
        return false;
    }

    public interface NodeCallback {
        void onError(ExtraBundle extraBundle);

        void onProgress(ExtraBundle extraBundle, int progress);
    }
}
