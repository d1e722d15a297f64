/*
 * Holds no maker: the id alone selects one of six static SuperNightPhotoMaker ignore methods, or
 * clears a RepeatingModeInfo for any other id.
 */
package com.samsung.android.camera.core2.maker;

import java.util.function.Consumer;

public final class ResetConsumer implements Consumer {
    public final int id;

    public ResetConsumer(int id) {
        this.id = id;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.id) {
            case 0:
                SuperNightPhotoMaker.ignorePalmDetectionSetting(obj);
                return;
            case 1:
                SuperNightPhotoMaker.ignoreDeviceOrientationSetting(obj);
                return;
            case 2:
                SuperNightPhotoMaker.ignorePalmIntervalSetting(obj);
                return;
            case 3:
                SuperNightPhotoMaker.ignoreSceneDetectSetting(obj);
                return;
            case 4:
                SuperNightPhotoMaker.ignoreDetectionModeSetting(obj);
                return;
            case 5:
                SuperNightPhotoMaker.ignoreRepeatingSetting(obj);
                return;
            default:
                ((MakerRepeatingModeManager.RepeatingModeInfo) obj).clear();
                return;
        }
    }
}
