/*
 * Defines a closed catalogue of private metadata keys. Each constant pairs a snake_case name with
 * the list of pipeline usages (PREVIEW, RECORDING, CAPTURE) in which it applies. The private
 * constructor means every instance is one of the static constants declared here. Equality and
 * hashing use the name together with the usage list, and toString prints only the name.
 * BEAUTY_PRIVATE_KEYS gathers a chosen subset of the beauty-related keys so callers can walk them
 * as one group.
 */
package com.samsung.android.camera.core2;

import android.graphics.Point;
import android.graphics.PointF;
import android.util.Pair;

import com.samsung.android.camera.core2.container.FRFeatureDataRequest;
import com.samsung.android.camera.core2.container.FrameRate;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * T is not stored in any field and plays no part in equals, hashCode or toString. It only
 * constrains code at compile time, so a key's value type cannot be recovered from an instance at
 * run time.
 */
public final class MakerPrivateKey<T> implements PrivateMetadata {
    /**
     * Each usage list is built with List.of, which is immutable. A caller holding the list from
     * getUsageList therefore cannot change which usages a shared constant applies to.
     */
    public static final MakerPrivateKey<FrameRate> FIRST_EXTRA_SURFACE_UPDATING_RATE =
            new MakerPrivateKey<>("first_extra_surface_updating_rate", List.of(Usage.PREVIEW));
    public static final MakerPrivateKey<FrameRate> SECOND_EXTRA_SURFACE_UPDATING_RATE =
            new MakerPrivateKey<>("second_extra_surface_updating_rate", List.of(Usage.PREVIEW));
    public static final MakerPrivateKey<Integer> FACE_ALIGNMENT_TYPE =
            new MakerPrivateKey<>("face_alignment_type", List.of(Usage.PREVIEW));
    public static final MakerPrivateKey<Integer> FACE_LANDMARK_MODE =
            new MakerPrivateKey<>("face_landmark_mode", List.of(Usage.PREVIEW));
    public static final MakerPrivateKey<Integer> FACE_LANDMARK_TYPE =
            new MakerPrivateKey<>("face_landmark_type", List.of(Usage.PREVIEW));
    public static final MakerPrivateKey<Boolean> FACIAL_ATTRIBUTE_EXPRESSION_MODE =
            new MakerPrivateKey<>("facial_attribute_expression_mode", List.of(Usage.PREVIEW));
    public static final MakerPrivateKey<Long> FACIAL_ATTRIBUTE_INTERVAL =
            new MakerPrivateKey<>("facial_attribute_interval", List.of(Usage.PREVIEW));
    /**
     * The generic value type is erased at run time, so nothing in this class checks that a value
     * paired with this key really holds two Strings.
     */
    public static final MakerPrivateKey<Pair<String, String>> FILTER_ID =
            new MakerPrivateKey<>("filter_id", List.of(Usage.CAPTURE));
    public static final MakerPrivateKey<Integer> FILTER_INTENSITY =
            new MakerPrivateKey<>("filter_intensity", List.of(Usage.CAPTURE));
    public static final MakerPrivateKey<Integer> FILTER_MODE =
            new MakerPrivateKey<>("filter_mode", List.of(Usage.CAPTURE));
    public static final MakerPrivateKey<PointF> FOOD_SHOT_FOCUS_POSITION =
            new MakerPrivateKey<>("food_shot_focus_position", List.of(Usage.PREVIEW));
    public static final MakerPrivateKey<Integer> HUMAN_TRACKING_MODE =
            new MakerPrivateKey<>("human_tracking_mode", List.of(Usage.PREVIEW));
    /**
     * Keys may carry nested or sibling types such as LabsCaptureMode. This class only names the
     * type; it never inspects a value.
     */
    public static final MakerPrivateKey<LabsCaptureMode> LABS_CAPTURE_MODE =
            new MakerPrivateKey<>("labs_capture_mode", List.of(Usage.CAPTURE));
    public static final MakerPrivateKey<Long> LOCATION_CITY =
            new MakerPrivateKey<>("location_city", List.of(Usage.CAPTURE));
    public static final MakerPrivateKey<Integer> LOCATION_WEATHER =
            new MakerPrivateKey<>("location_weather", List.of(Usage.CAPTURE));
    public static final MakerPrivateKey<Integer> MULTI_EXPOSURE_BLEND_MODE =
            new MakerPrivateKey<>("multi_exposure_blend_mode", List.of(Usage.CAPTURE));
    public static final MakerPrivateKey<Long> PALM_DETECTION_INTERVAL =
            new MakerPrivateKey<>("palm_detection_interval", List.of(Usage.PREVIEW));
    public static final MakerPrivateKey<Integer> PALM_DETECTION_MODE =
            new MakerPrivateKey<>("palm_detection_mode", List.of(Usage.PREVIEW));
    public static final MakerPrivateKey<Float> PANORAMA_HORIZONTAL_VIEW_ANGLE_FACTOR =
            new MakerPrivateKey<>("panorama_horizontal_view_angle_factor", List.of(Usage.PREVIEW));
    public static final MakerPrivateKey<Float> PANORAMA_VERTICAL_VIEW_ANGLE_FACTOR =
            new MakerPrivateKey<>("panorama_vertical_view_angle_factor", List.of(Usage.PREVIEW));
    public static final MakerPrivateKey<Integer> PRO_EXPERT_SAVE_OPTION =
            new MakerPrivateKey<>("pro_expert_save_option", List.of(Usage.CAPTURE));
    public static final MakerPrivateKey<Long> QR_CODE_DETECTION_INTERVAL =
            new MakerPrivateKey<>("qr_code_detection_interval", List.of(Usage.PREVIEW));
    public static final MakerPrivateKey<Integer> QR_CODE_DETECTION_MODE =
            new MakerPrivateKey<>("qr_code_detection_mode", List.of(Usage.PREVIEW));
    public static final MakerPrivateKey<Integer> SCENE_DETECTION_MODE =
            new MakerPrivateKey<>("scene_detection_mode", List.of(Usage.PREVIEW));
    public static final MakerPrivateKey<Boolean> SET_SENSOR_LANDSCAPE =
            new MakerPrivateKey<>("set_sensor_landscape", List.of(Usage.PREVIEW));
    public static final MakerPrivateKey<Integer> SINGLE_BOKEH_RELIGHT_LEVEL =
            new MakerPrivateKey<>("single_bokeh_relight_level", List.of(Usage.CAPTURE));
    public static final MakerPrivateKey<Pair<Integer, Integer>> SINGLE_BOKEH_SPECIAL_EFFECT_INFO =
            new MakerPrivateKey<>("single_bokeh_special_effect_info", List.of(Usage.CAPTURE));
    /**
     * SLOWMOTION_EVENT_DETECT_MODE and ENABLE_SLOWMOTION_EVENT_DETECT are the only keys here whose
     * usage list contains RECORDING. A filter on RECORDING would therefore select just these two.
     */
    public static final MakerPrivateKey<Boolean> SLOWMOTION_EVENT_DETECT_MODE =
            new MakerPrivateKey<>("slowmotion_event_detect_mode", List.of(Usage.RECORDING));
    public static final MakerPrivateKey<Integer> SMART_BEAUTY_LEVEL =
            new MakerPrivateKey<>("smart_beauty_level", List.of(Usage.CAPTURE));
    /**
     * An array type parameter such as float[] affects only compile-time typing. The key itself
     * still compares by name and usages alone.
     */
    public static final MakerPrivateKey<float[]> SMART_SCAN_CORNER =
            new MakerPrivateKey<>("smart_scan_corner", List.of(Usage.PREVIEW));
    public static final MakerPrivateKey<Long> SMART_SCAN_INTERVAL =
            new MakerPrivateKey<>("smart_scan_interval", List.of(Usage.PREVIEW));
    public static final MakerPrivateKey<int[]> SUPPORTED_SCENE_MODE =
            new MakerPrivateKey<>("supported_scene_mode", List.of(Usage.PREVIEW));
    /**
     * Deprecated keys remain ordinary members of the catalogue. Three of them, this one,
     * ENABLE_SMART_BEAUTY and BEAUTY_EFFECT_IGNORE, are still listed in BEAUTY_PRIVATE_KEYS along
     * with the deprecated relight keys, so code iterating that list still encounters them.
     */
    @Deprecated
    public static final MakerPrivateKey<Boolean> ENABLE_BEAUTY_BYPASS =
            new MakerPrivateKey<>("enable_beauty_bypass", List.of(Usage.PREVIEW, Usage.CAPTURE));
    public static final MakerPrivateKey<Boolean> ENABLE_BEAUTY_STR =
            new MakerPrivateKey<>("enable_beauty_str", List.of(Usage.PREVIEW, Usage.CAPTURE));
    public static final MakerPrivateKey<Boolean> ENABLE_CROPPED_QR_IMG_CB =
            new MakerPrivateKey<>("enable_cropped_qr_img_cb", List.of(Usage.PREVIEW));
    public static final MakerPrivateKey<Boolean> ENABLE_FACE_ALIGNMENT =
            new MakerPrivateKey<>("enable_face_alignment", List.of(Usage.PREVIEW));
    public static final MakerPrivateKey<Boolean> ENABLE_FACE_LANDMARK =
            new MakerPrivateKey<>("enable_face_landmark", List.of(Usage.PREVIEW));
    public static final MakerPrivateKey<Boolean> ENABLE_FACE_SHAPE_CORRECTION =
            new MakerPrivateKey<>("enable_face_shape_correction", List.of(Usage.CAPTURE));
    public static final MakerPrivateKey<Boolean> ENABLE_FACIAL_ATTRIBUTE =
            new MakerPrivateKey<>("enable_facial_attribute", List.of(Usage.PREVIEW));
    public static final MakerPrivateKey<Boolean> ENABLE_FACE_RECOGNITION =
            new MakerPrivateKey<>("enable_face_recognition", List.of(Usage.PREVIEW));
    public static final MakerPrivateKey<Boolean> ENABLE_FR_TRACKING =
            new MakerPrivateKey<>("enable_fr_tracking", List.of(Usage.PREVIEW));
    /**
     * Compare with ENABLE_FR_TRACKING above: each key has its own name, and the two share only the
     * PREVIEW usage list. Neither equals nor any other member links the two keys.
     */
    public static final MakerPrivateKey<Integer> FR_TRACKING_REGISTER_FACE =
            new MakerPrivateKey<>("fr_tracking_register_face", List.of(Usage.PREVIEW));
    /**
     * Set-only: hands a face-recognition feature data request to the face recognition node.
     */
    public static final MakerPrivateKey<FRFeatureDataRequest> REQUEST_FR_FEATURE_DATA =
            new MakerPrivateKey<>("request_fr_feature_data", List.of(Usage.PREVIEW));
    public static final MakerPrivateKey<Boolean> ENABLE_HUMAN_TRACKING =
            new MakerPrivateKey<>("enable_human_tracking", List.of(Usage.PREVIEW));
    public static final MakerPrivateKey<Boolean> ENABLE_MOTION_PHOTO_PPP =
            new MakerPrivateKey<>("enable_motion_photo_ppp", List.of(Usage.PREVIEW));
    public static final MakerPrivateKey<Boolean> ENABLE_MOTION_STITCHING =
            new MakerPrivateKey<>("enable_motion_stitching", List.of(Usage.PREVIEW));
    public static final MakerPrivateKey<Boolean> ENABLE_PALM_DETECTION =
            new MakerPrivateKey<>("enable_palm_detection", List.of(Usage.PREVIEW));
    public static final MakerPrivateKey<Boolean> ENABLE_QR_CODE_DETECTION =
            new MakerPrivateKey<>("enable_qr_code_detection", List.of(Usage.PREVIEW));
    /**
     * ENABLE_RELIGHT_BEAUTY is not in BEAUTY_PRIVATE_KEYS, so group membership is fixed by that
     * list, not by a "beauty" fragment in the name.
     */
    public static final MakerPrivateKey<Boolean> ENABLE_RELIGHT_BEAUTY =
            new MakerPrivateKey<>("enable_relight_beauty", List.of(Usage.PREVIEW, Usage.CAPTURE));
    public static final MakerPrivateKey<Boolean> ENABLE_SLOWMOTION_EVENT_DETECT =
            new MakerPrivateKey<>("enable_slowmotion_event_detect", List.of(Usage.RECORDING));
    @Deprecated
    public static final MakerPrivateKey<Boolean> ENABLE_SMART_BEAUTY =
            new MakerPrivateKey<>("enable_smart_beauty", List.of(Usage.PREVIEW, Usage.CAPTURE));
    public static final MakerPrivateKey<Boolean> ENABLE_SW_FACE_DETECTION =
            new MakerPrivateKey<>("enable_sw_face_detection", List.of(Usage.PREVIEW));
    public static final MakerPrivateKey<Boolean> ENABLE_WATERMARK =
            new MakerPrivateKey<>("enable_watermark", List.of(Usage.CAPTURE));
    public static final MakerPrivateKey<Boolean> ENABLE_WIDE_SHAPE_CORRECTION =
            new MakerPrivateKey<>("enable_wide_shape_correction", List.of(Usage.CAPTURE));
    public static final MakerPrivateKey<Boolean> DISABLE_NON_DESTRUCTION =
            new MakerPrivateKey<>("disable_non_destruction", List.of(Usage.CAPTURE));
    public static final MakerPrivateKey<Integer> MFRP_HDR_MODE =
            new MakerPrivateKey<>("mfrp_hdr_mode", List.of(Usage.CAPTURE));
    /**
     * The usage list is the only per-key data besides the name. Choosing CAPTURE alone here makes
     * this key differ from a same-named key with any other usage list.
     */
    public static final MakerPrivateKey<DngLinearCompressionMode> DNG_LINEAR_COMPRESSION_MODE =
            new MakerPrivateKey<>("dng_linear_compression_mode", List.of(Usage.CAPTURE));
    public static final MakerPrivateKey<Integer> ASTRO_CAPTURE_DURATION =
            new MakerPrivateKey<>("astro_capture_duration", List.of(Usage.CAPTURE));
    public static final MakerPrivateKey<Integer> BEAUTY_BRIGHTEN_LEVEL =
            new MakerPrivateKey<>("beauty_brighten_level", List.of(Usage.PREVIEW, Usage.CAPTURE));
    @Deprecated
    public static final MakerPrivateKey<Boolean> BEAUTY_EFFECT_IGNORE =
            new MakerPrivateKey<>("beauty_effect_ignore", List.of(Usage.PREVIEW, Usage.CAPTURE));
    public static final MakerPrivateKey<Integer> BEAUTY_EFFECT_MODE =
            new MakerPrivateKey<>("beauty_effect_mode", List.of(Usage.PREVIEW, Usage.CAPTURE));
    public static final MakerPrivateKey<Integer> BEAUTY_EYE_ENLARGE_LEVEL =
            new MakerPrivateKey<>("beauty_eye_enlarge_level", List.of(Usage.PREVIEW, Usage.CAPTURE));
    public static final MakerPrivateKey<Integer> BEAUTY_FACE_COLOR_LEVEL =
            new MakerPrivateKey<>("beauty_face_color_level", List.of(Usage.PREVIEW, Usage.CAPTURE));
    public static final MakerPrivateKey<Integer> BEAUTY_FACE_RETOUCH_LEVEL =
            new MakerPrivateKey<>("beauty_face_retouch_level", List.of(Usage.PREVIEW, Usage.CAPTURE));
    @Deprecated
    public static final MakerPrivateKey<Point> BEAUTY_RELIGHT_DIRECTION =
            new MakerPrivateKey<>("beauty_relight_direction", List.of(Usage.PREVIEW, Usage.CAPTURE));
    @Deprecated
    public static final MakerPrivateKey<Integer> BEAUTY_RELIGHT_LEVEL =
            new MakerPrivateKey<>("beauty_relight_level", List.of(Usage.PREVIEW, Usage.CAPTURE));
    public static final MakerPrivateKey<Integer> BEAUTY_RESHAPE_AUTO_SUPPORT =
            new MakerPrivateKey<>("beauty_reshape_auto_support", List.of(Usage.PREVIEW, Usage.CAPTURE));
    public static final MakerPrivateKey<Integer> BEAUTY_RESHAPE_CHEEK_LEVEL =
            new MakerPrivateKey<>("beauty_reshape_cheek_level", List.of(Usage.PREVIEW, Usage.CAPTURE));
    public static final MakerPrivateKey<Integer> BEAUTY_RESHAPE_CHIN_LEVEL =
            new MakerPrivateKey<>("beauty_reshape_chin_level", List.of(Usage.PREVIEW, Usage.CAPTURE));
    public static final MakerPrivateKey<Integer> BEAUTY_RESHAPE_EYE_LEVEL =
            new MakerPrivateKey<>("beauty_reshape_eye_level", List.of(Usage.PREVIEW, Usage.CAPTURE));
    public static final MakerPrivateKey<Integer> BEAUTY_RESHAPE_LIP_LEVEL =
            new MakerPrivateKey<>("beauty_reshape_lip_level", List.of(Usage.PREVIEW, Usage.CAPTURE));
    public static final MakerPrivateKey<Integer> BEAUTY_RESHAPE_NOSE_LEVEL =
            new MakerPrivateKey<>("beauty_reshape_nose_level", List.of(Usage.PREVIEW, Usage.CAPTURE));
    public static final MakerPrivateKey<Integer> BEAUTY_SLIM_FACE_LEVEL =
            new MakerPrivateKey<>("beauty_slim_face_level", List.of(Usage.PREVIEW, Usage.CAPTURE));
    public static final MakerPrivateKey<Integer> BEAUTY_SMOOTHNESS_LEVEL =
            new MakerPrivateKey<>("beauty_smoothness_level", List.of(Usage.PREVIEW, Usage.CAPTURE));
    public static final MakerPrivateKey<Integer> BEAUTY_SELFIE_TONE_MODE =
            new MakerPrivateKey<>("beauty_selfie_tone_mode", List.of(Usage.PREVIEW, Usage.CAPTURE));
    /**
     * DEVICE_ORIENTATION is not a beauty key but shares the PREVIEW plus CAPTURE list. A usage
     * list says nothing about a key's group.
     */
    public static final MakerPrivateKey<Integer> DEVICE_ORIENTATION =
            new MakerPrivateKey<>("device_orientation", List.of(Usage.PREVIEW, Usage.CAPTURE));
    public static final MakerPrivateKey<Boolean> COMPOSITION_GUIDE_ACTIVATE =
            new MakerPrivateKey<>("composition_guide_activate", List.of(Usage.PREVIEW));
    public static final MakerPrivateKey<CompositionGuideCommand> COMPOSITION_GUIDE_COMMAND =
            new MakerPrivateKey<>("composition_guide_command", List.of(Usage.PREVIEW));
    public static final MakerPrivateKey<CompositionGuideMode> COMPOSITION_GUIDE_MODE =
            new MakerPrivateKey<>("composition_guide_mode", List.of(Usage.PREVIEW));
    /**
     * Static fields initialize in textual order. This list must stay below every key it
     * references, or those entries would be read as null when the list is built. Arrays.asList
     * returns a fixed-size list backed by its array: add and remove throw
     * UnsupportedOperationException, while set replaces the entry for every reader of this shared
     * constant. It holds 20 entries, and SMART_BEAUTY_LEVEL and SINGLE_BOKEH_RELIGHT_LEVEL are not
     * among them.
     */
    public static final List<MakerPrivateKey<?>> BEAUTY_PRIVATE_KEYS = Arrays.asList(
            BEAUTY_EFFECT_IGNORE,
            ENABLE_BEAUTY_BYPASS,
            ENABLE_SMART_BEAUTY,
            ENABLE_BEAUTY_STR,
            BEAUTY_EFFECT_MODE,
            BEAUTY_FACE_RETOUCH_LEVEL,
            BEAUTY_SLIM_FACE_LEVEL,
            BEAUTY_EYE_ENLARGE_LEVEL,
            BEAUTY_FACE_COLOR_LEVEL,
            BEAUTY_SMOOTHNESS_LEVEL,
            BEAUTY_BRIGHTEN_LEVEL,
            BEAUTY_RESHAPE_EYE_LEVEL,
            BEAUTY_RESHAPE_CHEEK_LEVEL,
            BEAUTY_RESHAPE_NOSE_LEVEL,
            BEAUTY_RESHAPE_LIP_LEVEL,
            BEAUTY_RESHAPE_CHIN_LEVEL,
            BEAUTY_RESHAPE_AUTO_SUPPORT,
            BEAUTY_RELIGHT_LEVEL,
            BEAUTY_RELIGHT_DIRECTION,
            BEAUTY_SELFIE_TONE_MODE);

