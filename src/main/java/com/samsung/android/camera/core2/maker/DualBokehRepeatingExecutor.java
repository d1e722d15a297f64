/*
 * Adapts three DualBokehPhotoMaker repeating-request helpers to the ApplyRepeatingKeyExecutor
 * interface, choosing one by kind and returning its result as is.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.exception.CamAccessException;

public final class DualBokehRepeatingExecutor implements MakerBase.ApplyRepeatingKeyExecutor {
    public final int kind;
    public final DualBokehPhotoMaker maker;

    public DualBokehRepeatingExecutor(DualBokehPhotoMaker dualBokehPhotoMaker, int i) {
        this.kind = i;
        this.maker = dualBokehPhotoMaker;
    }

    @Override
    public final Object apply(Object obj) throws CamAccessException {
        Object obj2;
        switch (this.kind) {
            case 0:
                obj2 = DualBokehPhotoMaker.applyRepeatingValue(this.maker, obj);
                break;
            case 1:
                obj2 = DualBokehPhotoMaker.applyRepeatingSetting(this.maker, obj);
                break;
            default:
                obj2 = DualBokehPhotoMaker.applyRepeatingParameter(this.maker, obj);
                break;
        }
        return obj2;
    }
}
