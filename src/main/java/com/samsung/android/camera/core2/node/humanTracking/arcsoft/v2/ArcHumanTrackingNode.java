/*
 * Binds the V2 human tracking node to ArcHumanTrackingNodeBase, which does all the work, by giving
 * it the constant 700200 and a V2/ log tag.
 */
package com.samsung.android.camera.core2.node.humanTracking.arcsoft.v2;

import com.samsung.android.camera.core2.node.humanTracking.HumanTrackingNodeBase;
import com.samsung.android.camera.core2.node.humanTracking.arcsoft.ArcHumanTrackingNodeBase;
import com.samsung.android.camera.core2.util.CLog;

/**
 * ArcSoft human tracking node for V2: results always go straight to the node callback.
 */
public class ArcHumanTrackingNode extends ArcHumanTrackingNodeBase {
    private static final CLog.Tag ARC_HUMAN_TRACKING_V2_TAG = new CLog.Tag("V2/ArcHumanTrackingNode");

    public ArcHumanTrackingNode(HumanTrackingNodeBase.HumanTrackingInitParam humanTrackingInitParam, HumanTrackingNodeBase.NodeCallback callback) {
        // Init param and callback are forwarded unchanged; only the constant differs from the v3
        // class, which passes 700300.
        super(700200, ARC_HUMAN_TRACKING_V2_TAG, humanTrackingInitParam, callback);
    }
}
