/*
 * Applies one of two frame rate ranges from the camera capability to a capture request: variant 0
 * uses the target range, and any other variant uses the fixed range. The range is written only
 * when it is present and differs from the request's current value.
 */
package app.ar.engine;

import android.util.Range;

import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.MakerPublicKey;

import app.ar.drawing.FpsRangeApplier;
import app.ar.request.CameraCapabilityInfo;
import app.ar.request.TaskWrapper;

import java.util.Objects;

public final class FpsRangeSetting implements FpsRangeApplier {
    public final int variant;
    public final CommonEngine processor;

    public FpsRangeSetting(CommonEngine belteTraCommonEngine, int i) {
        this.variant = i;
        this.processor = belteTraCommonEngine;
    }

    /**
     * Variant 0 returns whether it changed the request, so it returns false when the range is null
     * or already set. Other variants always return true, even when nothing was written.
     */
    public final boolean apply(TaskWrapper taskWrapper) {
        boolean z = true;
        switch (this.variant) {
            case 0:
                Range r0 = ((CameraCapabilityInfo) this.processor.getCapability()).targetFpsRange;
                if (r0 == null || Objects.equals(((MakerInterface) taskWrapper.payload).getPublicSetting(MakerPublicKey.REQUEST_CONTROL_AE_TARGET_FPS_RANGE), r0)) {
                    z = false;
                } else {
                    taskWrapper.setPublicRequestValue(MakerPublicKey.REQUEST_CONTROL_AE_TARGET_FPS_RANGE, r0);
                }
                return z;
            default:
                Range r02 = ((CameraCapabilityInfo) this.processor.getCapability()).fixedFpsRange;
                if (!(r02 == null || Objects.equals(((MakerInterface) taskWrapper.payload).getPublicSetting(MakerPublicKey.REQUEST_CONTROL_AE_TARGET_FPS_RANGE), r02))) {
                    taskWrapper.setPublicRequestValue(MakerPublicKey.REQUEST_CONTROL_AE_TARGET_FPS_RANGE, r02);
                }
                return true;
        }
    }
}
