package com.samsung.android.camera.core2.node.facialAttribute;

import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.CustomPreviewNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

/**
 * Node base for facial attributes. Face data arrives on INPUT_PORT_CUSTOM_FA from a face
 * landmark, face alignment or human tracking node and is analysed off the caller's thread.
 */
public abstract class FacialAttrNodeBase extends CustomPreviewNodeBase {
    private final PortType<ImageBuffer> PORT_TYPE_CUSTOM_FA = new PortType<ImageBuffer>("CUSTOM_FA") {
    };
    public final OutputPort<ImageBuffer> OUTPUT_PORT_CUSTOM_FA = new OutputPort<>(PORT_TYPE_CUSTOM_FA);
    /**
     * Frames on this port are handled by processCustom, and only when needProcessCustom allows.
     */
    public final InputPort<ImageBuffer> INPUT_PORT_CUSTOM_FA =
            new InputPort<>(PORT_TYPE_CUSTOM_FA, new CoreInterface<ImageBuffer>() {
                @Override
                public Object process(ImageBuffer image, ExtraBundle extra) {
                    return processCustom(image, extra);
                }

                @Override
                public boolean needProcess() {
                    return needProcessCustom();
                }
            }, OUTPUT_PORT_CUSTOM_FA);

    protected FacialAttrNodeBase(int nodeId, CLog.Tag tag, boolean threadSafe, Size previewSize) {
        super(nodeId, tag, threadSafe, previewSize, DEFAULT_INTERVAL_TIME_MILLIS);
    }

    public abstract void setFacialExpressionMode(boolean enable);

    public abstract boolean getFacialExpressionMode();

    public interface NodeCallback {
        void onError(int errorCode);

        void onFacialAttributeResult(long frameNumber, byte[] result);
    }
}
