package com.samsung.android.camera.core2.node.hybridHdr.arcsoft.v1;

import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.hybridHdr.HybridHdrNodeBase;
import com.samsung.android.camera.core2.node.hybridHdr.arcsoft.ArcHybridHdrNodeBase;
import com.samsung.android.camera.core2.util.CLog;

/**
 * ArcHybridHdr node for V1: it talks to the native library with the commands of ArcHybridHdrNodeBase.
 */
public class ArcHybridHdrNode extends ArcHybridHdrNodeBase {
    private static final CLog.Tag ARC_HYBRID_HDR_V1_TAG = new CLog.Tag("V1/ArcHybridHdrNode");

    public ArcHybridHdrNode(MultiFrameNodeBase.MultiFrameInitParam param, HybridHdrNodeBase.NodeCallback callback) {
        super(4200100, ARC_HYBRID_HDR_V1_TAG, param, callback);
    }
}
