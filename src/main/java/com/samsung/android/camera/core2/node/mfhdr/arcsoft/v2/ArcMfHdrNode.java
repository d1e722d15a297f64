/*
 * Sets up a multi-frame HDR native node (id 600200, V2 tag) whose override forwards two settings
 * from capture metadata to native code. The reference frame index is sent only when
 * getCurrentCount() returns 1. The exposure compensation in EV is computed and sent on every call,
 * so each call's metadata supplies its own value.
 */
package com.samsung.android.camera.core2.node.mfhdr.arcsoft.v2;

import android.hardware.camera2.CaptureResult;
import android.util.Rational;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.mfhdr.MfHdrNodeBase;
import com.samsung.android.camera.core2.node.mfhdr.arcsoft.ArcMfHdrNodeBase;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Objects;
import java.util.Optional;

public class ArcMfHdrNode extends ArcMfHdrNodeBase {

    private static final CLog.Tag ARC_MF_HDR_V2_TAG = new CLog.Tag("V2/ArcMfHdrNode");
    /**
     * Takes one Float, which is the compensation in EV, not in steps.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_EV_COMPENSATION =
            new NativeNode.Command<Void>(105, Float.class) {
            };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_REF_FRAME_INDEX =
            new NativeNode.Command<Void>(108, Integer.class) {
            };

    public ArcMfHdrNode(MultiFrameNodeBase.MultiFrameInitParam initParam,
                        MfHdrNodeBase.NodeCallback callback) {
        super(600200, ARC_MF_HDR_V2_TAG, initParam, callback);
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
                // A missing index leaves the field at 0 but tells native -1.
                mRefFrameIndex = 0;
                nativeCall(NATIVE_COMMAND_SET_REF_FRAME_INDEX, -1);
            }
        }
        // A missing compensation value counts as 0 steps, which sends 0.0 EV.
        int exposureCompensation = Optional.ofNullable((Integer) SemCaptureResult.get(captureMetadata,
                CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION)).orElse(0);
        Rational compensationStep = mCamCapability.getControlAeCompensationStep();
        // Throws NullPointerException when the capability reports no compensation step, before
        // this call sends any EV command.
        Objects.requireNonNull(compensationStep);
        float exposureCompensationStep = compensationStep.floatValue();
        CLog.i(ARC_MF_HDR_V2_TAG, "processPicture: exposureCompensation=%d, exposureCompensationStep=%f",
                exposureCompensation, exposureCompensationStep);
        // Steps times step size gives EV; for example, 2 steps at a step of 1/3 sends about 0.667.
        nativeCall(NATIVE_COMMAND_SET_EV_COMPENSATION, exposureCompensation * exposureCompensationStep);
    }

}
