/*
 * Declares an abstract multi-frame node with a callback contract for progress and error reports,
 * and a model-loading hook.
 */
package com.samsung.android.camera.core2.node.aiHighRes;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

public abstract class AiHighResNodeBase extends MultiFrameNodeBase {

    public interface NodeCallback {
        void onProgress(ExtraBundle extraBundle, int percentage);
        void onError(ExtraBundle extraBundle);
    }

    public AiHighResNodeBase(int nodeId, CLog.Tag nodeTag, boolean enabled) {
        super(nodeId, nodeTag, enabled);
    }

    /**
     * The default does nothing, so nodes that do not override it may be asked to load a model
     * safely.
     */
    public void loadDummyModel() {}
}
