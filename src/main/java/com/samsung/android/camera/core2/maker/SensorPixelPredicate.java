/*
 * Tests stream configurations against a sensor pixel mode captured at construction. It delegates
 * to the per-maker matchesPixelMode chosen by kind and returns that boolean.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.CamCapabilityContainer;
import com.samsung.android.camera.core2.container.SensorPixelMode;

import java.util.function.Predicate;

public final class SensorPixelPredicate implements Predicate {
    public final int kind;
    public final SensorPixelMode val$pixelMode;

    /**
     * Here the kind comes first in the constructor, and the one captured pixel mode is reused by
     * every test call.
     */
    public SensorPixelPredicate(int i, SensorPixelMode sensorPixelMode) {
        this.kind = i;
        this.val$pixelMode = sensorPixelMode;
    }

    @Override
    public final boolean test(Object obj) {
        boolean z;
        // Kinds 0 to 3 select astro, expert raw, multi-exposure and pro; any other value uses the
        // SW ND filter test, the same numbering as CapabilitySizeFunction. The tested object must
        // be a SecStreamConfig or null.
        switch (this.kind) {
            case 0:
                z = AstroPhotoMaker.matchesPixelMode(this.val$pixelMode, (CamCapabilityContainer.SecStreamConfig) obj);
                break;
            case 1:
                z = ExpertRawPhotoMaker.matchesPixelMode(this.val$pixelMode, (CamCapabilityContainer.SecStreamConfig) obj);
                break;
            case 2:
                z = MultiExposurePhotoMaker.matchesPixelMode(this.val$pixelMode, (CamCapabilityContainer.SecStreamConfig) obj);
                break;
            case 3:
                z = ProPhotoMaker.matchesPixelMode(this.val$pixelMode, (CamCapabilityContainer.SecStreamConfig) obj);
                break;
            default:
                z = SwNdFilterPhotoMaker.matchesPixelMode(this.val$pixelMode, (CamCapabilityContainer.SecStreamConfig) obj);
                break;
        }
        return z;
    }
}
