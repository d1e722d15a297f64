package com.samsung.android.camera.core2.maker;

import java.util.function.Consumer;

/**
 * Applies one ArPhotoMaker setting chosen by id. Several targets share names with BeautyPhotoMaker
 * setters used by ToastGuideContract and AppCompatDelegate. The numbering differs between these
 * classes, so an id cannot be carried from one to another.
 */
public final class PppChainCreator implements Consumer {
    public final ArPhotoMaker maker;
    public final int id;

    public PppChainCreator(ArPhotoMaker arPhotoMaker, int id) {
        this.id = id;
        this.maker = arPhotoMaker;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        int id = this.id;
        ArPhotoMaker arPhotoMaker = this.maker;
        // Ids 0 to 24 each reach one setter. Id 25, and any id outside that range including
        // negatives, applies beauty bypass. Renumbering an existing case changes the target for
        // every instance already built with that id.
        switch (id) {
            case 0:
                // The argument is never cast here, so any object, null included, reaches the
                // setter as given.
                ArPhotoMaker.applyBeautyEffectMode(arPhotoMaker, obj);
                return;
            case 1:
                ArPhotoMaker.applyFaceTrackingMode(arPhotoMaker, obj);
                return;
            case 2:
                ArPhotoMaker.applyFaceLandmarkInit(arPhotoMaker, obj);
                return;
            case 3:
                ArPhotoMaker.applyFrTrackingInit(arPhotoMaker, obj);
                return;
            case 4:
                ArPhotoMaker.applyFacialAttributeEnable(arPhotoMaker, obj);
                return;
            case 5:
                ArPhotoMaker.applyHumanTrackingInit(arPhotoMaker, obj);
                return;
            case 6:
                ArPhotoMaker.applyRelightEnabled(arPhotoMaker, obj);
                return;
            case 7:
                ArPhotoMaker.applySmartBeautyEnable(arPhotoMaker, obj);
                return;
            case 8:
                ArPhotoMaker.applyFaceDetectionEnable(arPhotoMaker, obj);
                return;
            case 9:
                ArPhotoMaker.applySelfieToneMode(arPhotoMaker, obj);
                return;
            case 10:
                ArPhotoMaker.applyFacialExpressionMode(arPhotoMaker, obj);
                return;
            case 11:
                ArPhotoMaker.applyBeautyEffectIgnore(arPhotoMaker, obj);
                return;
            case 12:
                ArPhotoMaker.applyFacialAttributeInterval(arPhotoMaker, obj);
                return;
            case 13:
                ArPhotoMaker.applyFaceLandmarkType(arPhotoMaker, obj);
                return;
            case 14:
                ArPhotoMaker.applyFaceLandmarkMode(arPhotoMaker, obj);
                return;
            case 15:
                ArPhotoMaker.applyHumanTrackingModeConfig(arPhotoMaker, obj);
                return;
            case 16:
                ArPhotoMaker.applySmartBeautyLevel(arPhotoMaker, obj);
                return;
            case 17:
                ArPhotoMaker.applyFrTrackingRegisterFace(arPhotoMaker, obj);
                return;
            case 18:
                ArPhotoMaker.applyEyeEnlargementLevel(arPhotoMaker, obj);
                return;
            case 19:
                ArPhotoMaker.applyFaceColorLevel(arPhotoMaker, obj);
                return;
            case 20:
                ArPhotoMaker.applyBeautyFaceRetouchLevel(arPhotoMaker, obj);
                return;
            case 21:
                ArPhotoMaker.applyRelightDirection(arPhotoMaker, obj);
                return;
            case 22:
                ArPhotoMaker.applyRelightLevel(arPhotoMaker, obj);
                return;
            case 23:
                ArPhotoMaker.applySlimFaceLevel(arPhotoMaker, obj);
                return;
            case 24:
                ArPhotoMaker.applyDeviceOrientation(arPhotoMaker, obj);
                return;
            default:
                ArPhotoMaker.applyBeautyBypass(arPhotoMaker, obj);
                return;
        }
    }
}
