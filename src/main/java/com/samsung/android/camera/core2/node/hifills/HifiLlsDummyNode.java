package com.samsung.android.camera.core2.node.hifills;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

/**
 * No-op node, created when no library backs this feature: it never loads a native node and passes
 * the pictures through unchanged.
 */
public class HifiLlsDummyNode extends HifiLlsNodeBase {
    private static final CLog.Tag HIFI_LLS_DUMMY_NODE_TAG = new CLog.Tag(HifiLlsDummyNode.class.getSimpleName());

    @SuppressLint("WrongConstant")
    public HifiLlsDummyNode() {
        super(-1, HIFI_LLS_DUMMY_NODE_TAG, false);
    }
}
