/*
 * Adapts one of five SecBeautyNode static handlers to a Consumer, chosen by the selector fixed at
 * construction; accept casts its argument to that handler's type and passes it along with the
 * stored node.
 */
package com.samsung.android.camera.core2.node.beauty.samsung.v4;

import java.util.function.Consumer;

public final class SecBeautyNodeConsumer implements Consumer {
    public final SecBeautyNode node;
    public final int selector;

    public SecBeautyNodeConsumer(SecBeautyNode param, int i) {
        this.selector = i;
        this.node = param;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object t) {
        int i = this.selector;
        if (i == 0) {
            SecBeautyNode.onWdrSensitivity(this.node, (int[]) t);
        } else if (i == 1) {
            SecBeautyNode.onDynamicShotHint(this.node, (Integer) t);
        } else if (i == 2) {
            SecBeautyNode.onBrightnessValue(this.node, (Integer) t);
        } else if (i == 3) {
            SecBeautyNode.onColorTemperature(this.node, (Integer) t);
        } else {
            SecBeautyNode.onPreviewBrighten(this.node, (Integer) t);
        }
    }
}
