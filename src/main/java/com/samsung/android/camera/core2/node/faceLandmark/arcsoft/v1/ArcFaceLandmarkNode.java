package com.samsung.android.camera.core2.node.faceLandmark.arcsoft.v1;

import com.samsung.android.camera.core2.node.faceLandmark.FaceLandmarkNodeBase;
import com.samsung.android.camera.core2.node.faceLandmark.arcsoft.ArcFaceLandmarkNodeBase;
import com.samsung.android.camera.core2.util.CLog;

/**
 * ArcSoft face landmark node for V1. Unlike V2 it takes no preview face info, so setFaceInfo keeps
 * the base behaviour.
 */
public class ArcFaceLandmarkNode extends ArcFaceLandmarkNodeBase {
    private static final CLog.Tag ARC_FACE_LANDMARK_V1_TAG = new CLog.Tag("V1/ArcFaceLandmarkNode");

    public ArcFaceLandmarkNode(FaceLandmarkNodeBase.FaceLandmarkInitParam initParam, FaceLandmarkNodeBase.NodeCallback nodeCallback) {
        super(210100, ARC_FACE_LANDMARK_V1_TAG, initParam, nodeCallback);
    }
}
