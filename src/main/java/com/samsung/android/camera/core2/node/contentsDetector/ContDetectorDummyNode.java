/*
 * A contents-detector node with no behaviour of its own: its constructor only hands -1, its own
 * log tag and false to the base class.
 */
package com.samsung.android.camera.core2.node.contentsDetector;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

public class ContDetectorDummyNode extends ContDetectorNodeBase {
    private static final CLog.Tag CONT_DETECTOR_DUMMY_TAG = new CLog.Tag(ContDetectorDummyNode.class.getSimpleName());

    @SuppressLint("WrongConstant")
    public ContDetectorDummyNode() {
        super(-1, CONT_DETECTOR_DUMMY_TAG, false);
    }
}
