/*
 * Abstract base for smart-scan nodes that process background preview frames as DirectBuffer. It
 * fixes the buffer type and the 0L argument passed to BackgroundPreviewNodeBase, and adds scan
 * enabling plus corner get and set.
 */
package com.samsung.android.camera.core2.node.smartScan;

import android.util.Size;

import com.samsung.android.camera.core2.node.BackgroundPreviewNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;

public abstract class SmartScanNodeBase extends BackgroundPreviewNodeBase<DirectBuffer> {

    public interface NodeCallback {

        /**
         * In SrcbSmartScanNodeBase, imgCoord carries eight values mapped to -1000..1000.
         */
        void onSmartScanResult(boolean isTextDetected, float[] imgCoord);
    }

    public SmartScanNodeBase(int nodeId, CLog.Tag nodeTag, boolean requiresNative, Size processSize) {
        super(nodeId, nodeTag, requiresNative, processSize, 0L, DirectBuffer.class);
    }

    public abstract void enablePreviewScan(boolean isEnable);

    public abstract float[] getCorners();

    public abstract void setCorners(float[] corners);
}
