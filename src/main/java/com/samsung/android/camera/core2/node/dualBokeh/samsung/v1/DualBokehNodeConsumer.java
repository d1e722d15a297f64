/*
 * Routes a value to one of three SecDualBokehNode methods, picked by the selector fixed at
 * construction, casting the value to that method's parameter type.
 */
package com.samsung.android.camera.core2.node.dualBokeh.samsung.v1;

import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.function.Consumer;

public final class DualBokehNodeConsumer implements Consumer {
    public final SecDualBokehNode node;
    public final int selector;

    public DualBokehNodeConsumer(SecDualBokehNode param, int i) {
        this.selector = i;
        this.node = param;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object t) {
        int i = this.selector;
        if (i == 0) {
            this.node.applyTofData((ImageBuffer) t);
        } else if (i != 1) {
            this.node.setSensorStreamType((Integer) t);
        } else {
            this.node.applyConfidenceData((ImageBuffer) t);
        }
    }
}
