/*
 * Dispatches each accepted object to one of eight ProPhotoMaker static handlers, chosen by the
 * kind set at construction. The held maker is always passed first.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.CamCapabilityContainer;

import java.util.function.Consumer;

public final class ProPhotoConsumer implements Consumer {
    public final int kind;
    public final ProPhotoMaker maker;

    public ProPhotoConsumer(ProPhotoMaker proPhotoMaker, int i) {
        this.kind = i;
        this.maker = proPhotoMaker;
    }

    @Override
    public final void accept(Object obj) {
        // Kinds 0 to 6 hand over the raw object. Only the default casts, to SecStreamConfig, and
        // it catches every kind outside 0 to 6, so kind 7 and kind -1 both reach
        // acceptStreamConfig and fail on any other non-null type.
        switch (this.kind) {
            case 0:
                ProPhotoMaker.acceptValue(this.maker, obj);
                return;
            case 1:
                ProPhotoMaker.acceptSetting(this.maker, obj);
                return;
            case 2:
                ProPhotoMaker.acceptParameter(this.maker, obj);
                return;
            case 3:
                ProPhotoMaker.acceptOption(this.maker, obj);
                return;
            case 4:
                ProPhotoMaker.acceptState(this.maker, obj);
                return;
            case 5:
                ProPhotoMaker.acceptUpdate(this.maker, obj);
                return;
            case 6:
                ProPhotoMaker.acceptResult(this.maker, obj);
                return;
            default:
                ProPhotoMaker.acceptStreamConfig(this.maker, (CamCapabilityContainer.SecStreamConfig) obj);
                return;
        }
    }
}
