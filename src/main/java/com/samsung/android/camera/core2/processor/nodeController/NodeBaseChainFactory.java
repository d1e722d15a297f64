/*
 * Binds a NodeControllerBase and a selector number into a NodeChainCreator, so a single class can
 * stand for many chain-building routines. Each create call switches on the selector and hands the
 * controller and the bundle to the matching routine, returning that routine's chain unchanged; the
 * class keeps no other state and does no work of its own.
 */
package com.samsung.android.camera.core2.processor.nodeController;

import com.samsung.android.camera.core2.node.NodeChain;

public final class NodeBaseChainFactory implements NodeChainCreator {
    /**
     * Selects the routine that create runs; it is final, so one instance always builds the same
     * kind of chain.
     */
    public final int type;
    /**
     * Controller that every routine works on; it is passed as an argument to the static helpers
     * and is the receiver in case 13.
     */
    public final NodeControllerBase controller;

    public NodeBaseChainFactory(NodeControllerBase controller, int type) {
        this.type = type;
        this.controller = controller;
    }

    @Override
    public NodeChain create(NodeChainCreator.Bundle bundle) {
        // Values 0 to 27 each map to their own routine; nothing checks the range, and the bundle
        // reaches the routine untouched.
        switch (type) {
            case 0:
                return NodeControllerBase.invokeCreatePreprocessorNodeChain(controller, bundle);
            case 1:
                return NodeControllerBase.nodeChainCreatorLambda1(controller, bundle);
            case 2:
                return NodeControllerBase.nodeChainCreatorLambda2(controller, bundle);
            case 3:
                return NodeControllerBase.nodeChainCreatorLambda3(controller, bundle);
            case 4:
                return NodeControllerBase.nodeChainCreatorLambda4(controller, bundle);
            case 5:
                return NodeControllerBase.nodeChainCreatorLambda5(controller, bundle);
            case 6:
                return NodeControllerBase.nodeChainCreatorLambda6(controller, bundle);
            case 7:
                return NodeControllerBase.nodeChainCreatorLambda7(controller, bundle);
            case 8:
                return NodeControllerBase.nodeChainCreatorLambda8(controller, bundle);
            case 9:
                return NodeControllerBase.nodeChainCreatorLambda9(controller, bundle);
            case 10:
                return NodeControllerBase.nodeChainCreatorLambda10(controller, bundle);
            case 11:
                return NodeControllerBase.nodeChainCreatorLambda11(controller, bundle);
            case 12:
                return NodeControllerBase.nodeChainCreatorLambda12(controller, bundle);
            case 13:
                // The only case that calls an instance method of the controller directly, instead
                // of a static helper that takes the controller as an argument.
                return controller.createBeautyNodeChain(bundle);
            case 14:
                return NodeControllerBase.nodeChainCreatorLambda14(controller, bundle);
            case 15:
                return NodeControllerBase.nodeChainCreatorLambda15(controller, bundle);
            case 16:
                return NodeControllerBase.nodeChainCreatorLambda16(controller, bundle);
            case 17:
                return NodeControllerBase.nodeChainCreatorLambda17(controller, bundle);
            case 18:
                return NodeControllerBase.nodeChainCreatorLambda18(controller, bundle);
            case 19:
                return NodeControllerBase.nodeChainCreatorLambda19(controller, bundle);
            case 20:
                return NodeControllerBase.nodeChainCreatorLambda20(controller, bundle);
            case 21:
                return NodeControllerBase.nodeChainCreatorLambda21(controller, bundle);
            case 22:
                return NodeControllerBase.nodeChainCreatorLambda22(controller, bundle);
            case 23:
                return NodeControllerBase.nodeChainCreatorLambda23(controller, bundle);
            case 24:
                return NodeControllerBase.nodeChainCreatorLambda24(controller, bundle);
            case 25:
                return NodeControllerBase.nodeChainCreatorLambda25(controller, bundle);
            case 26:
                return NodeControllerBase.nodeChainCreatorLambda26(controller, bundle);
            case 27:
                return NodeControllerBase.nodeChainCreatorLambda27(controller, bundle);
            // Catches 28 and every value outside 0 to 27, negatives included, so an out-of-range
            // type silently builds the nodeChainCreatorLambda28 chain rather than failing.
            default:
                return NodeControllerBase.nodeChainCreatorLambda28(controller, bundle);
        }
    }
}
