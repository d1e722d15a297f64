/*
 * Lets one class serve as the error callback for four node kinds, because the single onError(int)
 * here satisfies each of those NodeCallback interfaces; type picks which static handler receives
 * the error code, which is forwarded unchanged.
 */
package com.samsung.android.camera.core2.processor.nodeController;

import com.samsung.android.camera.core2.node.NonDestructionNode;
import com.samsung.android.camera.core2.node.SecFilterProcessorNode;
import com.samsung.android.camera.core2.node.UwDistortionCorrectionNode;
import com.samsung.android.camera.core2.node.WideDistortionCorrectionNode;

public final class NodeErrorCallback implements UwDistortionCorrectionNode.NodeCallback,
        SecFilterProcessorNode.NodeCallback, WideDistortionCorrectionNode.NodeCallback, NonDestructionNode.NodeCallback {
    public final int type;

    public NodeErrorCallback(int type) {
        this.type = type;
    }

    @Override
    public void onError(int error) {
        switch (type) {
            case 0:
                NodeControllerBase.throwUwDistortionError(error);
                return;
            case 1:
                NodeControllerBase.nodeErrorLambda1(error);
                return;
            case 2:
                NodeControllerBase.nodeErrorLambda2(error);
                return;
            case 3:
                NodeControllerBase.nodeErrorLambda3(error);
                return;
            // Types 4 and above go to PppNodeController rather than NodeControllerBase; the
            // default covers 5 and every value outside 0 to 4.
            case 4:
                PppNodeController.nodeErrorLambda4(error);
                return;
            default:
                PppNodeController.nodeErrorLambda5(error);
                return;
        }
    }
}
