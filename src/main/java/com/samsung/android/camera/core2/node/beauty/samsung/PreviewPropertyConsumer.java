/*
 * Routes one value read from a capture result into a beauty node's preview property, choosing the
 * target by index: 0 passes an int array to the ISO path, 1 sets the brightness value, and 2 or
 * any other index sets the color temperature.
 */
package com.samsung.android.camera.core2.node.beauty.samsung;

import java.util.function.Consumer;

public final class PreviewPropertyConsumer implements Consumer {
    public final int index;
    public final SecBeautyNodeBase node;

    public PreviewPropertyConsumer(SecBeautyNodeBase secBeautyNodeBase, int i) {
        this.index = i;
        this.node = secBeautyNodeBase;
    }

    @Override
    public final void accept(Object obj) {
        // The cast in each branch must match what the caller supplies for that index, otherwise a
        // ClassCastException is thrown.
        switch (this.index) {
            case 0:
                SecBeautyNodeBase.applyIsoProperty(this.node, (int[]) obj);
                return;
            case 1:
                this.node.setBrightnessValueProperty(((Integer) obj).intValue());
                return;
            default:
                this.node.setColorTemperatureProperty(((Integer) obj).intValue());
                return;
        }
    }
}
