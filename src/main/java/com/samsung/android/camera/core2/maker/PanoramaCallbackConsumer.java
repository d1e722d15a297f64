/*
 * Applies one panorama setting to a fixed PanoramaPhotoMaker from an untyped value given to
 * accept. The type picks motion stitching, direction, mode or device orientation. The value passes
 * through uncast, so the callee decides how to read it.
 */
package com.samsung.android.camera.core2.maker;

import java.util.function.Consumer;

public final class PanoramaCallbackConsumer implements Consumer {
    // Selects which of the merged lambda bodies this instance runs.
    public final int type;
    public final PanoramaPhotoMaker maker;

    public PanoramaCallbackConsumer(PanoramaPhotoMaker maker, int type) {
        this.type = type;
        this.maker = maker;
    }

    @Override
    public final void accept(Object object) {
        int type = this.type;
        PanoramaPhotoMaker maker = this.maker;
        switch (type) {
            case 0:
                PanoramaPhotoMaker.applyMotionStitchingEnable(maker, object);
                return;
            case 1:
                PanoramaPhotoMaker.applyPanoramaDirection(maker, object);
                return;
            case 2:
                PanoramaPhotoMaker.applyPanoramaMode(maker, object);
                return;
            // Type 3 and any out-of-range type apply device orientation.
            default:
                PanoramaPhotoMaker.applyDeviceOrientation(maker, object);
                return;
        }
    }
}
