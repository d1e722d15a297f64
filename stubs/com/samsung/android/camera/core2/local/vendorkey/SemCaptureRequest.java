/*
 * Stand-in for the phone maker's vendor-tag holder for capture requests, which only its system
 * image carries. Each key is a plain camera2 CaptureRequest.Key under a "samsung.android.*" vendor
 * tag name (the same names as the result keys). The helpers read and write keys on the request
 * builders the makers keep per (camera id, physical camera ids); a key the device does not define
 * is read as null and not written.
 */
package com.samsung.android.camera.core2.local.vendorkey;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Pair;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class SemCaptureRequest {
    public static final CaptureRequest.Key<Integer> CONTROL_ADAPTIVE_LENS_MODE =
            new CaptureRequest.Key<>("samsung.android.control.adaptiveLensMode", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_ADAPTIVE_PIXEL_MODE =
            new CaptureRequest.Key<>("samsung.android.control.adaptivePixelMode", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_AE_EXTRA_MODE =
            new CaptureRequest.Key<>("samsung.android.control.aeExtraMode", Integer.class);
    public static final CaptureRequest.Key<MeteringRectangle[]> CONTROL_AUTO_FRAMING_MANUAL_TRACKING_REGIONS =
            new CaptureRequest.Key<>("samsung.android.control.autoFramingManualTrackingRegions", MeteringRectangle[].class);
    public static final CaptureRequest.Key<Integer> CONTROL_BEAUTY_FACE_RETOUCH_LEVEL =
            new CaptureRequest.Key<>("samsung.android.control.beautyFaceRetouchLevel", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_BEAUTY_FACE_SKIN_COLOR =
            new CaptureRequest.Key<>("samsung.android.control.beautyFaceSkinColor", Integer.class);
    public static final CaptureRequest.Key<int[]> CONTROL_BODY_BEAUTY_PARAMETERS =
            new CaptureRequest.Key<>("samsung.android.control.bodyBeautyParameters", int[].class);
    public static final CaptureRequest.Key<Integer> CONTROL_BOKEH_BLUR_STRENGTH =
            new CaptureRequest.Key<>("samsung.android.control.bokehBlurStrength", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_BOKEH_RELIGHT_LEVEL =
            new CaptureRequest.Key<>("samsung.android.control.bokehRelightLevel", Integer.class);
    public static final CaptureRequest.Key<int[]> CONTROL_BOKEH_SPECIAL_EFFECT_INFO =
            new CaptureRequest.Key<>("samsung.android.control.bokehSpecialEffectInfo", int[].class);
    public static final CaptureRequest.Key<String> CONTROL_BRAND_NAME =
            new CaptureRequest.Key<>("samsung.android.control.brandName", String.class);
    public static final CaptureRequest.Key<Integer> CONTROL_CAPTURE_HINT =
            new CaptureRequest.Key<>("samsung.android.control.captureHint", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_COLOR_SPACE_MODE =
            new CaptureRequest.Key<>("samsung.android.control.colorSpaceMode", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_COLOR_TEMPERATURE =
            new CaptureRequest.Key<>("samsung.android.control.colorTemperature", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_COMPOSITION_GUIDE_MODE =
            new CaptureRequest.Key<>("samsung.android.control.compositionGuideMode", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_COMPOSITION_GUIDE_TRIGGER =
            new CaptureRequest.Key<>("samsung.android.control.compositionGuideTrigger", Integer.class);
    public static final CaptureRequest.Key<Boolean> CONTROL_DUAL_CAMERA_DISABLE =
            new CaptureRequest.Key<>("samsung.android.control.dualCameraDisable", Boolean.class);
    public static final CaptureRequest.Key<Integer> CONTROL_EVENT_FINDER_MODE =
            new CaptureRequest.Key<>("samsung.android.control.eventFinderMode", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_EXTERNAL_DEVICE_CONNECTED =
            new CaptureRequest.Key<>("samsung.android.control.externalDeviceConnected", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_EXTERNAL_LENS_TYPE =
            new CaptureRequest.Key<>("samsung.android.control.externalLensType", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_FAST_CAPTURE_OPTION =
            new CaptureRequest.Key<>("samsung.android.control.fastCaptureOption", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_HAND_GESTURE_MODE =
            new CaptureRequest.Key<>("samsung.android.control.handGestureMode", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_HYPERLAPSE_TRIGGER =
            new CaptureRequest.Key<>("samsung.android.control.hyperlapseTrigger", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_LENS_DISTORTION_CORRECTION_MODE =
            new CaptureRequest.Key<>("samsung.android.control.lensDistortionCorrectionMode", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_LIGHT_CONDITION_ENABLE_MODE =
            new CaptureRequest.Key<>("samsung.android.control.lightConditionEnableMode", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_LIVE_HDR_MODE =
            new CaptureRequest.Key<>("samsung.android.control.liveHdrMode", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_METERING_MODE =
            new CaptureRequest.Key<>("samsung.android.control.meteringMode", Integer.class);
    public static final CaptureRequest.Key<MeteringRectangle[]> CONTROL_MULTIVIEW_CROP_ROI =
            new CaptureRequest.Key<>("samsung.android.control.multiviewCropRoi", MeteringRectangle[].class);
    public static final CaptureRequest.Key<Integer> CONTROL_MULTI_AF_MODE =
            new CaptureRequest.Key<>("samsung.android.control.multiAfMode", Integer.class);
    public static final CaptureRequest.Key<MeteringRectangle[]> CONTROL_NATURAL_BLUR_MANUAL_TRACKING_REGIONS =
            new CaptureRequest.Key<>("samsung.android.control.naturalBlurManualTrackingRegions", MeteringRectangle[].class);
    public static final CaptureRequest.Key<MeteringRectangle[]> CONTROL_OBJECT_DETECTION_TRIGGER =
            new CaptureRequest.Key<>("samsung.android.control.objectDetectionTrigger", MeteringRectangle[].class);
    public static final CaptureRequest.Key<Integer> CONTROL_OVER_HEAT_HINT =
            new CaptureRequest.Key<>("samsung.android.control.overHeatHint", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_PAF_MODE =
            new CaptureRequest.Key<>("samsung.android.control.pafMode", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_PERSONAL_PRESET_INDEX =
            new CaptureRequest.Key<>("samsung.android.control.personalPresetIndex", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_RECORDING_DR_MODE =
            new CaptureRequest.Key<>("samsung.android.control.recordingDrMode", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_RECORDING_MAX_FPS =
            new CaptureRequest.Key<>("samsung.android.control.recordingMaxFps", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_RECORDING_MOTION_MODE =
            new CaptureRequest.Key<>("samsung.android.control.recordingMotionMode", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_RECORDING_MOTION_SPEED_MODE =
            new CaptureRequest.Key<>("samsung.android.control.recordingMotionSpeedMode", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_RECORDING_TRIGGER =
            new CaptureRequest.Key<>("samsung.android.control.recordingTrigger", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_REPEATING_REQUEST_HINT =
            new CaptureRequest.Key<>("samsung.android.control.repeatingRequestHint", Integer.class);
    public static final CaptureRequest.Key<Long> CONTROL_REQUEST_BUILD_NUMBER =
            new CaptureRequest.Key<>("samsung.android.control.requestBuildNumber", Long.class);
    public static final CaptureRequest.Key<long[]> CONTROL_SCENE_DETECTION_INFO =
            new CaptureRequest.Key<>("samsung.android.control.sceneDetectionInfo", long[].class);
    public static final CaptureRequest.Key<Integer> CONTROL_SHOOTING_MODE =
            new CaptureRequest.Key<>("samsung.android.control.shootingMode", Integer.class);
    public static final CaptureRequest.Key<Long> CONTROL_SPECIAL_IMAGE_QUALITY_POLICY =
            new CaptureRequest.Key<>("samsung.android.control.specialImageQualityPolicy", Long.class);
    public static final CaptureRequest.Key<Integer> CONTROL_SSM_SHOT_MODE =
            new CaptureRequest.Key<>("samsung.android.control.ssmShotMode", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_SSRM_HINT =
            new CaptureRequest.Key<>("samsung.android.control.ssrmHint", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_SUPER_NIGHT_SHOT_MODE =
            new CaptureRequest.Key<>("samsung.android.control.superNightShotMode", Integer.class);
    public static final CaptureRequest.Key<MeteringRectangle[]> CONTROL_SUPER_SLOW_MOTION_AUTO_DETECT_REGIONS =
            new CaptureRequest.Key<>("samsung.android.control.superSlowMotionAutoDetectRegions", MeteringRectangle[].class);
    public static final CaptureRequest.Key<Integer> CONTROL_SUPER_SLOW_MOTION_MODE =
            new CaptureRequest.Key<>("samsung.android.control.superSlowMotionMode", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_SUPER_SLOW_MOTION_TRIGGER =
            new CaptureRequest.Key<>("samsung.android.control.superSlowMotionTrigger", Integer.class);
    public static final CaptureRequest.Key<Boolean> CONTROL_SW_SUPER_VIDEO_STABILIZATION =
            new CaptureRequest.Key<>("samsung.android.control.swSuperVideoStabilization", Boolean.class);
    public static final CaptureRequest.Key<Integer> CONTROL_SW_VIDEO_STABILIZATION =
            new CaptureRequest.Key<>("samsung.android.control.swVideoStabilization", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_TRANSIENT_ACTION =
            new CaptureRequest.Key<>("samsung.android.control.transientAction", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_TRANSIENT_CAPTURE_ACTION =
            new CaptureRequest.Key<>("samsung.android.control.transientCaptureAction", Integer.class);
    public static final CaptureRequest.Key<Boolean> CONTROL_VIDEO_BEAUTY_FACE =
            new CaptureRequest.Key<>("samsung.android.control.videoBeautyFace", Boolean.class);
    public static final CaptureRequest.Key<Integer> CONTROL_WB_LEVEL =
            new CaptureRequest.Key<>("samsung.android.control.wbLevel", Integer.class);
    public static final CaptureRequest.Key<Float> CONTROL_ZOOM_JUMP_TARGET_RATIO =
            new CaptureRequest.Key<>("samsung.android.control.zoomJumpTargetRatio", Float.class);
    public static final CaptureRequest.Key<Integer> CONTROL_ZOOM_LOCK_TRIGGER =
            new CaptureRequest.Key<>("samsung.android.control.zoomLockTrigger", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_ZOOM_RATIO_SUGGESTION_MODE =
            new CaptureRequest.Key<>("samsung.android.control.zoomRatioSuggestionMode", Integer.class);
    public static final CaptureRequest.Key<Integer> EDGE_MODE =
            new CaptureRequest.Key<>("samsung.android.edge.mode", Integer.class);
    public static final CaptureRequest.Key<Integer> LENS_FOCUS_LENS_POS =
            new CaptureRequest.Key<>("samsung.android.lens.focusLensPos", Integer.class);
    public static final CaptureRequest.Key<Integer> LENS_ND_FILTER_NUMBER =
            new CaptureRequest.Key<>("samsung.android.lens.ndFilterNumber", Integer.class);
    public static final CaptureRequest.Key<Integer> LENS_OPTICAL_STABILIZATION_OPERATION_MODE =
            new CaptureRequest.Key<>("samsung.android.lens.opticalStabilizationOperationMode", Integer.class);
    public static final CaptureRequest.Key<Integer> SCALER_FLIP_MODE =
            new CaptureRequest.Key<>("samsung.android.scaler.flipMode", Integer.class);
    public static final CaptureRequest.Key<Float> SCALER_ZOOM_RATIO =
            new CaptureRequest.Key<>("samsung.android.scaler.zoomRatio", Float.class);
    public static final CaptureRequest.Key<Integer> SENSOR_SENSOR_FLIP_MODE =
            new CaptureRequest.Key<>("samsung.android.sensor.sensorFlipMode", Integer.class);
    public static final CaptureRequest.Key<Integer> SENSOR_STREAM_TYPE =
            new CaptureRequest.Key<>("samsung.android.sensor.streamType", Integer.class);
    public static final CaptureRequest.Key<Integer> UNIHAL_BEAUTY_EFFECT_AUTOMATIC_LEVEL =
            new CaptureRequest.Key<>("samsung.android.unihal.beautyEffectAutomaticLevel", Integer.class);
    public static final CaptureRequest.Key<Integer> UNIHAL_BEAUTY_EFFECT_BRIGHTEN_LEVEL =
            new CaptureRequest.Key<>("samsung.android.unihal.beautyEffectBrightenLevel", Integer.class);
    public static final CaptureRequest.Key<Integer> UNIHAL_BEAUTY_EFFECT_EYE_LEVEL =
            new CaptureRequest.Key<>("samsung.android.unihal.beautyEffectEyeLevel", Integer.class);
    public static final CaptureRequest.Key<Integer> UNIHAL_BEAUTY_EFFECT_MODE =
            new CaptureRequest.Key<>("samsung.android.unihal.beautyEffectMode", Integer.class);
    public static final CaptureRequest.Key<Integer> UNIHAL_BEAUTY_EFFECT_SLIMFACE_LEVEL =
            new CaptureRequest.Key<>("samsung.android.unihal.beautyEffectSlimfaceLevel", Integer.class);
    public static final CaptureRequest.Key<Integer> UNIHAL_BEAUTY_EFFECT_SOFTEN_LEVEL =
            new CaptureRequest.Key<>("samsung.android.unihal.beautyEffectSoftenLevel", Integer.class);
    public static final CaptureRequest.Key<Long> UNIHAL_DOCUMENT_DETECTION_INTERVAL =
            new CaptureRequest.Key<>("samsung.android.unihal.documentDetectionInterval", Long.class);
    public static final CaptureRequest.Key<Integer> UNIHAL_DOCUMENT_DETECTION_MODE =
            new CaptureRequest.Key<>("samsung.android.unihal.documentDetectionMode", Integer.class);
    public static final CaptureRequest.Key<Long> UNIHAL_QR_CODE_DETECTION_INTERVAL =
            new CaptureRequest.Key<>("samsung.android.unihal.qrCodeDetectionInterval", Long.class);
    public static final CaptureRequest.Key<Integer> UNIHAL_QR_CODE_DETECTION_MODE =
            new CaptureRequest.Key<>("samsung.android.unihal.qrCodeDetectionMode", Integer.class);
    public static final CaptureRequest.Key<Integer> UNIHAL_STATISTICS_BEAUTY_FACE_DETECT_MODE =
            new CaptureRequest.Key<>("samsung.android.unihal.statistics.beautyFaceDetectMode", Integer.class);

    private SemCaptureRequest() {
    }

    public static CaptureRequest.Builder findBuilder(Map<Pair<String, Set<String>>, CaptureRequest.Builder> builderMap,
            Pair<String, Set<String>> builderKey) {
        return builderMap.get(builderKey);
    }

    public static <T> T get(CaptureRequest.Builder builder, CaptureRequest.Key<T> key) {
        try {
            return builder.get(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Reads the key from the first builder kept for the camera id. */
    public static <T> T get(Map<Pair<String, Set<String>>, CaptureRequest.Builder> builderMap, String cameraId,
            CaptureRequest.Key<T> key) {
        for (Map.Entry<Pair<String, Set<String>>, CaptureRequest.Builder> entry : builderMap.entrySet()) {
            if (Objects.equals(entry.getKey().first, cameraId)) {
                return get(entry.getValue(), key);
            }
        }
        return null;
    }

    /** Writes the key on the builder and on each of its physical cameras. */
    public static <T> void set(CaptureRequest.Builder builder, Set<String> physicalCameraIdSet, CaptureRequest.Key<T> key,
            T value) {
        try {
            builder.set(key, value);
            if (physicalCameraIdSet != null) {
                for (String physicalCameraId : physicalCameraIdSet) {
                    builder.setPhysicalCameraKey(key, value, physicalCameraId);
                }
            }
        } catch (IllegalArgumentException e) {
            // the device does not define this key
        }
    }

    /** Writes the key on every builder kept for the camera id. */
    public static <T> void set(Map<Pair<String, Set<String>>, CaptureRequest.Builder> builderMap, String cameraId,
            CaptureRequest.Key<T> key, T value) {
        for (Map.Entry<Pair<String, Set<String>>, CaptureRequest.Builder> entry : builderMap.entrySet()) {
            if (Objects.equals(entry.getKey().first, cameraId)) {
                set(entry.getValue(), entry.getKey().second, key, value);
            }
        }
    }
}
