package com.samsung.android.camera.core2.node.superResolution;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

/**
 * No-op node, created when no library backs this feature: it never loads a native node and passes
 * the pictures through unchanged.
 */
public class SRDummyNode extends SRNodeBase {
    private static final CLog.Tag S_R_DUMMY_NODE_TAG = new CLog.Tag(SRDummyNode.class.getSimpleName());

    @SuppressLint("WrongConstant")
    public SRDummyNode() {
        super(-1, S_R_DUMMY_NODE_TAG, false);
    }
}
