package com.samsung.android.camera.core2.node.sshdr;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

/**
 * No-op node, created when no library backs this feature: it never loads a native node and passes
 * the pictures through unchanged.
 */
public class SsHdrDummyNode extends SsHdrNodeBase {
    private static final CLog.Tag SS_HDR_DUMMY_NODE_TAG = new CLog.Tag(SsHdrDummyNode.class.getSimpleName());

    @SuppressLint("WrongConstant")
    public SsHdrDummyNode() {
        super(-1, SS_HDR_DUMMY_NODE_TAG, false);
    }
}
