/*
 * Applies one SuperNightPhotoMaker setting, namely palm detection enable, device orientation, palm
 * interval or scene detect mode, chosen by the id bound at construction.
 */
package com.samsung.android.camera.core2.maker;

import java.util.function.Consumer;

public final class SuperNightSettingConsumer implements Consumer {
    public final SuperNightPhotoMaker maker;
    public final int id;

    public SuperNightSettingConsumer(SuperNightPhotoMaker superNightPhotoMaker, int id) {
        this.id = id;
        this.maker = superNightPhotoMaker;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        int id = this.id;
        SuperNightPhotoMaker superNightPhotoMaker = this.maker;
        // The value reaches the handler uncast. Ids 0 to 2 are explicit, and every other id sets
        // the scene detect mode.
        switch (id) {
            case 0:
                SuperNightPhotoMaker.setPalmDetectionEnabled(superNightPhotoMaker, obj);
                return;
            case 1:
                SuperNightPhotoMaker.setDeviceOrientationSetting(superNightPhotoMaker, obj);
                return;
            case 2:
                SuperNightPhotoMaker.setPalmInterval(superNightPhotoMaker, obj);
                return;
            default:
                SuperNightPhotoMaker.setSceneDetectMode(superNightPhotoMaker, obj);
                return;
        }
    }
}
