/*
 * Sets up a multi-frame HDR native node registered with its base under the id 600100 and the V1
 * log tag. Its single override acts only when getCurrentCount() returns 1: it reads the reference
 * frame index from the capture metadata, keeps it in the inherited mRefFrameIndex and sends it to
 * the native side.
 */
package com.samsung.android.camera.core2.node.mfhdr.arcsoft.v1;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.mfhdr.MfHdrNodeBase;
import com.samsung.android.camera.core2.node.mfhdr.arcsoft.ArcMfHdrNodeBase;
import com.samsung.android.camera.core2.util.CLog;

public class ArcMfHdrNode extends ArcMfHdrNodeBase {

    private static final CLog.Tag ARC_MF_HDR_V1_TAG = new CLog.Tag("V1/ArcMfHdrNode");
    /**
     * Takes one Integer, which is the reference frame index, or -1 when the metadata holds none.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_REF_FRAME_INDEX =
            new NativeNode.Command<Void>(108, Integer.class) {
            };

    public ArcMfHdrNode(MultiFrameNodeBase.MultiFrameInitParam initParam,
                        MfHdrNodeBase.NodeCallback callback) {
        super(600100, ARC_MF_HDR_V1_TAG, initParam, callback);
    }

    @Override
    public void nativeCallSpecificCommand(CaptureMetadata captureMetadata) {
        if (getCurrentCount() == 1) {
            Integer refFrameIndex = SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_REF_FRAME_INDEX);
            if (refFrameIndex != null) {
                mRefFrameIndex = refFrameIndex;
                CLog.i(getNodeTag(), "nativeCallSpecificCommand: RefFrameIndex = %d", mRefFrameIndex);
                nativeCall(NATIVE_COMMAND_SET_REF_FRAME_INDEX, mRefFrameIndex);
            } else {
                // Without an index the field falls back to 0 while native receives -1, so the two
                // values differ in this case.
                mRefFrameIndex = 0;
                nativeCall(NATIVE_COMMAND_SET_REF_FRAME_INDEX, -1);
            }
        }
    }

}
