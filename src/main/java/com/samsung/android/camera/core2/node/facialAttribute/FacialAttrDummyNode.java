/*
 * No-op facial attribute node with id -1 and a 0x0 preview size. Each override only logs through
 * printDummyMethodCallingMessage, so frames arriving on the custom FA port produce no result and
 * no callback.
 */
package com.samsung.android.camera.core2.node.facialAttribute;

import android.annotation.SuppressLint;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

/**
 * do nothing.
 */
public class FacialAttrDummyNode extends FacialAttrNodeBase {
    private static final CLog.Tag FACIAL_ATTR_DUMMY_TAG = new CLog.Tag(FacialAttrDummyNode.class.getSimpleName());

    @SuppressLint("WrongConstant")
    public FacialAttrDummyNode() {
        super(-1, FACIAL_ATTR_DUMMY_TAG, false, new Size(0, 0));
    }

    @Override
    public void setFacialExpressionMode(boolean enable) {
        printDummyMethodCallingMessage("setFacialExpressionMode");
    }

    @Override
    public boolean getFacialExpressionMode() {
        printDummyMethodCallingMessage("getFacialExpressionMode");
        // Always false, because setFacialExpressionMode stores nothing.
        return false;
    }

    @Override
    public void processCustomPreviewInternal(ImageBuffer previewBuffer, ExtraBundle extra) {
        // Returns without analysing the frame, so nothing is reported for it.
        printDummyMethodCallingMessage("processCustomPreviewInternal");
    }
}
