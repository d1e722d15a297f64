/*
 * Gives lazy, cached access to control-related characteristics of a logical camera, with a
 * per-physical-camera lookup for the exposure compensation step. Most getters read a
 * SemCameraCharacteristics vendor key on first call, replace a missing value with an empty array,
 * list or false, and store the result so later calls skip the lookup. Several values are derived
 * from other getters instead of read directly. Live HDR availability is computed from the live HDR
 * modes, the SM preview range is picked from the special-function FPS ranges, and the SM preview
 * callback FPS is taken from the callback stream FPS list. Getters that can still yield null
 * re-query on every call until a value appears.
 */
package com.samsung.android.camera.core2.capability;

import android.hardware.camera2.CameraCharacteristics;
import android.util.Range;
import android.util.Rational;

import com.samsung.android.camera.core2.CamCapabilityContainer.SpecialFunctionsFpsRange;
import com.samsung.android.camera.core2.CamCapabilityContainer.SsmCapability;
import com.samsung.android.camera.core2.local.vendorkey.SemCameraCharacteristics;
import com.samsung.android.camera.core2.util.ArrayUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The Camera service provides a list of capabilities that the camera
 * device supports.
 */
public class ControlCapability {
    // region (Variable)
    // android.control
    private final CameraCharacteristics mCameraCharacteristics;
    /**
     * Maps a physical camera ID to its own characteristics; used only by the physical-ID overload
     * of getControlAeCompensationStep.
     */
    private final Map<String, CameraCharacteristics> mPhysicalCameraCharacteristicsMap;

    /**
     * Each field below stays null until its getter first runs.
     */
    private int[] mSamsungControlAvailableBurstShotFps = null;
    private int[] mSamsungControlAvailableCallbackStreamFps = null;
    private Integer mSamsungControlAvailableExternalLensTypes = null;
    private Range<Float> mSamsungControlAvailablePhotoNightZoomRatioRange = null;
    private int[] mSamsungControlAvailableHalFrcFps = null;
    private int[] mSamsungControlColorSpaceAvailableModes = null;
    private Range<Integer> mSamsungControlColorTemperatureRange = null;
    private List<Range<Integer>> mSamsungControlEffectAeAvailableTargetFpsRanges = null;
    private int[] mSamsungControlHandGestureAvailableTypes = null;
    private int[] mSamsungControlLensDistortionCorrectionAvailableModes = null;
    private Boolean mSamsungControlLiveHdrAvailable = null;
    private int[] mSamsungControlLiveHdrAvailableModes = null;
    private float[] mSamsungControlLlHdrEvCompensationList = null;
    private Integer mSamsungControlMaxBurstShotFps = null;
    private int[] mSamsungControlMeteringAvailableModes = null;
    private float[] mSamsungControlMfHdrEvCompensationList = null;
    private int[] mSamsungControlMultiAfAvailableModes = null;
    private Boolean mSamsungControlPafAvailable = null;
    private int[] mSamsungControlRecordingMotionSpeedAvailableModes = null;
    private SpecialFunctionsFpsRange mSamsungControlSMPreviewAvailableFpsRange = null;
    private List<SpecialFunctionsFpsRange> mSamsungControlSpecialFunctionsAvailableFpsRanges = null;
    private List<SsmCapability> mSamsungControlSsmRecordableImageCount = null;
    private Range<Integer> mSamsungControlWbLevelRange = null;

    private int[] mControlAeAvailableAntiBandingModes = null;
    private List<Range<Integer>> mControlAeAvailableTargetFpsRanges = null;
    private Range<Integer> mControlAeCompensationRange = null;
    private Rational mControlAeCompensationStep = null;
    private int mControlAeCompensationStepReciprocal = Integer.MIN_VALUE;
    private Boolean mControlAeLockAvailable = null;
    private int[] mControlAvailableModes = null;
    private int[] mControlAvailableSceneModes = null;
    private int[] mControlAvailableVideoStabilizationModes = null;
    private Boolean mControlAwbLockAvailable = null;
    private Integer mControlMaxRegionsAe = null;
    private Integer mControlMaxRegionsAf = null;
    private Integer mControlMaxRegionsAwb = null;
    private int[] mControlAeAvailableModes = null;
    private int[] mControlAfAvailableModes = null;
    private int[] mControlAvailableEffects = null;
    private int[] mControlAwbAvailableModes = null;
    // endregion

