/*
 * Binds the V1 fusion high-res node to ArcFusionHighResNodeBase, which does all the work; this
 * class supplies only its fixed number and its log tag.
 */
package com.samsung.android.camera.core2.node.fusionHighRes.arcsoft.v1;

import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.fusionHighRes.FusionHighResNodeBase;
import com.samsung.android.camera.core2.node.fusionHighRes.arcsoft.ArcFusionHighResNodeBase;
import com.samsung.android.camera.core2.util.CLog;

/**
 * ArcFusionHighRes node for V1: it talks to the native library with the commands of
 * ArcFusionHighResNodeBase.
 */
public class ArcFusionHighResNode extends ArcFusionHighResNodeBase {
    /**
     * The V1/ prefix marks the log lines written by this variant.
     */
    private static final CLog.Tag ARC_FUSION_HIGH_RES_V1_TAG = new CLog.Tag("V1/ArcFusionHighResNode");

    public ArcFusionHighResNode(MultiFrameNodeBase.MultiFrameInitParam param, FusionHighResNodeBase.NodeCallback callback) {
        // The constant 4700100 and the tag go to the base, and param and callback are forwarded
        // untouched.
        super(4700100, ARC_FUSION_HIGH_RES_V1_TAG, param, callback);
    }
}
