/*
 * Declares the shared base for distortion nodes: a Node subclass whose reconfigure hook does
 * nothing unless a subclass overrides it. It also holds UwDistortionParam, a value holder that a
 * subclass fills with the picture size, stride layout and zoom ratio before handing it to native
 * processing.
 */
package com.samsung.android.camera.core2.node.uwDistortion;

import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.StrideInfo;

/**
 * < Framework - UwDistortion Node Base >
 */
public abstract class UwDistortionNodeBase extends Node {
    public UwDistortionNodeBase(int nodeId, CLog.Tag tag, boolean useDedicatedThread) {
        super(nodeId, tag, useDedicatedThread);
    }

    public void reconfigure(CamCapability capability) {}

    public static class UwDistortionParam {
        public Size pictureSize;
        public StrideInfo strideInfo;
        public float zoomRatio;

        /**
         * Both references start unset, and zoomRatio keeps its default of 0 until the caller
         * assigns it.
         */
        public UwDistortionParam() {
            this.pictureSize = null;
            this.strideInfo = null;
        }

        public UwDistortionParam(Size pictureSize, StrideInfo strideInfo, float zoomRatio) {
            this.pictureSize = pictureSize;
            this.strideInfo = strideInfo;
            this.zoomRatio = zoomRatio;
        }
    }
}
