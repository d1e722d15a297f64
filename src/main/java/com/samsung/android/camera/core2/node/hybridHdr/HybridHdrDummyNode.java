package com.samsung.android.camera.core2.node.hybridHdr;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

/**
 * No-op node, created when no library backs this feature: it never loads a native node and passes
 * the pictures through unchanged.
 */
public class HybridHdrDummyNode extends HybridHdrNodeBase {
    private static final CLog.Tag HYBRID_HDR_DUMMY_NODE_TAG = new CLog.Tag(HybridHdrDummyNode.class.getSimpleName());

    @SuppressLint("WrongConstant")
    public HybridHdrDummyNode() {
        super(-1, HYBRID_HDR_DUMMY_NODE_TAG, false);
    }
}
