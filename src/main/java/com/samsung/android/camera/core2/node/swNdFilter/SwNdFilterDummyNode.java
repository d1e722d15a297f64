/*
 * Implements the SW ND filter node contract without doing any processing. Most overrides log that
 * a placeholder method was called, then return an empty array, null, or nothing.
 */
package com.samsung.android.camera.core2.node.swNdFilter;

import android.annotation.SuppressLint;
import android.hardware.camera2.CaptureResult;

import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

public class SwNdFilterDummyNode extends SwNdFilterNodeBase {

    private static final CLog.Tag SW_ND_FILTER_DUMMY_TAG = new CLog.Tag("SwNdFilterDummyNode");

    @SuppressLint("WrongConstant")
    public SwNdFilterDummyNode() {
        // Passes node type -1 to the base, with false for the dispatching-thread flag.
        super(-1, SW_ND_FILTER_DUMMY_TAG, false);
    }

    @Override
    public long[] getEVList() {
        printDummyMethodCallingMessage("getEVList");
        // Returns a zero-length array, not null, so callers can loop over it without a null check.
        return new long[0];
    }

    @Override
    public void setLatestRepeatingCaptureResult(CaptureResult latestRepeatingCaptureResult) {
        printDummyMethodCallingMessage("setLatestRepeatingCaptureResult");
    }

    @Override
    public ImageBuffer makeSwNdFilter() {
        printDummyMethodCallingMessage("makeSwNdFilter");
        // Null means no image is produced, so callers must handle a missing result.
        return null;
    }

    @Override
    public void reconfigure(MultiFrameInitParam param) {}
}
