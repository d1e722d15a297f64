/*
 * Stand-in for the phone maker's vendor-tag holder for capture results, which only its system
 * image carries. Each key is a plain camera2 CaptureResult.Key under a "samsung.android.*" vendor
 * tag name, so the camera device that fills a result stores and returns its value; get() reads a
 * key the device does not define as null.
 */
package com.samsung.android.camera.core2.local.vendorkey;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Size;

import com.samsung.android.camera.core2.metadata.CaptureMetadata;

/**
 * Holds the vendor result keys as constants in a class with a private constructor, so it is never
 * instantiated. It offers two static readers: the CaptureResult overload turns an
 * IllegalArgumentException from the lookup into null, while the CaptureMetadata overload passes
 * the key straight to that object's get with no such catch, so any exception it raises reaches the
 * caller.
 */
public final class SemCaptureResult {
    public static final CaptureResult.Key<long[]> CONTROL_ACTION_SHOT_RESULT =
            new CaptureResult.Key<>("samsung.android.control.actionShotResult", long[].class);
    public static final CaptureResult.Key<Integer> CONTROL_ADAPTIVE_LENS_CONDITION =
            new CaptureResult.Key<>("samsung.android.control.adaptiveLensCondition", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_ADAPTIVE_LENS_MODE =
            new CaptureResult.Key<>("samsung.android.control.adaptiveLensMode", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_ADAPTIVE_LENS_MODE_STATE =
            new CaptureResult.Key<>("samsung.android.control.adaptiveLensModeState", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_AE_EXTRA_MODE =
            new CaptureResult.Key<>("samsung.android.control.aeExtraMode", Integer.class);
    public static final CaptureResult.Key<byte[]> CONTROL_AI_DENOISER_DEBUG_INFO =
            new CaptureResult.Key<>("samsung.android.control.aiDenoiserDebugInfo", byte[].class);
    public static final CaptureResult.Key<MeteringRectangle[]> CONTROL_AUTO_FRAMING_MANUAL_TRACKING_REGIONS =
            new CaptureResult.Key<>("samsung.android.control.autoFramingManualTrackingRegions", MeteringRectangle[].class);
    public static final CaptureResult.Key<Integer> CONTROL_AUTO_FRAMING_MANUAL_TRACKING_STATE =
            new CaptureResult.Key<>("samsung.android.control.autoFramingManualTrackingState", Integer.class);
    public static final CaptureResult.Key<MeteringRectangle[]> CONTROL_AUTO_FRAMING_TRACKING_REGIONS =
            new CaptureResult.Key<>("samsung.android.control.autoFramingTrackingRegions", MeteringRectangle[].class);
    public static final CaptureResult.Key<Integer> CONTROL_BEAUTY_FACE_RETOUCH_LEVEL =
            new CaptureResult.Key<>("samsung.android.control.beautyFaceRetouchLevel", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_BEAUTY_FACE_SKIN_COLOR =
            new CaptureResult.Key<>("samsung.android.control.beautyFaceSkinColor", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_BOKEH_BLUR_STRENGTH =
            new CaptureResult.Key<>("samsung.android.control.bokehBlurStrength", Integer.class);
    public static final CaptureResult.Key<byte[]> CONTROL_BOKEH_DUAL_PREVIEW_INFO =
            new CaptureResult.Key<>("samsung.android.control.bokehDualPreviewInfo", byte[].class);
    public static final CaptureResult.Key<MeteringRectangle[]> CONTROL_BOKEH_FOCUSED_RECTS =
            new CaptureResult.Key<>("samsung.android.control.bokehFocusedRects", MeteringRectangle[].class);
    public static final CaptureResult.Key<int[]> CONTROL_BOKEH_FOCUSED_RECTS_WITH_PET =
            new CaptureResult.Key<>("samsung.android.control.bokehFocusedRectsWithPet", int[].class);
    public static final CaptureResult.Key<byte[]> CONTROL_BOKEH_METADATA =
            new CaptureResult.Key<>("samsung.android.control.bokehMetadata", byte[].class);
    public static final CaptureResult.Key<Integer> CONTROL_BOKEH_RELIGHT_LEVEL =
            new CaptureResult.Key<>("samsung.android.control.bokehRelightLevel", Integer.class);
    public static final CaptureResult.Key<int[]> CONTROL_BOKEH_SPECIAL_EFFECT_INFO =
            new CaptureResult.Key<>("samsung.android.control.bokehSpecialEffectInfo", int[].class);
    public static final CaptureResult.Key<Integer> CONTROL_BOKEH_STATE =
            new CaptureResult.Key<>("samsung.android.control.bokehState", Integer.class);
    public static final CaptureResult.Key<String> CONTROL_BRAND_NAME =
            new CaptureResult.Key<>("samsung.android.control.brandName", String.class);
    public static final CaptureResult.Key<Integer> CONTROL_BRIGHTNESS_VALUE =
            new CaptureResult.Key<>("samsung.android.control.brightnessValue", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_BURST_SHOT_FPS =
            new CaptureResult.Key<>("samsung.android.control.burstShotFps", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_CAMERA_CLIENT =
            new CaptureResult.Key<>("samsung.android.control.cameraClient", Integer.class);
    public static final CaptureResult.Key<byte[]> CONTROL_CAMERA_RUNNING_DEBUG_INFO =
            new CaptureResult.Key<>("samsung.android.control.cameraRunningDebugInfo", byte[].class);
    public static final CaptureResult.Key<Integer> CONTROL_CAMERA_TYPE =
            new CaptureResult.Key<>("samsung.android.control.cameraType", Integer.class);
    public static final CaptureResult.Key<Boolean> CONTROL_CAPTURE_AVAILABLE_NOTIFICATION =
            new CaptureResult.Key<>("samsung.android.control.captureAvailableNotification", Boolean.class);
    public static final CaptureResult.Key<Integer> CONTROL_COLOR_SPACE_MODE =
            new CaptureResult.Key<>("samsung.android.control.colorSpaceMode", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_COLOR_TEMPERATURE =
            new CaptureResult.Key<>("samsung.android.control.colorTemperature", Integer.class);
    public static final CaptureResult.Key<float[]> CONTROL_COMPOSITION_GUIDE_RESULT =
            new CaptureResult.Key<>("samsung.android.control.compositionGuideResult", float[].class);
    public static final CaptureResult.Key<Integer> CONTROL_COMPOSITION_GUIDE_STATUS =
            new CaptureResult.Key<>("samsung.android.control.compositionGuideStatus", Integer.class);
    public static final CaptureResult.Key<Long> CONTROL_DEVICE_STATE =
            new CaptureResult.Key<>("samsung.android.control.deviceState", Long.class);
    public static final CaptureResult.Key<int[]> CONTROL_DOF_MULTI_DATA =
            new CaptureResult.Key<>("samsung.android.control.dofMultiData", int[].class);
    public static final CaptureResult.Key<int[]> CONTROL_DOF_MULTI_INFO =
            new CaptureResult.Key<>("samsung.android.control.dofMultiInfo", int[].class);
    public static final CaptureResult.Key<Integer> CONTROL_DYNAMIC_SHOT_CAPTURE_DURATION =
            new CaptureResult.Key<>("samsung.android.control.dynamicShotCaptureDuration", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_DYNAMIC_SHOT_CONDITION =
            new CaptureResult.Key<>("samsung.android.control.dynamicShotCondition", Integer.class);
    public static final CaptureResult.Key<Long> CONTROL_DYNAMIC_SHOT_DEVICE_INFO =
            new CaptureResult.Key<>("samsung.android.control.dynamicShotDeviceInfo", Long.class);
    public static final CaptureResult.Key<Integer> CONTROL_DYNAMIC_SHOT_EXTRA_INFO =
            new CaptureResult.Key<>("samsung.android.control.dynamicShotExtraInfo", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_DYNAMIC_SHOT_HINT =
            new CaptureResult.Key<>("samsung.android.control.dynamicShotHint", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_EVENT_FINDER_MODE =
            new CaptureResult.Key<>("samsung.android.control.eventFinderMode", Integer.class);
    public static final CaptureResult.Key<byte[]> CONTROL_EVENT_FINDER_RESULT =
            new CaptureResult.Key<>("samsung.android.control.eventFinderResult", byte[].class);
    public static final CaptureResult.Key<Integer> CONTROL_EV_COMPENSATION_VALUE =
            new CaptureResult.Key<>("samsung.android.control.evCompensationValue", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_EXTENDED_AF_INFO =
            new CaptureResult.Key<>("samsung.android.control.extendedAfInfo", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_FACE_TONE_WEIGHT =
            new CaptureResult.Key<>("samsung.android.control.faceToneWeight", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_FAST_CAPTURE_OPTION =
            new CaptureResult.Key<>("samsung.android.control.fastCaptureOption", Integer.class);
    public static final CaptureResult.Key<double[]> CONTROL_GLOBAL_TONE_MAP =
            new CaptureResult.Key<>("samsung.android.control.globalToneMap", double[].class);
    public static final CaptureResult.Key<long[]> CONTROL_HAL_FRC_RESULTS =
            new CaptureResult.Key<>("samsung.android.control.halFrcResults", long[].class);
    public static final CaptureResult.Key<Integer> CONTROL_HAND_GESTURE_MODE =
            new CaptureResult.Key<>("samsung.android.control.handGestureMode", Integer.class);
    public static final CaptureResult.Key<int[]> CONTROL_HAND_GESTURE_RESULT =
            new CaptureResult.Key<>("samsung.android.control.handGestureResult", int[].class);
    public static final CaptureResult.Key<Integer> CONTROL_HYPERLAPSE_STATE =
            new CaptureResult.Key<>("samsung.android.control.hyperlapseState", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_HYPERLAPSE_TRIGGER =
            new CaptureResult.Key<>("samsung.android.control.hyperlapseTrigger", Integer.class);
    public static final CaptureResult.Key<byte[]> CONTROL_ISP_TUNING_META_FOR_RAW =
            new CaptureResult.Key<>("samsung.android.control.ispTuningMetaForRaw", byte[].class);
    public static final CaptureResult.Key<Boolean> CONTROL_LENS_DIRTY_DETECT =
            new CaptureResult.Key<>("samsung.android.control.lensDirtyDetect", Boolean.class);
    public static final CaptureResult.Key<Integer> CONTROL_LENS_SUGGESTION =
            new CaptureResult.Key<>("samsung.android.control.lensSuggestion", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_LIGHT_CONDITION =
            new CaptureResult.Key<>("samsung.android.control.lightCondition", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_LIVE_HDR_MODE =
            new CaptureResult.Key<>("samsung.android.control.liveHdrMode", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_LIVE_HDR_STATE =
            new CaptureResult.Key<>("samsung.android.control.liveHdrState", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_METERING_MODE =
            new CaptureResult.Key<>("samsung.android.control.meteringMode", Integer.class);
    public static final CaptureResult.Key<MeteringRectangle[]> CONTROL_MULTIVIEW_CROP_ROI =
            new CaptureResult.Key<>("samsung.android.control.multiviewCropRoi", MeteringRectangle[].class);
    public static final CaptureResult.Key<MeteringRectangle[]> CONTROL_NATURAL_BLUR_MANUAL_TRACKING_REGIONS =
            new CaptureResult.Key<>("samsung.android.control.naturalBlurManualTrackingRegions", MeteringRectangle[].class);
    public static final CaptureResult.Key<MeteringRectangle[]> CONTROL_NATURAL_BLUR_TRACKING_REGIONS =
            new CaptureResult.Key<>("samsung.android.control.naturalBlurTrackingRegions", MeteringRectangle[].class);
    public static final CaptureResult.Key<Integer> CONTROL_NATURAL_BLUR_TRACKING_STATE =
            new CaptureResult.Key<>("samsung.android.control.naturalBlurTrackingState", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_NIGHT_ICON_STATE =
            new CaptureResult.Key<>("samsung.android.control.nightIconState", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_NIGHT_MODE_SUGGESTION =
            new CaptureResult.Key<>("samsung.android.control.nightModeSuggestion", Integer.class);
    public static final CaptureResult.Key<Float> CONTROL_NOISE_INDEX =
            new CaptureResult.Key<>("samsung.android.control.noiseIndex", Float.class);
    public static final CaptureResult.Key<MeteringRectangle[]> CONTROL_OBJECT_DETECTION_RESULT =
            new CaptureResult.Key<>("samsung.android.control.objectDetectionResult", MeteringRectangle[].class);
    public static final CaptureResult.Key<MeteringRectangle[]> CONTROL_OBJECT_TRACKING_REGIONS =
            new CaptureResult.Key<>("samsung.android.control.objectTrackingRegions", MeteringRectangle[].class);
    public static final CaptureResult.Key<Integer> CONTROL_OBJECT_TRACKING_STATE =
            new CaptureResult.Key<>("samsung.android.control.objectTrackingState", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_OVER_HEAT_HINT =
            new CaptureResult.Key<>("samsung.android.control.overHeatHint", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_PERSONAL_PRESET_INDEX =
            new CaptureResult.Key<>("samsung.android.control.personalPresetIndex", Integer.class);
    public static final CaptureResult.Key<int[]> CONTROL_PET_DETECTION_INFO =
            new CaptureResult.Key<>("samsung.android.control.petDetectionInfo", int[].class);
    public static final CaptureResult.Key<long[]> CONTROL_RAPID_MOMENT_SCORE =
            new CaptureResult.Key<>("samsung.android.control.rapidMomentScore", long[].class);
    public static final CaptureResult.Key<Integer> CONTROL_RECORDING_MOTION_SPEED_MODE =
            new CaptureResult.Key<>("samsung.android.control.recordingMotionSpeedMode", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_RECORDING_SUGGESTED_MOTION_SPEED_MODE =
            new CaptureResult.Key<>("samsung.android.control.recordingSuggestedMotionSpeedMode", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_REF_FRAME_INDEX =
            new CaptureResult.Key<>("samsung.android.control.refFrameIndex", Integer.class);
    public static final CaptureResult.Key<String> CONTROL_RUNNING_PHYSICAL_ID =
            new CaptureResult.Key<>("samsung.android.control.runningPhysicalId", String.class);
    public static final CaptureResult.Key<long[]> CONTROL_SCENE_DETECTION_INFO =
            new CaptureResult.Key<>("samsung.android.control.sceneDetectionInfo", long[].class);
    public static final CaptureResult.Key<Integer> CONTROL_SHOOTING_MODE =
            new CaptureResult.Key<>("samsung.android.control.shootingMode", Integer.class);
    public static final CaptureResult.Key<Boolean> CONTROL_SHUTTER_NOTIFICATION =
            new CaptureResult.Key<>("samsung.android.control.shutterNotification", Boolean.class);
    public static final CaptureResult.Key<Long> CONTROL_SPECIAL_IMAGE_QUALITY_POLICY =
            new CaptureResult.Key<>("samsung.android.control.specialImageQualityPolicy", Long.class);
    public static final CaptureResult.Key<Integer> CONTROL_STILL_CAPTURE_ANALYSIS =
            new CaptureResult.Key<>("samsung.android.control.stillCaptureAnalysis", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_STILL_CAPTURE_PROGRESS =
            new CaptureResult.Key<>("samsung.android.control.stillCaptureProgress", Integer.class);
    public static final CaptureResult.Key<Long> CONTROL_SUB_STREAM_TIMESTAMP =
            new CaptureResult.Key<>("samsung.android.control.subStreamTimestamp", Long.class);
    public static final CaptureResult.Key<int[]> CONTROL_SUN_DETECTION_INFO =
            new CaptureResult.Key<>("samsung.android.control.sunDetectionInfo", int[].class);
    public static final CaptureResult.Key<Integer> CONTROL_SUPER_SLOW_MOTION_MODE =
            new CaptureResult.Key<>("samsung.android.control.superSlowMotionMode", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_SUPER_SLOW_MOTION_STATE =
            new CaptureResult.Key<>("samsung.android.control.superSlowMotionState", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_SUPER_SLOW_MOTION_TRIGGER =
            new CaptureResult.Key<>("samsung.android.control.superSlowMotionTrigger", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_TEXT_DETECTION_INFO =
            new CaptureResult.Key<>("samsung.android.control.textDetectionInfo", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_TOUCH_AE_STATE =
            new CaptureResult.Key<>("samsung.android.control.touchAeState", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_TRANSIENT_ACTION =
            new CaptureResult.Key<>("samsung.android.control.transientAction", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_ZOOM_LOCK_STATE =
            new CaptureResult.Key<>("samsung.android.control.zoomLockState", Integer.class);
    public static final CaptureResult.Key<Float> CONTROL_ZOOM_RATIO_SUGGESTION =
            new CaptureResult.Key<>("samsung.android.control.zoomRatioSuggestion", Float.class);
    public static final CaptureResult.Key<int[]> DEPTH_INFO =
            new CaptureResult.Key<>("samsung.android.depth.info", int[].class);
    public static final CaptureResult.Key<byte[]> JPEG_IMAGE_DEBUG_INFO_APP4 =
            new CaptureResult.Key<>("samsung.android.jpeg.imageDebugInfoApp4", byte[].class);
    public static final CaptureResult.Key<byte[]> JPEG_IMAGE_DEBUG_INFO_APP5 =
            new CaptureResult.Key<>("samsung.android.jpeg.imageDebugInfoApp5", byte[].class);
    public static final CaptureResult.Key<byte[]> JPEG_IMAGE_DEBUG_INFO_APP6 =
            new CaptureResult.Key<>("samsung.android.jpeg.imageDebugInfoApp6", byte[].class);
    public static final CaptureResult.Key<byte[]> JPEG_IMAGE_DEBUG_INFO_APP7 =
            new CaptureResult.Key<>("samsung.android.jpeg.imageDebugInfoApp7", byte[].class);
    public static final CaptureResult.Key<byte[]> JPEG_IMAGE_DEBUG_INFO_APP8 =
            new CaptureResult.Key<>("samsung.android.jpeg.imageDebugInfoApp8", byte[].class);
    public static final CaptureResult.Key<String> JPEG_IMAGE_UNIQUE_ID =
            new CaptureResult.Key<>("samsung.android.jpeg.imageUniqueId", String.class);
    public static final CaptureResult.Key<Integer> LENS_FOCUS_LENS_POS_STALL =
            new CaptureResult.Key<>("samsung.android.lens.focusLensPosStall", Integer.class);
    public static final CaptureResult.Key<int[]> LENS_INFO_CURRENT_INFO =
            new CaptureResult.Key<>("samsung.android.lens.info.currentInfo", int[].class);
    public static final CaptureResult.Key<Integer> LENS_INFO_FOCAL_LENGTH_IN_35MM_FILM =
            new CaptureResult.Key<>("samsung.android.lens.info.focalLengthIn35mmFilm", Integer.class);
    public static final CaptureResult.Key<Rect> SCALER_BASE_IMAGE_COORDINATES =
            new CaptureResult.Key<>("samsung.android.scaler.baseImageCoordinates", Rect.class);
    public static final CaptureResult.Key<Rect> SCALER_CROP_REGION =
            new CaptureResult.Key<>("samsung.android.scaler.cropRegion", Rect.class);
    public static final CaptureResult.Key<Integer> SCALER_FLIP_MODE =
            new CaptureResult.Key<>("samsung.android.scaler.flipMode", Integer.class);
    public static final CaptureResult.Key<Size> SCALER_HIGHRES_RESULT_SIZE =
            new CaptureResult.Key<>("samsung.android.scaler.highresResultSize", Size.class);
    public static final CaptureResult.Key<int[]> SCALER_RAW_SENSOR_INFO =
            new CaptureResult.Key<>("samsung.android.scaler.rawSensorInfo", int[].class);
    public static final CaptureResult.Key<Rect> SCALER_VALID_IMAGE_REGION =
            new CaptureResult.Key<>("samsung.android.scaler.validImageRegion", Rect.class);
    public static final CaptureResult.Key<Float> SCALER_ZOOM_RATIO =
            new CaptureResult.Key<>("samsung.android.scaler.zoomRatio", Float.class);
    public static final CaptureResult.Key<Integer> SENSOR_CAPTURE_EV =
            new CaptureResult.Key<>("samsung.android.sensor.captureEv", Integer.class);
    public static final CaptureResult.Key<Integer> SENSOR_CAPTURE_TOTAL_GAIN =
            new CaptureResult.Key<>("samsung.android.sensor.captureTotalGain", Integer.class);
    public static final CaptureResult.Key<Integer> SENSOR_DRC_RATIO =
            new CaptureResult.Key<>("samsung.android.sensor.drcRatio", Integer.class);
    public static final CaptureResult.Key<Integer> SENSOR_GYRO_STATE =
            new CaptureResult.Key<>("samsung.android.sensor.gyroState", Integer.class);
    public static final CaptureResult.Key<Integer> SENSOR_INFO_DYNAMIC_COLOR_FILTER_ARRANGEMENT =
            new CaptureResult.Key<>("samsung.android.sensor.info.dynamicColorFilterArrangement", Integer.class);
    public static final CaptureResult.Key<Integer> SENSOR_MULTI_FRAME_EV =
            new CaptureResult.Key<>("samsung.android.sensor.multiFrameEv", Integer.class);
    public static final CaptureResult.Key<int[]> SENSOR_SSHDR_EV =
            new CaptureResult.Key<>("samsung.android.sensor.sshdrEv", int[].class);
    public static final CaptureResult.Key<Integer> SENSOR_STREAM_TYPE =
            new CaptureResult.Key<>("samsung.android.sensor.streamType", Integer.class);
    public static final CaptureResult.Key<Long> SENSOR_TIMESTAMP =
            new CaptureResult.Key<>("samsung.android.sensor.timestamp", Long.class);
    public static final CaptureResult.Key<long[]> SENSOR_WDR_EXPOSURE_TIME =
            new CaptureResult.Key<>("samsung.android.sensor.wdrExposureTime", long[].class);
    public static final CaptureResult.Key<int[]> SENSOR_WDR_SENSITIVITY =
            new CaptureResult.Key<>("samsung.android.sensor.wdrSensitivity", int[].class);
    public static final CaptureResult.Key<int[]> STATISTICS_3A_EXTRA_INFO =
            new CaptureResult.Key<>("samsung.android.statistics.3aExtraInfo", int[].class);
    public static final CaptureResult.Key<long[]> STATISTICS_GYRO_HISTORY_INFO =
            new CaptureResult.Key<>("samsung.android.statistics.gyroHistoryInfo", long[].class);
    public static final CaptureResult.Key<long[]> STATISTICS_OIS_HALL_INFO =
            new CaptureResult.Key<>("samsung.android.statistics.oisHallInfo", long[].class);
    public static final CaptureResult.Key<int[]> STATISTICS_SPECIAL_SCENE_AE =
            new CaptureResult.Key<>("samsung.android.statistics.specialSceneAe", int[].class);
    public static final CaptureResult.Key<Integer> UNIHAL_BEAUTY_EFFECT_AUTOMATIC_LEVEL =
            new CaptureResult.Key<>("samsung.android.unihal.beautyEffectAutomaticLevel", Integer.class);
    public static final CaptureResult.Key<Integer> UNIHAL_BEAUTY_EFFECT_BRIGHTEN_LEVEL =
            new CaptureResult.Key<>("samsung.android.unihal.beautyEffectBrightenLevel", Integer.class);
    public static final CaptureResult.Key<Integer> UNIHAL_BEAUTY_EFFECT_EYE_LEVEL =
            new CaptureResult.Key<>("samsung.android.unihal.beautyEffectEyeLevel", Integer.class);
    public static final CaptureResult.Key<Integer> UNIHAL_BEAUTY_EFFECT_MODE =
            new CaptureResult.Key<>("samsung.android.unihal.beautyEffectMode", Integer.class);
    public static final CaptureResult.Key<Integer> UNIHAL_BEAUTY_EFFECT_SLIMFACE_LEVEL =
            new CaptureResult.Key<>("samsung.android.unihal.beautyEffectSlimfaceLevel", Integer.class);
    public static final CaptureResult.Key<Integer> UNIHAL_BEAUTY_EFFECT_SOFTEN_LEVEL =
            new CaptureResult.Key<>("samsung.android.unihal.beautyEffectSoftenLevel", Integer.class);
    public static final CaptureResult.Key<Integer> UNIHAL_DOCUMENT_DETECTION_MODE =
            new CaptureResult.Key<>("samsung.android.unihal.documentDetectionMode", Integer.class);
    public static final CaptureResult.Key<Point[]> UNIHAL_DOCUMENT_DETECTION_RECOGNIZED_REGION =
            new CaptureResult.Key<>("samsung.android.unihal.documentDetectionRecognizedRegion", Point[].class);
    public static final CaptureResult.Key<Integer> UNIHAL_QR_CODE_DETECTION_MODE =
            new CaptureResult.Key<>("samsung.android.unihal.qrCodeDetectionMode", Integer.class);
    public static final CaptureResult.Key<String[]> UNIHAL_QR_CODE_DETECTION_RECOGNIZED_DATA =
            new CaptureResult.Key<>("samsung.android.unihal.qrCodeDetectionRecognizedData", String[].class);
    public static final CaptureResult.Key<MeteringRectangle[]> UNIHAL_QR_CODE_DETECTION_RECOGNIZED_REGIONS =
            new CaptureResult.Key<>("samsung.android.unihal.qrCodeDetectionRecognizedRegions", MeteringRectangle[].class);
    public static final CaptureResult.Key<int[]> UNIHAL_STATISTICS_BEAUTY_FACES =
            new CaptureResult.Key<>("samsung.android.unihal.statistics.beautyFaces", int[].class);
    public static final CaptureResult.Key<Integer> UNIHAL_STATISTICS_BEAUTY_FACE_DETECT_MODE =
            new CaptureResult.Key<>("samsung.android.unihal.statistics.beautyFaceDetectMode", Integer.class);

    private SemCaptureResult() {
    }

    public static <T> T get(CaptureResult result, CaptureResult.Key<T> key) {
        try {
            return result.get(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static <T> T get(CaptureMetadata metadata, CaptureResult.Key<T> key) {
        return metadata.get(key);
    }
}
