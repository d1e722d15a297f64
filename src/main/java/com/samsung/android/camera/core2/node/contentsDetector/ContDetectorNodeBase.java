package com.samsung.android.camera.core2.node.contentsDetector;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.util.CLog;

/**
 * Node base for detecting the contents of a picture.
 */
public abstract class ContDetectorNodeBase extends Node {
    public ContDetectorNodeBase(int nodeId, CLog.Tag nodeTag, boolean threadSafe) {
        super(nodeId, nodeTag, threadSafe);
    }

    /**
     * Takes the capability of a new camera configuration.
     */
    public void reconfigure(CamCapability camCapability) {
        CLog.i(getNodeTag(), "reconfigure - %s", camCapability);
    }

    public interface NodeCallback {
        void onError(int errorCode);
    }
}
