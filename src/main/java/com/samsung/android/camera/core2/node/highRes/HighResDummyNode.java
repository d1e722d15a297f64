package com.samsung.android.camera.core2.node.highRes;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

/**
 * No-op node, created when no library backs this feature: it never loads a native node and passes
 * the pictures through unchanged.
 */
public class HighResDummyNode extends HighResNodeBase {
    private static final CLog.Tag HIGH_RES_DUMMY_NODE_TAG = new CLog.Tag(HighResDummyNode.class.getSimpleName());

    @SuppressLint("WrongConstant")
    public HighResDummyNode() {
        super(-1, HIGH_RES_DUMMY_NODE_TAG, false);
    }
}
