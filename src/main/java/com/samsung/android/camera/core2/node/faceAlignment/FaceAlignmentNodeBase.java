/*
 * Abstract face alignment base built on BackgroundPreviewNodeBase, which hands frames over as
 * DirectBuffer at the default interval. It declares the CUSTOM_FA output port, the accessors for
 * alignment type and device orientation, an init param holding preview size and capability, and a
 * callback that receives the raw alignment bytes.
 */
package com.samsung.android.camera.core2.node.faceAlignment;

import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.node.BackgroundPreviewNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.Locale;

/**
 * Node base for face alignment on background preview frames. The aligned faces of a frame leave
 * through OUTPUT_PORT_CUSTOM_FA, which a facial attribute node can be connected to.
 */
public abstract class FaceAlignmentNodeBase extends BackgroundPreviewNodeBase<DirectBuffer> {
    /**
     * The port type is an anonymous subclass named "CUSTOM_FA", and each node instance gets its
     * own port type and output port.
     */
    private final PortType<ImageBuffer> PORT_TYPE_CUSTOM_FA = new PortType<ImageBuffer>("CUSTOM_FA") {
    };
    public final OutputPort<ImageBuffer> OUTPUT_PORT_CUSTOM_FA = new OutputPort<>(PORT_TYPE_CUSTOM_FA);

    public FaceAlignmentNodeBase(int nodeId, CLog.Tag nodeTag, boolean threadSafe, Size previewSize) {
        // Passing DirectBuffer.class makes subclasses receive frames as DirectBuffer in
        // processBackgroundPreviewInternal, polled at DEFAULT_INTERVAL_TIME_MILLIS.
        super(nodeId, nodeTag, threadSafe, previewSize, DEFAULT_INTERVAL_TIME_MILLIS, DirectBuffer.class);
    }

    public abstract int getFaceAlignmentType();

    public abstract void setFaceAlignmentType(int type);

    public abstract void setDeviceOrientation(int deviceOrientation);

    public static class FaceAlignmentInitParam {
        public Size previewSize;
        public CamCapability camCapability;

        public FaceAlignmentInitParam(Size previewSize, CamCapability camCapability) {
            this.previewSize = previewSize;
            this.camCapability = camCapability;
        }

        @Override
        public String toString() {
            // Shows only the identity hash of the capability, not its contents.
            return String.format(Locale.UK, "FaceAlignmentInitParam - previewSize %s, camCapability(%s)",
                    previewSize, Integer.toHexString(System.identityHashCode(camCapability)));
        }
    }

    public interface NodeCallback {
        void onFaceAlignmentData(byte[] faceAlignmentData);
    }
}
