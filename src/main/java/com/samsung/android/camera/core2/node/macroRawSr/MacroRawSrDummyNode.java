package com.samsung.android.camera.core2.node.macroRawSr;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

/**
 * No-op node, created when no library backs this feature: it never loads a native node and passes
 * the pictures through unchanged.
 */
public class MacroRawSrDummyNode extends MacroRawSrNodeBase {
    private static final CLog.Tag MACRO_RAW_SR_DUMMY_NODE_TAG = new CLog.Tag(MacroRawSrDummyNode.class.getSimpleName());

    @SuppressLint("WrongConstant")
    public MacroRawSrDummyNode() {
        super(-1, MACRO_RAW_SR_DUMMY_NODE_TAG, false);
    }
}
