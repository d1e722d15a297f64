/*
 * Passes two capture values from the frame metadata to the native super-resolution engine through
 * native command 106, on top of the shared ArcSRNodeBase behaviour. The override reads the capture
 * EV and the WDR sensitivity pair, falls back to defaults when a key is absent, and forwards both
 * in one native call.
 */
package com.samsung.android.camera.core2.node.superResolution.arcsoft.v2;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.superResolution.SRNodeBase;
import com.samsung.android.camera.core2.node.superResolution.arcsoft.ArcSRNodeBase;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Optional;

public class ArcSRNode extends ArcSRNodeBase {
    private static final CLog.Tag ARC_SUPER_RESOLUTION_V2_TAG = new CLog.Tag("V2/ArcSRNode");

    /**
     * Declared argument types are int[] then int, so nativeCall must pass the sensitivity array
     * before the EV value.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_EXTRA_CAPTURE_INFO =
            new NativeNode.Command<Void>(106, int[].class, int.class) {
            };
    public ArcSRNode(
            MultiFrameNodeBase.MultiFrameInitParam initParam,
            SRNodeBase.NodeCallback nodeCallback) {
        super(2900200, ARC_SUPER_RESOLUTION_V2_TAG, initParam, nodeCallback);
    }

    @Override
    public void nativeCallSpecificCommand(CaptureMetadata captureMetadata) {
        // A missing SENSOR_CAPTURE_EV key is sent as 0 rather than aborting the call.
        int captureEv = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_CAPTURE_EV))
                .orElse(0);
        // A missing SENSOR_WDR_SENSITIVITY key falls back to the two-element array {99, 99}.
        int[] wdrSensitivity = Optional.ofNullable(
                        SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_WDR_SENSITIVITY))
                .orElse(new int[]{99, 99});

        nativeCall(NATIVE_COMMAND_SET_EXTRA_CAPTURE_INFO, wdrSensitivity, captureEv);
    }
}
