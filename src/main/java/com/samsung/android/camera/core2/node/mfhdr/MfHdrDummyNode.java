package com.samsung.android.camera.core2.node.mfhdr;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

/**
 * No-op node, created when no library backs this feature: it never loads a native node and passes
 * the pictures through unchanged.
 */
public class MfHdrDummyNode extends MfHdrNodeBase {
    private static final CLog.Tag MF_HDR_DUMMY_NODE_TAG = new CLog.Tag(MfHdrDummyNode.class.getSimpleName());

    @SuppressLint("WrongConstant")
    public MfHdrDummyNode() {
        super(-1, MF_HDR_DUMMY_NODE_TAG, false);
    }
}
