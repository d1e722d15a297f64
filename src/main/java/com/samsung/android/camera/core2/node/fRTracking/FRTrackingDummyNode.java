/*
 * No-op FR tracking node with id -1 and no thread safety; registerFace only logs through
 * printDummyMethodCallingMessage.
 */
package com.samsung.android.camera.core2.node.fRTracking;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

/**
 * do nothing.
 */
public class FRTrackingDummyNode extends FRTrackingNodeBase {
    private static final CLog.Tag FR_TRACKING_DUMMY_TAG = new CLog.Tag(FRTrackingDummyNode.class.getSimpleName());

    @SuppressLint("WrongConstant")
    public FRTrackingDummyNode() {
        super(-1, FR_TRACKING_DUMMY_TAG, false);
    }

    @Override
    public void registerFace(int faceId) {
        printDummyMethodCallingMessage("registerFace");
    }
}
