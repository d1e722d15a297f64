/*
 * Dispatches Consumer.accept on an action code into SecUdcNode's static helpers: 0 sets the flip
 * mode, 1 sets the reference EV, and any other code fills an output ImageInfo. Because the
 * Consumer is raw, an argument of the wrong type fails with ClassCastException.
 */
package com.samsung.android.camera.core2.node.udc.samsung.v1;

import com.samsung.android.camera.core2.util.ImageInfo;

import java.util.function.Consumer;

public final class SecUdcNodeActionConsumer implements Consumer {
    public final SecUdcNode node;
    public final int action;

    public SecUdcNodeActionConsumer(SecUdcNode node, final int action) {
        this.action = action;
        this.node = node;
    }

    @Override
    public final void accept(Object object) {
        switch (action) {
            case 0:
                SecUdcNode.applyFlipMode(node, (Integer) object);
                return;
            case 1:
                SecUdcNode.applyReferenceEv(node, (Integer) object);
                return;
            default:
                // Reached for every code other than 0 and 1, as with the 2 used in SecUdcNode.
                SecUdcNode.initOutputInfo(node, (ImageInfo) object);
                return;
        }
    }
}
