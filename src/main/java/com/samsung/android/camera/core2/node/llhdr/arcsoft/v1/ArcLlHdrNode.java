/*
 * Sets up the first-version ArcSoft low-light HDR node on top of the shared ArcSoft base. The
 * constructor hands the base a fixed node identifier and log tag, and init sends the lens facing
 * to the native side. On the first frame of each burst, the node reads the reference frame index
 * from the capture result and passes it to native.
 */
package com.samsung.android.camera.core2.node.llhdr.arcsoft.v1;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.llhdr.LlHdrNodeBase;
import com.samsung.android.camera.core2.node.llhdr.arcsoft.ArcLlHdrNodeBase;
import com.samsung.android.camera.core2.util.CLog;

/**
 * ArcLlHdr node for V1.
 *
 * The ArcLlHdrNode class is used to communicate with ArcLlHdr.
 */
public class ArcLlHdrNode extends ArcLlHdrNodeBase {
    private static final CLog.Tag ARC_LL_HDR_V1_TAG = new CLog.Tag("V1/ArcLlHdrNode");

    /**
     * Command 107 takes one Integer and returns nothing; it carries the reference frame index to
     * native.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_REF_FRAME_INDEX =
            new NativeNode.Command<Void>(107, Integer.class) {};

    public ArcLlHdrNode(MultiFrameNodeBase.MultiFrameInitParam params, LlHdrNodeBase.NodeCallback callback) {
        super(1100100, ARC_LL_HDR_V1_TAG, params, callback);
    }

    @Override
    public void nativeCallCommandInit() {
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
    }

    @Override
    public void nativeCallSpecificCommand(CaptureMetadata captureMetadata) {
        // Only the first frame (count 1) sets the reference index, so later frames in the same
        // burst send nothing here.
        if (getCurrentCount() == 1) {
            Integer refFrameIndex = SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_REF_FRAME_INDEX);
            if (refFrameIndex != null) {
                // The chosen index is also kept in mRefFrameIndex on the base, alongside the value
                // sent to native.
                mRefFrameIndex = refFrameIndex;
                CLog.Tag tag = getNodeTag();
                CLog.i(tag, "nativeCallSpecificCommand: RefFrameIndex = %d", mRefFrameIndex);
                nativeCall(NATIVE_COMMAND_SET_REF_FRAME_INDEX, mRefFrameIndex);
            } else {
                // With no index in the metadata, the field falls back to 0 while native is sent
                // -1, so the two values are not the same in this case.
                mRefFrameIndex = 0;
                nativeCall(NATIVE_COMMAND_SET_REF_FRAME_INDEX, -1);
            }
        }
    }
}
