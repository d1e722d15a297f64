/*
 * Builds the capture result keys SuperNightNode needs: twenty fixed keys plus extras chosen by the
 * super night feature version that NodeFeatureUtil reports. The version is read only once, while
 * the static set is built at class initialization. The set therefore reflects whatever feature
 * info exists at that moment and does not change afterward. Every instance returns that shared
 * read-only set, and the constructor only hands the repository to CaptureMetadata.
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

/**
 * The capture metadata for SuperNightNode.
 * {@link SuperNightNodeBaseCaptureMetadata} holds all required capture result keys of SuperNightNode.
 */
public class SuperNightNodeBaseCaptureMetadata extends CaptureMetadata {
    private static final CLog.Tag SUPER_NIGHT_NODE_CAPTURE_METADATA_TAG =
            new CLog.Tag("SuperNightNodeBaseCaptureMetadata");

    /**
     * The required {@link CaptureResult.Key}'s for {@link SuperNightNodeBaseCaptureMetadata}.
     */
    public static final Set<CaptureResult.Key<?>> REQUIRED_CAPTURE_RESULT_KEYS = Collections.unmodifiableSet(
            new HashSet<CaptureResult.Key<?>>() {{
                // The seven standard camera2 keys and the thirteen SemCaptureResult keys below are
                // present whatever the feature version is.
                add(CaptureResult.COLOR_CORRECTION_GAINS);
                add(CaptureResult.COLOR_CORRECTION_TRANSFORM);
                add(CaptureResult.CONTROL_ZOOM_RATIO);
                add(CaptureResult.JPEG_ORIENTATION);
                add(CaptureResult.SCALER_CROP_REGION);
                add(CaptureResult.SENSOR_EXPOSURE_TIME);
                add(CaptureResult.STATISTICS_FACES);

                add(SemCaptureResult.CONTROL_BRIGHTNESS_VALUE);
                add(SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT);
                add(SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID);
                add(SemCaptureResult.CONTROL_SHOOTING_MODE);
                add(SemCaptureResult.SCALER_CROP_REGION);
                add(SemCaptureResult.SCALER_FLIP_MODE);
                add(SemCaptureResult.SCALER_VALID_IMAGE_REGION);
                add(SemCaptureResult.SCALER_ZOOM_RATIO);
                add(SemCaptureResult.SENSOR_DRC_RATIO);
                add(SemCaptureResult.SENSOR_GYRO_STATE);
                add(SemCaptureResult.SENSOR_STREAM_TYPE);
                add(SemCaptureResult.SENSOR_WDR_EXPOSURE_TIME);
                add(SemCaptureResult.SENSOR_WDR_SENSITIVITY);

                // Extra keys depend on the super night feature version in use
                Optional.ofNullable(NodeFeatureUtil.getNodeFeatureInfo(NodeFeature.NodeFeatureGroup.SUPER_NIGHT))
                        .ifPresent(nodeFeatureInfo -> {
                            // A null result from getNodeFeatureInfo is wrapped by
                            // Optional.ofNullable, so with no feature info the lambda is skipped
                            // and only the twenty fixed keys remain. Inside the lambda, add refers
                            // to the enclosing anonymous HashSet, so the extras land in the same
                            // set before it is wrapped as unmodifiable.
                            switch (nodeFeatureInfo.nodeFeatureVersion) {
                                case SUPER_NIGHT_ARCSOFT_V3: {
                                    // SUPER_NIGHT_ARCSOFT_V3 adds two keys that are not in the
                                    // fixed list, for 22 in total.
                                    add(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION);

                                    add(SemCaptureResult.CONTROL_ISP_TUNING_META_FOR_RAW);
                                    break;
                                }
                                case SUPER_NIGHT_MPI_V2: {
                                    // SUPER_NIGHT_MPI_V2 adds fifteen keys, five standard and ten
                                    // SemCaptureResult. None of them is already in the fixed list,
                                    // so the total is 35.
                                    add(CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST);
                                    add(CaptureResult.FLASH_STATE);
                                    add(CaptureResult.SENSOR_DYNAMIC_BLACK_LEVEL);
                                    add(CaptureResult.STATISTICS_LENS_SHADING_CORRECTION_MAP);
                                    add(CaptureResult.STATISTICS_LENS_SHADING_MAP_MODE);

                                    add(SemCaptureResult.CONTROL_CAMERA_CLIENT);
                                    add(SemCaptureResult.CONTROL_COLOR_TEMPERATURE);
                                    add(SemCaptureResult.CONTROL_DEVICE_STATE);
                                    add(SemCaptureResult.CONTROL_NOISE_INDEX);
                                    add(SemCaptureResult.CONTROL_OVER_HEAT_HINT);
                                    add(SemCaptureResult.CONTROL_SUB_STREAM_TIMESTAMP);
                                    add(SemCaptureResult.SCALER_RAW_SENSOR_INFO);
                                    add(SemCaptureResult.SENSOR_CAPTURE_EV);
                                    add(SemCaptureResult.SENSOR_CAPTURE_TOTAL_GAIN);
                                    add(SemCaptureResult.SENSOR_MULTI_FRAME_EV);
                                    break;
                                }
                                default: {
                                    // Any other version adds nothing and leaves the twenty fixed
                                    // keys.
                                    break;
                                }
                            }
                        });
            }});

    /**
     * Constructor
     *
     * @param repository The CaptureResultRepository.
     */
    public SuperNightNodeBaseCaptureMetadata(CaptureResultRepository repository) {
        super(repository);
    }

    @Override
    public CLog.Tag getMetadataTag() {
        return SUPER_NIGHT_NODE_CAPTURE_METADATA_TAG;
    }

    /**
     * Returns the shared set, whose extras were fixed when the class initialized; a feature change
     * after that point is not reflected here.
     */
    @Override
    public Set<CaptureResult.Key<?>> getRequiredCaptureResultKeys() {
        return REQUIRED_CAPTURE_RESULT_KEYS;
    }
}
