package com.samsung.android.camera.core2.node.uwSuperResolution;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

/**
 * No-op node, created when no library backs this feature: it never loads a native node and passes
 * the pictures through unchanged.
 */
public class UwSRDummyNode extends UwSRNodeBase {
    private static final CLog.Tag UW_S_R_DUMMY_NODE_TAG = new CLog.Tag(UwSRDummyNode.class.getSimpleName());

    @SuppressLint("WrongConstant")
    public UwSRDummyNode() {
        super(-1, UW_S_R_DUMMY_NODE_TAG, false);
    }
}
