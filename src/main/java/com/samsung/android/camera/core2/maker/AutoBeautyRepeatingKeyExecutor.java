/*
 * Implements MakerBase.ApplyRepeatingKeyExecutor by forwarding each apply call to one of eight
 * static repeating-key routines of AutoBeautyPhotoMaker, chosen by an index fixed at construction.
 * The routine's return value is handed back unchanged. A CamAccessException from the routine
 * propagates to the caller.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.exception.CamAccessException;

public final class AutoBeautyRepeatingKeyExecutor implements MakerBase.ApplyRepeatingKeyExecutor {

    /**
     * 0 to 6 select named routines, and any other value selects the scene-detection routine in the
     * default branch.
     */
    public final int caseIndex;
    public final AutoBeautyPhotoMaker maker;

    public AutoBeautyRepeatingKeyExecutor(AutoBeautyPhotoMaker autoBeautyPhotoMaker, int i) {
        this.caseIndex = i;
        this.maker = autoBeautyPhotoMaker;
    }

    @Override // com.samsung.android.camera.core2.maker.MakerBase.ApplyRepeatingKeyExecutor
    public final Object apply(Object obj) throws CamAccessException {
        int i = this.caseIndex;
        AutoBeautyPhotoMaker autoBeautyPhotoMaker = this.maker;
        switch (i) {
            case 0:
                return AutoBeautyPhotoMaker.applyPalmDetectionRepeatingKey(autoBeautyPhotoMaker, obj);
            case 1:
                return AutoBeautyPhotoMaker.applyQRCodeDetectionRepeatingKey(autoBeautyPhotoMaker, obj);
            case 2:
                return AutoBeautyPhotoMaker.applyRelightBeautyRepeatingKey(autoBeautyPhotoMaker, obj);
            case 3:
                return AutoBeautyPhotoMaker.applySwFaceDetectionRepeatingKey(autoBeautyPhotoMaker, obj);
            case 4:
                return AutoBeautyPhotoMaker.applyCompositionGuideModeRepeatingKey(autoBeautyPhotoMaker, obj);
            case 5:
                return AutoBeautyPhotoMaker.applyMakerRepeatingKey(autoBeautyPhotoMaker, obj);
            case 6:
                return AutoBeautyPhotoMaker.applyPalmDetectionModeRepeatingKey(autoBeautyPhotoMaker, obj);
            // Index 7 and every unlisted index end here, so an out-of-range index applies scene
            // detection rather than failing.
            default:
                return AutoBeautyPhotoMaker.applySceneDetectionRepeatingKey(autoBeautyPhotoMaker, obj);
        }
    }
}
