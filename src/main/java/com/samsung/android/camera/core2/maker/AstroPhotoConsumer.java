/*
 * Forwards each accepted object to one of four AstroPhotoMaker static handlers, chosen by the kind
 * fixed at construction. One class thus stands in for several distinct consumers that share one
 * maker.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.CamCapabilityContainer;

import java.util.function.Consumer;

public final class AstroPhotoConsumer implements Consumer {
    public final int kind;
    public final AstroPhotoMaker maker;

    public AstroPhotoConsumer(AstroPhotoMaker astroPhotoMaker, int i) {
        this.kind = i;
        this.maker = astroPhotoMaker;
    }

    @Override
    public final void accept(Object obj) {
        // Kinds 0 to 2 pass the object uncast. Every other kind, including negative values, falls
        // to the default and casts to SecStreamConfig, so kind 3 given a Size throws
        // ClassCastException.
        switch (this.kind) {
            case 0:
                AstroPhotoMaker.acceptValue(this.maker, obj);
                return;
            case 1:
                AstroPhotoMaker.acceptSetting(this.maker, obj);
                return;
            case 2:
                AstroPhotoMaker.acceptParameter(this.maker, obj);
                return;
            default:
                AstroPhotoMaker.acceptStreamConfig(this.maker, (CamCapabilityContainer.SecStreamConfig) obj);
                return;
        }
    }
}
