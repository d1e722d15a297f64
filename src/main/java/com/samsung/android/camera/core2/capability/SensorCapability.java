/*
 * Gives read access to sensor characteristics of one logical camera: active array rectangles,
 * black level patterns, calibration, color and forward matrices, white level, orientation,
 * reference illuminants and face-detect modes. Each getter fetches its value on first call and
 * keeps it in a matching field. Standard keys go through CameraCharacteristics.get and vendor keys
 * through SemCameraCharacteristics.get. A value stays cached only once the lookup is non-null; an
 * absent key yields null and is queried again next call, except face-detect modes, which cache an
 * empty array.
 */
package com.samsung.android.camera.core2.capability;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.BlackLevelPattern;
import android.hardware.camera2.params.ColorSpaceTransform;
import android.util.Range;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.camera.core2.local.vendorkey.SemCameraCharacteristics;

import java.util.Map;
import java.util.Optional;

public class SensorCapability {
    private final CameraCharacteristics mCameraCharacteristics;
    private final Map<String, CameraCharacteristics> mPhysicalCameraCharacteristicsMap;

    public SensorCapability(@NonNull CameraCharacteristics cameraCharacteristics,
                            @NonNull Map<String, CameraCharacteristics> physicalCameraCharacteristicsMap) {
        mCameraCharacteristics = cameraCharacteristics;
        mPhysicalCameraCharacteristicsMap = physicalCameraCharacteristicsMap;
    }

    private Rect mSamsungSensorInfoCropActiveArraySize = null;

    public Rect getSamsungSensorInfoCropActiveArraySize() {
        // Reads the vendor crop active array key, separate from the standard active array size
        // below.
        if (mSamsungSensorInfoCropActiveArraySize == null) {
            mSamsungSensorInfoCropActiveArraySize = SemCameraCharacteristics.get(mCameraCharacteristics,
                    SemCameraCharacteristics.SENSOR_INFO_CROP_ACTIVE_ARRAY_SIZE);
        }
        return mSamsungSensorInfoCropActiveArraySize;
    }

    private Rect mSamsungSensorInfoFullActiveArraySize = null;

    public Rect getSamsungSensorInfoFullActiveArraySize() {
        // Vendor full active array rectangle; like the crop rectangle, null is returned when the
        // key is absent.
        if (mSamsungSensorInfoFullActiveArraySize == null) {
            mSamsungSensorInfoFullActiveArraySize = SemCameraCharacteristics.get(mCameraCharacteristics,
                    SemCameraCharacteristics.SENSOR_INFO_FULL_ACTIVE_ARRAY_SIZE);
        }
        return mSamsungSensorInfoFullActiveArraySize;
    }

    private BlackLevelPattern mSensorBlackLevelPattern = null;

    @NonNull
    public BlackLevelPattern getSensorBlackLevelPattern() {
        // Standard black level pattern; the vendor version is kept in its own field so the two
        // never overwrite each other.
        if (mSensorBlackLevelPattern == null) {
            mSensorBlackLevelPattern = mCameraCharacteristics
                    .get(CameraCharacteristics.SENSOR_BLACK_LEVEL_PATTERN);
        }
        return mSensorBlackLevelPattern;
    }

    private BlackLevelPattern mSamsungSensorBlackLevelPattern = null;

    @NonNull
    public BlackLevelPattern getSamsungSensorBlackLevelPattern() {
        if (mSamsungSensorBlackLevelPattern == null) {
            // Vendor black level pattern, read through SemCameraCharacteristics rather than the
            // standard key.
            mSamsungSensorBlackLevelPattern = SemCameraCharacteristics.get(mCameraCharacteristics,
                    SemCameraCharacteristics.SENSOR_BLACK_LEVEL_PATTERN);
        }
        return mSamsungSensorBlackLevelPattern;
    }

    private ColorSpaceTransform mSensorCalibrationTransform1 = null;

    @NonNull
    public ColorSpaceTransform getSensorCalibrationTransform1() {
        // Calibration transforms 1 and 2 are paired with reference illuminants 1 and 2 and cached
        // independently.
        if (mSensorCalibrationTransform1 == null) {
            mSensorCalibrationTransform1 = mCameraCharacteristics.get(
                    CameraCharacteristics.SENSOR_CALIBRATION_TRANSFORM1);
        }
        return mSensorCalibrationTransform1;
    }

    private ColorSpaceTransform mSensorCalibrationTransform2 = null;

    @NonNull
    public ColorSpaceTransform getSensorCalibrationTransform2() {
        if (mSensorCalibrationTransform2 == null) {
            mSensorCalibrationTransform2 = mCameraCharacteristics.get(
                    CameraCharacteristics.SENSOR_CALIBRATION_TRANSFORM2);
        }
        return mSensorCalibrationTransform2;
    }

    private ColorSpaceTransform mSensorColorTransform1 = null;

    @NonNull
    public ColorSpaceTransform getSensorColorTransform1() {
        // Color transforms 1 and 2 follow the same lazy read as the calibration transforms.
        if (mSensorColorTransform1 == null) {
            mSensorColorTransform1 = mCameraCharacteristics.get(
                    CameraCharacteristics.SENSOR_COLOR_TRANSFORM1);
        }
        return mSensorColorTransform1;
    }

    private ColorSpaceTransform mSensorColorTransform2 = null;

    @NonNull
    public ColorSpaceTransform getSensorColorTransform2() {
        if (mSensorColorTransform2 == null) {
            mSensorColorTransform2 = mCameraCharacteristics.get(
                    CameraCharacteristics.SENSOR_COLOR_TRANSFORM2);
        }
        return mSensorColorTransform2;
    }

