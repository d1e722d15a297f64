/*
 * Dispatches each accepted object to one of six DualBokehPhotoMaker static handlers, selected by
 * the kind fixed at construction. The held maker is always passed as the first argument.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.CamCapabilityContainer;

import java.util.List;
import java.util.function.Consumer;

public final class DualBokehConsumer implements Consumer {
    public final int kind;
    public final DualBokehPhotoMaker maker;

    public DualBokehConsumer(DualBokehPhotoMaker dualBokehPhotoMaker, int i) {
        this.kind = i;
        this.maker = dualBokehPhotoMaker;
    }

    @Override
    public final void accept(Object obj) {
        // Only kind 4 casts, to List, and only the default casts, to SecStreamConfig; kinds 0 to 3
        // pass the raw object. Any kind outside 0 to 4 lands on the stream-config handler, so a
        // wrong kind shows up as a ClassCastException there.
        switch (this.kind) {
            case 0:
                DualBokehPhotoMaker.acceptValue(this.maker, obj);
                return;
            case 1:
                DualBokehPhotoMaker.acceptSetting(this.maker, obj);
                return;
            case 2:
                DualBokehPhotoMaker.acceptParameter(this.maker, obj);
                return;
            case 3:
                DualBokehPhotoMaker.acceptOption(this.maker, obj);
                return;
            case 4:
                DualBokehPhotoMaker.acceptValueList(this.maker, (List) obj);
                return;
            default:
                DualBokehPhotoMaker.acceptStreamConfig(this.maker, (CamCapabilityContainer.SecStreamConfig) obj);
                return;
        }
    }
}
