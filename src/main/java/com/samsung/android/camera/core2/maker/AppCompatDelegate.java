/*
 * Routes a single value to one of twelve BeautyPhotoMaker setting handlers, chosen by an id fixed
 * at construction, so one Consumer type can stand for many separate per-setting callbacks. accept
 * copies the captured maker and id into locals, then calls the matching static handler with the
 * maker and the raw value.
 */
package com.samsung.android.camera.core2.maker;

import java.util.function.Consumer;

public final class AppCompatDelegate implements Consumer {
    public final BeautyPhotoMaker maker;
    /**
     * Selects the handler in accept. Values 0 through 10 pick a specific handler, and every other
     * value, including negatives, falls to the reshape cheek handler.
     */
    public final int id;

    public AppCompatDelegate(BeautyPhotoMaker beautyPhotoMaker, int id) {
        this.id = id;
        this.maker = beautyPhotoMaker;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        int id = this.id;
        BeautyPhotoMaker beautyPhotoMaker = this.maker;
        // The value is passed on uncast, so any type checking is left to the chosen handler.
        switch (id) {
            case 0:
                BeautyPhotoMaker.applyQrDetectionMode(beautyPhotoMaker, obj);
                return;
            case 1:
                BeautyPhotoMaker.applyFaceDetectionMode(beautyPhotoMaker, obj);
                return;
            case 2:
                BeautyPhotoMaker.applySmartBeautyLevel(beautyPhotoMaker, obj);
                return;
            case 3:
                BeautyPhotoMaker.applySmartScanCorners(beautyPhotoMaker, obj);
                return;
            case 4:
                BeautyPhotoMaker.applySmartScanInterval(beautyPhotoMaker, obj);
                return;
            case 5:
                BeautyPhotoMaker.applyEyeEnlargementLevel(beautyPhotoMaker, obj);
                return;
            case 6:
                BeautyPhotoMaker.applyFaceColorLevel(beautyPhotoMaker, obj);
                return;
            case 7:
                BeautyPhotoMaker.applyBeautyFaceRetouchLevel(beautyPhotoMaker, obj);
                return;
            case 8:
                BeautyPhotoMaker.applyRelightDirection(beautyPhotoMaker, obj);
                return;
            case 9:
                BeautyPhotoMaker.applyRelightLevel(beautyPhotoMaker, obj);
                return;
            case 10:
                BeautyPhotoMaker.applyReshapeAutoSupport(beautyPhotoMaker, obj);
                return;
            default:
                BeautyPhotoMaker.applyReshapeCheekLevel(beautyPhotoMaker, obj);
                return;
        }
    }
}
