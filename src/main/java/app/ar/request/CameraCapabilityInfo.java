/*
 * Captures the focus and FPS capabilities of one camera from its CamCapability, all at
 * construction time. The constructor scans the available AF modes and picks the first advertised
 * target FPS range. It then derives a fixed range from that target range.
 */
package app.ar.request;

import android.util.Range;

import com.samsung.android.camera.core2.CamCapability;

import app.ar.drawing.CameraCapability;

import java.util.List;

public final class CameraCapabilityInfo implements CameraCapability {
    public final CamCapability capabilities;
    /**
     * Null when the camera lists no target FPS ranges.
     */
    public Range fixedFpsRange;
    public boolean hasAutoFocus = false;
    public boolean hasContinuousFocus = false;
    public Range targetFpsRange;

    public final Range getFixedFpsRange() {
        return this.fixedFpsRange;
    }

    public CameraCapabilityInfo(final CamCapability capabilities) {
        this.capabilities = capabilities;
        int[] controlAfAvailableModes = this.capabilities.getControlAfAvailableModes();
        for (int mode : controlAfAvailableModes) {
            // AF mode 1 sets hasAutoFocus and mode 4 sets hasContinuousFocus; every other mode is
            // ignored.
            if (mode == 1) {
                this.hasAutoFocus = true;
            } else if (mode == 4) {
                this.hasContinuousFocus = true;
            }
        }
        List<Range<Integer>> samsungControlEffectAeAvailableTargetFpsRanges = this.capabilities.getSamsungControlEffectAeAvailableTargetFpsRanges();
        if (!samsungControlEffectAeAvailableTargetFpsRanges.isEmpty()) {
            this.targetFpsRange = samsungControlEffectAeAvailableTargetFpsRanges.get(0);
            // Both ends take the upper bound of the first range, e.g. a target of [15, 30] gives a
            // fixed range of [30, 30].
            this.fixedFpsRange = new Range(this.targetFpsRange.getUpper(), this.targetFpsRange.getUpper());
        }
        int[] statisticsInfoAvailableFaceDetectModes = this.capabilities.getStatisticsInfoAvailableFaceDetectModes();
        int length = statisticsInfoAvailableFaceDetectModes.length;
    }
}
