/*
 * Adapts three SuperNightPhotoMaker repeating-request helpers to ApplyRepeatingKeyExecutor,
 * selecting one by the kind fixed at construction.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.exception.CamAccessException;

public final class SuperNightRepeatingExecutor implements MakerBase.ApplyRepeatingKeyExecutor {
    public final int kind;
    public final SuperNightPhotoMaker maker;

    public SuperNightRepeatingExecutor(SuperNightPhotoMaker superNightPhotoMaker, int i) {
        this.kind = i;
        this.maker = superNightPhotoMaker;
    }

    @Override
    public final Object apply(Object obj) throws CamAccessException {
        Object obj2;
        switch (this.kind) {
            case 0:
                obj2 = SuperNightPhotoMaker.applyRepeatingValue(this.maker, obj);
                break;
            case 1:
                obj2 = SuperNightPhotoMaker.applyRepeatingSetting(this.maker, obj);
                break;
            default:
                obj2 = SuperNightPhotoMaker.applyRepeatingParameter(this.maker, obj);
                break;
        }
        return obj2;
    }
}