    // region (Constructor)
    public ControlCapability(CameraCharacteristics characteristics, Map<String, CameraCharacteristics> physicalCameraCharacteristicsMap) {
        mCameraCharacteristics = characteristics;
        mPhysicalCameraCharacteristicsMap = physicalCameraCharacteristicsMap;
    }
    // endregion

    // region (getter)
    // android.control
    public Rational getControlAeCompensationStep() {
        // Caches the logical camera's step; if the key is absent the field stays null and the
        // lookup repeats on each call.
        if (mControlAeCompensationStep == null) {
            mControlAeCompensationStep = mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
        }
        return mControlAeCompensationStep;
    }

    /**
     * A null ID, or an ID with no entry in the map, falls back to the logical camera's cached
     * step. A physical camera's value is read fresh on every call and is not cached. When
     * physicalId is non-null the map must be non-null, or the get call throws
     * NullPointerException.
     */
    public Rational getControlAeCompensationStep(String physicalId) {
        CameraCharacteristics physicalCc = physicalId != null ?
                mPhysicalCameraCharacteristicsMap.get(physicalId) : null;
        if (physicalCc != null) {
            return physicalCc.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
        }
        return getControlAeCompensationStep();
    }

    /**
     * specialFx must be non-null, since getMode is called on it directly.
     */
    public static boolean isSMPreviewRange(SpecialFunctionsFpsRange specialFx) {
        // mode 2 marks the SM preview range
        return specialFx.getMode() == 2;
    }

    /**
     * Tries the vendor key first, then the standard CONTROL_AF_AVAILABLE_MODES key, and finally an
     * empty array, so the result is never null.
     */
    public int[] getControlAfAvailableModes() {
        if (mControlAfAvailableModes == null) {
            mControlAfAvailableModes = SemCameraCharacteristics.get(mCameraCharacteristics,
                    SemCameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            if (mControlAfAvailableModes == null) {
                mControlAfAvailableModes = Optional.ofNullable(
                        mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES))
                        .orElse(new int[]{});
            }
        }
        return mControlAfAvailableModes;
    }

    // android.control
    public int[] getSamsungControlAvailableCallbackStreamFps() {
        // A missing vendor value becomes an empty array, which
        // getSamsungControlAvailableSMPreviewCallbackStreamFps relies on when it checks the
        // length.
        if (mSamsungControlAvailableCallbackStreamFps == null) {
            mSamsungControlAvailableCallbackStreamFps = Optional.ofNullable(
                    SemCameraCharacteristics.get(mCameraCharacteristics,
                            SemCameraCharacteristics.CONTROL_AVAILABLE_CALLBACK_STREAM_FPS))
                    .orElse(new int[]{});
        }
        return mSamsungControlAvailableCallbackStreamFps;
    }

    // android.control
    public int[] getSamsungControlAvailableHalFrcFps() {
        if (mSamsungControlAvailableHalFrcFps == null) {
            mSamsungControlAvailableHalFrcFps = Optional.ofNullable(
                    SemCameraCharacteristics.get(mCameraCharacteristics,
                            SemCameraCharacteristics.CONTROL_AVAILABLE_HAL_FRC_FPS))
                    .orElse(new int[]{});
        }
        return mSamsungControlAvailableHalFrcFps;
    }

    /**
     * Returns the first entry of the callback stream FPS array, or null when the array is empty.
     * For example, an array of [120, 240] gives 120, and [] gives null.
     */
    public Integer getSamsungControlAvailableSMPreviewCallbackStreamFps() {
        int[] fpsArr = getSamsungControlAvailableCallbackStreamFps();
        return fpsArr.length > 0 ? fpsArr[0] : null;
    }

    public int[] getSamsungControlColorSpaceAvailableModes() {
        if (mSamsungControlColorSpaceAvailableModes == null) {
            mSamsungControlColorSpaceAvailableModes = Optional.ofNullable(
                    SemCameraCharacteristics.get(mCameraCharacteristics,
                            SemCameraCharacteristics.CONTROL_COLOR_SPACE_AVAILABLE_MODES))
                    .orElse(new int[]{});
        }
        return mSamsungControlColorSpaceAvailableModes;
    }

