/*
 * Wraps a SecSingleBokehNode and a kind into a Predicate over Integer values: kind 0 asks
 * isPreviewBvChanged, any other kind isPreviewColorTemperatureChanged, following the same kind
 * numbering as SingleBokehConsumer.
 */
package com.samsung.android.camera.core2.node.singleBokeh.samsung.v2;

import java.util.function.Predicate;

public final class SingleBokehPredicate implements Predicate {
    public final int kind;
    public final SecSingleBokehNode node;

    public SingleBokehPredicate(SecSingleBokehNode node, int kind) {
        this.kind = kind;
        this.node = node;
    }

    @Override
    public final boolean test(Object value) {
        int kind = this.kind;
        SecSingleBokehNode node = this.node;
        switch (kind) {
            case 0:
                // A null value passes the cast and reaches the node method as null.
                return SecSingleBokehNode.isPreviewBvChanged(node, (Integer) value);
            default:
                return SecSingleBokehNode.isPreviewColorTemperatureChanged(node, (Integer) value);
        }
    }
}
