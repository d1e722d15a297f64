package com.samsung.android.camera.core2.node.faceRestoration;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.util.CLog;

/**
 * Face restoration node base
 */
public abstract class FaceRestoNodeBase extends Node {
    /**
     * The reprocess flag is handed unchanged to Node.
     */
    public FaceRestoNodeBase(int nodeId, CLog.Tag tag, boolean reprocess) {
        super(nodeId, tag, reprocess);
    }

    /**
     * set camCapability
     *
     * @param camCapability The camera capability to be set.
     */
    public void reconfigure(CamCapability camCapability) {
    }

    /**
     * set device orientation
     *
     * @param deviceOrientation The device orientation to be set.
     */
    public abstract void setDeviceOrientation(int deviceOrientation);

    /**
     * Subclasses report failures through onError, passing the bundle of the failed request.
     */
    public interface NodeCallback {
        void onError(ExtraBundle extraBundle);

        void onProgress(ExtraBundle extraBundle, int value);
    }
}
