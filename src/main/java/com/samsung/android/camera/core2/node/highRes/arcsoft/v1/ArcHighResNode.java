package com.samsung.android.camera.core2.node.highRes.arcsoft.v1;

import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.highRes.HighResNodeBase;
import com.samsung.android.camera.core2.node.highRes.arcsoft.ArcHighResNodeBase;
import com.samsung.android.camera.core2.util.CLog;

/**
 * ArcHighRes node for V1: the frames go to the native library with the commands of ArcHighResNodeBase,
 * which merges them on the last one.
 */
public class ArcHighResNode extends ArcHighResNodeBase {
    private static final CLog.Tag ARC_HIGH_RES_V1_TAG = new CLog.Tag("V1/ArcHighResNode");

    public ArcHighResNode(MultiFrameNodeBase.MultiFrameInitParam param, HighResNodeBase.NodeCallback callback) {
        super(3000100, ARC_HIGH_RES_V1_TAG, param, callback);
    }
}
