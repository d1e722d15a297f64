/*
 * Exposes four BeautyVideoMaker repeating-key handlers through the ApplyRepeatingKeyExecutor
 * interface. The construction-time id chooses the handler, and apply hands back its result while
 * letting any CamAccessException escape to the caller.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.exception.CamAccessException;

public final class BeautyVideoRepeatingKeyExecutor implements MakerBase.ApplyRepeatingKeyExecutor {
    public final BeautyVideoMaker maker;
    public final int id;

    public BeautyVideoRepeatingKeyExecutor(BeautyVideoMaker beautyVideoMaker, int id) {
        this.id = id;
        this.maker = beautyVideoMaker;
    }

    @Override // com.samsung.android.camera.core2.maker.MakerBase.ApplyRepeatingKeyExecutor
    public final Object apply(Object obj) throws CamAccessException {
        int id = this.id;
        BeautyVideoMaker beautyVideoMaker = this.maker;
        // Ids 0, 1 and 2 are explicit; any other id falls to the palm detection mode handler, so
        // an id of 3 and an id of 99 behave the same.
        switch (id) {
            case 0:
                return BeautyVideoMaker.applyPalmDetectionRepeatingKey(beautyVideoMaker, obj);
            case 1:
                return BeautyVideoMaker.applyFirstExtraSurfaceUpdateRate(beautyVideoMaker, obj);
            case 2:
                return BeautyVideoMaker.applySecondExtraSurfaceUpdateRate(beautyVideoMaker, obj);
            default:
                return BeautyVideoMaker.applyPalmDetectionModeRepeatingKey(beautyVideoMaker, obj);
        }
    }
}
