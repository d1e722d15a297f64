/*
 * Gathers camera capture metadata keys into one class of public static final constants, so callers
 * can set request values and read result values through a single namespace. Most request keys are
 * taken straight from the vendor key class SemCaptureRequest, one result key comes from
 * SemCaptureResult, and the rest alias the standard camera2 CaptureRequest and CaptureResult keys.
 * Each constant holds the same Key object as its source, so it works wherever that key would. The
 * class has no methods and no mutable state. Each key's generic parameter fixes the value type
 * that a request setter or result getter must use. The closing list has the JPEG GPS location key
 * as its only element.
 */
package com.samsung.android.camera.core2;

import android.graphics.Rect;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.location.Location;
import android.util.Range;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;

import java.util.Collections;
import java.util.List;

/**
 * Declared final, so no subclass can add keys. Because it extends PublicMetadata, that class's
 * package list and annotation types can also be reached through the MakerPublicKey name.
 */
public final class MakerPublicKey extends PublicMetadata {

    //region AovAuto Public Metadata
    @SuppressWarnings("unused")
    public static final CaptureRequest.Key<Boolean> SEM_REQUEST_CONTROL_DUAL_CAMERA_DISABLE = SemCaptureRequest.CONTROL_DUAL_CAMERA_DISABLE;
    //endregion

