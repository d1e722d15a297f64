package com.samsung.android.camera.core2.node.proRgbConversion;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

/**
 * No-op node, created when no library backs this feature: it never loads a native node and passes
 * the pictures through unchanged.
 */
public class ProRgbConversionDummyNode extends ProRgbConversionNodeBase {
    private static final CLog.Tag PRO_RGB_CONVERSION_DUMMY_NODE_TAG = new CLog.Tag(ProRgbConversionDummyNode.class.getSimpleName());

    @SuppressLint("WrongConstant")
    public ProRgbConversionDummyNode() {
        super(-1, PRO_RGB_CONVERSION_DUMMY_NODE_TAG, false);
    }
}
