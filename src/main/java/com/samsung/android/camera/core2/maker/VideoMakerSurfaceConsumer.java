/*
 * Checks each consumed recorder Surface against a capability captured at construction. Index 0
 * chooses the first static size check of VideoMakerBase and any other index the second. A value
 * that is not a Surface throws ClassCastException in either branch.
 */
package com.samsung.android.camera.core2.maker;

import android.view.Surface;

import com.samsung.android.camera.core2.CamCapability;

import java.util.function.Consumer;

public final class VideoMakerSurfaceConsumer implements Consumer {

    public final int caseIndex;
    public final CamCapability capability;

    public VideoMakerSurfaceConsumer(CamCapability camCapability, int i) {
        this.caseIndex = i;
        this.capability = camCapability;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        int i = this.caseIndex;
        CamCapability camCapability = this.capability;
        switch (i) {
            case 0:
                VideoMakerBase.checkFirstRecorderSurfaceSize(camCapability, (Surface) obj);
                return;
            default:
                VideoMakerBase.checkSecondRecorderSurfaceSize(camCapability, (Surface) obj);
                return;
        }
    }
}
