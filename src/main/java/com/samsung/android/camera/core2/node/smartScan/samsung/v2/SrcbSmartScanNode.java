package com.samsung.android.camera.core2.node.smartScan.samsung.v2;

import android.util.Size;

import com.samsung.android.camera.core2.node.smartScan.SmartScanNodeBase;
import com.samsung.android.camera.core2.node.smartScan.samsung.SrcbSmartScanNodeBase;
import com.samsung.android.camera.core2.util.CLog;

/**
 * Smart scan node for V2: it talks to the native library with the commands of
 * SrcbSmartScanNodeBase.
 */
public class SrcbSmartScanNode extends SrcbSmartScanNodeBase {
    private static final CLog.Tag SRCB_SMART_SCAN_V2_TAG = new CLog.Tag("V2/SrcbSmartScanNode");

    public SrcbSmartScanNode(Size previewSize, SmartScanNodeBase.NodeCallback callback) {
        super(3200200, SRCB_SMART_SCAN_V2_TAG, previewSize, callback);
    }
}
