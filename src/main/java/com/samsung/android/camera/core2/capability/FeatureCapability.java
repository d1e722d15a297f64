/*
 * Answers yes-or-no questions about a camera device's vendor features. Every public getter hands
 * its own Boolean key to getFeature. getFeature fetches that key through SemCameraCharacteristics
 * from the characteristics given to the constructor and keeps the answer in a ConcurrentHashMap
 * keyed by the key. The getters share only that map, so they can be called in any order and from
 * several threads, and a key no getter has asked for is never read.
 */
package com.samsung.android.camera.core2.capability;

import android.hardware.camera2.CameraCharacteristics;

import com.samsung.android.camera.core2.local.vendorkey.SemCameraCharacteristics;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The vendor feature flags of a camera device (samsung.android.feature.* characteristics). A flag
 * the device doesn't report reads as false; each flag is read once and cached.
 */
public class FeatureCapability {
    /**
     * The logical camera's characteristics. Every key any getter asks for is read from this one
     * object, and only when that key is first requested.
     */
    private final CameraCharacteristics mCameraCharacteristics;
    /**
     * Holds one non-null Boolean for each key asked for so far. ConcurrentHashMap.computeIfAbsent
     * applies the read at most once for an absent key, so two threads asking for the same new key
     * don't both store a value.
     */
    private final Map<CameraCharacteristics.Key<Boolean>, Boolean> mFeatures = new ConcurrentHashMap<>();

    /**
     * No characteristic is read here. The map starts empty and fills only as getters are called.
     */
    public FeatureCapability(CameraCharacteristics characteristics) {
        mCameraCharacteristics = characteristics;
    }

    /**
     * Reads the key through SemCameraCharacteristics.get and turns a null result into false before
     * storing it. Because the stored value is never null, computeIfAbsent always records an entry,
     * and a key the device lacks is not looked up again. Example: a device with no zoom lock entry
     * gives false on the first getSamsungFeatureZoomLockAvailable call, and the same cached false
     * on every later call without another lookup.
     */
    private Boolean getFeature(CameraCharacteristics.Key<Boolean> key) {
        return mFeatures.computeIfAbsent(key, k -> Optional.ofNullable(
                SemCameraCharacteristics.get(mCameraCharacteristics, k)).orElse(false));
    }

    /**
     * Every getter below has this shape: one getFeature call with its own key. Each therefore
     * returns a Boolean that is never null and can be unboxed without a check.
     */
    public Boolean getSamsungFeature3aExtraInfoAvailable() {
        return getFeature(SemCameraCharacteristics.FEATURE_3A_EXTRA_INFO_AVAILABLE);
    }

    public Boolean getSamsungFeatureActionShotResultAvailable() {
        return getFeature(SemCameraCharacteristics.FEATURE_ACTION_SHOT_RESULT_AVAILABLE);
    }

    public Boolean getSamsungFeatureAePriorityModeAvailable() {
        return getFeature(SemCameraCharacteristics.FEATURE_AE_PRIORITY_MODE_AVAILABLE);
    }

    public Boolean getSamsungFeatureAutoFramingAvailable() {
        return getFeature(SemCameraCharacteristics.FEATURE_AUTO_FRAMING_AVAILABLE);
    }

    public Boolean getSamsungFeatureBeautyPreviewInHal() {
        return getFeature(SemCameraCharacteristics.FEATURE_BEAUTY_PREVIEW_IN_HAL);
    }

    public Boolean getSamsungFeatureBokehAvailable() {
        return getFeature(SemCameraCharacteristics.FEATURE_BOKEH_AVAILABLE);
    }

    public Boolean getSamsungFeatureBokehNightAvailable() {
        return getFeature(SemCameraCharacteristics.FEATURE_BOKEH_NIGHT_AVAILABLE);
    }

    public Boolean getSamsungFeatureBokehRelightAvailable() {
        return getFeature(SemCameraCharacteristics.FEATURE_BOKEH_RELIGHT_AVAILABLE);
    }

    public Boolean getSamsungFeatureBokehSpecialEffectAvailable() {
        return getFeature(SemCameraCharacteristics.FEATURE_BOKEH_SPECIAL_EFFECT_AVAILABLE);
    }

    public Boolean getSamsungFeatureChsDisablePreviewCb() {
        return getFeature(SemCameraCharacteristics.FEATURE_CHS_DISABLE_PREVIEW_CB);
    }

    public Boolean getSamsungFeatureDocumentDetectionInHal() {
        return getFeature(SemCameraCharacteristics.FEATURE_DOCUMENT_DETECTION_IN_HAL);
    }

    public Boolean getSamsungFeatureDsInfoSupportPartialResult() {
        return getFeature(SemCameraCharacteristics.FEATURE_DS_INFO_SUPPORT_PARTIAL_RESULT);
    }

