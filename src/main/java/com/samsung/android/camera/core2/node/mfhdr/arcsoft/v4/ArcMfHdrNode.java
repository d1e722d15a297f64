/*
 * Sets up a multi-frame HDR native node (id 600400, V4 tag) whose override sends three settings to
 * native code. When getCurrentCount() returns 1, it sends the ZSL type derived from the dynamic
 * shot mode and then the reference frame index. On every call, it sends that call's capture EV
 * read from the metadata.
 */
package com.samsung.android.camera.core2.node.mfhdr.arcsoft.v4;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.mfhdr.MfHdrNodeBase;
import com.samsung.android.camera.core2.node.mfhdr.arcsoft.ArcMfHdrNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DynamicShotUtils;

import java.util.Optional;

public class ArcMfHdrNode extends ArcMfHdrNodeBase {

    private static final CLog.Tag ARC_MFHDR_V4_TAG = new CLog.Tag("V4/ArcMfHdrNode");
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_ZSL_TYPE =
            new NativeNode.Command<Void>(106, Boolean.class) {
            };
    /**
     * Takes one Integer, which is the capture EV as read from the metadata and passed through
     * unchanged.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_CAPTURE_EV =
            new NativeNode.Command<Void>(107, Integer.class) {
            };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_REF_FRAME_INDEX =
            new NativeNode.Command<Void>(108, Integer.class) {
            };

    public ArcMfHdrNode(MultiFrameNodeBase.MultiFrameInitParam initParam, MfHdrNodeBase.NodeCallback callback) {
        super(600400, ARC_MFHDR_V4_TAG, initParam, callback);
    }

    @Override
    public void nativeCallSpecificCommand(CaptureMetadata captureMetadata) {
        if (getCurrentCount() == 1) {
            int dsMode = DynamicShotUtils.getDsMode(
                    SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT));
            // Dynamic shot modes 0x14 and 0x1D are ZSL captures
            boolean isZslType = dsMode == 20 || dsMode == 29;
            CLog.i(ARC_MFHDR_V4_TAG, "NATIVE_COMMAND_SET_ZSL_TYPE: dsMode=0x%X, isZslType=%b", dsMode, isZslType);
            // Only modes 20 and 29 give true; any other mode sends false.
            nativeCall(NATIVE_COMMAND_SET_ZSL_TYPE, isZslType);

            // A missing index becomes 0, and the same value is both stored and sent, so the field
            // and the native value always match.
            int refFrameIndex = Optional
                    .ofNullable((Integer) SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_REF_FRAME_INDEX))
                    .orElse(0);
            mRefFrameIndex = refFrameIndex;
            nativeCall(NATIVE_COMMAND_SET_REF_FRAME_INDEX, refFrameIndex);
        }

        // A missing capture EV is sent as 0. This value is read and sent on each call, after the
        // first-frame commands when the count is 1.
        int captureEv = Optional
                .ofNullable((Integer) SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_CAPTURE_EV))
                .orElse(0);
        CLog.i(ARC_MFHDR_V4_TAG, "processPicture: captureEv = %d", captureEv);
        nativeCall(NATIVE_COMMAND_SET_CAPTURE_EV, captureEv);
    }

}