    //region UniHal Public Metadata
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_AE_EXTRA_MODE = SemCaptureRequest.CONTROL_AE_EXTRA_MODE;
    /**
     * Integer-valued, like most vendor request keys in this region; passing a boxed value of
     * another type, such as a Long, to a setter taking this Key<Integer> will not compile.
     */
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_COMPOSITION_GUIDE_MODE = SemCaptureRequest.CONTROL_COMPOSITION_GUIDE_MODE;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_BEAUTY_FACE_RETOUCH_LEVEL = SemCaptureRequest.CONTROL_BEAUTY_FACE_RETOUCH_LEVEL;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_BEAUTY_FACE_SKIN_COLOR = SemCaptureRequest.CONTROL_BEAUTY_FACE_SKIN_COLOR;
    /**
     * Carries an int[] rather than a single Integer, so the whole array is set or read in one
     * call; this class does not define what each element means.
     */
    public static final CaptureRequest.Key<int[]> SEM_REQUEST_CONTROL_BOKEH_SPECIAL_EFFECT_INFO = SemCaptureRequest.CONTROL_BOKEH_SPECIAL_EFFECT_INFO;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_BOKEH_BLUR_STRENGTH = SemCaptureRequest.CONTROL_BOKEH_BLUR_STRENGTH;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_BOKEH_RELIGHT_LEVEL = SemCaptureRequest.CONTROL_BOKEH_RELIGHT_LEVEL;
    /**
     * This hint key, like the other hint keys below, is a plain Integer, and this class lists none
     * of its allowed values.
     */
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_CAPTURE_HINT = SemCaptureRequest.CONTROL_CAPTURE_HINT;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_METERING_MODE = SemCaptureRequest.CONTROL_METERING_MODE;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_SSRM_HINT = SemCaptureRequest.CONTROL_SSRM_HINT;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_OVER_HEAT_HINT = SemCaptureRequest.CONTROL_OVER_HEAT_HINT;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_EVENT_FINDER_MODE = SemCaptureRequest.CONTROL_EVENT_FINDER_MODE;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_RECORDING_MOTION_SPEED_MODE = SemCaptureRequest.CONTROL_RECORDING_MOTION_SPEED_MODE;
    /**
     * The constant is named PHASE_AF_MODE but its source key is CONTROL_PAF_MODE, so a search by
     * the source name will not find this alias.
     */
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_PHASE_AF_MODE = SemCaptureRequest.CONTROL_PAF_MODE;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_MULTI_AF_MODE = SemCaptureRequest.CONTROL_MULTI_AF_MODE;
    /**
     * Another int[] key, so the full parameter set is passed together rather than one value per
     * key.
     */
    public static final CaptureRequest.Key<int[]> SEM_REQUEST_CONTROL_BODY_BEAUTY_PARAMETERS = SemCaptureRequest.CONTROL_BODY_BEAUTY_PARAMETERS;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_HAND_GESTURE_MODE = SemCaptureRequest.CONTROL_HAND_GESTURE_MODE;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_REPEATING_REQUEST_HINT = SemCaptureRequest.CONTROL_REPEATING_REQUEST_HINT;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_TRANSIENT_ACTION = SemCaptureRequest.CONTROL_TRANSIENT_ACTION;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_TRANSIENT_CAPTURE_ACTION = SemCaptureRequest.CONTROL_TRANSIENT_CAPTURE_ACTION;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_LIGHT_CONDITION_ENABLE_MODE = SemCaptureRequest.CONTROL_LIGHT_CONDITION_ENABLE_MODE;
    /**
     * Holds a long[] and is the only long-array key in this class, so reading it into an int[]
     * will not compile.
     */
    public static final CaptureRequest.Key<long[]> SEM_REQUEST_CONTROL_SCENE_DETECTION_INFO = SemCaptureRequest.CONTROL_SCENE_DETECTION_INFO;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_WB_LEVEL = SemCaptureRequest.CONTROL_WB_LEVEL;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_PERSONAL_PRESET_INDEX = SemCaptureRequest.CONTROL_PERSONAL_PRESET_INDEX;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_SUPER_SLOW_MOTION_MODE = SemCaptureRequest.CONTROL_SUPER_SLOW_MOTION_MODE;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_LIVE_HDR_MODE = SemCaptureRequest.CONTROL_LIVE_HDR_MODE;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_RECORDING_MOTION_MODE = SemCaptureRequest.CONTROL_RECORDING_MOTION_MODE;
    /**
     * Each MeteringRectangle pairs a rectangle with a weight, which is the same shape as the
     * standard AE, AF and AWB region keys further down.
     */
    public static final CaptureRequest.Key<MeteringRectangle[]> SEM_REQUEST_CONTROL_NATURAL_BLUR_MANUAL_TRACKING_REGIONS = SemCaptureRequest.CONTROL_NATURAL_BLUR_MANUAL_TRACKING_REGIONS;
    /**
     * This vendor stabilization key is a separate key from the standard
     * REQUEST_LENS_OPTICAL_STABILIZATION_MODE below, so setting one does not set the other.
     */
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_LENS_OPTICAL_STABILIZATION_OPERATION_MODE = SemCaptureRequest.LENS_OPTICAL_STABILIZATION_OPERATION_MODE;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_LENS_ND_FILTER_NUMBER = SemCaptureRequest.LENS_ND_FILTER_NUMBER;
    /**
     * Unlike its neighbours, and despite the SEM_ prefix, this alias points at the standard
     * CaptureRequest key, not at a SemCaptureRequest key.
     */
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_STATISTICS_LENS_SHADING_MAP_MODE = CaptureRequest.STATISTICS_LENS_SHADING_MAP_MODE;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_SUPER_NIGHT_SHOT_MODE = SemCaptureRequest.CONTROL_SUPER_NIGHT_SHOT_MODE;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_LENS_FOCUS_LENS_POS = SemCaptureRequest.LENS_FOCUS_LENS_POS;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_COLOR_TEMPERATURE = SemCaptureRequest.CONTROL_COLOR_TEMPERATURE;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_LENS_DISTORTION_CORRECTION_MODE = SemCaptureRequest.CONTROL_LENS_DISTORTION_CORRECTION_MODE;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_ADAPTIVE_LENS_MODE = SemCaptureRequest.CONTROL_ADAPTIVE_LENS_MODE;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_ZOOM_RATIO_SUGGESTION_MODE = SemCaptureRequest.CONTROL_ZOOM_RATIO_SUGGESTION_MODE;
    /**
     * Float-typed: a target ratio of 2 must be written 2.0f, because an int literal will not box
     * to Float.
     */
    public static final CaptureRequest.Key<Float> SEM_REQUEST_CONTROL_ZOOM_JUMP_TARGET_RATIO = SemCaptureRequest.CONTROL_ZOOM_JUMP_TARGET_RATIO;
    public static final CaptureRequest.Key<MeteringRectangle[]> SEM_REQUEST_CONTROL_SUPER_SLOW_MOTION_AUTO_DETECT_REGIONS = SemCaptureRequest.CONTROL_SUPER_SLOW_MOTION_AUTO_DETECT_REGIONS;
    public static final CaptureRequest.Key<MeteringRectangle[]> SEM_REQUEST_CONTROL_AUTO_FRAMING_MANUAL_TRACKING_REGIONS = SemCaptureRequest.CONTROL_AUTO_FRAMING_MANUAL_TRACKING_REGIONS;
    /**
     * The SEM_TRIGGER_ keys run from here through the zoom lock trigger. PublicMetadata declares
     * source-only annotation types named after five of these six triggers.
     */
    public static final CaptureRequest.Key<Integer> SEM_TRIGGER_REQUEST_CONTROL_COMPOSITION_GUIDE_TRIGGER = SemCaptureRequest.CONTROL_COMPOSITION_GUIDE_TRIGGER;
    public static final CaptureRequest.Key<Integer> SEM_TRIGGER_REQUEST_CONTROL_HYPERLAPSE_TRIGGER = SemCaptureRequest.CONTROL_HYPERLAPSE_TRIGGER;
    public static final CaptureRequest.Key<Integer> SEM_TRIGGER_REQUEST_CONTROL_RECORDING_TRIGGER = SemCaptureRequest.CONTROL_RECORDING_TRIGGER;
    /**
     * The other five trigger keys take an Integer, but this one takes a MeteringRectangle[], so
     * the value is a set of regions rather than a single code.
     */
    public static final CaptureRequest.Key<MeteringRectangle[]> SEM_TRIGGER_REQUEST_CONTROL_OBJECT_DETECTION_TRIGGER = SemCaptureRequest.CONTROL_OBJECT_DETECTION_TRIGGER;
    public static final CaptureRequest.Key<Integer> SEM_TRIGGER_REQUEST_CONTROL_SUPER_SLOW_MOTION_TRIGGER = SemCaptureRequest.CONTROL_SUPER_SLOW_MOTION_TRIGGER;
    public static final CaptureRequest.Key<Integer> SEM_TRIGGER_REQUEST_CONTROL_ZOOM_LOCK_TRIGGER = SemCaptureRequest.CONTROL_ZOOM_LOCK_TRIGGER;
    /**
     * The only String-valued key in this class.
     */
    public static final CaptureRequest.Key<String> SEM_REQUEST_CONTROL_BRAND_NAME = SemCaptureRequest.CONTROL_BRAND_NAME;
    /**
     * Taken from SemCaptureRequest, whereas REQUEST_EDGE_MODE in the standard region aliases
     * CaptureRequest.EDGE_MODE. The two constants have different source classes despite the shared
     * suffix.
     */
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_EDGE_MODE = SemCaptureRequest.EDGE_MODE;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_SCALER_FLIP_MODE = SemCaptureRequest.SCALER_FLIP_MODE;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_SENSOR_STREAM_TYPE = SemCaptureRequest.SENSOR_STREAM_TYPE;
    /**
     * Float ratio, so a 2x zoom is written 2.0f.
     */
    public static final CaptureRequest.Key<Float> SEM_REQUEST_SCALER_ZOOM_RATIO = SemCaptureRequest.SCALER_ZOOM_RATIO;
    public static final CaptureRequest.Key<MeteringRectangle[]> SEM_REQUEST_CONTROL_MULTIVIEW_CROP_ROI = SemCaptureRequest.CONTROL_MULTIVIEW_CROP_ROI;
    /**
     * A separate flip key from SEM_REQUEST_SCALER_FLIP_MODE above; the two come from different
     * sensor and scaler key groups in the source class.
     */
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_SENSOR_SENSOR_FLIP_MODE = SemCaptureRequest.SENSOR_SENSOR_FLIP_MODE;
    /**
     * Each beauty effect level here is its own Integer key, and the effect mode further down is a
     * separate key again.
     */
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_UNIHAL_BEAUTY_EFFECT_AUTOMATIC_LEVEL = SemCaptureRequest.UNIHAL_BEAUTY_EFFECT_AUTOMATIC_LEVEL;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_UNIHAL_BEAUTY_EFFECT_BRIGHTEN_LEVEL = SemCaptureRequest.UNIHAL_BEAUTY_EFFECT_BRIGHTEN_LEVEL;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_UNIHAL_BEAUTY_EFFECT_EYE_LEVEL = SemCaptureRequest.UNIHAL_BEAUTY_EFFECT_EYE_LEVEL;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_UNIHAL_BEAUTY_EFFECT_SLIMFACE_LEVEL = SemCaptureRequest.UNIHAL_BEAUTY_EFFECT_SLIMFACE_LEVEL;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_UNIHAL_BEAUTY_EFFECT_SOFTEN_LEVEL = SemCaptureRequest.UNIHAL_BEAUTY_EFFECT_SOFTEN_LEVEL;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_UNIHAL_BEAUTY_EFFECT_MODE = SemCaptureRequest.UNIHAL_BEAUTY_EFFECT_MODE;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_UNIHAL_DOCUMENT_DETECTION_MODE = SemCaptureRequest.UNIHAL_DOCUMENT_DETECTION_MODE;
    /**
     * Long-typed, unlike the Integer detection mode key above it, so an interval literal needs an
     * L suffix, for example 500L rather than 500.
     */
    public static final CaptureRequest.Key<Long> SEM_REQUEST_UNIHAL_DOCUMENT_DETECTION_INTERVAL = SemCaptureRequest.UNIHAL_DOCUMENT_DETECTION_INTERVAL;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_UNIHAL_QR_CODE_DETECTION_MODE = SemCaptureRequest.UNIHAL_QR_CODE_DETECTION_MODE;
    /**
     * Same Long typing as the document detection interval.
     */
    public static final CaptureRequest.Key<Long> SEM_REQUEST_UNIHAL_QR_CODE_DETECTION_INTERVAL = SemCaptureRequest.UNIHAL_QR_CODE_DETECTION_INTERVAL;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_UNIHAL_STATISTICS_BEAUTY_FACE_DETECT_MODE = SemCaptureRequest.UNIHAL_STATISTICS_BEAUTY_FACE_DETECT_MODE;
    //endregion

