/*
 * Sets up a multi-frame HDR native node (id 600300, V3 tag). Only when getCurrentCount() returns
 * 1, it derives the dynamic shot mode from the metadata's hint and tells native code whether the
 * capture is of ZSL type.
 */
package com.samsung.android.camera.core2.node.mfhdr.arcsoft.v3;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.mfhdr.MfHdrNodeBase;
import com.samsung.android.camera.core2.node.mfhdr.arcsoft.ArcMfHdrNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DynamicShotUtils;

public class ArcMfHdrNode extends ArcMfHdrNodeBase {

    private static final CLog.Tag ARC_MF_HDR_V3_TAG = new CLog.Tag("V3/ArcMfHdrNode");
    /**
     * Takes one Boolean, which is true for a ZSL-type capture.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_ZSL_TYPE =
            new NativeNode.Command<Void>(106, Boolean.class) {
            };

    public ArcMfHdrNode(MultiFrameNodeBase.MultiFrameInitParam initParam,
                        MfHdrNodeBase.NodeCallback callback) {
        super(600300, ARC_MF_HDR_V3_TAG, initParam, callback);
    }

    @Override
    public void nativeCallSpecificCommand(CaptureMetadata captureMetadata) {
        // Calls with any other count send nothing.
        if (getCurrentCount() == 1) {
            int dsMode = DynamicShotUtils.getDsMode(
                    SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT));
            // Dynamic shot modes 0x14 and 0x1D are ZSL captures
            boolean isZslType = dsMode == 20 || dsMode == 29;
            // The mode is logged in hex, so a dsMode of 29 appears as 0x1D next to isZslType=true;
            // any other mode sends false.
            CLog.i(ARC_MF_HDR_V3_TAG, "NATIVE_COMMAND_SET_ZSL_TYPE: dsMode=0x%X, isZslType=%b", dsMode, isZslType);
            nativeCall(NATIVE_COMMAND_SET_ZSL_TYPE, isZslType);
        }
    }

}
