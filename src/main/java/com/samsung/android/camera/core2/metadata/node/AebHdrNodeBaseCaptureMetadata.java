/*
 * Lists the camera capture-result keys, both standard framework keys and vendor keys, that this
 * metadata type requires, together with its log tag. The class extends CaptureMetadata, hands the
 * repository to the base constructor, and exposes the tag and key set only through the two
 * overrides, so every instance shares the same static objects built at class initialization.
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

public class AebHdrNodeBaseCaptureMetadata extends CaptureMetadata {
    /**
     * One tag object is created when the class is initialized and is returned for every instance,
     * so logging from all instances shares it.
     */
    private static final CLog.Tag AEB_HDR_CAPTURE_METADATA_TAG = new CLog.Tag("AebHdrNodeBaseCaptureMetadata");

    /**
     * Built once through an anonymous HashSet initializer and then wrapped read-only, so any
     * caller that tries to add or remove keys gets UnsupportedOperationException; two added keys
     * that compare equal would be stored once.
     */
    public static final Set<CaptureResult.Key<?>> REQUIRED_CAPTURE_RESULT_KEYS =
            Collections.unmodifiableSet(new HashSet<CaptureResult.Key<?>>() {{
                add(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION);
                add(CaptureResult.CONTROL_ZOOM_RATIO);
                add(CaptureResult.JPEG_ORIENTATION);
                add(CaptureResult.SCALER_CROP_REGION);
                add(CaptureResult.STATISTICS_FACES);
                add(SemCaptureResult.CONTROL_BRIGHTNESS_VALUE);
                add(SemCaptureResult.CONTROL_CAMERA_TYPE);
                add(SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO);
                add(SemCaptureResult.CONTROL_REF_FRAME_INDEX);
                add(SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID);
                add(SemCaptureResult.CONTROL_SCENE_DETECTION_INFO);
                add(SemCaptureResult.CONTROL_STILL_CAPTURE_ANALYSIS);
                add(SemCaptureResult.CONTROL_SUN_DETECTION_INFO);
                add(SemCaptureResult.SCALER_CROP_REGION);
                add(SemCaptureResult.SCALER_FLIP_MODE);
                add(SemCaptureResult.SCALER_VALID_IMAGE_REGION);
                add(SemCaptureResult.SCALER_ZOOM_RATIO);
                add(SemCaptureResult.SENSOR_CAPTURE_EV);
                add(SemCaptureResult.SENSOR_CAPTURE_TOTAL_GAIN);
                add(SemCaptureResult.SENSOR_MULTI_FRAME_EV);
                add(SemCaptureResult.SENSOR_STREAM_TYPE);
                add(SemCaptureResult.SENSOR_WDR_EXPOSURE_TIME);
                add(SemCaptureResult.SENSOR_WDR_SENSITIVITY);
                add(SemCaptureResult.STATISTICS_SPECIAL_SCENE_AE);
            }});

    /**
     * Keeps no state of its own; the repository goes straight to the base class.
     */
    public AebHdrNodeBaseCaptureMetadata(CaptureResultRepository captureResultRepository) {
        super(captureResultRepository);
    }

    @Override
    public CLog.Tag getMetadataTag() {
        return AEB_HDR_CAPTURE_METADATA_TAG;
    }

    @Override
    public Set<CaptureResult.Key<?>> getRequiredCaptureResultKeys() {
        // Returns the shared static set itself, not a copy, and callers cannot change it because
        // it is wrapped read-only.
        return REQUIRED_CAPTURE_RESULT_KEYS;
    }
}
