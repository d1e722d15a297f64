package com.samsung.android.camera.core2.processor.nodeController;

import com.samsung.android.camera.core2.node.NodeChain;

import java.util.function.Consumer;

/**
 * Consumer applied to NodeChain instances, with type selecting the action. The argument must be a
 * NodeChain, otherwise the cast throws ClassCastException before any action runs.
 */
public final class NodeChainConsumer implements Consumer {
    public final int type;

    public NodeChainConsumer(int type) {
        this.type = type;
    }

    @Override
    public void accept(Object nodeChain) {
        // Handlers are spread over three controllers. 0 disables the chain through
        // DraftRecoveryNodeChainAccessor, 1 and 2 go to IppNodeController, and 3 to 20 go to
        // NodeControllerBase. 21 and every other value go to PppNodeController.
        switch (type) {
            case 0:
                PppNodeController.DraftRecoveryNodeChainAccessor.disableNodeChain((NodeChain) nodeChain);
                return;
            case 1:
                IppNodeController.nodeChainConsumerLambda1((NodeChain) nodeChain);
                return;
            case 2:
                IppNodeController.nodeChainConsumerLambda2((NodeChain) nodeChain);
                return;
            case 3:
                NodeControllerBase.nodeChainConsumerLambda3((NodeChain) nodeChain);
                return;
            case 4:
                NodeControllerBase.nodeChainConsumerLambda4((NodeChain) nodeChain);
                return;
            // Type 5 calls deinitialize on the chain itself rather than going through a controller
            // helper.
            case 5:
                ((NodeChain) nodeChain).deinitialize();
                return;
            case 6:
                NodeControllerBase.nodeChainConsumerLambda6((NodeChain) nodeChain);
                return;
            case 7:
                NodeControllerBase.nodeChainConsumerLambda7((NodeChain) nodeChain);
                return;
            case 8:
                NodeControllerBase.nodeChainConsumerLambda8((NodeChain) nodeChain);
                return;
            case 9:
                NodeControllerBase.nodeChainConsumerLambda9((NodeChain) nodeChain);
                return;
            case 10:
                NodeControllerBase.nodeChainConsumerLambda10((NodeChain) nodeChain);
                return;
            case 11:
                NodeControllerBase.nodeChainConsumerLambda11((NodeChain) nodeChain);
                return;
            case 12:
                NodeControllerBase.nodeChainConsumerLambda12((NodeChain) nodeChain);
                return;
            case 13:
                NodeControllerBase.nodeChainConsumerLambda13((NodeChain) nodeChain);
                return;
            case 14:
                NodeControllerBase.nodeChainConsumerLambda14((NodeChain) nodeChain);
                return;
            case 15:
                NodeControllerBase.nodeChainConsumerLambda15((NodeChain) nodeChain);
                return;
            case 16:
                NodeControllerBase.nodeChainConsumerLambda16((NodeChain) nodeChain);
                return;
            case 17:
                NodeControllerBase.nodeChainConsumerLambda17((NodeChain) nodeChain);
                return;
            case 18:
                NodeControllerBase.nodeChainConsumerLambda18((NodeChain) nodeChain);
                return;
            case 19:
                NodeControllerBase.nodeChainConsumerLambda19((NodeChain) nodeChain);
                return;
            case 20:
                NodeControllerBase.nodeChainConsumerLambda20((NodeChain) nodeChain);
                return;
            case 21:
                PppNodeController.nodeChainConsumerLambda21((NodeChain) nodeChain);
                return;
            default:
                PppNodeController.nodeChainConsumerLambda22((NodeChain) nodeChain);
                return;
        }
    }
}
