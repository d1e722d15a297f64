/*
 * Supplies a log tag and a fixed, read-only set of vendor (SemCaptureResult) capture-result keys
 * for beauty node metadata, with no standard framework keys; both values are static, so all
 * instances share them.
 */
package com.samsung.android.camera.core2.metadata.node;

import android.hardware.camera2.CaptureResult;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.repository.CaptureResultRepository;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class BeautyNodeBaseCaptureMetadata extends CaptureMetadata {
    private static final CLog.Tag BEAUTY_NODE_CAPTURE_METADATA_TAG = new CLog.Tag("BeautyNodeBaseCaptureMetadata");

    /**
     * No feature lookup happens here, so the contents never vary at runtime; the anonymous HashSet
     * is filled, then wrapped so callers get UnsupportedOperationException on modification.
     */
    public static final Set<CaptureResult.Key<?>> REQUIRED_CAPTURE_RESULT_KEYS =
            Collections.unmodifiableSet(new HashSet<CaptureResult.Key<?>>() {{
                add(SemCaptureResult.CONTROL_BRIGHTNESS_VALUE);
                add(SemCaptureResult.CONTROL_COLOR_TEMPERATURE);
                add(SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT);
                add(SemCaptureResult.CONTROL_PERSONAL_PRESET_INDEX);
                add(SemCaptureResult.SCALER_FLIP_MODE);
                add(SemCaptureResult.SENSOR_WDR_SENSITIVITY);
                add(SemCaptureResult.UNIHAL_BEAUTY_EFFECT_AUTOMATIC_LEVEL);
                add(SemCaptureResult.UNIHAL_BEAUTY_EFFECT_BRIGHTEN_LEVEL);
                add(SemCaptureResult.UNIHAL_BEAUTY_EFFECT_EYE_LEVEL);
                add(SemCaptureResult.UNIHAL_BEAUTY_EFFECT_MODE);
                add(SemCaptureResult.UNIHAL_BEAUTY_EFFECT_SLIMFACE_LEVEL);
                add(SemCaptureResult.UNIHAL_BEAUTY_EFFECT_SOFTEN_LEVEL);
            }});

    /**
     * Only forwards the repository; construction adds nothing to the key set.
     */
    public BeautyNodeBaseCaptureMetadata(CaptureResultRepository captureResultRepository) {
        super(captureResultRepository);
    }

    @Override
    public CLog.Tag getMetadataTag() {
        return BEAUTY_NODE_CAPTURE_METADATA_TAG;
    }

    @Override
    public Set<CaptureResult.Key<?>> getRequiredCaptureResultKeys() {
        // Hands out the shared static set itself rather than a per-instance copy.
        return REQUIRED_CAPTURE_RESULT_KEYS;
    }
}
