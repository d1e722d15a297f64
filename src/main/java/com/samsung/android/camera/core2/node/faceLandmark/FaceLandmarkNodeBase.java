/*
 * Declares the shared contract for face-landmark nodes that process background preview frames as
 * DirectBuffer data. Each instance owns two image output ports, CUSTOM_FA and CUSTOM_FR, on which
 * subclasses can publish results, and NodeCallback is the interface for handing out raw landmark
 * bytes. The constructor fixes the frame type to DirectBuffer when building the base node.
 * Orientation, landmark mode, landmark type and the latest repeating capture result are left for
 * subclasses to store and apply. FaceLandmarkInitParam carries the preview size and camera
 * capability that subclasses need at construction.
 */
package com.samsung.android.camera.core2.node.faceLandmark;

import android.hardware.camera2.CaptureResult;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.node.BackgroundPreviewNodeBase;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.Locale;

public abstract class FaceLandmarkNodeBase extends BackgroundPreviewNodeBase<DirectBuffer> {
    /**
     * Port types and ports are instance fields, so two nodes never share a port object; the empty
     * braces create an anonymous subclass of PortType.
     */
    private final Node.PortType<ImageBuffer> PORT_TYPE_CUSTOM_FA = new Node.PortType<ImageBuffer>("CUSTOM_FA") {
    };
    public final Node.OutputPort<ImageBuffer> OUTPUTPORT_CUSTOM_FA = new Node.OutputPort<>(PORT_TYPE_CUSTOM_FA);

    private final Node.PortType<ImageBuffer> PORT_TYPE_CUSTOM_FR = new Node.PortType<ImageBuffer>("CUSTOM_FR") {
    };
    public final Node.OutputPort<ImageBuffer> OUTPUTPORT_CUSTOM_FR = new Node.OutputPort<>(PORT_TYPE_CUSTOM_FR);

    public FaceLandmarkNodeBase(int id, CLog.Tag tag, boolean enabled, Size previewSize) {
        // The 0L and DirectBuffer.class are fixed here, so every subclass receives its frames as
        // DirectBuffer whatever its own constructor arguments are.
        super(id, tag, enabled, previewSize, 0L, DirectBuffer.class);
    }

    public interface NodeCallback {
        void onFaceLandmarkData(byte[] faceLandmarkData);
    }

    public static class FaceLandmarkInitParam {
        public CamCapability camCapability;
        public Size previewSize;

        public FaceLandmarkInitParam(final Size previewSize, final CamCapability camCapability) {
            this.previewSize = previewSize;
            this.camCapability = camCapability;
        }

        @Override
        public String toString() {
            return String.format(Locale.UK, "FaceLandmarkInitParam - previewSize %s, camCapability(%s)",
                    previewSize,
                    Integer.toHexString(System.identityHashCode(camCapability)));
        }
    }

    public abstract void setLatestRepeatingCaptureResult(CaptureResult latestRepeatingCaptureResult);

    public abstract int getDeviceOrientation();

    public abstract int getFaceLandmarkMode();

    public abstract int getFaceLandmarkType();

    public abstract void setDeviceOrientation(int deviceOrientation);

    public abstract void setFaceLandmarkMode(int mFaceLandmarkMode);

    public abstract void setFaceLandmarkType(int mType);
}
