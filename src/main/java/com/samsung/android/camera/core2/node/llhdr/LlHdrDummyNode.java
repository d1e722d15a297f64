package com.samsung.android.camera.core2.node.llhdr;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

/**
 * No-op node, created when no library backs this feature: it never loads a native node and passes
 * the pictures through unchanged.
 */
public class LlHdrDummyNode extends LlHdrNodeBase {
    private static final CLog.Tag LL_HDR_DUMMY_NODE_TAG = new CLog.Tag(LlHdrDummyNode.class.getSimpleName());

    @SuppressLint("WrongConstant")
    public LlHdrDummyNode() {
        super(-1, LL_HDR_DUMMY_NODE_TAG, false);
    }
}
