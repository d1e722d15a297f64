/*
 * Declares the capture-result keys and log tag for the AI high-resolution node's capture metadata.
 * The key set merges a fixed list, every key required by JpegUtilsCaptureMetadata, and two more
 * keys when the AI mode feature is at the Samsung V2 version; it is built once at class
 * initialization and shared read-only by all instances through getRequiredCaptureResultKeys.
 */
package com.samsung.android.camera.core2.metadata.node;

import android.hardware.camera2.CaptureResult;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.metadata.util.JpegUtilsCaptureMetadata;
import com.samsung.android.camera.core2.node.NodeFeature;
import com.samsung.android.camera.core2.node.NodeFeatureUtil;
import com.samsung.android.camera.core2.repository.CaptureResultRepository;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

public class AiHighResNodeBaseCaptureMetadata extends CaptureMetadata {
    private static final CLog.Tag AI_HIGHRES_CAPTURE_METADATA_TAG = new CLog.Tag("AiHighResNodeBaseCaptureMetadata");

    /**
     * Filled in an anonymous HashSet initializer and then wrapped unmodifiable, so callers cannot
     * change it after class initialization.
     */
    public static final Set<CaptureResult.Key<?>> REQUIRED_CAPTURE_RESULT_KEYS = Collections.unmodifiableSet(new HashSet<CaptureResult.Key<?>>() {{
        add(CaptureResult.COLOR_CORRECTION_GAINS);
        add(CaptureResult.COLOR_CORRECTION_TRANSFORM);
        add(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION);
        add(CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST);
        add(CaptureResult.CONTROL_ZOOM_RATIO);
        add(CaptureResult.JPEG_ORIENTATION);
        add(CaptureResult.SCALER_CROP_REGION);
        add(CaptureResult.SENSOR_EXPOSURE_TIME);
        add(CaptureResult.SENSOR_DYNAMIC_BLACK_LEVEL);
        add(CaptureResult.STATISTICS_FACES);
        add(CaptureResult.STATISTICS_LENS_SHADING_MAP_MODE);
        add(CaptureResult.STATISTICS_LENS_SHADING_CORRECTION_MAP);
        add(SemCaptureResult.CONTROL_BRIGHTNESS_VALUE);
        add(SemCaptureResult.CONTROL_COLOR_TEMPERATURE);
        add(SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT);
        add(SemCaptureResult.CONTROL_NOISE_INDEX);
        add(SemCaptureResult.CONTROL_OVER_HEAT_HINT);
        add(SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID);
        add(SemCaptureResult.CONTROL_SHOOTING_MODE);
        add(SemCaptureResult.SCALER_CROP_REGION);
        add(SemCaptureResult.SCALER_FLIP_MODE);
        add(SemCaptureResult.SCALER_RAW_SENSOR_INFO);
        add(SemCaptureResult.SCALER_ZOOM_RATIO);
        add(SemCaptureResult.SENSOR_CAPTURE_EV);
        add(SemCaptureResult.SENSOR_CAPTURE_TOTAL_GAIN);
        add(SemCaptureResult.SENSOR_DRC_RATIO);
        add(SemCaptureResult.SENSOR_GYRO_STATE);
        add(SemCaptureResult.SENSOR_MULTI_FRAME_EV);
        add(SemCaptureResult.SENSOR_STREAM_TYPE);
        add(SemCaptureResult.SENSOR_WDR_EXPOSURE_TIME);
        add(SemCaptureResult.SENSOR_WDR_SENSITIVITY);
        // Copies the JPEG utility keys into this set during initialization; any of them equal to a
        // key already added above is kept once, and the copy is independent of that other set
        // object.
        addAll(JpegUtilsCaptureMetadata.REQUIRED_CAPTURE_RESULT_KEYS);
        // The feature lookup runs once when the class initializes; a null result adds nothing, and
        // only AIMODE_SAMSUNG_V2 adds the global tone map and special scene AE keys, while every
        // other version passes through the switch with no effect.
        Optional.ofNullable(NodeFeatureUtil.getNodeFeatureInfo(NodeFeature.NodeFeatureGroup.AIMODE))
                .ifPresent(semNodeFeature -> {
                    switch (semNodeFeature.nodeFeatureVersion) {
                        case AIMODE_SAMSUNG_V2: {
                            add(SemCaptureResult.CONTROL_GLOBAL_TONE_MAP);
                            add(SemCaptureResult.STATISTICS_SPECIAL_SCENE_AE);
                            break;
                        }
                    }
                });
    }});

    /**
     * The repository goes unchanged to the base constructor; this class keeps no instance state.
     */
    public AiHighResNodeBaseCaptureMetadata(CaptureResultRepository captureResultRepository) {
        super(captureResultRepository);
    }

    @Override
    public CLog.Tag getMetadataTag() {
        return AI_HIGHRES_CAPTURE_METADATA_TAG;
    }

    @Override
    public Set<CaptureResult.Key<?>> getRequiredCaptureResultKeys() {
        return REQUIRED_CAPTURE_RESULT_KEYS;
    }
}
