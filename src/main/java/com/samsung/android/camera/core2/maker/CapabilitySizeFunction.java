/*
 * Maps a Size through a per-mode mapSizeForCapability function and returns that function's result.
 * The capability is captured at construction, and the kind chooses which maker's mapping runs.
 */
package com.samsung.android.camera.core2.maker;

import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;

import java.util.function.Function;

public final class CapabilitySizeFunction implements Function {
    public final int kind;
    /**
     * Passed unchanged to every mapping call, together with the input size.
     */
    public final CamCapability val$capability;

    public CapabilitySizeFunction(CamCapability camCapability, int i) {
        this.kind = i;
        this.val$capability = camCapability;
    }

    @Override
    public final Object apply(Object obj) {
        Object size;
        // Kind 0 is astro, 1 expert raw, 2 multi-exposure and 3 pro. Any other value, such as 4 or
        // -1, goes to the SW ND filter mapping. The input must be a Size or null, or the cast
        // throws.
        switch (this.kind) {
            case 0:
                size = AstroPhotoMaker.mapSizeForCapability(this.val$capability, (Size) obj);
                break;
            case 1:
                size = ExpertRawPhotoMaker.mapSizeForCapability(this.val$capability, (Size) obj);
                break;
            case 2:
                size = MultiExposurePhotoMaker.mapSizeForCapability(this.val$capability, (Size) obj);
                break;
            case 3:
                size = ProPhotoMaker.mapSizeForCapability(this.val$capability, (Size) obj);
                break;
            default:
                size = SwNdFilterPhotoMaker.mapSizeForCapability(this.val$capability, (Size) obj);
                break;
        }
        return size;
    }
}