    public Boolean getSamsungFeatureDualZoomAvailable() {
        return getFeature(SemCameraCharacteristics.FEATURE_DUAL_ZOOM_AVAILABLE);
    }

    /**
     * PhotoMakerBase.checkAvailableDeviceConfiguration asks its CamCapability for a flag of this
     * same name. When that flag is true, the preview and picture size lists are looked up without
     * a stream type.
     */
    public Boolean getSamsungFeatureDynamicFovAvailable() {
        return getFeature(SemCameraCharacteristics.FEATURE_DYNAMIC_FOV_AVAILABLE);
    }

    public Boolean getSamsungFeatureDynamicShotDeviceInfoAvailable() {
        return getFeature(SemCameraCharacteristics.FEATURE_DYNAMIC_SHOT_DEVICE_INFO_AVAILABLE);
    }

    public Boolean getSamsungFeatureDynamicShotInfoAvailable() {
        return getFeature(SemCameraCharacteristics.FEATURE_DYNAMIC_SHOT_INFO_AVAILABLE);
    }

    public Boolean getSamsungFeatureEventFinderAvailable() {
        return getFeature(SemCameraCharacteristics.FEATURE_EVENT_FINDER_AVAILABLE);
    }

    public Boolean getSamsungFeatureExtendedAfInfo() {
        return getFeature(SemCameraCharacteristics.FEATURE_EXTENDED_AF_INFO);
    }

    public Boolean getSamsungFeatureFoldable() {
        return getFeature(SemCameraCharacteristics.FEATURE_FOLDABLE);
    }

    public Boolean getSamsungFeatureFrcSsmAvailable() {
        return getFeature(SemCameraCharacteristics.FEATURE_FRC_SSM_AVAILABLE);
    }

    public Boolean getSamsungFeatureHandGestureAvailable() {
        return getFeature(SemCameraCharacteristics.FEATURE_HAND_GESTURE_AVAILABLE);
    }

    public Boolean getSamsungFeatureLensSuggestionAvailable() {
        return getFeature(SemCameraCharacteristics.FEATURE_LENS_SUGGESTION_AVAILABLE);
    }

    public Boolean getSamsungFeatureMaxRawSizeOnly() {
        return getFeature(SemCameraCharacteristics.FEATURE_MAX_RAW_SIZE_ONLY);
    }

    public Boolean getSamsungFeatureNaturalBlurAvailable() {
        return getFeature(SemCameraCharacteristics.FEATURE_NATURAL_BLUR_AVAILABLE);
    }

    public Boolean getSamsungFeatureNeedRecordPreAlloc() {
        return getFeature(SemCameraCharacteristics.FEATURE_NEED_RECORD_PRE_ALLOC);
    }

    public Boolean getSamsungFeatureNoFirstSetParam() {
        return getFeature(SemCameraCharacteristics.FEATURE_NO_FIRST_SET_PARAM);
    }

    public Boolean getSamsungFeatureObjectDetectorAvailable() {
        return getFeature(SemCameraCharacteristics.FEATURE_OBJECT_DETECTOR_AVAILABLE);
    }

    public Boolean getSamsungFeaturePersonalPresetAvailable() {
        return getFeature(SemCameraCharacteristics.FEATURE_PERSONAL_PRESET_AVAILABLE);
    }

    public Boolean getSamsungFeaturePetDetectionInfoAvailable() {
        return getFeature(SemCameraCharacteristics.FEATURE_PET_DETECTION_INFO_AVAILABLE);
    }

    public Boolean getSamsungFeatureQrCodeDetectionInHal() {
        return getFeature(SemCameraCharacteristics.FEATURE_QR_CODE_DETECTION_IN_HAL);
    }

    public Boolean getSamsungFeatureRapidMomentScore() {
        return getFeature(SemCameraCharacteristics.FEATURE_RAPID_MOMENT_SCORE);
    }

    public Boolean getSamsungFeatureRawSuperResolutionAvailable() {
        return getFeature(SemCameraCharacteristics.FEATURE_RAW_SUPER_RESOLUTION_AVAILABLE);
    }

    public Boolean getSamsungFeatureRunningPhysicalIdSupportPartialResult() {
        return getFeature(SemCameraCharacteristics.FEATURE_RUNNING_PHYSICAL_ID_SUPPORT_PARTIAL_RESULT);
    }

    public Boolean getSamsungFeatureSecondPictureConfigAvailable() {
        return getFeature(SemCameraCharacteristics.FEATURE_SECOND_PICTURE_CONFIG_AVAILABLE);
    }

