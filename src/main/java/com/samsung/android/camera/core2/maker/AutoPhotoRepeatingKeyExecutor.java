/*
 * Adapts four AutoPhotoMaker repeating-key appliers to the MakerBase.ApplyRepeatingKeyExecutor
 * interface. apply returns whatever the chosen applier returns and lets its CamAccessException
 * propagate to the caller.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.exception.CamAccessException;

public final class AutoPhotoRepeatingKeyExecutor implements MakerBase.ApplyRepeatingKeyExecutor {
    // Selects which of the merged lambda bodies this instance runs.
    public final int type;
    public final AutoPhotoMaker maker;

    public AutoPhotoRepeatingKeyExecutor(AutoPhotoMaker maker, int type) {
        this.type = type;
        this.maker = maker;
    }

    @Override
    public final Object apply(Object object) throws CamAccessException {
        int type = this.type;
        AutoPhotoMaker maker = this.maker;
        switch (type) {
            case 0:
                return AutoPhotoMaker.applyPalmDetection(maker, object);
            case 1:
                return AutoPhotoMaker.applyDetectionMode(maker, object);
            case 2:
                return AutoPhotoMaker.applyFaceDetection(maker, object);
            // Type 3 and up, or any negative type, apply smart scan; type 0 selects palm
            // detection.
            default:
                return AutoPhotoMaker.applySmartScan(maker, object);
        }
    }
}
