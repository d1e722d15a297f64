/*
 * Declares the capture result keys TetraSrNode requires: ten standard camera2 keys and
 * twenty-three SemCaptureResult keys. They are collected once at class initialization into a
 * shared read-only set. No entry depends on runtime state, so every instance and every call of
 * getRequiredCaptureResultKeys sees the same 33 added entries.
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

/**
 * The capture metadata for TetraSrNode.
 * {@link TetraSrNodeBaseCaptureMetadata} holds all required capture result keys of TetraSrNode.
 */
public class TetraSrNodeBaseCaptureMetadata extends CaptureMetadata {
    private static final CLog.Tag TETRA_SR_NODE_CAPTURE_METADATA_TAG =
            new CLog.Tag("TetraSrNodeBaseCaptureMetadata");

    /**
     * The required {@link CaptureResult.Key}'s for {@link TetraSrNodeBaseCaptureMetadata}.
     */
    public static final Set<CaptureResult.Key<?>> REQUIRED_CAPTURE_RESULT_KEYS = Collections.unmodifiableSet(
            new HashSet<CaptureResult.Key<?>>() {{
                // Built by a double-brace initializer on an anonymous HashSet subclass and then
                // wrapped by Collections.unmodifiableSet. A caller that tries to change the set
                // gets UnsupportedOperationException, so new keys belong in this list.
                add(CaptureResult.COLOR_CORRECTION_GAINS);
                add(CaptureResult.COLOR_CORRECTION_TRANSFORM);
                add(CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST);
                add(CaptureResult.CONTROL_ZOOM_RATIO);
                add(CaptureResult.JPEG_ORIENTATION);
                add(CaptureResult.SCALER_CROP_REGION);
                add(CaptureResult.SENSOR_DYNAMIC_BLACK_LEVEL);
                add(CaptureResult.STATISTICS_FACES);
                add(CaptureResult.STATISTICS_LENS_SHADING_CORRECTION_MAP);
                add(CaptureResult.STATISTICS_LENS_SHADING_MAP_MODE);

                add(SemCaptureResult.CONTROL_BRIGHTNESS_VALUE);
                add(SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO);
                add(SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT);
                add(SemCaptureResult.CONTROL_GLOBAL_TONE_MAP);
                add(SemCaptureResult.CONTROL_OVER_HEAT_HINT);
                add(SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID);
                add(SemCaptureResult.CONTROL_SCENE_DETECTION_INFO);
                add(SemCaptureResult.CONTROL_SHOOTING_MODE);
                add(SemCaptureResult.CONTROL_SUN_DETECTION_INFO);
                add(SemCaptureResult.SCALER_BASE_IMAGE_COORDINATES);
                // The standard SCALER_CROP_REGION above and this SemCaptureResult one are both
                // listed; if they were equal keys, the HashSet would drop one without error and
                // hold 32 entries.
                add(SemCaptureResult.SCALER_CROP_REGION);
                add(SemCaptureResult.SCALER_FLIP_MODE);
                add(SemCaptureResult.SCALER_RAW_SENSOR_INFO);
                add(SemCaptureResult.SCALER_VALID_IMAGE_REGION);
                add(SemCaptureResult.SCALER_ZOOM_RATIO);
                add(SemCaptureResult.SENSOR_CAPTURE_EV);
                add(SemCaptureResult.SENSOR_CAPTURE_TOTAL_GAIN);
                add(SemCaptureResult.SENSOR_DRC_RATIO);
                add(SemCaptureResult.SENSOR_MULTI_FRAME_EV);
                add(SemCaptureResult.SENSOR_STREAM_TYPE);
                add(SemCaptureResult.SENSOR_WDR_EXPOSURE_TIME);
                add(SemCaptureResult.SENSOR_WDR_SENSITIVITY);
                add(SemCaptureResult.STATISTICS_SPECIAL_SCENE_AE);
            }});

    /**
     * Constructor
     *
     * @param repository The CaptureResultRepository.
     */
    public TetraSrNodeBaseCaptureMetadata(CaptureResultRepository repository) {
        // Passes the repository to CaptureMetadata; this class stores nothing else.
        super(repository);
    }

    /**
     * Returns the one static tag shared by all instances.
     */
    @Override
    public CLog.Tag getMetadataTag() {
        return TETRA_SR_NODE_CAPTURE_METADATA_TAG;
    }

    /**
     * Hands back the static set itself rather than a copy, so each call returns the same instance.
     */
    @Override
    public Set<CaptureResult.Key<?>> getRequiredCaptureResultKeys() {
        return REQUIRED_CAPTURE_RESULT_KEYS;
    }
}