    /**
     * Converts the vendor array into a list of Integer ranges through
     * ArrayUtils.convertArrayToRangeList. If that conversion returns null, an empty list is stored
     * so the cache is never null afterwards.
     */
    public List<Range<Integer>> getSamsungControlEffectAeAvailableTargetFpsRanges() {
        if (mSamsungControlEffectAeAvailableTargetFpsRanges == null) {
            mSamsungControlEffectAeAvailableTargetFpsRanges = ArrayUtils.convertArrayToRangeList(SemCameraCharacteristics.get(
                    mCameraCharacteristics, SemCameraCharacteristics.CONTROL_EFFECT_AE_AVAILABLE_TARGET_FPS_RANGES),
                    Integer.class);

            if (mSamsungControlEffectAeAvailableTargetFpsRanges == null) {
                mSamsungControlEffectAeAvailableTargetFpsRanges = Collections.emptyList();
            }
        }
        return mSamsungControlEffectAeAvailableTargetFpsRanges;
    }

    /**
     * True when the mode list contains any of the values 1, 2, 3 or 4. For example, modes [0, 2]
     * give true, while [0] or an empty array give false.
     */
    public Boolean getSamsungControlLiveHdrAvailable() {
        if (mSamsungControlLiveHdrAvailable == null) {
            int[] modes = getSamsungControlLiveHdrAvailableModes();
            mSamsungControlLiveHdrAvailable = ArrayUtils.contains(modes, 1)
                    || ArrayUtils.contains(modes, 2)
                    || ArrayUtils.contains(modes, 3)
                    || ArrayUtils.contains(modes, 4);
        }
        return mSamsungControlLiveHdrAvailable;
    }

    /**
     * A missing vendor value becomes an empty array, so getSamsungControlLiveHdrAvailable can test
     * it without a null check.
     */
    public int[] getSamsungControlLiveHdrAvailableModes() {
        if (mSamsungControlLiveHdrAvailableModes == null) {
            mSamsungControlLiveHdrAvailableModes = Optional.ofNullable(
                    SemCameraCharacteristics.get(mCameraCharacteristics,
                            SemCameraCharacteristics.CONTROL_LIVE_HDR_AVAILABLE_MODES)).orElse(new int[]{});
        }
        return mSamsungControlLiveHdrAvailableModes;
    }

    /**
     * The lookup result is cast to Boolean, and an absent key is stored as false, so the getter
     * never returns null.
     */
    public Boolean getSamsungControlPafAvailable() {
        if (mSamsungControlPafAvailable == null) {
            mSamsungControlPafAvailable = Optional.ofNullable(
                    (Boolean) SemCameraCharacteristics.get(mCameraCharacteristics,
                            SemCameraCharacteristics.CONTROL_PAF_AVAILABLE)).orElse(false);
        }
        return mSamsungControlPafAvailable;
    }

    /**
     * Picks the first range for which isSMPreviewRange holds, i.e. whose mode is 2. When no range
     * matches, null is stored, so the list is filtered again on every later call.
     */
    public SpecialFunctionsFpsRange getSamsungControlSMPreviewAvailableFpsRange() {
        if (mSamsungControlSMPreviewAvailableFpsRange == null) {
            mSamsungControlSMPreviewAvailableFpsRange = getSamsungControlSpecialFunctionsAvailableFpsRanges()
                    .stream().filter(ControlCapability::isSMPreviewRange).findFirst().orElse(null);
        }
        return mSamsungControlSMPreviewAvailableFpsRange;
    }

    /**
     * The vendor int array is unmarshalled by SpecialFunctionsFpsRange.unMarshal and wrapped
     * unmodifiable, so callers cannot change the cached list. A missing key gives an empty list.
     */
    public List<SpecialFunctionsFpsRange> getSamsungControlSpecialFunctionsAvailableFpsRanges() {
        if (mSamsungControlSpecialFunctionsAvailableFpsRanges == null) {
            int[] values = SemCameraCharacteristics.get(mCameraCharacteristics,
                    SemCameraCharacteristics.CONTROL_SPECIAL_FUNCTIONS_AVAILABLE_FPS_RANGES);
            if (values != null) {
                mSamsungControlSpecialFunctionsAvailableFpsRanges =
                        Collections.unmodifiableList(SpecialFunctionsFpsRange.unMarshal(values));
            } else {
                mSamsungControlSpecialFunctionsAvailableFpsRanges = Collections.emptyList();
            }
        }
        return mSamsungControlSpecialFunctionsAvailableFpsRanges;
    }
    // endregion
}
