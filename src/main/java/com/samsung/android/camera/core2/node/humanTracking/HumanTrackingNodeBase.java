/*
 * Defines the shared contract for human tracking nodes, which extend Node. It adds a custom facial
 * attribute output port carrying ImageBuffer data. Subclasses must provide getters and setters for
 * device orientation and the mode config bitmask, plus a switch for FR tracking.
 * HumanTrackingInitParam bundles the preview size and camera capability passed in at construction.
 * NodeCallback is how results reach the client: a raw info byte array plus normalized face and
 * body rectangles.
 */
package com.samsung.android.camera.core2.node.humanTracking;

import android.graphics.Rect;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.Locale;

/**
 * Node base for human tracking
 */

public abstract class HumanTrackingNodeBase extends Node {
    /**
     * The empty anonymous subclass ({}) is kept so the generic type argument ImageBuffer survives
     * at runtime.
     */
    private final PortType<ImageBuffer> PORT_TYPE_CUSTOM_FA = new PortType<ImageBuffer>("CUSTOM_FA") {
    };
    /**
     * Face data for a facial attribute node, like the face landmark and face alignment nodes
     * offer.
     */
    public final OutputPort<ImageBuffer> OUTPUT_PORT_CUSTOM_FA = new OutputPort<>(PORT_TYPE_CUSTOM_FA);

    public HumanTrackingNodeBase(int nodeId, CLog.Tag nodeTag, boolean acceptBadInput) {
        super(nodeId, nodeTag, acceptBadInput);
    }

    public abstract int getDeviceOrientation();

    public abstract int getModeConfig();

    public abstract void setDeviceOrientation(int degree);

    public abstract void setFrTrackingActivated(boolean activated);

    public abstract void setModeConfig(int modeConfig);

    /**
     * Node initialization parameter class for HumanTracking
     */
    public static class HumanTrackingInitParam {
        /**
         * Preview size
         */
        public Size previewSize;

        /**
         * Capability
         */
        public CamCapability camCapability;

        public HumanTrackingInitParam(Size previewSize, CamCapability camCapability) {
            this.previewSize = previewSize;
            this.camCapability = camCapability;
        }

        @Override
        public String toString() {
            // The capability is printed as its identity hash in hex, not its contents, so the log
            // names the object without dumping it. Locale.UK fixes the number formatting.
            return String.format(Locale.UK, "HumanTrackingInitParam - previewSize %s, camCapability(%s)",
                    previewSize, Integer.toHexString(System.identityHashCode(camCapability)));
        }
    }

    /**
     * Callback interface for HumanTracking node
     */
    public interface NodeCallback {
        /**
         * The same three values are also what the Arc nodes cache when FR tracking is active.
         */
        void onHumanTrackingData(byte[] humanInfo, Rect[] normalizedFaces, Rect[] normalizedBodies);
    }
}