    //region AOSP Request Public Metadata
    public static final CaptureRequest.Key<Boolean> REQUEST_CONTROL_AWB_LOCK = CaptureRequest.CONTROL_AWB_LOCK;
    public static final CaptureRequest.Key<Integer> REQUEST_STATISTICS_FACE_DETECT_MODE = CaptureRequest.STATISTICS_FACE_DETECT_MODE; // off | simple | full
    //endregion

    //region AOSP Result Public Metadata
    public static final CaptureResult.Key<Long> RESULT_SENSOR_TIMESTAMP = CaptureResult.SENSOR_TIMESTAMP;
    /**
     * Read with CaptureResult.get, so it reports state back from the camera rather than requesting
     * it; the value is an Integer.
     */
    public static final CaptureResult.Key<Integer> SEM_RESULT_CONTROL_BOKEH_STATE = SemCaptureResult.CONTROL_BOKEH_STATE;
    //endregion

    //region AOSP Request Public Metadata
    public static final CaptureRequest.Key<Integer> REQUEST_COLOR_CORRECTION_MODE = CaptureRequest.COLOR_CORRECTION_MODE;
    /**
     * Values are the CaptureRequest CONTROL_AE_ANTIBANDING_MODE_ constants.
     */
    public static final CaptureRequest.Key<Integer> REQUEST_CONTROL_AE_ANTIBANDING_MODE = CaptureRequest.CONTROL_AE_ANTIBANDING_MODE; // auto off 50hz 60hz
    /**
     * Counts compensation steps, not EV. With a device step of 1/3 EV, a value of 3 shifts
     * exposure by 1 EV and -6 shifts it by -2 EV.
     */
    public static final CaptureRequest.Key<Integer> REQUEST_CONTROL_AE_EXPOSURE_COMPENSATION = CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION;
    public static final CaptureRequest.Key<Boolean> REQUEST_CONTROL_AE_LOCK = CaptureRequest.CONTROL_AE_LOCK; // boolean
    public static final CaptureRequest.Key<Integer> REQUEST_CONTROL_AE_MODE = CaptureRequest.CONTROL_AE_MODE; // off | on(auto) | on_auto_flash | on_always_flash | on_auto_flash_redeye | on_external_flash
    public static final CaptureRequest.Key<MeteringRectangle[]> REQUEST_CONTROL_AE_REGIONS = CaptureRequest.CONTROL_AE_REGIONS; // MeteringRectangle (rect, weight)
    /**
     * Range.create(30, 30) asks for a fixed 30 fps, while Range.create(15, 30) lets auto exposure
     * drop as low as 15 fps.
     */
    public static final CaptureRequest.Key<Range<Integer>> REQUEST_CONTROL_AE_TARGET_FPS_RANGE = CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE; //  IntRange
    public static final CaptureRequest.Key<Integer> REQUEST_CONTROL_AF_MODE = CaptureRequest.CONTROL_AF_MODE; // off | auto | macro | continuous_video | continuous_picture
    public static final CaptureRequest.Key<MeteringRectangle[]> REQUEST_CONTROL_AF_REGIONS = CaptureRequest.CONTROL_AF_REGIONS; // MeteringRectangle (rect, weight)
    public static final CaptureRequest.Key<Integer> REQUEST_CONTROL_AWB_MODE = CaptureRequest.CONTROL_AWB_MODE; // off | auto | incandescent | fluorescent | warm_fluorescent | daylight | cloudy_daylight | twilight | shade
    public static final CaptureRequest.Key<MeteringRectangle[]> REQUEST_CONTROL_AWB_REGIONS = CaptureRequest.CONTROL_AWB_REGIONS; // MeteringRectangle (rect, weight)
    public static final CaptureRequest.Key<Integer> REQUEST_CONTROL_EFFECT_MODE = CaptureRequest.CONTROL_EFFECT_MODE; // off | mono | negative | solarize | sepia | posterize | whiteboard | blackboard | aqua
    /**
     * A Boolean, so true or false is passed directly rather than an Integer mode.
     */
    public static final CaptureRequest.Key<Boolean> REQUEST_CONTROL_ENABLE_ZSL = CaptureRequest.CONTROL_ENABLE_ZSL; // boolean
    public static final CaptureRequest.Key<Integer> REQUEST_CONTROL_MODE = CaptureRequest.CONTROL_MODE; // off | auto | use_scene_mode
    /**
     * In camera2 the scene mode takes effect only when REQUEST_CONTROL_MODE is set to
     * use_scene_mode.
     */
    public static final CaptureRequest.Key<Integer> REQUEST_CONTROL_SCENE_MODE = CaptureRequest.CONTROL_SCENE_MODE;

