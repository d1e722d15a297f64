package com.samsung.android.camera.core2.util;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;

/**
 * Sets one DNG metadata entry, chosen by the selector.
 */
public final class SwitchDngMetadataExecutor implements DngUtils.SetDngMetadataExecutor {
    public final int selector;

    public SwitchDngMetadataExecutor(int selector) {
        this.selector = selector;
    }

    /**
     * Each step takes the arguments it uses, as in SetDngMetadataExecutorMap, and its result is
     * returned as is. This class adds no checks of its own.
     */
    @Override
    public final boolean execute(final CaptureMetadata captureMetadata, final ExtraBundle bundle,
                                 final DngUtils.CamCapability currentCapability, final DngUtils.DngMetadata target) {
        // Selectors 0 to 17 each run one setter. Any other value, including a negative one, runs
        // applyForwardTransform, so an out-of-range selector still writes the forward transform.
        switch (selector) {
            case 0:
                return DngUtils.applyDeviceName(captureMetadata, target);
            case 1:
                return DngUtils.applyNoiseProfile(captureMetadata, currentCapability, target);
            case 2:
                return DngUtils.applyExposureTime(captureMetadata, target);
            case 3:
                return DngUtils.applyColorFilterArrangement(captureMetadata, currentCapability, target);
            case 4:
                return DngUtils.applyFnumber(captureMetadata, target);
            case 5:
                return DngUtils.applySensorSensitivity(captureMetadata, target);
            case 6:
                return DngUtils.applyExposureCompensation(captureMetadata, currentCapability, target);
            case 7:
                return DngUtils.applyFocalLength(captureMetadata, target);
            case 8:
                return DngUtils.applyFocalLength35mmFilm(captureMetadata, target);
            case 9:
                return DngUtils.applyLatitude(captureMetadata, target);
            case 10:
                return DngUtils.applyDngOrientation(captureMetadata, target);
            case 11:
                return DngUtils.applyCaptureTime(captureMetadata, bundle, target);
            case 12:
                return DngUtils.applyBlackLevelRepeat(currentCapability, target);
            case 13:
                return DngUtils.applyWhiteLevel(currentCapability, target);
            case 14:
                return DngUtils.applyColorMatrix(currentCapability, target);
            case 15:
                return DngUtils.applyColorCalibration(currentCapability, target);
            case 16:
                return DngUtils.applyNeutralColorPoint(captureMetadata, target);
            case 17:
                return DngUtils.applyIlluminant(currentCapability, target);
            default:
                return DngUtils.applyForwardTransform(currentCapability, target);
        }
    }
}
