/*
 * Abstract base for face-recognition nodes, built on the custom-preview node with a dedicated pair
 * of custom ports. Frames arriving on the input port are routed to processCustom, after
 * needProcessCustom decides whether to process them, and the input port is linked to the matching
 * output port. Subclasses supply requestFRFeatureData and report extracted features or errors
 * through NodeCallback.
 */
package com.samsung.android.camera.core2.node.faceRecognition;

import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.FRFeatureDataRequest;
import com.samsung.android.camera.core2.container.FaceRecognitionFeatureData;
import com.samsung.android.camera.core2.node.CustomPreviewNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

public abstract class FaceRecogNodeBase extends CustomPreviewNodeBase {

    /**
     * A single port type is shared by the input and output ports so the two are paired.
     */
    private final PortType<ImageBuffer> PORT_TYPE_CUSTOM_FR = new PortType<ImageBuffer>("CUSTOM_FR") {};
    public final OutputPort<ImageBuffer> OUTPUT_PORT_CUSTOM_FR = new OutputPort<>(PORT_TYPE_CUSTOM_FR);
    /**
     * Field initializers run in textual order, so OUTPUT_PORT_CUSTOM_FR, declared above, is
     * already built when it is passed as this input's paired output.
     */
    public InputPort<ImageBuffer> INPUT_PORT_CUSTOM_FR =
            new InputPort<>(PORT_TYPE_CUSTOM_FR, new CoreInterface<ImageBuffer>() {
                @Override
                public Object process(ImageBuffer image, ExtraBundle extraInfoResult) {
                    return processCustom(image, extraInfoResult);
                }

                @Override
                public boolean needProcess() {
                    return needProcessCustom();
                }
            },OUTPUT_PORT_CUSTOM_FR);

    protected FaceRecogNodeBase(int libType, CLog.Tag tag, boolean enable, Size previewSize) {
        // The last base-class argument is always 0L for face-recognition nodes.
        super(libType, tag, enable, previewSize, 0L);
    }

    /**
     * onExtractFeatureData delivers extracted face features and onError delivers a failure code.
     */
    public interface NodeCallback {
        void onExtractFeatureData (FaceRecognitionFeatureData[] featureData);
        void onError(int errorCode);
    }

    public abstract void requestFRFeatureData(FRFeatureDataRequest request);
}
