package com.samsung.android.camera.core2.node.superResolutionRaw;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

/**
 * No-op node, created when no library backs this feature: it never loads a native node and passes
 * the pictures through unchanged.
 */
public class SRRawDummyNode extends SRRawNodeBase {
    private static final CLog.Tag S_R_RAW_DUMMY_NODE_TAG = new CLog.Tag(SRRawDummyNode.class.getSimpleName());

    @SuppressLint("WrongConstant")
    public SRRawDummyNode() {
        super(-1, S_R_RAW_DUMMY_NODE_TAG, false);
    }
}
