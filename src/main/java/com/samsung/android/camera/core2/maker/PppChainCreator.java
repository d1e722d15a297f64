/*
 * Stores one setting value on the captured ArPhotoMaker through one of twenty-six instance
 * methods, the one picked by the id fixed at construction. Instead of going through static
 * handlers, this class calls the maker's own methods directly, mostly set or init methods for
 * beauty, face, relight and tracking settings, plus one that registers a tracking face. Each
 * instance therefore stands for exactly one setting slot, and many instances with different ids
 * can share one maker.
 */
package com.samsung.android.camera.core2.maker;

import java.util.function.Consumer;

public final class PppChainCreator implements Consumer {
    public final ArPhotoMaker maker;
    /**
     * Fixed per instance, it decides which single maker method accept calls, so an instance always
     * writes the same setting.
     */
    public final int id;

    public PppChainCreator(ArPhotoMaker arPhotoMaker, int id) {
        this.id = id;
        this.maker = arPhotoMaker;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        int id = this.id;
        ArPhotoMaker arPhotoMaker = this.maker;
        // Ids 0 to 24 are explicit, and anything else, such as 25 or -1, sets the beauty bypass
        // value.
        switch (id) {
            case 0:
                arPhotoMaker.setBeautyEffectModeValue(obj);
                return;
            case 1:
                arPhotoMaker.setBeautyStrEnableValue(obj);
                return;
            case 2:
                arPhotoMaker.initFaceLandmarkValue(obj);
                return;
            case 3:
                arPhotoMaker.initFrTrackingValue(obj);
                return;
            case 4:
                arPhotoMaker.initFacialAttributeValue(obj);
                return;
            case 5:
                arPhotoMaker.initHumanTrackingValue(obj);
                return;
            case 6:
                arPhotoMaker.setRelightEnabledValue(obj);
                return;
            case 7:
                arPhotoMaker.setSmartBeautyEnableValue(obj);
                return;
            case 8:
                arPhotoMaker.setFaceDetectionEnableValue(obj);
                return;
            case 9:
                arPhotoMaker.setSelfieToneModeValue(obj);
                return;
            case 10:
                arPhotoMaker.setFacialExpressionModeValue(obj);
                return;
            case 11:
                arPhotoMaker.setBeautyEffectIgnoreValue(obj);
                return;
            case 12:
                arPhotoMaker.setFacialAttributeIntervalValue(obj);
                return;
            case 13:
                arPhotoMaker.setFaceLandmarkTypeValue(obj);
                return;
            case 14:
                arPhotoMaker.setFaceLandmarkModeValue(obj);
                return;
            case 15:
                arPhotoMaker.setHumanTrackingModeConfigValue(obj);
                return;
            case 16:
                arPhotoMaker.setSmartBeautyLevelValue(obj);
                return;
            case 17:
                arPhotoMaker.registerFrTrackingFaceValue(obj);
                return;
            case 18:
                arPhotoMaker.setEyeEnlargementLevelValue(obj);
                return;
            case 19:
                arPhotoMaker.setFaceColorLevelValue(obj);
                return;
            case 20:
                arPhotoMaker.setBeautyFaceRetouchLevelValue(obj);
                return;
            case 21:
                arPhotoMaker.setRelightDirectionValue(obj);
                return;
            case 22:
                arPhotoMaker.setRelightLevelValue(obj);
                return;
            case 23:
                arPhotoMaker.setSlimFaceLevelValue(obj);
                return;
            case 24:
                // Only this branch casts: the value must be an Integer or null, otherwise
                // ClassCastException is thrown before setDeviceOrientation runs. Every other
                // branch passes the raw object.
                arPhotoMaker.setDeviceOrientation((Integer) obj);
                return;
            default:
                arPhotoMaker.setBeautyBypassValue(obj);
                return;
        }
    }
}
