/*
 * Placeholder smart-scan node: it needs no native library and reports node id -1 and a 0x0 process
 * size. Each override only passes its own name to printDummyMethodCallingMessage.
 */
package com.samsung.android.camera.core2.node.smartScan;

import android.annotation.SuppressLint;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;

public class SmartScanDummyNode extends SmartScanNodeBase {
    private static final CLog.Tag SMART_SCAN_DUMMY_TAG = new CLog.Tag("SmartScanDummyNode");

    @SuppressLint("WrongConstant")
    public SmartScanDummyNode() {
        super(-1, SMART_SCAN_DUMMY_TAG, false, new Size(0, 0));
    }

    @Override
    public void enablePreviewScan(boolean isEnable) {
        printDummyMethodCallingMessage("enablePreviewScan");
    }

    @Override
    public float[] getCorners() {
        printDummyMethodCallingMessage("getCorners");
        // Returning null matches what SrcbSmartScanNodeBase returns when no text is detected, so
        // callers of getCorners must already handle null.
        return null;
    }

    @Override
    public void setCorners(float[] corners) {
        printDummyMethodCallingMessage("setCorners");
    }

    @Override
    public void processBackgroundPreviewInternal(DirectBuffer yuv, ImageInfo info, ExtraBundle extra) {
        printDummyMethodCallingMessage("processBackgroundPreviewInternal");
    }
}
