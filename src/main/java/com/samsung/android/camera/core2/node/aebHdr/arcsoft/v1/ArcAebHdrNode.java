package com.samsung.android.camera.core2.node.aebHdr.arcsoft.v1;

import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.aebHdr.AebHdrNodeBase;
import com.samsung.android.camera.core2.node.aebHdr.arcsoft.ArcAebHdrNodeBase;
import com.samsung.android.camera.core2.util.CLog;

/**
 * ArcAebHdr node for V1: it talks to the native library with the commands of ArcAebHdrNodeBase.
 */
public class ArcAebHdrNode extends ArcAebHdrNodeBase {
    private static final CLog.Tag ARC_AEB_HDR_V1_TAG = new CLog.Tag("V1/ArcAebHdrNode");

    public ArcAebHdrNode(MultiFrameNodeBase.MultiFrameInitParam param, AebHdrNodeBase.NodeCallback callback) {
        super(4400100, ARC_AEB_HDR_V1_TAG, param, callback);
    }
}
