/*
 * Lists the capture-result keys that a JPEG utility path needs and gives this metadata type a
 * fixed log tag. Both overridden getters return static fields, so every instance of this class
 * reports the same tag and the same read-only key set.
 */
package com.samsung.android.camera.core2.metadata.util;

import android.hardware.camera2.CaptureResult;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class JpegUtilsCaptureMetadata extends CaptureMetadata {
    private static final CLog.Tag JPEG_UTILS_CAPTURE_METADATA_TAG =
            new CLog.Tag(JpegUtilsCaptureMetadata.class.getSimpleName());

    /**
     * Filled once at class load by an anonymous HashSet subclass, then wrapped read-only, so add
     * or remove calls on it throw UnsupportedOperationException. It mixes standard camera2 keys
     * with vendor keys from SemCaptureResult. Being a hash set, its iteration order does not
     * follow the order of the add calls.
     */
    public static final Set<CaptureResult.Key<?>> REQUIRED_CAPTURE_RESULT_KEYS =
            Collections.unmodifiableSet(
                    new HashSet<CaptureResult.Key<?>>() {
                        {
                            //normal key
                            add(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION);
                            add(CaptureResult.CONTROL_AWB_MODE);
                            add(CaptureResult.CONTROL_SCENE_MODE);
                            add(CaptureResult.FLASH_STATE);
                            add(CaptureResult.JPEG_GPS_LOCATION);
                            add(CaptureResult.JPEG_ORIENTATION);
                            add(CaptureResult.JPEG_THUMBNAIL_SIZE);
                            add(CaptureResult.LENS_APERTURE);
                            add(CaptureResult.LENS_FOCAL_LENGTH);
                            add(CaptureResult.SENSOR_EXPOSURE_TIME);
                            add(CaptureResult.SENSOR_SENSITIVITY);
                            add(CaptureResult.SENSOR_TIMESTAMP);

                            //sem key
                            add(SemCaptureResult.CONTROL_BRAND_NAME);
                            add(SemCaptureResult.CONTROL_BRIGHTNESS_VALUE);
                            add(SemCaptureResult.CONTROL_COLOR_SPACE_MODE);
                            add(SemCaptureResult.CONTROL_LIVE_HDR_MODE);
                            add(SemCaptureResult.CONTROL_METERING_MODE);
                            add(SemCaptureResult.JPEG_IMAGE_DEBUG_INFO_APP4);
                            add(SemCaptureResult.JPEG_IMAGE_DEBUG_INFO_APP5);
                            add(SemCaptureResult.JPEG_IMAGE_DEBUG_INFO_APP6);
                            add(SemCaptureResult.JPEG_IMAGE_DEBUG_INFO_APP7);
                            add(SemCaptureResult.JPEG_IMAGE_DEBUG_INFO_APP8);
                            add(SemCaptureResult.JPEG_IMAGE_UNIQUE_ID);
                            add(SemCaptureResult.LENS_INFO_FOCAL_LENGTH_IN_35MM_FILM);
                            add(SemCaptureResult.SCALER_ZOOM_RATIO);
                        }
                    });

    @Override
    public CLog.Tag getMetadataTag() {
        return JPEG_UTILS_CAPTURE_METADATA_TAG;
    }

    @Override
    public Set<CaptureResult.Key<?>> getRequiredCaptureResultKeys() {
        // Returns the shared static set itself, not a copy, so every caller sees the same
        // unmodifiable object.
        return REQUIRED_CAPTURE_RESULT_KEYS;
    }

    /**
     * Protected, so only subclasses and classes in this package can create an instance. It passes
     * null to the CaptureMetadata constructor.
     */
    protected JpegUtilsCaptureMetadata() {
        super(null);
    }
}
