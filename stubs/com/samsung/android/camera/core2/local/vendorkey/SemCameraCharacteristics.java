/*
 * Stand-in for the phone maker's vendor-tag holder for camera characteristics, which only its
 * system image carries. Each key is a plain camera2 CameraCharacteristics.Key under a
 * "samsung.android.*" vendor tag name, so the camera device's characteristics return its value;
 * get() reads a key the device does not define as null.
 */
package com.samsung.android.camera.core2.local.vendorkey;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.BlackLevelPattern;
import android.util.Size;

import java.util.List;

public final class SemCameraCharacteristics {
    public static final CameraCharacteristics.Key<int[]> CONTROL_AF_AVAILABLE_MODES =
            new CameraCharacteristics.Key<>("samsung.android.control.afAvailableModes", int[].class);
    public static final CameraCharacteristics.Key<int[]> CONTROL_AVAILABLE_CALLBACK_STREAM_FPS =
            new CameraCharacteristics.Key<>("samsung.android.control.availableCallbackStreamFps", int[].class);
    public static final CameraCharacteristics.Key<int[]> CONTROL_AVAILABLE_HAL_FRC_FPS =
            new CameraCharacteristics.Key<>("samsung.android.control.availableHalFrcFps", int[].class);
    public static final CameraCharacteristics.Key<int[]> CONTROL_COLOR_SPACE_AVAILABLE_MODES =
            new CameraCharacteristics.Key<>("samsung.android.control.colorSpaceAvailableModes", int[].class);
    public static final CameraCharacteristics.Key<int[]> CONTROL_EFFECT_AE_AVAILABLE_TARGET_FPS_RANGES =
            new CameraCharacteristics.Key<>("samsung.android.control.effectAeAvailableTargetFpsRanges", int[].class);
    public static final CameraCharacteristics.Key<int[]> CONTROL_LIVE_HDR_AVAILABLE_MODES =
            new CameraCharacteristics.Key<>("samsung.android.control.liveHdrAvailableModes", int[].class);
    public static final CameraCharacteristics.Key<Boolean> CONTROL_PAF_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.control.pafAvailable", Boolean.class);
    public static final CameraCharacteristics.Key<int[]> CONTROL_SPECIAL_FUNCTIONS_AVAILABLE_FPS_RANGES =
            new CameraCharacteristics.Key<>("samsung.android.control.specialFunctionsAvailableFpsRanges", int[].class);
    public static final CameraCharacteristics.Key<int[]> DEPTH_AVAILABLE_DEPTH_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.depth.availableDepthStreamConfigurations", int[].class);
    public static final CameraCharacteristics.Key<byte[]> DEPTH_CALIBRATION =
            new CameraCharacteristics.Key<>("samsung.android.depth.calibration", byte[].class);
    public static final CameraCharacteristics.Key<Size[]> JPEG_AVAILABLE_THUMBNAIL_SIZES =
            new CameraCharacteristics.Key<>("samsung.android.jpeg.availableThumbnailSizes", Size[].class);
    public static final CameraCharacteristics.Key<byte[]> JPEG_ICC_PROFILE =
            new CameraCharacteristics.Key<>("samsung.android.jpeg.iccProfile", byte[].class);
    public static final CameraCharacteristics.Key<float[]> LENS_INFO_HORIZONTAL_VIEW_ANGLES =
            new CameraCharacteristics.Key<>("samsung.android.lens.info.horizontalViewAngles", float[].class);
    public static final CameraCharacteristics.Key<byte[]> LOGICAL_MULTI_CAMERA_DUAL_CALIBRATION =
            new CameraCharacteristics.Key<>("samsung.android.logicalMultiCamera.dualCalibration", byte[].class);
    public static final CameraCharacteristics.Key<String> LOGICAL_MULTI_CAMERA_MAIN_PHYSICAL_ID =
            new CameraCharacteristics.Key<>("samsung.android.logicalMultiCamera.mainPhysicalId", String.class);
    public static final CameraCharacteristics.Key<int[]> SCALER_RAW_SENSOR_INFO =
            new CameraCharacteristics.Key<>("samsung.android.scaler.rawSensorInfo", int[].class);
    public static final CameraCharacteristics.Key<BlackLevelPattern> SENSOR_BLACK_LEVEL_PATTERN =
            new CameraCharacteristics.Key<>("samsung.android.sensor.blackLevelPattern", BlackLevelPattern.class);
    public static final CameraCharacteristics.Key<Rect> SENSOR_INFO_CROP_ACTIVE_ARRAY_SIZE =
            new CameraCharacteristics.Key<>("samsung.android.sensor.info.cropActiveArraySize", Rect.class);
    public static final CameraCharacteristics.Key<Rect> SENSOR_INFO_FULL_ACTIVE_ARRAY_SIZE =
            new CameraCharacteristics.Key<>("samsung.android.sensor.info.fullActiveArraySize", Rect.class);
    public static final CameraCharacteristics.Key<String[]> SENSOR_INFO_SENSOR_NAME =
            new CameraCharacteristics.Key<>("samsung.android.sensor.info.sensorName", String[].class);
    public static final CameraCharacteristics.Key<Integer> SENSOR_INFO_WHITE_LEVEL =
            new CameraCharacteristics.Key<>("samsung.android.sensor.info.whiteLevel", Integer.class);
    public static final CameraCharacteristics.Key<Size[]> UNIHAL_BINNING_SIZE =
            new CameraCharacteristics.Key<>("samsung.android.unihal.binningSize", Size[].class);

    private SemCameraCharacteristics() {
    }

    public static <T> T get(CameraCharacteristics characteristics, CameraCharacteristics.Key<T> key) {
        try {
            return characteristics.get(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The session keys the device lists (its vendor ones among them). */
    public static List<CaptureRequest.Key<?>> getAvailableSessionKeys(CameraCharacteristics characteristics) {
        return characteristics.getAvailableSessionKeys();
    }
}
