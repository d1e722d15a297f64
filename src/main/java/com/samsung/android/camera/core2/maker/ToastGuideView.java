/*
 * Exposes nine BeautyPhotoMaker repeating-key handlers through the ApplyRepeatingKeyExecutor
 * interface. They cover palm detection, face alignment and landmarks, QR code, relight, software
 * face detection, labs capture and scene detection. The id bound at construction chooses the
 * handler, apply returns its result, and any CamAccessException it throws propagates to the
 * caller.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.exception.CamAccessException;

public final class ToastGuideView implements MakerBase.ApplyRepeatingKeyExecutor {
    public final BeautyPhotoMaker maker;
    public final int id;

    public ToastGuideView(BeautyPhotoMaker beautyPhotoMaker, int id) {
        this.id = id;
        this.maker = beautyPhotoMaker;
    }

    @Override // com.samsung.android.camera.core2.maker.MakerBase.ApplyRepeatingKeyExecutor
    public final Object apply(Object obj) throws CamAccessException {
        int id = this.id;
        BeautyPhotoMaker beautyPhotoMaker = this.maker;
        // Ids 0 to 7 are explicit, and every other id applies the scene detection key. Ids 0 and 7
        // both concern palm detection but call different handlers.
        switch (id) {
            case 0:
                return BeautyPhotoMaker.applyPalmDetectionRepeatingKeyEnable(beautyPhotoMaker, obj);
            case 1:
                return BeautyPhotoMaker.applyFaceAlignmentRepeatingKey(beautyPhotoMaker, obj);
            case 2:
                return BeautyPhotoMaker.applyFaceLandmarkRepeatingKey(beautyPhotoMaker, obj);
            case 3:
                return BeautyPhotoMaker.applyQrCodeRepeatingKey(beautyPhotoMaker, obj);
            case 4:
                return BeautyPhotoMaker.applyRelightBeautyRepeatingKey(beautyPhotoMaker, obj);
            case 5:
                return BeautyPhotoMaker.applySwFaceDetectionRepeatingKey(beautyPhotoMaker, obj);
            case 6:
                return BeautyPhotoMaker.applyLabsCaptureRepeatingKey(beautyPhotoMaker, obj);
            case 7:
                return BeautyPhotoMaker.applyPalmDetectionRepeatingKey(beautyPhotoMaker, obj);
            default:
                return BeautyPhotoMaker.applySceneDetectionRepeatingKey(beautyPhotoMaker, obj);
        }
    }
}
