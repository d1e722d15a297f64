/*
 * Hands one CaptureResult, fixed at construction, to a node through the static setter of one of
 * five makers: AR, astro, beauty, expert raw or SW ND filter. The node arrives through accept and
 * is cast to the base type the selected maker expects. If type and node kind don't match, the cast
 * throws ClassCastException.
 */
package com.samsung.android.camera.core2.maker;

import android.hardware.camera2.CaptureResult;

import com.samsung.android.camera.core2.node.astroPhoto.AstroPhotoNodeBase;
import com.samsung.android.camera.core2.node.faceLandmark.FaceLandmarkNodeBase;
import com.samsung.android.camera.core2.node.mfrp.MfrpNodeBase;
import com.samsung.android.camera.core2.node.swNdFilter.SwNdFilterNodeBase;

import java.util.function.Consumer;

public final class CaptureResultNodeConsumer implements Consumer {
    // Selects which of the merged lambda bodies this instance runs.
    public final int type;
    /**
     * Shared by every accept call on this instance, so the same result reaches each node the
     * consumer is applied to.
     */
    public final CaptureResult captureResult;

    public CaptureResultNodeConsumer(CaptureResult captureResult, int type) {
        this.type = type;
        this.captureResult = captureResult;
    }

    @Override
    public final void accept(Object object) {
        int type = this.type;
        CaptureResult captureResult = this.captureResult;
        switch (type) {
            case 0:
                ArPhotoMaker.setNodeCaptureResult(captureResult, (FaceLandmarkNodeBase) object);
                return;
            case 1:
                AstroPhotoMaker.setNodeCaptureResult(captureResult, (AstroPhotoNodeBase) object);
                return;
            case 2:
                BeautyPhotoMaker.setNodeCaptureResult(captureResult, (FaceLandmarkNodeBase) object);
                return;
            case 3:
                ExpertRawPhotoMaker.setNodeCaptureResult(captureResult, (MfrpNodeBase) object);
                return;
            default:
                SwNdFilterPhotoMaker.setNodeCaptureResult(captureResult, (SwNdFilterNodeBase) object);
                return;
        }
    }
}
