package com.samsung.android.camera.core2.node.dualBokeh.samsung.v1;

import android.graphics.Rect;

import java.util.function.Function;

public final class DualBokehRectFunction implements Function {
    public final Rect rect;
    public final int selector;

    public DualBokehRectFunction(int i, Rect rect) {
        this.selector = i;
        this.rect = rect;
    }

    @Override // java.util.function.Function
    public final Object apply(Object t) {
        // Both selectors give the width ratio of the two rects (the local TM zoom ratio is the same
        // one). The argument is cast to Rect, so other types throw ClassCastException.
        if (this.selector != 0) {
            return SecDualBokehNode.widthRatio(this.rect, (Rect) t);
        }
        return SecDualBokehNode.widthRatio(this.rect, (Rect) t);
    }
}
