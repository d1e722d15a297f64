/*
 * Adapts the node's static entry points to a Consumer so that Optional.ifPresent and
 * ImageInfo.createAfterCopy can call into SecUdcNode. The kind set at construction picks which
 * call accept makes.
 */
package com.samsung.android.camera.core2.node.udc.samsung.v2;

// Forwards a value to the node: 0 = flip mode, 1 = reference EV, otherwise result image info.
public final class SecUdcNodeDispatcher
    implements java.util.function.Consumer
{
    public final int kind;
    public final com.samsung.android.camera.core2.node.udc.samsung.v2.SecUdcNode node;

    public SecUdcNodeDispatcher(com.samsung.android.camera.core2.node.udc.samsung.v2.SecUdcNode node, int i) {
        this.kind = i;
        this.node = node;
    }

    @Override
    public final void accept(Object obj) {
        // The cast matches the kind, so a value of the wrong type throws ClassCastException.
        int i = this.kind;

        switch(i)
        {
            case 0:
                com.samsung.android.camera.core2.node.udc.samsung.v2.SecUdcNode
                    .setFlipMode(
                    node,
                    (Integer)obj);
                break;

            case 1:
                com.samsung.android.camera.core2.node.udc.samsung.v2.SecUdcNode
                    .setReferenceEv(
                    node,
                    (Integer)obj);
                break;

            // Kind 2 and any other unlisted value end up here and run applyResultInfo.
            default:
                com.samsung.android.camera.core2.node.udc.samsung.v2.SecUdcNode
                    .applyResultInfo(
                    node,
                    (com.samsung.android.camera.core2.util.ImageInfo)obj);
                break;
        }
    }
}
