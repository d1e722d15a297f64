package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.node.qrCode.SaivQRCodeNode;
import com.samsung.android.camera.core2.node.smartScan.SmartScanNodeBase;

import java.util.function.Consumer;

/**
 * One Consumer class serving thirty targets in AutoBeautyPhotoMaker. caseIndex is fixed when the
 * instance is made. Indexes 0 and 1 take preview nodes; 2 to 29 take setting values.
 */
public final class AutoBeautyNodeConsumer implements Consumer {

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
            // Only indexes 0 and 1 cast their argument, so only they can fail here with
            // ClassCastException. The rest leave type handling to the target method.
            case 0:
                AutoBeautyPhotoMaker.onPreviewSmartScan(autoBeautyPhotoMaker, (SmartScanNodeBase) obj);
                return;
            case 1:
                AutoBeautyPhotoMaker.onPreviewQRCode(autoBeautyPhotoMaker, (SaivQRCodeNode) obj);
                return;
            // From here on the value is forwarded as a plain Object. Each index must keep the
            // meaning it has where the instance is created, because renumbering silently sends a
            // value to a different setter.
            case 2:
                AutoBeautyPhotoMaker.applySkinBrightLevel(autoBeautyPhotoMaker, obj);
                return;
            case 3:
                AutoBeautyPhotoMaker.applyReshapeChinLevel(autoBeautyPhotoMaker, obj);
                return;
            case 4:
                AutoBeautyPhotoMaker.applyReshapeEyeLevel(autoBeautyPhotoMaker, obj);
                return;
            case 5:
                AutoBeautyPhotoMaker.applyReshapeLipLevel(autoBeautyPhotoMaker, obj);
                return;
            case 6:
                AutoBeautyPhotoMaker.applyReshapeNoseLevel(autoBeautyPhotoMaker, obj);
                return;
            case 7:
                AutoBeautyPhotoMaker.applySelfieToneMode(autoBeautyPhotoMaker, obj);
                return;
            case 8:
                AutoBeautyPhotoMaker.applySlimFaceLevel(autoBeautyPhotoMaker, obj);
                return;
            case 9:
                AutoBeautyPhotoMaker.applyBeautySmoothnessLevel(autoBeautyPhotoMaker, obj);
                return;
            case 10:
                AutoBeautyPhotoMaker.applyCompositionGuideActivate(autoBeautyPhotoMaker, obj);
                return;
            case 11:
                AutoBeautyPhotoMaker.applyCompositionGuideCommand(autoBeautyPhotoMaker, obj);
                return;
            case 12:
                AutoBeautyPhotoMaker.applyCompositionGuideMode(autoBeautyPhotoMaker, obj);
                return;
            case 13:
                AutoBeautyPhotoMaker.applyBeautyEffectMode(autoBeautyPhotoMaker, obj);
                return;
            case 14:
                AutoBeautyPhotoMaker.applyDeviceOrientation(autoBeautyPhotoMaker, obj);
                return;
            case 15:
                AutoBeautyPhotoMaker.applyBeautyBypass(autoBeautyPhotoMaker, obj);
                return;
            case 16:
                AutoBeautyPhotoMaker.applyBeautyStrEnable(autoBeautyPhotoMaker, obj);
                return;
            case 17:
                AutoBeautyPhotoMaker.applyCroppedQRImgCbEnable(autoBeautyPhotoMaker, obj);
                return;
            case 18:
                AutoBeautyPhotoMaker.applyPalmDetectionEnable(autoBeautyPhotoMaker, obj);
                return;
            case 19:
                AutoBeautyPhotoMaker.applyRelightEnabled(autoBeautyPhotoMaker, obj);
                return;
            case 20:
                AutoBeautyPhotoMaker.applySmartBeautyEnable(autoBeautyPhotoMaker, obj);
                return;
            case 21:
                AutoBeautyPhotoMaker.applyFaceDetectionEnable(autoBeautyPhotoMaker, obj);
                return;
            case 22:
                AutoBeautyPhotoMaker.applyQRCodeInitialize(autoBeautyPhotoMaker, obj);
                return;
            case 23:
                AutoBeautyPhotoMaker.applyLabsCaptureMode(autoBeautyPhotoMaker, obj);
                return;
            case 24:
                AutoBeautyPhotoMaker.applyBeautyEffectIgnore(autoBeautyPhotoMaker, obj);
                return;
            case 25:
                AutoBeautyPhotoMaker.applyPalmDetectionInterval(autoBeautyPhotoMaker, obj);
                return;
            case 26:
                AutoBeautyPhotoMaker.applyQRDetectionInterval(autoBeautyPhotoMaker, obj);
                return;
            case 27:
                AutoBeautyPhotoMaker.applyQRDetectionMode(autoBeautyPhotoMaker, obj);
                return;
            case 28:
                AutoBeautyPhotoMaker.applySceneDetectMode(autoBeautyPhotoMaker, obj);
                return;
            // Index 29 and any unlisted index, including negative ones, end up here. A wrong index
            // applies a smart beauty level instead of failing.
            default:
                AutoBeautyPhotoMaker.applySmartBeautyLevel(autoBeautyPhotoMaker, obj);
                return;
        }
    }
}
