package com.samsung.android.camera.core2.node.superNight;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

/**
 * No-op node, created when no library backs this feature: it never loads a native node and passes
 * the pictures through unchanged.
 */
public class SuperNightDummyNode extends SuperNightNodeBase {
    private static final CLog.Tag SUPER_NIGHT_DUMMY_NODE_TAG = new CLog.Tag(SuperNightDummyNode.class.getSimpleName());

    @SuppressLint("WrongConstant")
    public SuperNightDummyNode() {
        super(-1, SUPER_NIGHT_DUMMY_NODE_TAG, false);
    }
}
