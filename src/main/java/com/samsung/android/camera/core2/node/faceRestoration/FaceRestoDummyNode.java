package com.samsung.android.camera.core2.node.faceRestoration;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

/**
 * No-op node, created when no library backs this feature: it never loads a native node and passes
 * the pictures through unchanged.
 */
public class FaceRestoDummyNode extends FaceRestoNodeBase {
    private static final CLog.Tag FACE_RESTO_DUMMY_NODE_TAG = new CLog.Tag(FaceRestoDummyNode.class.getSimpleName());

    @SuppressLint("WrongConstant")
    public FaceRestoDummyNode() {
        super(-1, FACE_RESTO_DUMMY_NODE_TAG, false);
    }

    @Override
    public void setDeviceOrientation(int deviceOrientation) {
        printDummyMethodCallingMessage("setDeviceOrientation");
    }
}
