package com.samsung.android.camera.core2.node.dualBokeh.samsung.v1;

import com.samsung.android.camera.core2.node.localtm.LocaltmNodeBase;

import java.util.function.Consumer;

/**
 * Both branches get the same param and set its scene index from the long array, as
 * SecDualBokehNode.setSceneIndex and the local TM node do.
 */
public final class LocaltmParamConsumer implements Consumer {
    public final LocaltmNodeBase.LocaltmInitParam param;
    public final int selector;

    public LocaltmParamConsumer(LocaltmNodeBase.LocaltmInitParam param, int i) {
        this.selector = i;
        this.param = param;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object t) {
        if (this.selector == 0) {
            SecDualBokehNode.setSceneIndex(this.param, (long[]) t);
        } else {
            SecDualBokehNode.setSceneIndex(this.param, (long[]) t);
        }
    }
}
