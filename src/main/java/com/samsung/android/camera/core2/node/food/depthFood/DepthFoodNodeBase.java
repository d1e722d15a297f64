/*
 * Adds a depth-specific layer over FoodNodeBase. Its constructor only forwards the node id, log
 * tag and enabled flag, and it adds a holder that pairs preview and depth stride information.
 */
package com.samsung.android.camera.core2.node.food.depthFood;

import com.samsung.android.camera.core2.node.food.FoodNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.StrideInfo;

public abstract class DepthFoodNodeBase extends FoodNodeBase {

    protected DepthFoodNodeBase(int nodeId, CLog.Tag tag, boolean isEnabled) {
        super(nodeId, tag, isEnabled);
    }

    /**
     * Passed as one argument of the native process command, so native code receives both buffer
     * layouts together.
     */
    public static class DepthFoodParam {
        public StrideInfo previewStrideInfo;
        public StrideInfo depthStrideInfo;

        public DepthFoodParam(StrideInfo previewStrideInfo, StrideInfo depthStrideInfo) {
            this.previewStrideInfo = previewStrideInfo;
            this.depthStrideInfo = depthStrideInfo;
        }
    }

}
