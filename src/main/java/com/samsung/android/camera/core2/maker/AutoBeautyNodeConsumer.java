/*
 * Routes consumed values to instance methods of an AutoBeautyPhotoMaker, so one Consumer class can
 * stand for thirty different callbacks. The index chosen at construction never changes, so each
 * instance forwards every value it receives to a single method of the captured maker. Only cases 0
 * and 1 cast what they receive, to preview node types. The rest pass the raw Object on and leave
 * type handling to the maker's methods.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.node.qrCode.SaivQRCodeNode;
import com.samsung.android.camera.core2.node.smartScan.SmartScanNodeBase;

import java.util.function.Consumer;

public final class AutoBeautyNodeConsumer implements Consumer {

    /**
     * Selects the target method: 0 to 28 map to named cases, and every other value, such as 29 or
     * -1, reaches applySmartBeautyLevel.
     */
    public final int caseIndex;
    public final AutoBeautyPhotoMaker maker;

    public AutoBeautyNodeConsumer(AutoBeautyPhotoMaker autoBeautyPhotoMaker, int i) {
        this.caseIndex = i;
        this.maker = autoBeautyPhotoMaker;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        int i = this.caseIndex;
        AutoBeautyPhotoMaker autoBeautyPhotoMaker = this.maker;
        switch (i) {
            case 0:
                // Anything other than a SmartScanNodeBase throws ClassCastException at this cast,
                // while a null value passes it and reaches the maker.
                autoBeautyPhotoMaker.onPreviewSmartScan((SmartScanNodeBase) obj);
                return;
            case 1:
                // Same rule as case 0, with SaivQRCodeNode as the required type.
                autoBeautyPhotoMaker.onPreviewQRCode((SaivQRCodeNode) obj);
                return;
            case 2:
                // From here on the value is passed uncast, so whether a wrong type fails depends
                // only on the receiving method.
                autoBeautyPhotoMaker.applySkinBrightLevel(obj);
                return;
            case 3:
                autoBeautyPhotoMaker.applyReshapeChinLevel(obj);
                return;
            case 4:
                autoBeautyPhotoMaker.applyReshapeEyeLevel(obj);
                return;
            case 5:
                autoBeautyPhotoMaker.applyReshapeLipLevel(obj);
                return;
            case 6:
                autoBeautyPhotoMaker.applyReshapeNoseLevel(obj);
                return;
            case 7:
                autoBeautyPhotoMaker.applySelfieToneMode(obj);
                return;
            case 8:
                autoBeautyPhotoMaker.applySlimFaceLevel(obj);
                return;
            case 9:
                autoBeautyPhotoMaker.applyBeautySmoothnessLevel(obj);
                return;
            case 10:
                autoBeautyPhotoMaker.applyCompositionGuideActivate(obj);
                return;
            case 11:
                autoBeautyPhotoMaker.applyCompositionGuideCommand(obj);
                return;
            case 12:
                autoBeautyPhotoMaker.applyCompositionGuideMode(obj);
                return;
            case 13:
                autoBeautyPhotoMaker.applyBeautyEffectMode(obj);
                return;
            case 14:
                autoBeautyPhotoMaker.applyDeviceOrientation(obj);
                return;
            case 15:
                autoBeautyPhotoMaker.applyBeautyBypass(obj);
                return;
            case 16:
                autoBeautyPhotoMaker.applyBeautyStrEnable(obj);
                return;
            case 17:
                autoBeautyPhotoMaker.applyCroppedQRImgCbEnable(obj);
                return;
            case 18:
                autoBeautyPhotoMaker.applyPalmDetectionEnable(obj);
                return;
            case 19:
                autoBeautyPhotoMaker.applyRelightEnabled(obj);
                return;
            case 20:
                autoBeautyPhotoMaker.applySmartBeautyEnable(obj);
                return;
            case 21:
                autoBeautyPhotoMaker.applyFaceDetectionEnable(obj);
                return;
            case 22:
                autoBeautyPhotoMaker.applyQRCodeInitialize(obj);
                return;
            case 23:
                autoBeautyPhotoMaker.applyLabsCaptureMode(obj);
                return;
            case 24:
                autoBeautyPhotoMaker.applyBeautyEffectIgnore(obj);
                return;
            case 25:
                autoBeautyPhotoMaker.applyPalmDetectionInterval(obj);
                return;
            case 26:
                autoBeautyPhotoMaker.applyQRDetectionInterval(obj);
                return;
            case 27:
                autoBeautyPhotoMaker.applyQRDetectionMode(obj);
                return;
            case 28:
                autoBeautyPhotoMaker.applySceneDetectMode(obj);
                return;
            // Catch-all branch: any index not listed above, including out-of-range ones, applies
            // the smart beauty level, so a mistaken index changes a different setting instead of
            // failing.
            default:
                autoBeautyPhotoMaker.applySmartBeautyLevel(obj);
                return;
        }
    }
}
