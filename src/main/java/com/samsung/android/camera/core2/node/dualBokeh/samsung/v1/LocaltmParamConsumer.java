package com.samsung.android.camera.core2.node.dualBokeh.samsung.v1;

import com.samsung.android.camera.core2.node.localtm.LocaltmNodeBase;
import com.samsung.android.camera.core2.node.localtm.samsung.v1.SecLocaltmNode;

import java.util.function.Consumer;

/**
 * Both branches get the same param. Selector 0 passes the long array to
 * SecDualBokehNode.setSceneIndex; any other selector passes it to
 * SecLocaltmNode.setInitParamValues.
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
            SecLocaltmNode.setInitParamValues(this.param, (long[]) t);
        }
    }
}
