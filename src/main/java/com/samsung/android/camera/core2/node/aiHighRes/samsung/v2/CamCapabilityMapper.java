package com.samsung.android.camera.core2.node.aiHighRes.samsung.v2;

import com.samsung.android.camera.core2.CamCapability;

import java.util.function.Function;

/**
 * Builds a JpegCamCapability for the physical id in key. Both modes use the same builder as the
 * image codec node. The input must be a CamCapability, and callers cast the
 * result.
 */
public final class CamCapabilityMapper implements Function {
    public final int mode;
    public final String key;

    public CamCapabilityMapper(String str, int i) {
        this.mode = i;
        this.key = str;
    }

    @Override
    public final Object apply(Object camCapability) {
        switch (this.mode) {
            case 0:
                return SecAiHighResNode.buildJpegCapability(this.key, (CamCapability) camCapability);
            default:
                return SecAiHighResNode.buildJpegCapability(this.key, (CamCapability) camCapability);
        }
    }
}
