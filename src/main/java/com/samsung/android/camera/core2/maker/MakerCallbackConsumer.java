package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.callback.forwarder.PanoramaEventCallbackForwarder;
import com.samsung.android.camera.core2.container.PicCbImgSizeConfig;

import java.util.function.Consumer;

/**
 * Stateless Consumer shared by several maker classes. caseIndex alone picks a static target, so no
 * maker instance is captured. Each value is forwarded as is; what happens to it is decided by the
 * target.
 */
public final class MakerCallbackConsumer implements Consumer {

    public final int caseIndex;

    public MakerCallbackConsumer(int i) {
        this.caseIndex = i;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.caseIndex) {
            // Only indexes 0, 4 and 5 cast. A wrong argument type there throws ClassCastException.
            case 0:
                MakerCallbackManager.cancelPanoramaForwarder((PanoramaEventCallbackForwarder) obj);
                return;
            case 1:
                MultiExposurePhotoMaker.discardSetterValue(obj);
                return;
            case 2:
                PanoramaPhotoMaker.ignoreSetting(obj);
                return;
            case 3:
                PanoramaPhotoMaker.ignoreSettingValue(obj);
                return;
            case 4:
                PhotoMakerBase.checkFirstPicCbImgSizeConfig((PicCbImgSizeConfig) obj);
                return;
            case 5:
                PhotoMakerBase.checkSecondPicCbImgSizeConfig((PicCbImgSizeConfig) obj);
                return;
            case 6:
                ProcessingPhotoMakerBase.discardSettingValue(obj);
                return;
            case 7:
                RearPhotoMaker.invokeMakerPrivateKeySetter(obj);
                return;
            case 8:
                SelfiePhotoMaker.discardValue(obj);
                return;
            case 9:
                SingleBokehPhotoMaker.ignoreObject(obj);
                return;
            case 10:
                SingleBokehPhotoMaker.ignoreValue(obj);
                return;
            case 11:
                SinglePortraitPhotoMaker.acceptFaceShapeCorrection(obj);
                return;
            case 12:
                SinglePortraitPhotoMaker.acceptDeviceOrientation(obj);
                return;
            // Indexes 13 to 28 each reach the SuperNightPhotoMaker handler carrying the same
            // number.
            case 13:
                SuperNightPhotoMaker.ignoreSetting13(obj);
                return;
            case 14:
                SuperNightPhotoMaker.ignoreSetting14(obj);
                return;
            case 15:
                SuperNightPhotoMaker.ignoreSetting15(obj);
                return;
            case 16:
                SuperNightPhotoMaker.ignoreSetting16(obj);
                return;
            case 17:
                SuperNightPhotoMaker.ignoreSetting17(obj);
                return;
            case 18:
                SuperNightPhotoMaker.ignoreSetting18(obj);
                return;
            case 19:
                SuperNightPhotoMaker.ignoreSetting19(obj);
                return;
            case 20:
                SuperNightPhotoMaker.ignoreSetting20(obj);
                return;
            case 21:
                SuperNightPhotoMaker.ignoreSetting21(obj);
                return;
            case 22:
                SuperNightPhotoMaker.ignoreSetting22(obj);
                return;
            case 23:
                SuperNightPhotoMaker.ignoreSetting23(obj);
                return;
            case 24:
                SuperNightPhotoMaker.ignoreSetting24(obj);
                return;
            case 25:
                SuperNightPhotoMaker.ignoreSetting25(obj);
                return;
            case 26:
                SuperNightPhotoMaker.ignoreSetting26(obj);
                return;
            case 27:
                SuperNightPhotoMaker.ignoreSetting27(obj);
                return;
            case 28:
                SuperNightPhotoMaker.ignoreSetting28(obj);
                return;
            // ignoreSetting12 is reached only through default, meaning indexes above 28 or below
            // 0. Index 12 itself goes to SinglePortraitPhotoMaker.
            default:
                SuperNightPhotoMaker.ignoreSetting12(obj);
                return;
        }
    }
}