    /**
     * The flag of this name on CamCapability is the other half of that test in PhotoMakerBase.
     * Only with sensor crop on and dynamic FOV off are sizes looked up by the configured stream
     * type.
     */
    public Boolean getSamsungFeatureSensorCropAvailable() {
        return getFeature(SemCameraCharacteristics.FEATURE_SENSOR_CROP_AVAILABLE);
    }

    public Boolean getSamsungFeatureShutterNotiTimestampAvailable() {
        return getFeature(SemCameraCharacteristics.FEATURE_SHUTTER_NOTI_TIMESTAMP_AVAILABLE);
    }

    public Boolean getSamsungFeatureShutterNotificationAvailable() {
        return getFeature(SemCameraCharacteristics.FEATURE_SHUTTER_NOTIFICATION_AVAILABLE);
    }

    public Boolean getSamsungFeatureSingleBokehPreviewInHal() {
        return getFeature(SemCameraCharacteristics.FEATURE_SINGLE_BOKEH_PREVIEW_IN_HAL);
    }

    public Boolean getSamsungFeatureSingleCamSupportMultiRawStream() {
        return getFeature(SemCameraCharacteristics.FEATURE_SINGLE_CAM_SUPPORT_MULTI_RAW_STREAM);
    }

    public Boolean getSamsungFeatureStillCaptureAnalysisAvailable() {
        return getFeature(SemCameraCharacteristics.FEATURE_STILL_CAPTURE_ANALYSIS_AVAILABLE);
    }

    public Boolean getSamsungFeatureStpSupportYuvCaptureOnly() {
        return getFeature(SemCameraCharacteristics.FEATURE_STP_SUPPORT_YUV_CAPTURE_ONLY);
    }

    public Boolean getSamsungFeatureSubPreviewCbAvailable() {
        return getFeature(SemCameraCharacteristics.FEATURE_SUB_PREVIEW_CB_AVAILABLE);
    }

    public Boolean getSamsungFeatureSubPreviewCbUseRequestSampling() {
        return getFeature(SemCameraCharacteristics.FEATURE_SUB_PREVIEW_CB_USE_REQUEST_SAMPLING);
    }

    public Boolean getSamsungFeatureSunDetectionAvailable() {
        return getFeature(SemCameraCharacteristics.FEATURE_SUN_DETECTION_AVAILABLE);
    }

    public Boolean getSamsungFeatureSuperNightPPPAvailable() {
        return getFeature(SemCameraCharacteristics.FEATURE_SUPER_NIGHT_PPP_AVAILABLE);
    }

    public Boolean getSamsungFeatureSuperNightShotAvailable() {
        return getFeature(SemCameraCharacteristics.FEATURE_SUPER_NIGHT_SHOT_AVAILABLE);
    }

    public Boolean getSamsungFeatureSuperSlowMotionAvailable() {
        return getFeature(SemCameraCharacteristics.FEATURE_SUPER_SLOW_MOTION_AVAILABLE);
    }

    public Boolean getSamsungFeatureSupportLiteNightInAutoMode() {
        return getFeature(SemCameraCharacteristics.FEATURE_SUPPORT_LITE_NIGHT_IN_AUTO_MODE);
    }

    public Boolean getSamsungFeatureSupportLiteNightInSelfieMode() {
        return getFeature(SemCameraCharacteristics.FEATURE_SUPPORT_LITE_NIGHT_IN_SELFIE_MODE);
    }

    public Boolean getSamsungFeatureThirdPictureConfigAvailable() {
        return getFeature(SemCameraCharacteristics.FEATURE_THIRD_PICTURE_CONFIG_AVAILABLE);
    }

    public Boolean getSamsungFeatureUdcAvailable() {
        return getFeature(SemCameraCharacteristics.FEATURE_UDC_AVAILABLE);
    }

    public Boolean getSamsungFeatureValidImageRegionPriority() {
        return getFeature(SemCameraCharacteristics.FEATURE_VALID_IMAGE_REGION_PRIORITY);
    }

    public Boolean getSamsungFeatureVideoBeautySnapNotSupport() {
        return getFeature(SemCameraCharacteristics.FEATURE_VIDEO_BEAUTY_SNAP_NOT_SUPPORT);
    }

    public Boolean getSamsungFeatureVideoBokehAvailable() {
        return getFeature(SemCameraCharacteristics.FEATURE_VIDEO_BOKEH_AVAILABLE);
    }

    public Boolean getSamsungFeatureVideoPreviewCb() {
        return getFeature(SemCameraCharacteristics.FEATURE_VIDEO_PREVIEW_CB);
    }

    /**
     * This is the last getter; a new flag needs only its key and one more getter of the same
     * shape, with no change to getFeature or the map.
     */
    public Boolean getSamsungFeatureZoomLockAvailable() {
        return getFeature(SemCameraCharacteristics.FEATURE_ZOOM_LOCK_AVAILABLE);
    }
}
