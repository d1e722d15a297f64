/*
 * Adapts the chain builders of IppNodeController to NodeChainCreator, choosing the builder by an
 * integer mode fixed at construction.
 */
package com.samsung.android.camera.core2.processor.nodeController;

import com.samsung.android.camera.core2.node.NodeChain;

public final class ModeNodeChainCreator implements NodeChainCreator {
    public final int mode;
    public final IppNodeController controller;

    public ModeNodeChainCreator(final IppNodeController controller, final int mode) {
        this.mode = mode;
        this.controller = controller;
    }

    @Override
    public final NodeChain create(final Bundle bundle) {
        // Mode 0 builds the SIE chain, and any other value, including 1, builds the single UDC
        // chain.
        switch (this.mode) {
            case 0: return IppNodeController.createSieNodeChain(this.controller, bundle);
            default: return IppNodeController.createSingleUdcNodeChainStatic(this.controller, bundle);
        }
    }
}
