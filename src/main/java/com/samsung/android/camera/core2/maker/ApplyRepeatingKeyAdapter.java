/*
 * Adapts six ArPhotoMaker repeating-key handlers to the ApplyRepeatingKeyExecutor interface. The
 * id fixed at construction picks the handler, and apply returns whatever that handler returns. A
 * CamAccessException thrown by the handler propagates out of apply unchanged.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.exception.CamAccessException;

public final class ApplyRepeatingKeyAdapter implements MakerBase.ApplyRepeatingKeyExecutor {
    public final ArPhotoMaker maker;
    public final int id;

    public ApplyRepeatingKeyAdapter(ArPhotoMaker arPhotoMaker, int id) {
        this.id = id;
        this.maker = arPhotoMaker;
    }

    @Override // com.samsung.android.camera.core2.maker.MakerBase.ApplyRepeatingKeyExecutor
    public final Object apply(Object obj) throws CamAccessException {
        int id = this.id;
        ArPhotoMaker arPhotoMaker = this.maker;
        // Ids 0 to 4 are explicit; any other id, for example 7 or -1, reaches the software face
        // detection handler.
        switch (id) {
            case 0:
                return ArPhotoMaker.applyFaceLandmarkKey(arPhotoMaker, obj);
            case 1:
                return ArPhotoMaker.applyFrTrackingKey(arPhotoMaker, obj);
            case 2:
                return ArPhotoMaker.applyFacialAttributeKey(arPhotoMaker, obj);
            case 3:
                return ArPhotoMaker.applyHumanTrackingKey(arPhotoMaker, obj);
            case 4:
                return ArPhotoMaker.applyRelightBeautyKey(arPhotoMaker, obj);
            default:
                return ArPhotoMaker.applySwFaceDetectionKey(arPhotoMaker, obj);
        }
    }
}
