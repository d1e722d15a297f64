package com.samsung.android.camera.core2.node.fusionHighRes;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

/**
 * No-op node, created when no library backs this feature: it never loads a native node and passes
 * the pictures through unchanged.
 */
public class FusionHighResDummyNode extends FusionHighResNodeBase {
    private static final CLog.Tag FUSION_HIGH_RES_DUMMY_NODE_TAG = new CLog.Tag(FusionHighResDummyNode.class.getSimpleName());

    @SuppressLint("WrongConstant")
    public FusionHighResDummyNode() {
        super(-1, FUSION_HIGH_RES_DUMMY_NODE_TAG, false);
    }
}