    public static final CaptureRequest.Key<Integer> REQUEST_CONTROL_VIDEO_STABILIZATION_MODE = CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE; // off | on
    public static final CaptureRequest.Key<Integer> REQUEST_EDGE_MODE = CaptureRequest.EDGE_MODE; // off | fast | high_quality | zero_shutter_lag
    public static final CaptureRequest.Key<Integer> REQUEST_FLASH_MODE = CaptureRequest.FLASH_MODE; // off | single | torch
    /**
     * A Location object written into JPEG GPS tags. It is also the single entry in
     * SECURE_MAKER_PUBLIC_REQUEST_KEY at the end of the class, so a membership test against that
     * list matches this key and no other.
     */
    public static final CaptureRequest.Key<Location> REQUEST_JPEG_GPS_LOCATION = CaptureRequest.JPEG_GPS_LOCATION;
    public static final CaptureRequest.Key<Integer> REQUEST_JPEG_ORIENTATION = CaptureRequest.JPEG_ORIENTATION; // degrees
    /**
     * Typed Byte, so a quality of 95 is passed as (byte) 95. Every value from 1 to 100 fits within
     * a signed byte's maximum of 127.
     */
    public static final CaptureRequest.Key<Byte> REQUEST_JPEG_QUALITY = CaptureRequest.JPEG_QUALITY; // 1~100

