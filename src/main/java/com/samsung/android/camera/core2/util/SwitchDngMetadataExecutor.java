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
     * All four arguments are passed through unchanged, and the setter's result is returned as is.
     * This class adds no checks of its own.
     */
    @Override
    public final boolean execute(final CaptureMetadata captureMetadata, final ExtraBundle bundle,
                                 final DngUtils.CamCapability currentCapability, final DngUtils.DngMetadata target) {
        // Selectors 0 to 17 each run one setter. Any other value, including a negative one, runs
        // runForwardTransform, so an out-of-range selector still writes the forward transform.
        switch (selector) {
            case 0:
                return DngMetadataSetters.runDeviceName(captureMetadata, bundle, currentCapability, target);
            case 1:
                return DngMetadataSetters.runNoiseProfile(captureMetadata, bundle, currentCapability, target);
            case 2:
                return DngMetadataSetters.runExposureTime(captureMetadata, bundle, currentCapability, target);
            case 3:
                return DngMetadataSetters.runColorFilterArrangement(captureMetadata, bundle, currentCapability, target);
            case 4:
                return DngMetadataSetters.runFnumber(captureMetadata, bundle, currentCapability, target);
            case 5:
                return DngMetadataSetters.runSensorSensitivity(captureMetadata, bundle, currentCapability, target);
            case 6:
                return DngMetadataSetters.runExposureCompensation(captureMetadata, bundle, currentCapability, target);
            case 7:
                return DngMetadataSetters.runFocalLength(captureMetadata, bundle, currentCapability, target);
            case 8:
                return DngMetadataSetters.runFocalLength35mmFilm(captureMetadata, bundle, currentCapability, target);
            case 9:
                return DngMetadataSetters.runLatitude(captureMetadata, bundle, currentCapability, target);
            case 10:
                return DngMetadataSetters.runDngOrientation(captureMetadata, bundle, currentCapability, target);
            case 11:
                return DngMetadataSetters.runCaptureTime(captureMetadata, bundle, currentCapability, target);
            case 12:
                return DngMetadataSetters.runBlackLevelRepeat(captureMetadata, bundle, currentCapability, target);
            case 13:
                return DngMetadataSetters.runWhiteLevel(captureMetadata, bundle, currentCapability, target);
            case 14:
                return DngMetadataSetters.runColorMatrix(captureMetadata, bundle, currentCapability, target);
            case 15:
                return DngMetadataSetters.runColorCalibration(captureMetadata, bundle, currentCapability, target);
            case 16:
                return DngMetadataSetters.runNeutralColorPoint(captureMetadata, bundle, currentCapability, target);
            case 17:
                return DngMetadataSetters.runIlluminant(captureMetadata, bundle, currentCapability, target);
            default:
                return DngMetadataSetters.runForwardTransform(captureMetadata, bundle, currentCapability, target);
        }
    }
}
