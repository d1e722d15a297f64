/*
 * Binds the V2 human segmentation node to SecHumanSegmentationNodeBase, which does all the work;
 * this class supplies only its fixed number and its log tag.
 */
package com.samsung.android.camera.core2.node.humanSegmentation.samsung.v2;

import com.samsung.android.camera.core2.node.humanSegmentation.HumanSegmentationNodeBase;
import com.samsung.android.camera.core2.node.humanSegmentation.samsung.SecHumanSegmentationNodeBase;
import com.samsung.android.camera.core2.util.CLog;

/**
 * Human segmentation node for V2: it talks to the native library with the commands of
 * SecHumanSegmentationNodeBase.
 */
public class SecHumanSegmentationNode extends SecHumanSegmentationNodeBase {
    /**
     * The V2/ prefix tells these log lines apart from those of the v1 class, which has the same
     * simple name.
     */
    private static final CLog.Tag SEC_HUMAN_SEGMENTATION_V2_TAG = new CLog.Tag("V2/SecHumanSegmentationNode");

    public SecHumanSegmentationNode(HumanSegmentationNodeBase.HumanSegmentationInitParam humanSegmentationInitParam,
            HumanSegmentationNodeBase.NodeCallback callback) {
        // Differs from the v1 constructor only in the constant (3100200 here, 3100100 there) and
        // the tag; init param and callback pass through unchanged.
        super(3100200, SEC_HUMAN_SEGMENTATION_V2_TAG, humanSegmentationInitParam, callback);
    }
}
