/*
 * Forwards one value to one of five BeautyVideoMaker setting handlers, picked by the id bound at
 * construction, so each instance acts as a single-purpose Consumer tied to one maker.
 */
package com.samsung.android.camera.core2.maker;

import java.util.function.Consumer;

public final class BeautyVideoConsumer implements Consumer {
    public final BeautyVideoMaker maker;
    public final int id;

    public BeautyVideoConsumer(BeautyVideoMaker beautyVideoMaker, int id) {
        this.id = id;
        this.maker = beautyVideoMaker;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        int id = this.id;
        BeautyVideoMaker beautyVideoMaker = this.maker;
        // Ids 0 to 3 map to explicit handlers, and every other id goes to the palm detection
        // interval handler. The value is passed through uncast.
        switch (id) {
            case 0:
                BeautyVideoMaker.applyBeautyEffectMode(beautyVideoMaker, obj);
                return;
            case 1:
                BeautyVideoMaker.applyBeautyFaceRetouchLevel(beautyVideoMaker, obj);
                return;
            case 2:
                BeautyVideoMaker.applyPalmDetectionSetting(beautyVideoMaker, obj);
                return;
            case 3:
                BeautyVideoMaker.applyDeviceOrientation(beautyVideoMaker, obj);
                return;
            default:
                BeautyVideoMaker.applyPalmDetectionInterval(beautyVideoMaker, obj);
                return;
        }
    }
}
