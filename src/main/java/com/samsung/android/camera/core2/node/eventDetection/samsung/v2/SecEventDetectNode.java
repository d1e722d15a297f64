/*
 * Adds nothing to the V1 event detection node except node id 1800200 and its own log tag; the init
 * param, the callback and all behaviour pass straight to the V1 class.
 */
package com.samsung.android.camera.core2.node.eventDetection.samsung.v2;

import com.samsung.android.camera.core2.node.eventDetection.EventDetectNodeBase;
import com.samsung.android.camera.core2.util.CLog;

/**
 * Event detection node for V2: the V1 commands on the V2 native node.
 */
public class SecEventDetectNode extends com.samsung.android.camera.core2.node.eventDetection.samsung.v1.SecEventDetectNode {
    private static final CLog.Tag SEC_EVENT_DETECTION_V2_TAG = new CLog.Tag("V2/SecEventDetectNode");

    public SecEventDetectNode(EventDetectNodeBase.EventDetectionInitParam eventDetectionInitParam,
            EventDetectNodeBase.NodeCallback nodeCallback) {
        super(1800200, SEC_EVENT_DETECTION_V2_TAG, eventDetectionInitParam, nodeCallback);
    }
}
