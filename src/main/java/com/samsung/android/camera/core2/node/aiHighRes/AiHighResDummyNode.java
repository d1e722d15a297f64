package com.samsung.android.camera.core2.node.aiHighRes;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

/**
 * No-op node, created when no library backs this feature: it never loads a native node and passes
 * the pictures through unchanged.
 */
public class AiHighResDummyNode extends AiHighResNodeBase {
    private static final CLog.Tag AI_HIGH_RES_DUMMY_NODE_TAG = new CLog.Tag(AiHighResDummyNode.class.getSimpleName());

    @SuppressLint("WrongConstant")
    public AiHighResDummyNode() {
        super(-1, AI_HIGH_RES_DUMMY_NODE_TAG, false);
    }
}
