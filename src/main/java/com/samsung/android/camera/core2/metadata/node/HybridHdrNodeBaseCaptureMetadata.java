/*
 * Declares the fixed set of capture result keys HybridHdrNode asks for: five standard camera2 keys
 * and nineteen SemCaptureResult keys, built once when the class is initialized. Every instance
 * returns that one shared read-only set from getRequiredCaptureResultKeys and the one static tag
 * from getMetadataTag. The constructor does nothing beyond passing the repository to
 * CaptureMetadata.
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
 * The capture metadata for HybridHdrNode.
 * {@link HybridHdrNodeBaseCaptureMetadata} holds all required capture result keys of HybridHdrNode.
 */
public class HybridHdrNodeBaseCaptureMetadata extends CaptureMetadata {
    /**
     * Created once and shared by every instance; getMetadataTag returns it unchanged.
     */
    private static final CLog.Tag HYBRID_HDR_CAPTURE_METADATA_TAG = new CLog.Tag("HybridHdrNodeBaseCaptureMetadata");

    /**
     * The required {@link CaptureResult.Key}'s for {@link HybridHdrNodeBaseCaptureMetadata}.
     */
    public static final Set<CaptureResult.Key<?>> REQUIRED_CAPTURE_RESULT_KEYS = Collections.unmodifiableSet(
            new HashSet<CaptureResult.Key<?>>() {{
                // The double-brace initializer fills an anonymous HashSet subclass, and
                // Collections.unmodifiableSet then wraps it, so any add or remove through
                // REQUIRED_CAPTURE_RESULT_KEYS throws UnsupportedOperationException; a new key has
                // to be added to this list. The order of the add calls has no effect on the
                // result, because a HashSet keeps no order.
                add(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION);
                add(CaptureResult.CONTROL_ZOOM_RATIO);
                add(CaptureResult.JPEG_ORIENTATION);
                add(CaptureResult.SCALER_CROP_REGION);
                add(CaptureResult.STATISTICS_FACES);

                add(SemCaptureResult.CONTROL_AI_DENOISER_DEBUG_INFO);
                add(SemCaptureResult.CONTROL_BRIGHTNESS_VALUE);
                add(SemCaptureResult.CONTROL_CAMERA_TYPE);
                add(SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO);
                add(SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT);
                add(SemCaptureResult.CONTROL_REF_FRAME_INDEX);
                add(SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID);
                add(SemCaptureResult.CONTROL_SUN_DETECTION_INFO);
                // Both this SemCaptureResult crop region and the standard one above are requested;
                // if the two were equal keys, the HashSet would keep one without error.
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
     * Constructor
     *
     * @param repository The CaptureResultRepository.
     */
    public HybridHdrNodeBaseCaptureMetadata(CaptureResultRepository repository) {
        super(repository);
    }

    @Override
    public CLog.Tag getMetadataTag() {
        return HYBRID_HDR_CAPTURE_METADATA_TAG;
    }

    /**
     * Returns the static set itself, the same unmodifiable instance on every call.
     */
    @Override
    public Set<CaptureResult.Key<?>> getRequiredCaptureResultKeys() {
        return REQUIRED_CAPTURE_RESULT_KEYS;
    }
}
