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
    public static final CameraCharacteristics.Key<Boolean> FEATURE_3A_EXTRA_INFO_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.feature.3aExtraInfoAvailable", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_ACTION_SHOT_RESULT_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.feature.actionShotResultAvailable", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_AE_PRIORITY_MODE_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.feature.aePriorityModeAvailable", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_AUTO_FRAMING_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.feature.autoFramingAvailable", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_BEAUTY_PREVIEW_IN_HAL =
            new CameraCharacteristics.Key<>("samsung.android.feature.beautyPreviewInHal", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_BOKEH_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.feature.bokehAvailable", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_BOKEH_NIGHT_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.feature.bokehNightAvailable", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_BOKEH_RELIGHT_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.feature.bokehRelightAvailable", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_BOKEH_SPECIAL_EFFECT_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.feature.bokehSpecialEffectAvailable", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_CHS_DISABLE_PREVIEW_CB =
            new CameraCharacteristics.Key<>("samsung.android.feature.chsDisablePreviewCb", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_DOCUMENT_DETECTION_IN_HAL =
            new CameraCharacteristics.Key<>("samsung.android.feature.documentDetectionInHal", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_DS_INFO_SUPPORT_PARTIAL_RESULT =
            new CameraCharacteristics.Key<>("samsung.android.feature.dsInfoSupportPartialResult", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_DUAL_ZOOM_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.feature.dualZoomAvailable", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_DYNAMIC_FOV_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.feature.dynamicFovAvailable", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_DYNAMIC_SHOT_DEVICE_INFO_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.feature.dynamicShotDeviceInfoAvailable", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_DYNAMIC_SHOT_INFO_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.feature.dynamicShotInfoAvailable", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_EVENT_FINDER_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.feature.eventFinderAvailable", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_EXTENDED_AF_INFO =
            new CameraCharacteristics.Key<>("samsung.android.feature.extendedAfInfo", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_FOLDABLE =
            new CameraCharacteristics.Key<>("samsung.android.feature.foldable", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_FRC_SSM_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.feature.frcSsmAvailable", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_HAND_GESTURE_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.feature.handGestureAvailable", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_LENS_SUGGESTION_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.feature.lensSuggestionAvailable", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_MAX_RAW_SIZE_ONLY =
            new CameraCharacteristics.Key<>("samsung.android.feature.maxRawSizeOnly", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_NATURAL_BLUR_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.feature.naturalBlurAvailable", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_NEED_RECORD_PRE_ALLOC =
            new CameraCharacteristics.Key<>("samsung.android.feature.needRecordPreAlloc", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_NO_FIRST_SET_PARAM =
            new CameraCharacteristics.Key<>("samsung.android.feature.noFirstSetParam", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_OBJECT_DETECTOR_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.feature.objectDetectorAvailable", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_PERSONAL_PRESET_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.feature.personalPresetAvailable", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_PET_DETECTION_INFO_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.feature.petDetectionInfoAvailable", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_QR_CODE_DETECTION_IN_HAL =
            new CameraCharacteristics.Key<>("samsung.android.feature.qrCodeDetectionInHal", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_RAPID_MOMENT_SCORE =
            new CameraCharacteristics.Key<>("samsung.android.feature.rapidMomentScore", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_RAW_SUPER_RESOLUTION_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.feature.rawSuperResolutionAvailable", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_RUNNING_PHYSICAL_ID_SUPPORT_PARTIAL_RESULT =
            new CameraCharacteristics.Key<>("samsung.android.feature.runningPhysicalIdSupportPartialResult", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_SECOND_PICTURE_CONFIG_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.feature.secondPictureConfigAvailable", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_SENSOR_CROP_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.feature.sensorCropAvailable", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_SHUTTER_NOTIFICATION_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.feature.shutterNotificationAvailable", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_SHUTTER_NOTI_TIMESTAMP_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.feature.shutterNotiTimestampAvailable", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_SINGLE_BOKEH_PREVIEW_IN_HAL =
            new CameraCharacteristics.Key<>("samsung.android.feature.singleBokehPreviewInHal", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_SINGLE_CAM_SUPPORT_MULTI_RAW_STREAM =
            new CameraCharacteristics.Key<>("samsung.android.feature.singleCamSupportMultiRawStream", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_STILL_CAPTURE_ANALYSIS_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.feature.stillCaptureAnalysisAvailable", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_STP_SUPPORT_YUV_CAPTURE_ONLY =
            new CameraCharacteristics.Key<>("samsung.android.feature.stpSupportYuvCaptureOnly", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_SUB_PREVIEW_CB_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.feature.subPreviewCbAvailable", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_SUB_PREVIEW_CB_USE_REQUEST_SAMPLING =
            new CameraCharacteristics.Key<>("samsung.android.feature.subPreviewCbUseRequestSampling", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_SUN_DETECTION_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.feature.sunDetectionAvailable", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_SUPER_NIGHT_PPP_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.feature.superNightPppAvailable", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_SUPER_NIGHT_SHOT_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.feature.superNightShotAvailable", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_SUPER_SLOW_MOTION_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.feature.superSlowMotionAvailable", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_SUPPORT_LITE_NIGHT_IN_AUTO_MODE =
            new CameraCharacteristics.Key<>("samsung.android.feature.supportLiteNightInAutoMode", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_SUPPORT_LITE_NIGHT_IN_SELFIE_MODE =
            new CameraCharacteristics.Key<>("samsung.android.feature.supportLiteNightInSelfieMode", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_THIRD_PICTURE_CONFIG_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.feature.thirdPictureConfigAvailable", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_UDC_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.feature.udcAvailable", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_VALID_IMAGE_REGION_PRIORITY =
            new CameraCharacteristics.Key<>("samsung.android.feature.validImageRegionPriority", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_VIDEO_BEAUTY_SNAP_NOT_SUPPORT =
            new CameraCharacteristics.Key<>("samsung.android.feature.videoBeautySnapNotSupport", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_VIDEO_BOKEH_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.feature.videoBokehAvailable", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_VIDEO_PREVIEW_CB =
            new CameraCharacteristics.Key<>("samsung.android.feature.videoPreviewCb", Boolean.class);
    public static final CameraCharacteristics.Key<Boolean> FEATURE_ZOOM_LOCK_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.feature.zoomLockAvailable", Boolean.class);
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
    public static final CameraCharacteristics.Key<Size[]> SCALER_AVAILABLE_CROP_JPEG_PICTURE_SIZES =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableCropJpegPictureSizes", Size[].class);
    public static final CameraCharacteristics.Key<Size[]> SCALER_AVAILABLE_CROP_PREVIEW_SIZES =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableCropPreviewSizes", Size[].class);
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_EXPERT_RAW_HIGHRES_RAW_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableExpertRawHighresRawStreamConfigurations", int[].class);
    public static final CameraCharacteristics.Key<Size[]> SCALER_AVAILABLE_FULL_JPEG_PICTURE_SIZES =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableFullJpegPictureSizes", Size[].class);
    public static final CameraCharacteristics.Key<Size[]> SCALER_AVAILABLE_FULL_PREVIEW_SIZES =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableFullPreviewSizes", Size[].class);
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_FUSION_HIGHRES_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableFusionHighresStreamConfigurations", int[].class);
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_HIGHRES_RAW_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableHighresRawStreamConfigurations", int[].class);
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_HIGHRES_YUV_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableHighresYuvStreamConfigurations", int[].class);
    public static final CameraCharacteristics.Key<Size[]> SCALER_AVAILABLE_JPEG_PICTURE_SIZES =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableJpegPictureSizes", Size[].class);
    public static final CameraCharacteristics.Key<float[]> SCALER_AVAILABLE_MIN_DIGITAL_ZOOM =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableMinDigitalZoom", float[].class);
    public static final CameraCharacteristics.Key<Size[]> SCALER_AVAILABLE_PREVIEW_SIZES =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availablePreviewSizes", Size[].class);
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_PRO_RAW_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableProRawStreamConfigurations", int[].class);
    public static final CameraCharacteristics.Key<Size[]> SCALER_AVAILABLE_SUB_JPEG_PICTURE_SIZES =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableSubJpegPictureSizes", Size[].class);
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_SUPER_NIGHT_RAW_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableSuperNightRawStreamConfigurations", int[].class);
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_SUPER_RESOLUTION_RAW_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableSuperResolutionRawStreamConfigurations", int[].class);
    public static final CameraCharacteristics.Key<Size[]> SCALER_AVAILABLE_THUMBNAIL_SIZES =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableThumbnailSizes", Size[].class);
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_UDC_RAW_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableUdcRawStreamConfigurations", int[].class);
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_VIDEO_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableVideoConfigurations", int[].class);
    public static final CameraCharacteristics.Key<int[]> SCALER_FLIP_AVAILABLE_MODES =
            new CameraCharacteristics.Key<>("samsung.android.scaler.flipAvailableModes", int[].class);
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
