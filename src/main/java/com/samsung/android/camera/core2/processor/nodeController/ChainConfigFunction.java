/*
 * Adapts a NodeChain.Key into a Function over NodeChainConfiguration.NodeChainKeyClassInfo: apply
 * casts its argument to that type and passes it, with the stored key, to one of two static
 * NodeChainConfiguration helpers, chosen by type (0 or any other value).
 */
package com.samsung.android.camera.core2.processor.nodeController;

import com.samsung.android.camera.core2.node.NodeChain;

import java.util.function.Function;

public final class ChainConfigFunction implements Function {
    public final int type;
    public final NodeChain.Key key;

    public ChainConfigFunction(NodeChain.Key key, int type) {
        this.type = type;
        this.key = key;
    }

    @Override
    public Object apply(Object info) {
        switch (type) {
            case 0:
                return NodeChainConfiguration.getNodeClassesForKey(key, (NodeChainConfiguration.NodeChainKeyClassInfo) info);
            default:
                return NodeChainConfiguration.keyClassInfoLambda1(key, (NodeChainConfiguration.NodeChainKeyClassInfo) info);
        }
    }
}
