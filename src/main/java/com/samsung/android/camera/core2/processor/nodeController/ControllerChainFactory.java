/*
 * Wraps a NodeControllerBase as a NodeChainCreator: create passes the controller and the bundle to
 * one of two static NodeControllerBase helpers, picked by type (0 or any other value), and returns
 * the chain that helper builds.
 */
package com.samsung.android.camera.core2.processor.nodeController;

import com.samsung.android.camera.core2.node.NodeChain;

public final class ControllerChainFactory implements NodeChainCreator {
    public final int type;
    public final NodeControllerBase controller;

    public ControllerChainFactory(NodeControllerBase controller, int type) {
        this.type = type;
        this.controller = controller;
    }

    @Override
    public NodeChain create(NodeChainCreator.Bundle bundle) {
        switch (type) {
            case 0:
                return NodeControllerBase.invokeCreateAiClearZoomNodeChain(controller, bundle);
            default:
                return NodeControllerBase.controllerChainCreatorLambda1(controller, bundle);
        }
    }
}
