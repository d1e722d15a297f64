/*
 * Holds the capture result keys LocaltmNode needs: three standard camera2 keys and twenty
 * SemCaptureResult keys. They are gathered once at class initialization into a read-only set.
 * getRequiredCaptureResultKeys and getMetadataTag both hand back shared static values, and the
 * constructor only gives the repository to CaptureMetadata.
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
 * The capture metadata for LocaltmNode.
 * {@link LocaltmNodeBaseCaptureMetadata} holds all required capture result keys of LocaltmNode.
 */
public class LocaltmNodeBaseCaptureMetadata extends CaptureMetadata {
    private static final CLog.Tag LOCAL_TM_NODE_CAPTURE_METADATA_TAG = new CLog.Tag("LocaltmNodeBaseCaptureMetadata");

    /**
     * The required {@link CaptureResult.Key}'s for {@link LocaltmNodeBaseCaptureMetadata}.
     */
    public static final Set<CaptureResult.Key<?>> REQUIRED_CAPTURE_RESULT_KEYS = Collections.unmodifiableSet(
            new HashSet<CaptureResult.Key<?>>() {{
                // Entries go into an anonymous HashSet subclass whose initializer runs once. The
                // wrapping Collections.unmodifiableSet makes any later add or remove throw
                // UnsupportedOperationException. The order of these add calls does not matter,
                // since a HashSet keeps no order.
                add(CaptureResult.SCALER_CROP_REGION);
                add(CaptureResult.STATISTICS_FACES);
                add(CaptureResult.JPEG_ORIENTATION);
                
                add(SemCaptureResult.CONTROL_BRIGHTNESS_VALUE);
                add(SemCaptureResult.CONTROL_CAMERA_TYPE);
                add(SemCaptureResult.CONTROL_COLOR_TEMPERATURE);
                add(SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT);
                add(SemCaptureResult.CONTROL_LIGHT_CONDITION);
                add(SemCaptureResult.CONTROL_OVER_HEAT_HINT);
                add(SemCaptureResult.CONTROL_PERSONAL_PRESET_INDEX);
                add(SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID);
                add(SemCaptureResult.CONTROL_SCENE_DETECTION_INFO);
                add(SemCaptureResult.CONTROL_SHOOTING_MODE);
                // Both this SemCaptureResult crop region and the standard one above are requested;
                // equal keys would simply collapse into one entry.
                add(SemCaptureResult.SCALER_CROP_REGION);
                add(SemCaptureResult.SCALER_FLIP_MODE);
                add(SemCaptureResult.SCALER_VALID_IMAGE_REGION);
                add(SemCaptureResult.SCALER_ZOOM_RATIO);
                add(SemCaptureResult.SENSOR_CAPTURE_EV);
                add(SemCaptureResult.SENSOR_CAPTURE_TOTAL_GAIN);
                add(SemCaptureResult.SENSOR_DRC_RATIO);
                add(SemCaptureResult.SENSOR_STREAM_TYPE);
                add(SemCaptureResult.STATISTICS_3A_EXTRA_INFO);
                add(SemCaptureResult.STATISTICS_SPECIAL_SCENE_AE);
            }});

    /**
     * Constructor
     *
     * @param repository The CaptureResultRepository.
     */
    public LocaltmNodeBaseCaptureMetadata(CaptureResultRepository repository) {
        // Only forwards the repository; no per-instance state is kept here.
        super(repository);
    }

    @Override
    public CLog.Tag getMetadataTag() {
        return LOCAL_TM_NODE_CAPTURE_METADATA_TAG;
    }

    /**
     * Returns the same static set to every instance and on every call.
     */
    @Override
    public Set<CaptureResult.Key<?>> getRequiredCaptureResultKeys() {
        return REQUIRED_CAPTURE_RESULT_KEYS;
    }
}
