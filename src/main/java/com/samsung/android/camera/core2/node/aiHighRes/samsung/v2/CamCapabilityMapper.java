package com.samsung.android.camera.core2.node.aiHighRes.samsung.v2;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.node.imageCodec.samsung.v1.SecImageCodecNode;

import java.util.function.Function;

/**
 * Builds a JpegCamCapability for the physical id in key. Mode 0 uses the AI high-res builder; any
 * other mode uses the image codec builder. The input must be a CamCapability, and callers cast the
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
                return SecImageCodecNode.buildJpegCamCapability(this.key, (CamCapability) camCapability);
        }
    }
}
