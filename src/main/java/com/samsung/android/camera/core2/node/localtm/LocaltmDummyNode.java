package com.samsung.android.camera.core2.node.localtm;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

/**
 * No-op node, created when no library backs this feature: it never loads a native node and passes
 * the pictures through unchanged.
 */
public class LocaltmDummyNode extends LocaltmNodeBase {
    private static final CLog.Tag LOCALTM_DUMMY_NODE_TAG = new CLog.Tag(LocaltmDummyNode.class.getSimpleName());

    @SuppressLint("WrongConstant")
    public LocaltmDummyNode() {
        super(-1, LOCALTM_DUMMY_NODE_TAG, false);
    }
}
