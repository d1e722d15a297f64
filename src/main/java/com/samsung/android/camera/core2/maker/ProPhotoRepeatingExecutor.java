/*
 * Exposes two ProPhotoMaker repeating-request helpers through ApplyRepeatingKeyExecutor, choosing
 * between them by kind.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.exception.CamAccessException;

public final class ProPhotoRepeatingExecutor implements MakerBase.ApplyRepeatingKeyExecutor {
    public final int kind;
    public final ProPhotoMaker maker;

    public ProPhotoRepeatingExecutor(ProPhotoMaker proPhotoMaker, int i) {
        this.kind = i;
        this.maker = proPhotoMaker;
    }

    @Override
    public final Object apply(Object obj) throws CamAccessException {
        Object obj2;
        switch (this.kind) {
            case 0:
                obj2 = ProPhotoMaker.applyRepeatingValue(this.maker, obj);
                break;
            default:
                obj2 = ProPhotoMaker.applyRepeatingSetting(this.maker, obj);
                break;
        }
        return obj2;
    }
}
