/*
 * Forwards accepted objects to one of three SwNdFilterPhotoMaker handlers by kind, passing the
 * held maker first.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.CamCapabilityContainer;

import java.util.function.Consumer;

public final class SwNdFilterConsumer implements Consumer {
    public final int kind;
    public final SwNdFilterPhotoMaker maker;

    public SwNdFilterConsumer(SwNdFilterPhotoMaker swNdFilterPhotoMaker, int i) {
        this.kind = i;
        this.maker = swNdFilterPhotoMaker;
    }

    @Override
    public final void accept(Object obj) {
        // Kinds 0 and 1 forward the object uncast. Every other kind casts to SecStreamConfig, so a
        // value of another non-null type there throws ClassCastException.
        switch (this.kind) {
            case 0:
                SwNdFilterPhotoMaker.acceptValue(this.maker, obj);
                return;
            case 1:
                SwNdFilterPhotoMaker.acceptSetting(this.maker, obj);
                return;
            default:
                SwNdFilterPhotoMaker.acceptStreamConfig(this.maker, (CamCapabilityContainer.SecStreamConfig) obj);
                return;
        }
    }
}
