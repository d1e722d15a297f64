/*
 * Wraps a PppNodeController as a NodeChainCreator: create passes the controller and the bundle to
 * one of seven static PppNodeController helpers, selected by type, and returns the chain that
 * helper produces.
 */
package com.samsung.android.camera.core2.processor.nodeController;

import com.samsung.android.camera.core2.node.NodeChain;

public final class PppChainFactory implements NodeChainCreator {
    public final int type;
    public final PppNodeController controller;

    public PppChainFactory(PppNodeController controller, int type) {
        this.type = type;
        this.controller = controller;
    }

    @Override
    public NodeChain create(NodeChainCreator.Bundle bundle) {
        switch (type) {
            case 0:
                return PppNodeController.newDraftJpegNodeChain(controller, bundle);
            case 1:
                return PppNodeController.pppChainCreatorLambda1(controller, bundle);
            case 2:
                return PppNodeController.pppChainCreatorLambda2(controller, bundle);
            case 3:
                return PppNodeController.pppChainCreatorLambda3(controller, bundle);
            case 4:
                return PppNodeController.pppChainCreatorLambda4(controller, bundle);
            case 5:
                return PppNodeController.pppChainCreatorLambda5(controller, bundle);
            // Type 6 and any value outside 0 to 5 take this branch, so an unexpected type still
            // yields a chain instead of an error.
            default:
                return PppNodeController.pppChainCreatorLambda6(controller, bundle);
        }
    }
}
