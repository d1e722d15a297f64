package com.samsung.android.camera.core2.node.fRTracking;

import android.graphics.Rect;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Locale;

/**
 * Node base for face recognition tracking on preview frames.
 */
public abstract class FRTrackingNodeBase extends Node {
    public FRTrackingNodeBase(int nodeId, CLog.Tag nodeTag, boolean threadSafe) {
        super(nodeId, nodeTag, threadSafe);
    }

    /**
     * Registers the face with this id to be recognized on the next frames.
     */
    public abstract void registerFace(int faceId);

    /**
     * Node initialization parameter class for FR tracking
     */
    public static class FRTrackingInitParam {
        public Size previewSize;
        public CamCapability camCapability;

        public FRTrackingInitParam(Size previewSize, CamCapability camCapability) {
            this.previewSize = previewSize;
            this.camCapability = camCapability;
        }

        @Override
        public String toString() {
            return String.format(Locale.UK, "FRTrackingInitParam - previewSize %s, camCapability(%s)",
                    previewSize, Integer.toHexString(System.identityHashCode(camCapability)));
        }
    }

    /**
     * Callback interface for FR tracking node
     */
    public interface NodeCallback {
        /**
         * notifyData holds the recognition result; the other three come from the same frame.
         */
        void onFRTrackingData(int[] notifyData, byte[] humanInfo, Rect[] faceRects, Rect[] runningZoomRects);
    }
}
