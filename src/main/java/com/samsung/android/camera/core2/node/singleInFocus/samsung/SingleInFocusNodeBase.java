package com.samsung.android.camera.core2.node.singleInFocus.samsung;

import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.util.CLog;

/**
 * Node base for single-in-focus processing of YUV pictures.
 */
public abstract class SingleInFocusNodeBase extends Node {
    public SingleInFocusNodeBase(int nodeId, CLog.Tag nodeTag, boolean threadSafe) {
        super(nodeId, nodeTag, threadSafe);
    }
}
