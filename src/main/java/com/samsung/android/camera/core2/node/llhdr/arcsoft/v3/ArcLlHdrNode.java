/*
 * Sets up the third-version ArcSoft low-light HDR node on the shared ArcSoft base, with its own
 * node identifier and log tag. Init sends the lens facing to native. On the first frame of a
 * burst, the node decodes the dynamic shot mode from the capture result hint and tells native
 * whether the capture counts as the ZSL type.
 */
package com.samsung.android.camera.core2.node.llhdr.arcsoft.v3;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.llhdr.LlHdrNodeBase;
import com.samsung.android.camera.core2.node.llhdr.arcsoft.ArcLlHdrNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DynamicShotUtils;

/**
 * ArcLlHdr node for V3.
 *
 * <p> The ArcLlHdrNode class is used to communicate with ArcLlHdr.
 */
public class ArcLlHdrNode extends ArcLlHdrNodeBase {
    private static final CLog.Tag ARC_LL_HDR_V3_TAG = new CLog.Tag("V3/ArcLlHdrNode");

    /**
     * Command 106 takes one Boolean and returns nothing; it is protected, so subclasses can send
     * it too.
     */
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_SET_ZSL_TYPE =
            new NativeNode.Command<Void>(106, Boolean.class) {};

    public ArcLlHdrNode(MultiFrameNodeBase.MultiFrameInitParam params, LlHdrNodeBase.NodeCallback callback) {
        super(1100300, ARC_LL_HDR_V3_TAG, params, callback);
    }

    @Override
    public void nativeCallCommandInit() {
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
    }

    @Override
    public void nativeCallSpecificCommand(CaptureMetadata captureMetadata) {
        // The ZSL flag is decided once per burst, from the first frame's metadata only.
        if (getCurrentCount() == 1) {
            // For example, a decoded mode of 30 or 39 gives true, and any other mode, such as 31,
            // gives false.
            int dsMode = DynamicShotUtils.getDsMode(
                    SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT));
            // dynamic shot modes 30 and 39 are handled as ZSL type
            boolean isZslType = (dsMode == 30) || (dsMode == 39);
            // The mode is logged in hex so that it matches the form in which the hint is decoded.
            CLog.i(ARC_LL_HDR_V3_TAG, "NATIVE_COMMAND_SET_ZSL_TYPE: dsMode=0x%X, isZslType=%b",
                    dsMode, isZslType);
            nativeCall(NATIVE_COMMAND_SET_ZSL_TYPE, isZslType);
        }
    }
}
