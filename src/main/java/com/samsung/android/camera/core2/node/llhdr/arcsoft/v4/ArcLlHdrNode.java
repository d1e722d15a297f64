/*
 * Sets up the fourth-version ArcSoft low-light HDR node, which joins the ZSL-type flag and the
 * reference frame index into one first-frame step. Init sends the lens facing to native. On the
 * first frame of a burst, the node first sends whether the dynamic shot mode is 30 or 39. It then
 * sends the reference frame index from the capture result, using 0 when that index is absent.
 */
package com.samsung.android.camera.core2.node.llhdr.arcsoft.v4;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.llhdr.LlHdrNodeBase;
import com.samsung.android.camera.core2.node.llhdr.arcsoft.ArcLlHdrNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DynamicShotUtils;

import java.util.Optional;

/**
 * ArcLlHdr node for V4.
 *
 * The ArcLlHdrNode class is used to communicate with ArcLlHdr.
 */
public class ArcLlHdrNode extends ArcLlHdrNodeBase {
    private static final CLog.Tag ARC_LLHDR_V4_TAG = new CLog.Tag("V4/ArcLlHdrNode");

    /**
     * Command 106 takes one Boolean that marks the capture as ZSL type; it is protected, so
     * subclasses can reuse it.
     */
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_SET_ZSL_TYPE =
            new NativeNode.Command<Void>(106, Boolean.class) {};

    /**
     * Command 107 takes one Integer, the reference frame index.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_REF_FRAME_INDEX =
            new NativeNode.Command<Void>(107, Integer.class) {};

    public ArcLlHdrNode(MultiFrameNodeBase.MultiFrameInitParam params, LlHdrNodeBase.NodeCallback callback) {
        super(1100400, ARC_LLHDR_V4_TAG, params, callback);
    }

    @Override
    public void nativeCallCommandInit() {
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
    }

    @Override
    public void nativeCallSpecificCommand(CaptureMetadata captureMetadata) {
        // Both commands are sent only for the first frame, with ZSL type before the reference
        // index.
        if (getCurrentCount() == 1) {
            int dsMode = DynamicShotUtils.getDsMode(SemCaptureResult.get(captureMetadata,
                    SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT));
            // dynamic shot modes 30 and 39 are handled as ZSL type
            boolean isZslType = (dsMode == 30) || (dsMode == 39);
            CLog.i(ARC_LLHDR_V4_TAG, "nativeCallSpecificCommand: dsMode = 0x%X, isZslType = %b",
                    dsMode, isZslType);
            nativeCall(NATIVE_COMMAND_SET_ZSL_TYPE, isZslType);

            // Unlike a missing-index fallback of -1, here a missing index becomes 0 both in the
            // field and in the value sent to native; for example, absent metadata sends 0.
            mRefFrameIndex = Optional.ofNullable((Integer) SemCaptureResult.get(captureMetadata,
                    SemCaptureResult.CONTROL_REF_FRAME_INDEX)).orElse(0);
            CLog.Tag tag = getNodeTag();
            CLog.i(tag, "nativeCallSpecificCommand: RefFrameIndex = %d", mRefFrameIndex);
            nativeCall(NATIVE_COMMAND_SET_REF_FRAME_INDEX, mRefFrameIndex);
        }
    }
}
