package com.samsung.android.camera.core2.node.mfrp;

import android.annotation.SuppressLint;
import android.hardware.camera2.CaptureResult;

import com.samsung.android.camera.core2.util.CLog;

/**
 * No-op node, created when no library backs this feature: it never loads a native node and passes
 * the pictures through unchanged.
 */
public class MfrpDummyNode extends MfrpNodeBase {
    private static final CLog.Tag MFRP_DUMMY_NODE_TAG = new CLog.Tag(MfrpDummyNode.class.getSimpleName());

    @SuppressLint("WrongConstant")
    public MfrpDummyNode() {
        super(-1, MFRP_DUMMY_NODE_TAG, false);
    }

    @Override
    public byte[] getEVList() {
        printDummyMethodCallingMessage("getEVList");
        // An empty list rather than null, so callers see no EV steps.
        return new byte[0];
    }

    @Override
    public void setLatestRepeatingCaptureResult(CaptureResult captureResult) {
        printDummyMethodCallingMessage("setLatestRepeatingCaptureResult");
    }
}
