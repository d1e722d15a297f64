package com.samsung.android.camera.core2.node.aebHdr;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

/**
 * No-op node, created when no library backs this feature: it never loads a native node and passes
 * the pictures through unchanged.
 */
public class AebHdrDummyNode extends AebHdrNodeBase {
    private static final CLog.Tag AEB_HDR_DUMMY_NODE_TAG = new CLog.Tag(AebHdrDummyNode.class.getSimpleName());

    @SuppressLint("WrongConstant")
    public AebHdrDummyNode() {
        super(-1, AEB_HDR_DUMMY_NODE_TAG, false);
    }
}
