/*
 * Forwards accepted objects to ProLitePhotoMaker without any cast: kind 0 calls acceptValue, and
 * every other kind calls acceptSetting.
 */
package com.samsung.android.camera.core2.maker;

import java.util.function.Consumer;

public final class ProLitePhotoConsumer implements Consumer {
    public final int kind;
    /**
     * Passed as the first argument on every forward; the consumer keeps no other state.
     */
    public final ProLitePhotoMaker maker;

    public ProLitePhotoConsumer(ProLitePhotoMaker proLitePhotoMaker, int i) {
        this.kind = i;
        this.maker = proLitePhotoMaker;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                ProLitePhotoMaker.acceptValue(this.maker, obj);
                return;
            default:
                ProLitePhotoMaker.acceptSetting(this.maker, obj);
                return;
        }
    }
}
