/*
 * Adapts a numeric selector into a Consumer that switches off a NodeChain it is handed, for use
 * wherever a java.util.function.Consumer is expected. accept casts its argument to NodeChain and
 * picks, by type, either a controller helper, a direct call on the chain or, for one value,
 * deinitialization; each branch returns at once, so exactly one action runs per call.
 */
package com.samsung.android.camera.core2.processor.nodeController;

import com.samsung.android.camera.core2.node.NodeChain;

import java.util.function.Consumer;

public final class NodeChainConsumer implements Consumer {
    /**
     * Fixed at construction; values with no case of their own fall to the default branch, so any
     * int is accepted.
     */
    public final int type;

    public NodeChainConsumer(int type) {
        this.type = type;
    }

    @Override
    public void accept(Object nodeChain) {
        // Every type disables the chain except 5: 0, 21 and every other value through
        // PppNodeController, 1 and 2 through IppNodeController, 3 to 20 directly.
        switch (type) {
            case 0:
                PppNodeController.disableNodeChain((NodeChain) nodeChain);
                return;
            // Types 1 and 2 go to two different IppNodeController routines, so they are not
            // interchangeable even though both take the same chain.
            case 1:
                IppNodeController.disableFilterNodeChain((NodeChain) nodeChain);
                return;
            case 2:
                IppNodeController.disableSkippedFilterNodeChain((NodeChain) nodeChain);
                return;
            case 3:
                ((NodeChain) nodeChain).enableNodeChain(false);
                return;
            case 4:
                ((NodeChain) nodeChain).enableNodeChain(false);
                return;
            // Type 5 deinitializes the chain instead of disabling it.
            case 5:
                ((NodeChain) nodeChain).deinitialize();
                return;
            case 6:
                ((NodeChain) nodeChain).enableNodeChain(false);
                return;
            case 7:
                ((NodeChain) nodeChain).enableNodeChain(false);
                return;
            case 8:
                ((NodeChain) nodeChain).enableNodeChain(false);
                return;
            case 9:
                ((NodeChain) nodeChain).enableNodeChain(false);
                return;
            case 10:
                ((NodeChain) nodeChain).enableNodeChain(false);
                return;
            case 11:
                ((NodeChain) nodeChain).enableNodeChain(false);
                return;
            case 12:
                ((NodeChain) nodeChain).enableNodeChain(false);
                return;
            case 13:
                ((NodeChain) nodeChain).enableNodeChain(false);
                return;
            case 14:
                ((NodeChain) nodeChain).enableNodeChain(false);
                return;
            case 15:
                ((NodeChain) nodeChain).enableNodeChain(false);
                return;
            case 16:
                ((NodeChain) nodeChain).enableNodeChain(false);
                return;
            case 17:
                ((NodeChain) nodeChain).enableNodeChain(false);
                return;
            case 18:
                ((NodeChain) nodeChain).enableNodeChain(false);
                return;
            case 19:
                ((NodeChain) nodeChain).enableNodeChain(false);
                return;
            case 20:
                ((NodeChain) nodeChain).enableNodeChain(false);
                return;
            case 21:
                PppNodeController.disableNodeChain((NodeChain) nodeChain);
                return;
            // Makes the same call as case 21; for example, type 22 or -1 lands here.
            default:
                PppNodeController.disableNodeChain((NodeChain) nodeChain);
                return;
        }
    }
}
