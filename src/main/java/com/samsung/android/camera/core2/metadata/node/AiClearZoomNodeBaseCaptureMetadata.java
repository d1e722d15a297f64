/*
 * Declares which capture-result keys the AI clear zoom metadata requires, combining a fixed list
 * of standard and vendor keys with extra keys chosen by the installed node feature version. The
 * key set is computed once when the class is initialized and then shared, read-only, by every
 * instance; the constructor only forwards the repository to CaptureMetadata, and the two overrides
 * return the static tag and set.
 */
package com.samsung.android.camera.core2.metadata.node;

import android.hardware.camera2.CaptureResult;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.NodeFeature;
import com.samsung.android.camera.core2.node.NodeFeatureUtil;
import com.samsung.android.camera.core2.repository.CaptureResultRepository;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

public class AiClearZoomNodeBaseCaptureMetadata extends CaptureMetadata {
    private static final CLog.Tag AI_CLEAR_ZOOM_CAPTURE_METADATA_TAG = new CLog.Tag("AiClearZoomNodeBaseCaptureMetadata");

    /**
     * The fixed keys are added first and the version-dependent ones follow inside the same
     * initializer, so the set is complete before Collections.unmodifiableSet wraps it.
     */
    public static final Set<CaptureResult.Key<?>> REQUIRED_CAPTURE_RESULT_KEYS =
            Collections.unmodifiableSet(new HashSet<CaptureResult.Key<?>>() {{
                add(CaptureResult.COLOR_CORRECTION_GAINS);
                add(CaptureResult.COLOR_CORRECTION_TRANSFORM);
                add(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION);
                add(CaptureResult.CONTROL_ZOOM_RATIO);
                add(CaptureResult.JPEG_ORIENTATION);
                add(CaptureResult.LENS_FOCUS_DISTANCE);
                add(CaptureResult.SCALER_CROP_REGION);
                add(CaptureResult.SENSOR_DYNAMIC_BLACK_LEVEL);
                add(CaptureResult.STATISTICS_FACES);
                add(CaptureResult.STATISTICS_LENS_SHADING_CORRECTION_MAP);
                add(CaptureResult.STATISTICS_LENS_SHADING_MAP_MODE);
                add(SemCaptureResult.CONTROL_BRIGHTNESS_VALUE);
                add(SemCaptureResult.CONTROL_CAMERA_TYPE);
                add(SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT);
                add(SemCaptureResult.CONTROL_NOISE_INDEX);
                add(SemCaptureResult.CONTROL_OVER_HEAT_HINT);
                add(SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID);
                add(SemCaptureResult.CONTROL_SCENE_DETECTION_INFO);
                add(SemCaptureResult.CONTROL_SUN_DETECTION_INFO);
                add(SemCaptureResult.SCALER_BASE_IMAGE_COORDINATES);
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

                // getNodeFeatureInfo is queried only once, at class initialization, so a feature
                // change later in the process does not alter this set; a null result becomes an
                // empty Optional and leaves only the fixed keys. The lambda's add calls resolve to
                // the HashSet under construction.
                Optional.ofNullable(NodeFeatureUtil.getNodeFeatureInfo(NodeFeature.NodeFeatureGroup.AI_CLEAR_ZOOM))
                    .ifPresent(semNodeFeature -> {
                        switch (semNodeFeature.nodeFeatureVersion) {
                            // For ARCSOFT_V2 this adds sensor exposure time and four vendor keys;
                            // for ARCSOFT_V1 only the AI denoiser debug info key, so a V1 device
                            // ends with the fixed keys plus that one key.
                            case AI_CLEAR_ZOOM_ARCSOFT_V2: {
                                add(CaptureResult.SENSOR_EXPOSURE_TIME);
                                add(SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO);
                                add(SemCaptureResult.CONTROL_FAST_CAPTURE_OPTION);
                                add(SemCaptureResult.CONTROL_SPECIAL_IMAGE_QUALITY_POLICY);
                                add(SemCaptureResult.STATISTICS_SPECIAL_SCENE_AE);
                                break;
                            }
                            case AI_CLEAR_ZOOM_ARCSOFT_V1: {
                                add(SemCaptureResult.CONTROL_AI_DENOISER_DEBUG_INFO);
                                break;
                            }
                            // Any other version adds nothing, leaving just the fixed keys.
                            default: {
                                break;
                            }
                        }
                    });
            }});

    public AiClearZoomNodeBaseCaptureMetadata(CaptureResultRepository captureResultRepository) {
        super(captureResultRepository);
    }

    @Override
    public CLog.Tag getMetadataTag() {
        return AI_CLEAR_ZOOM_CAPTURE_METADATA_TAG;
    }

    @Override
    public Set<CaptureResult.Key<?>> getRequiredCaptureResultKeys() {
        // Returns the same shared set on every call, so all instances report identical keys,
        // including the version-dependent ones fixed at class initialization.
        return REQUIRED_CAPTURE_RESULT_KEYS;
    }
}
