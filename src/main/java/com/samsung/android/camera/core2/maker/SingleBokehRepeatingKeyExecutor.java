/*
 * Adapts three SingleBokehPhotoMaker repeating-key appliers (palm detection enable, bokeh effect
 * and bokeh level) to MakerBase.ApplyRepeatingKeyExecutor. apply returns the applier's result and
 * lets CamAccessException pass to the caller.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.exception.CamAccessException;

public final class SingleBokehRepeatingKeyExecutor implements MakerBase.ApplyRepeatingKeyExecutor {
    // Selects which of the merged lambda bodies this instance runs.
    public final int type;
    public final SingleBokehPhotoMaker maker;

    public SingleBokehRepeatingKeyExecutor(SingleBokehPhotoMaker maker, int type) {
        this.type = type;
        this.maker = maker;
    }

    @Override
    public final Object apply(Object object) throws CamAccessException {
        int type = this.type;
        SingleBokehPhotoMaker maker = this.maker;
        switch (type) {
            case 0:
                return SingleBokehPhotoMaker.applyPalmDetectionEnable(maker, object);
            case 1:
                return SingleBokehPhotoMaker.applyBokehEffect(maker, object);
            // Type 2 and any other value outside 0 and 1 apply the bokeh level.
            default:
                return SingleBokehPhotoMaker.applyBokehLevel(maker, object);
        }
    }
}
