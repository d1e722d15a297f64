/*
 * Lists the capture-result keys required by dual bokeh node metadata, covering autofocus, zoom and
 * crop, faces, bokeh and beauty settings, and exposure and sensor state, together with a static
 * log tag. The set is built once at class initialization and depends on no feature query, so every
 * instance sees the same contents; the two overrides return the static objects.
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

public class DualBokehNodeBaseCaptureMetadata extends CaptureMetadata {
    /**
     * Shared by all instances and created when the class is first initialized.
     */
    private static final CLog.Tag DUAL_BOKEH_NODE_CAPTURE_METADATA_TAG = new CLog.Tag("DualBokehNodeBaseCaptureMetadata");

    /**
     * The framework and vendor SCALER_CROP_REGION constants are listed separately, as are the
     * framework and vendor zoom ratio constants, each added on its own; the anonymous HashSet
     * subclass is filled in its instance initializer and then wrapped read-only.
     */
    public static final Set<CaptureResult.Key<?>> REQUIRED_CAPTURE_RESULT_KEYS =
            Collections.unmodifiableSet(new HashSet<CaptureResult.Key<?>>() {{
                add(CaptureResult.CONTROL_AF_MODE);
                add(CaptureResult.CONTROL_AF_REGIONS);
                add(CaptureResult.CONTROL_ZOOM_RATIO);
                add(CaptureResult.LENS_FOCUS_DISTANCE);
                add(CaptureResult.JPEG_ORIENTATION);
                add(CaptureResult.SCALER_CROP_REGION);
                add(CaptureResult.STATISTICS_FACES);
                add(SemCaptureResult.CONTROL_BEAUTY_FACE_RETOUCH_LEVEL);
                add(SemCaptureResult.CONTROL_BEAUTY_FACE_SKIN_COLOR);
                add(SemCaptureResult.CONTROL_BOKEH_BLUR_STRENGTH);
                add(SemCaptureResult.CONTROL_BOKEH_DUAL_PREVIEW_INFO);
                add(SemCaptureResult.CONTROL_BOKEH_RELIGHT_LEVEL);
                add(SemCaptureResult.CONTROL_BOKEH_SPECIAL_EFFECT_INFO);
                add(SemCaptureResult.CONTROL_BOKEH_STATE);
                add(SemCaptureResult.CONTROL_BRIGHTNESS_VALUE);
                add(SemCaptureResult.CONTROL_COLOR_TEMPERATURE);
                add(SemCaptureResult.CONTROL_DEVICE_STATE);
                add(SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO);
                add(SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT);
                add(SemCaptureResult.CONTROL_LIGHT_CONDITION);
                add(SemCaptureResult.CONTROL_OVER_HEAT_HINT);
                add(SemCaptureResult.CONTROL_PERSONAL_PRESET_INDEX);
                add(SemCaptureResult.CONTROL_PET_DETECTION_INFO);
                add(SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID);
                add(SemCaptureResult.CONTROL_SCENE_DETECTION_INFO);
                add(SemCaptureResult.CONTROL_SUB_STREAM_TIMESTAMP);
                add(SemCaptureResult.SCALER_CROP_REGION);
                add(SemCaptureResult.SCALER_FLIP_MODE);
                add(SemCaptureResult.SCALER_ZOOM_RATIO);
                add(SemCaptureResult.SENSOR_CAPTURE_EV);
                add(SemCaptureResult.SENSOR_CAPTURE_TOTAL_GAIN);
                add(SemCaptureResult.SENSOR_DRC_RATIO);
                add(SemCaptureResult.SENSOR_GYRO_STATE);
                add(SemCaptureResult.SENSOR_STREAM_TYPE);
                add(SemCaptureResult.SENSOR_WDR_EXPOSURE_TIME);
                add(SemCaptureResult.SENSOR_WDR_SENSITIVITY);
                add(SemCaptureResult.STATISTICS_OIS_HALL_INFO);
                add(SemCaptureResult.STATISTICS_SPECIAL_SCENE_AE);
            }});

    /**
     * Adds no state; the repository is passed straight to CaptureMetadata.
     */
    public DualBokehNodeBaseCaptureMetadata(CaptureResultRepository captureResultRepository) {
        super(captureResultRepository);
    }

    @Override
    public CLog.Tag getMetadataTag() {
        return DUAL_BOKEH_NODE_CAPTURE_METADATA_TAG;
    }

    @Override
    public Set<CaptureResult.Key<?>> getRequiredCaptureResultKeys() {
        // Returns the same unmodifiable set on each call, so a caller wanting to extend it must
        // copy it first, for example into a new HashSet.
        return REQUIRED_CAPTURE_RESULT_KEYS;
    }
}
