/*
 * Implements every event-detection operation as a logging no-op: each override only passes its own
 * method name to printDummyMethodCallingMessage.
 */
package com.samsung.android.camera.core2.node.eventDetection;

import android.annotation.SuppressLint;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageInfo;

public class EventDetectDummyNode extends EventDetectNodeBase {
    private static final CLog.Tag EVENT_DETECTION_DUMMY_TAG = new CLog.Tag(EventDetectDummyNode.class.getSimpleName());

    @Override
    public void initEventDetection() {
        printDummyMethodCallingMessage("initEventDetection");
    }

    @Override
    public void releaseEventDetection() {
        printDummyMethodCallingMessage("releaseEventDetection");
    }

    @Override
    public void requestEventDetectionResult() {
        printDummyMethodCallingMessage("requestEventDetectionResult");
    }

    @SuppressLint("WrongConstant")
    public EventDetectDummyNode() {
        // Passes node id -1, enabled set to false and a 0x0 preview size to the base constructor.
        super(-1, EVENT_DETECTION_DUMMY_TAG, false, new Size(0, 0));
    }

    @Override
    public void processBackgroundPreviewInternal(byte[] processingData, ImageInfo imageInfo, ExtraBundle extra) {
        // The frame bytes, image info and extras are all ignored.
        printDummyMethodCallingMessage("processBackgroundPreviewInternal");
    }
}
