/*
 * Abstract base for fusion high-resolution multi-frame nodes: constructors take either an enabled
 * flag or a buffer depth, picture dumps are always turned off, and NodeCallback reports errors and
 * progress with an ExtraBundle.
 */
package com.samsung.android.camera.core2.node.fusionHighRes;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

public abstract class FusionHighResNodeBase extends MultiFrameNodeBase {
    public FusionHighResNodeBase(int nodeId, CLog.Tag name, boolean isEnabled) {
        super(nodeId, name, isEnabled);
    }

    public FusionHighResNodeBase(int nodeId, CLog.Tag name, int bufferDepth) {
        super(nodeId, name, bufferDepth);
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
