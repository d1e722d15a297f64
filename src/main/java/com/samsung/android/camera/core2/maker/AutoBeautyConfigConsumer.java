/*
 * Adapts ten static setting routines of AutoBeautyPhotoMaker to the Consumer interface, so one
 * class can serve as the callback for many settings. The index given at construction picks the
 * routine that each accept call forwards to. The captured maker and the consumed value are passed
 * along with it. Both fields are final, so an instance always forwards to the same routine.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.container.PicCbImgSizeConfig;

import java.util.function.Consumer;

public final class AutoBeautyConfigConsumer implements Consumer {

    /**
     * Fixed selector for accept: 0 to 8 pick the listed routines, and any other value, negative
     * included, falls to the default branch.
     */
    public final int caseIndex;
    public final AutoBeautyPhotoMaker maker;

    public AutoBeautyConfigConsumer(AutoBeautyPhotoMaker autoBeautyPhotoMaker, int i) {
        this.caseIndex = i;
        this.maker = autoBeautyPhotoMaker;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        int i = this.caseIndex;
        AutoBeautyPhotoMaker autoBeautyPhotoMaker = this.maker;
        // Cases 0 to 8 pass the value on uncast, so only the receiving routine decides what a
        // wrong type does.
        switch (i) {
            case 0:
                AutoBeautyPhotoMaker.applySmartScanCorners(autoBeautyPhotoMaker, obj);
                return;
            case 1:
                AutoBeautyPhotoMaker.applySmartScanInterval(autoBeautyPhotoMaker, obj);
                return;
            case 2:
                AutoBeautyPhotoMaker.applyEyeEnlargementLevel(autoBeautyPhotoMaker, obj);
                return;
            case 3:
                AutoBeautyPhotoMaker.applyFaceColorLevel(autoBeautyPhotoMaker, obj);
                return;
            case 4:
                AutoBeautyPhotoMaker.applyBeautyFaceRetouchLevel(autoBeautyPhotoMaker, obj);
                return;
            case 5:
                AutoBeautyPhotoMaker.applyRelightDirection(autoBeautyPhotoMaker, obj);
                return;
            case 6:
                AutoBeautyPhotoMaker.applyRelightLevel(autoBeautyPhotoMaker, obj);
                return;
            case 7:
                AutoBeautyPhotoMaker.applyReshapeAutoSupport(autoBeautyPhotoMaker, obj);
                return;
            case 8:
                AutoBeautyPhotoMaker.applyReshapeCheekLevel(autoBeautyPhotoMaker, obj);
                return;
            default:
                // Default is the only branch that casts, so a value that is not a
                // PicCbImgSizeConfig throws ClassCastException here, while null passes the cast.
                AutoBeautyPhotoMaker.applySecondPicCbCameraId(autoBeautyPhotoMaker, (PicCbImgSizeConfig) obj);
                return;
        }
    }
}
