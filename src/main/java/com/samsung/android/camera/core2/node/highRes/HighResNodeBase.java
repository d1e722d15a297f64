package com.samsung.android.camera.core2.node.highRes;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

/**
 *  Base class for HIGHRES-type Nodes Multi-Frame support.
 */
public abstract class HighResNodeBase extends MultiFrameNodeBase {

    public HighResNodeBase(int inputRequirement, CLog.Tag tag, boolean inputOption) {
        super(inputRequirement, tag, inputOption);
    }

    public HighResNodeBase(int inputRequirement, CLog.Tag tag, int maxInputCount) {
        super(inputRequirement, tag, maxInputCount);
    }

    /**
     * High-res nodes never request a picture dump, whatever the multi-frame base would otherwise
     * decide.
     */
    @Override
    public boolean needPictureDump() {
        return false;
    }

    /** callback interface for Node */
    public interface NodeCallback {
        /**
         * Receives the extra bundle of the request whose processing failed.
         */
        void onError(ExtraBundle info);

        // called on progress updates from the node
        void onProgress(ExtraBundle info, int progress);
    }
}
