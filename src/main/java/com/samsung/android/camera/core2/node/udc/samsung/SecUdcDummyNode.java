package com.samsung.android.camera.core2.node.udc.samsung;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

/**
 * No-op node, created when no library backs this feature: it never loads a native node and passes
 * the pictures through unchanged.
 */
public class SecUdcDummyNode extends SecUdcNodeBase {
    private static final CLog.Tag SEC_UDC_DUMMY_NODE_TAG = new CLog.Tag(SecUdcDummyNode.class.getSimpleName());

    @SuppressLint("WrongConstant")
    public SecUdcDummyNode() {
        super(-1, SEC_UDC_DUMMY_NODE_TAG, false);
    }
}