    /**
     * Same Byte typing and range as REQUEST_JPEG_QUALITY, applied to the embedded thumbnail.
     */
    public static final CaptureRequest.Key<Byte> REQUEST_JPEG_THUMBNAIL_QUALITY = CaptureRequest.JPEG_THUMBNAIL_QUALITY; // 1~100

    public static final CaptureRequest.Key<Float> REQUEST_LENS_APERTURE = CaptureRequest.LENS_APERTURE; // f-number
    /**
     * The camera2 focal length is a Float in millimetres.
     */
    public static final CaptureRequest.Key<Float> REQUEST_LENS_FOCAL_LENGTH = CaptureRequest.LENS_FOCAL_LENGTH;
    /**
     * Because the unit is reciprocal metres, 0.5f focuses at 2 metres and 2.0f at 0.5 metres,
     * while 0.0f focuses at infinity.
     */
    public static final CaptureRequest.Key<Float> REQUEST_LENS_FOCUS_DISTANCE = CaptureRequest.LENS_FOCUS_DISTANCE; // diopters (1/meter)
    public static final CaptureRequest.Key<Integer> REQUEST_LENS_OPTICAL_STABILIZATION_MODE = CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE; // off  | on
    public static final CaptureRequest.Key<Integer> REQUEST_NOISE_REDUCTION_MODE = CaptureRequest.NOISE_REDUCTION_MODE;
    /**
     * A Rect in active-array pixel coordinates. A rectangle half the array's width and height,
     * centred, crops to a 2x zoom.
     */
    public static final CaptureRequest.Key<Rect> REQUEST_SCALER_CROP_REGION = CaptureRequest.SCALER_CROP_REGION;
    /**
     * At 1/60 s the value is about 16,666,667 nanoseconds, written 16_666_667L because the key is
     * a Long.
     */
    public static final CaptureRequest.Key<Long> REQUEST_SENSOR_EXPOSURE_TIME = CaptureRequest.SENSOR_EXPOSURE_TIME; // nanoseconds
    /**
     * Also in nanoseconds, so 33,333,333 is one frame at 30 fps.
     */
    public static final CaptureRequest.Key<Long> REQUEST_SENSOR_FRAME_DURATION = CaptureRequest.SENSOR_FRAME_DURATION;
    /**
     * Sensitivity is an ISO-style Integer, such as 100 or 800.
     */
    public static final CaptureRequest.Key<Integer> REQUEST_SENSOR_SENSITIVITY = CaptureRequest.SENSOR_SENSITIVITY;
    // endregion

    public static final List<?> SECURE_MAKER_PUBLIC_REQUEST_KEY = Collections.singletonList(MakerPublicKey.REQUEST_JPEG_GPS_LOCATION);
}
