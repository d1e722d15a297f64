package com.samsung.android.camera.core2.node.socialImgEnhance;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

/**
 * No-op node, created when no library backs this feature: it never loads a native node and passes
 * the pictures through unchanged.
 */
public class SIEDummyNode extends SIENodeBase {
    private static final CLog.Tag S_I_E_DUMMY_NODE_TAG = new CLog.Tag(SIEDummyNode.class.getSimpleName());

    @SuppressLint("WrongConstant")
    public SIEDummyNode() {
        super(-1, S_I_E_DUMMY_NODE_TAG, false);
    }
}
