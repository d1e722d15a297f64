/*
 * Single-in-focus node that adds nothing to its base: it only hands the base a node id of -1, its
 * tag and false for threadSafe.
 */
package com.samsung.android.camera.core2.node.singleInFocus.samsung;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

/**
 * do nothing: pictures pass through unchanged.
 */
public class SingleInFocusDummyNode extends SingleInFocusNodeBase {
    /**
     * The log tag is built from the class's simple name.
     */
    private static final CLog.Tag SINGLE_IN_FOCUS_DUMMY_TAG = new CLog.Tag(SingleInFocusDummyNode.class.getSimpleName());

    @SuppressLint("WrongConstant")
    public SingleInFocusDummyNode() {
        super(-1, SINGLE_IN_FOCUS_DUMMY_TAG, false);
    }
}
