package com.samsung.android.camera.core2.node.allInFocus.arcsoft;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

/**
 * No-op node, created when no library backs this feature: it never loads a native node and passes
 * the pictures through unchanged.
 */
public class AllInFocusDummyNode extends AllInFocusNodeBase {
    private static final CLog.Tag ALL_IN_FOCUS_DUMMY_NODE_TAG = new CLog.Tag(AllInFocusDummyNode.class.getSimpleName());

    @SuppressLint("WrongConstant")
    public AllInFocusDummyNode() {
        super(-1, ALL_IN_FOCUS_DUMMY_NODE_TAG, false);
    }
}
