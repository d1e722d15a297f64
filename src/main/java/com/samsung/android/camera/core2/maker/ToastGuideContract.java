/*
 * Routes a value to one of thirty BeautyPhotoMaker handlers, selected by the id fixed at
 * construction. The handlers cover QR code and smart scan node setup, face reshape and beauty
 * levels, detection and landmark settings, and device orientation. Each instance binds one maker
 * and one handler, so it can be passed wherever a single-purpose Consumer is needed. Cases 0 and 1
 * receive processing nodes, cast to SaivQRCodeNode and SmartScanNodeBase, while every other case
 * receives the raw value.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.node.qrCode.SaivQRCodeNode;
import com.samsung.android.camera.core2.node.smartScan.SmartScanNodeBase;

import java.util.function.Consumer;

public final class ToastGuideContract implements Consumer {
    public final BeautyPhotoMaker maker;
    /**
     * Decides the handler. Values 0 to 28 are explicit, and all others, including negatives, call
     * applyBeautySetting.
     */
    public final int id;

    public ToastGuideContract(BeautyPhotoMaker beautyPhotoMaker, int id) {
        this.id = id;
        this.maker = beautyPhotoMaker;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        int id = this.id;
        BeautyPhotoMaker beautyPhotoMaker = this.maker;
        switch (id) {
            case 0:
                // The value must be a SaivQRCodeNode or null here, or the cast throws
                // ClassCastException before the handler runs.
                BeautyPhotoMaker.applyQrCodePreviewDetection(beautyPhotoMaker, (SaivQRCodeNode) obj);
                return;
            case 1:
                // The same rule as id 0 applies, but for a SmartScanNodeBase.
                BeautyPhotoMaker.applySmartScanPreview(beautyPhotoMaker, (SmartScanNodeBase) obj);
                return;
            case 2:
                // From here on the value is passed uncast, so type checking is left to each
                // handler.
                BeautyPhotoMaker.applySkinBrightLevel(beautyPhotoMaker, obj);
                return;
            case 3:
                BeautyPhotoMaker.applyReshapeChinLevel(beautyPhotoMaker, obj);
                return;
            case 4:
                BeautyPhotoMaker.applyReshapeEyeLevel(beautyPhotoMaker, obj);
                return;
            case 5:
                BeautyPhotoMaker.applyReshapeLipLevel(beautyPhotoMaker, obj);
                return;
            case 6:
                BeautyPhotoMaker.applyReshapeNoseLevel(beautyPhotoMaker, obj);
                return;
            case 7:
                BeautyPhotoMaker.applySelfieToneMode(beautyPhotoMaker, obj);
                return;
            case 8:
                BeautyPhotoMaker.applySlimFaceLevel(beautyPhotoMaker, obj);
                return;
            case 9:
                BeautyPhotoMaker.applyBeautySmoothnessLevel(beautyPhotoMaker, obj);
                return;
            case 10:
                BeautyPhotoMaker.applyDeviceOrientation(beautyPhotoMaker, obj);
                return;
            case 11:
                BeautyPhotoMaker.applyBeautyBypass(beautyPhotoMaker, obj);
                return;
            case 12:
                BeautyPhotoMaker.applyBeautyStrEnable(beautyPhotoMaker, obj);
                return;
            case 13:
                BeautyPhotoMaker.applyBeautyEffectMode(beautyPhotoMaker, obj);
                return;
            case 14:
                BeautyPhotoMaker.applyCroppedQrImgCbEnable(beautyPhotoMaker, obj);
                return;
            case 15:
                BeautyPhotoMaker.applyPalmDetectionMode(beautyPhotoMaker, obj);
                return;
            case 16:
                BeautyPhotoMaker.applyFaceLandmarkInitialize(beautyPhotoMaker, obj);
                return;
            case 17:
                BeautyPhotoMaker.applyRelightEnabled(beautyPhotoMaker, obj);
                return;
            case 18:
                BeautyPhotoMaker.applySmartBeautyEnable(beautyPhotoMaker, obj);
                return;
            case 19:
                BeautyPhotoMaker.applyFaceDetectionEnable(beautyPhotoMaker, obj);
                return;
            case 20:
                BeautyPhotoMaker.applySaivQrCodeInitialize(beautyPhotoMaker, obj);
                return;
            case 21:
                BeautyPhotoMaker.applyLabsCaptureMode(beautyPhotoMaker, obj);
                return;
            case 22:
                BeautyPhotoMaker.applyFaceAlignmentInitialize(beautyPhotoMaker, obj);
                return;
            case 23:
                BeautyPhotoMaker.applyEnableFaceCorrection(beautyPhotoMaker, obj);
                return;
            case 24:
                BeautyPhotoMaker.applyBeautyEffectIgnore(beautyPhotoMaker, obj);
                return;
            case 25:
                BeautyPhotoMaker.applyFaceAlignmentType(beautyPhotoMaker, obj);
                return;
            case 26:
                BeautyPhotoMaker.applyFaceLandmarkType(beautyPhotoMaker, obj);
                return;
            case 27:
                BeautyPhotoMaker.applyFaceLandmarkMode(beautyPhotoMaker, obj);
                return;
            case 28:
                BeautyPhotoMaker.applyPalmDetectionInterval(beautyPhotoMaker, obj);
                return;
            default:
                // Reached for id 29 and for any id no case lists, so an unexpected id applies the
                // general beauty setting without any error.
                BeautyPhotoMaker.applyBeautySetting(beautyPhotoMaker, obj);
                return;
        }
    }
}
