/*
 * Binds one of two SlowMotionVideoMaker palm detection repeating-key handlers to the
 * ApplyRepeatingKeyExecutor interface and returns that handler's result.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.exception.CamAccessException;

public final class SlowMotionRepeatingKeyExecutor implements MakerBase.ApplyRepeatingKeyExecutor {
    public final SlowMotionVideoMaker maker;
    public final int id;

    public SlowMotionRepeatingKeyExecutor(SlowMotionVideoMaker slowMotionVideoMaker, int id) {
        this.id = id;
        this.maker = slowMotionVideoMaker;
    }

    @Override // com.samsung.android.camera.core2.maker.MakerBase.ApplyRepeatingKeyExecutor
    public final Object apply(Object obj) throws CamAccessException {
        int id = this.id;
        SlowMotionVideoMaker slowMotionVideoMaker = this.maker;
        // Only id 0 applies the palm detection key, and any other id applies the mode key. A
        // CamAccessException from either handler escapes apply.
        switch (id) {
            case 0:
                return SlowMotionVideoMaker.applyPalmDetectionRepeatingKey(slowMotionVideoMaker, obj);
            default:
                return SlowMotionVideoMaker.applyPalmDetectionModeRepeatingKey(slowMotionVideoMaker, obj);
        }
    }
}