    /**
     * The key's identity string. It feeds equals, hashCode and toString, and it is what getName
     * hands out.
     */
    private final String mKeyName;
    /**
     * Held by reference, not copied. For every constant here it is the immutable list created by
     * List.of at the declaration.
     */
    private final List<Usage> mUsageList;

    /**
     * Private, so no code outside this class can create keys. The catalogue is exactly the static
     * constants above.
     */
    private MakerPrivateKey(String keyName, List<Usage> usageList) {
        mKeyName = keyName;
        mUsageList = usageList;
    }

    /**
     * Two keys are equal when both name and usage list match. FILTER_MODE equals another key named
     * "filter_mode" with usages [CAPTURE], but not one named "filter_mode" with usages [PREVIEW].
     */
    @Override
    public boolean equals(Object obj) {
        // Object.equals is reference identity, so this is a fast path for the usual case of
        // comparing a constant with itself.
        if (super.equals(obj)) {
            return true;
        }

        // The raw cast ignores T. Keys with different value types but the same name and usages
        // would compare equal, since T is never stored.
        if (obj instanceof MakerPrivateKey) {
            MakerPrivateKey key = (MakerPrivateKey) obj;
            // Objects.equals tolerates null on either side, so a null name or usage list compares
            // without throwing.
            return Objects.equals(key.mKeyName, mKeyName) &&
                    Objects.equals(key.mUsageList, mUsageList);
        }

        return false;
    }

    /**
     * Returns the snake_case name given at construction, e.g. "filter_mode" for FILTER_MODE.
     */
    public String getName() {
        return mKeyName;
    }

    /**
     * Returns the stored list itself, not a copy. For the constants it is immutable, so mutating
     * calls on it throw.
     */
    public List<Usage> getUsageList() {
        return mUsageList;
    }

    /**
     * Hashes the same two fields equals compares, so keys that are equal always produce equal hash
     * codes, as hash-based maps and sets require.
     */
    @Override
    public int hashCode() {
        return Objects.hash(mKeyName, mUsageList);
    }

    /**
     * Prints only the name. Two keys differing only in usages produce the same text, e.g.
     * "MakerPrivateKey(filter_mode)". The fixed locale keeps the output independent of the
     * device's default locale.
     */
    @Override
    public String toString() {
        return String.format(Locale.UK, "MakerPrivateKey(%s)", mKeyName);
    }

    /**
     * The pipeline stages a key can apply to. Each constant lists one or more of them. The order
     * of values inside a key's list matters to equals, as noted above.
     */
    public enum Usage {
        PREVIEW,
        RECORDING,
        CAPTURE
    }
}
