/*
 * Wraps a SecSingleBokehNode and a kind into a Consumer of Integer values: kind 0 forwards each
 * value to sendPreviewBv, any other kind to sendPreviewColorTemperature, and a non-Integer value
 * throws ClassCastException.
 */
package com.samsung.android.camera.core2.node.singleBokeh.samsung.v2;

import java.util.function.Consumer;

public final class SingleBokehConsumer implements Consumer {
    public final int kind;
    public final SecSingleBokehNode node;

    public SingleBokehConsumer(SecSingleBokehNode node, int kind) {
        this.kind = kind;
        this.node = node;
    }

    @Override
    public final void accept(Object val) {
        int kind = this.kind;
        SecSingleBokehNode node = this.node;
        switch (kind) {
            case 0:
                SecSingleBokehNode.sendPreviewBv(node, (Integer) val);
                break;
            default:
                SecSingleBokehNode.sendPreviewColorTemperature(node, (Integer) val);
        }
    }
}
