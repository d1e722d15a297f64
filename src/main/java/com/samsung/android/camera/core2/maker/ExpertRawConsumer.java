/*
 * Sends each accepted object to one of four ExpertRawPhotoMaker static handlers, picked by the
 * kind set at construction, with the held maker as the first argument.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.CamCapabilityContainer;

import java.util.function.Consumer;

public final class ExpertRawConsumer implements Consumer {
    public final int kind;
    public final ExpertRawPhotoMaker maker;

    public ExpertRawConsumer(ExpertRawPhotoMaker expertRawPhotoMaker, int i) {
        this.kind = i;
        this.maker = expertRawPhotoMaker;
    }

    @Override
    public final void accept(Object obj) {
        // Kinds 0 to 2 forward the object as is. Any other kind casts it to SecStreamConfig, which
        // throws ClassCastException for any other non-null type.
        switch (this.kind) {
            case 0:
                ExpertRawPhotoMaker.acceptValue(this.maker, obj);
                return;
            case 1:
                ExpertRawPhotoMaker.acceptSetting(this.maker, obj);
                return;
            case 2:
                ExpertRawPhotoMaker.acceptParameter(this.maker, obj);
                return;
            default:
                ExpertRawPhotoMaker.acceptStreamConfig(this.maker, (CamCapabilityContainer.SecStreamConfig) obj);
                return;
        }
    }
}