    private ColorSpaceTransform mSensorForwardMatrix1 = null;

    @NonNull
    public ColorSpaceTransform getSensorForwardMatrix1() {
        // Forward matrices 1 and 2 are likewise read and cached separately for each illuminant.
        if (mSensorForwardMatrix1 == null) {
            mSensorForwardMatrix1 = mCameraCharacteristics.get(
                    CameraCharacteristics.SENSOR_FORWARD_MATRIX1);
        }
        return mSensorForwardMatrix1;
    }

    private ColorSpaceTransform mSensorForwardMatrix2 = null;

    @NonNull
    public ColorSpaceTransform getSensorForwardMatrix2() {
        if (mSensorForwardMatrix2 == null) {
            mSensorForwardMatrix2 = mCameraCharacteristics.get(
                    CameraCharacteristics.SENSOR_FORWARD_MATRIX2);
        }
        return mSensorForwardMatrix2;
    }

    private Rect mSensorInfoActiveArraySize = null;

    @NonNull
    public Rect getSensorInfoActiveArraySize() {
        // Standard active array rectangle; the vendor crop and full rectangles are read from other
        // keys.
        if (mSensorInfoActiveArraySize == null) {
            mSensorInfoActiveArraySize = mCameraCharacteristics.get(
                    CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        }
        return mSensorInfoActiveArraySize;
    }

    private Integer mSensorInfoColorFilterArrangement = null;

    @NonNull
    public Integer getSensorInfoColorFilterArrangement() {
        // Logical-camera value, also the fallback for the physical-id overload at the end of the
        // class.
        if (mSensorInfoColorFilterArrangement == null) {
            mSensorInfoColorFilterArrangement = mCameraCharacteristics.get(
                    CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT);
        }
        return mSensorInfoColorFilterArrangement;
    }

    private Range<Long> mSensorInfoExposureTimeRange = null;

    private Long mSensorInfoMaxFrameDuration = null;

    private Size mSensorInfoPixelArraySize = null;

    private Integer mSensorInfoWhiteLevel = null;

    @NonNull
    public Integer getSensorInfoWhiteLevel() {
        // Standard white level; the vendor white level is held in a separate field.
        if (mSensorInfoWhiteLevel == null) {
            mSensorInfoWhiteLevel = mCameraCharacteristics
                    .get(CameraCharacteristics.SENSOR_INFO_WHITE_LEVEL);
        }
        return mSensorInfoWhiteLevel;
    }

    private Integer mSamsungSensorInfoWhiteLevel = null;

    public Integer getSamsungSensorInfoWhiteLevel() {
        // Vendor white level, with the same null-until-present caching as the other vendor
        // getters.
        if (mSamsungSensorInfoWhiteLevel == null) {
            mSamsungSensorInfoWhiteLevel = SemCameraCharacteristics.get(mCameraCharacteristics,
                    SemCameraCharacteristics.SENSOR_INFO_WHITE_LEVEL);
        }
        return mSamsungSensorInfoWhiteLevel;
    }

    private Integer mSensorOrientation = null;

    @NonNull
    public Integer getSensorOrientation() {
        // Sensor orientation, read once from the standard key.
        if (mSensorOrientation == null) {
            mSensorOrientation = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        }
        return mSensorOrientation;
    }

    private Integer mSensorReferenceIlluminant1 = null;

    @NonNull
    public Integer getSensorReferenceIlluminant1() {
        // First reference illuminant, paired with calibration transform 1, color transform 1 and
        // forward matrix 1.
        if (mSensorReferenceIlluminant1 == null) {
            mSensorReferenceIlluminant1 = mCameraCharacteristics.get(
                    CameraCharacteristics.SENSOR_REFERENCE_ILLUMINANT1);
        }
        return mSensorReferenceIlluminant1;
    }

    private Byte mSensorReferenceIlluminant2 = null;

    @Nullable
    public Byte getSensorReferenceIlluminant2() {
        // Declared Byte and marked nullable; the second illuminant is kept as read, and an absent
        // key leaves null.
        if (mSensorReferenceIlluminant2 == null) {
            mSensorReferenceIlluminant2 = mCameraCharacteristics.get(
                    CameraCharacteristics.SENSOR_REFERENCE_ILLUMINANT2);
        }
        return mSensorReferenceIlluminant2;
    }

    private int[] mStatisticsInfoAvailableFaceDetectModes = null;

    @NonNull
    public int[] getStatisticsInfoAvailableFaceDetectModes() {
        if (mStatisticsInfoAvailableFaceDetectModes == null) {
            // Optional substitutes an empty array for a missing key, and that empty array is
            // cached, so the key is read at most once.
            mStatisticsInfoAvailableFaceDetectModes = Optional.ofNullable(mCameraCharacteristics.get(
                    CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES)).orElse(new int[0]);
        }
        return mStatisticsInfoAvailableFaceDetectModes;
    }

    private Integer mStatisticsInfoMaxFaceCount = null;

    public Integer getSensorInfoColorFilterArrangement(@Nullable String physicalCameraId) {
        // A null or unknown id falls back to the cached logical value. A known id reads the
        // physical camera's key directly, uncached, and may return null.
        CameraCharacteristics cameraCharacteristics = null;
        if (physicalCameraId != null) {
            cameraCharacteristics = mPhysicalCameraCharacteristicsMap.get(physicalCameraId);
        }
        if (cameraCharacteristics != null) {
            return cameraCharacteristics.get(
                    CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT);
        } else {
            return getSensorInfoColorFilterArrangement();
        }
    }
}
