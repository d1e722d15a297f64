/*
 * Derives lens figures from camera characteristics: diagonal and vertical field-of-view angles
 * computed from sensor physical size and focal length, vendor horizontal view angles chosen by
 * image aspect ratio, and sorted aperture and focal-length arrays. Most getters read a key on
 * first call and keep it in a field. The physical-id overloads look up that camera's
 * characteristics and fall back to the logical camera when the id is not in the map. Failed
 * lookups give 0.0f or an empty array rather than exceptions.
 */
package com.samsung.android.camera.core2.capability;

import android.hardware.camera2.CameraCharacteristics;
import android.util.SizeF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.camera.core2.CamCapabilityContainer;
import com.samsung.android.camera.core2.local.vendorkey.SemCameraCharacteristics;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Arrays;
import java.util.Map;

public class LensCapability {
    private static final CLog.Tag TAG = new CLog.Tag(LensCapability.class.getSimpleName());

    private final CameraCharacteristics mCameraCharacteristics;
    private final Map<String, CameraCharacteristics> mPhysicalCameraCharacteristicsMap;

    public LensCapability(@NonNull CameraCharacteristics cameraCharacteristics,
                          @NonNull Map<String, CameraCharacteristics> physicalCameraCharacteristicsMap) {
        mCameraCharacteristics = cameraCharacteristics;
        mPhysicalCameraCharacteristicsMap = physicalCameraCharacteristicsMap;
    }

    /**
     * Diagonal field of view is 2 * atan(diagonal / (2 * focal)). Example: a 6.4 x 4.8 mm sensor
     * has diagonal 8.0 mm; with focal length 4.0 mm, atan(1) is 45 degrees, so 90 degrees is
     * returned. The first focal length is taken as listed, not from the sorted cache, and nothing
     * is cached.
     */
    public float getSamsungLensInfoFoV() {
        float[] focalLengths = SemCameraCharacteristics.get(mCameraCharacteristics,
                CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
        SizeF sensorSize = SemCameraCharacteristics.get(mCameraCharacteristics,
                CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
        if (focalLengths == null || focalLengths.length < 1 || sensorSize == null) {
            return 0.0f;
        }
        float diagonal = (float) Math.sqrt(sensorSize.getWidth() * sensorSize.getWidth()
                + sensorSize.getHeight() * sensorSize.getHeight());
        return 2f * (float) Math.toDegrees(Math.atan(diagonal / (2f * focalLengths[0])));
    }

    private Integer mLensFacing = null;

    @NonNull
    public Integer getLensFacing() {
        // If the key is absent the field stays null, so null is returned and the lookup repeats on
        // every call.
        if (mLensFacing == null) {
            mLensFacing = mCameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
        }
        return mLensFacing;
    }

    private float[] mLensInfoAvailableApertures = null;

    @NonNull
    public float[] getLensInfoAvailableApertures() {
        if (mLensInfoAvailableApertures == null) {
            mLensInfoAvailableApertures = mCameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES);
            // A missing key is cached as an empty array so later calls do not query again. The
            // cached array itself is returned, so a caller writing into it changes what later
            // callers see.
            if (mLensInfoAvailableApertures == null) {
                mLensInfoAvailableApertures = new float[0];
            } else {
                Arrays.sort(mLensInfoAvailableApertures);
            }
        }
        return mLensInfoAvailableApertures;
    }

    private float[] mLensInfoAvailableFocalLengths = null;

    @NonNull
    public float[] getLensInfoAvailableFocalLengths() {
        if (mLensInfoAvailableFocalLengths == null) {
            mLensInfoAvailableFocalLengths = mCameraCharacteristics.get(
                    CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
            if (mLensInfoAvailableFocalLengths == null) {
                // Sorting ascending means index 0, used by the vertical view angle, is the
                // shortest focal length.
                mLensInfoAvailableFocalLengths = new float[0];
            } else {
                Arrays.sort(mLensInfoAvailableFocalLengths);
            }
        }
        return mLensInfoAvailableFocalLengths;
    }

    private int[] mLensInfoAvailableOpticalStabilization = null;

    private float[] mLensInfoHorizontalViewAngles = null;

    // Maps an image aspect ratio to its index in the view angle table, or -1 if unsupported.
    private int getViewAngleIndex(float imageRatio) {
        // Each ratio matches within an absolute 0.02, e.g. 1.78 hits 16/9 (about 1.7778). The five
        // targets lie far enough apart that no input matches two; the closest pair, 37/18 (about
        // 2.056) and 19/9 (about 2.111), differ by about 0.056.
        if(Math.abs(imageRatio - (16f/9f)) < 0.02f) {
            return 0;
        }
        else if(Math.abs(imageRatio - (4f/3f)) < 0.02f) {
            return 1;
        }
        else if(Math.abs(imageRatio - (1/1f)) < 0.02f) {
            return 2;
        }
        else if(Math.abs(imageRatio - (37f/18f)) < 0.02f) {
            return 3;
        }
        else if(Math.abs(imageRatio - (19f/9f)) < 0.02f) {
            return 4;
        }
        return -1;
    }
    public float getSamsungLensInfoHorizontalViewAngle(float imageRatio) {

        int index = getViewAngleIndex(imageRatio);
        if(index < 0){
            CLog.e(TAG, "getSamsungLensInfoHorizontalViewAngle is fail - imageRatio %.3f is not supported", imageRatio);
            return 0.0f;
        }

        // The vendor table is read once and cached. If the key is absent, 0.0f is returned and the
        // read is retried on the next call.
        if (mLensInfoHorizontalViewAngles == null) {
            mLensInfoHorizontalViewAngles = SemCameraCharacteristics.get(mCameraCharacteristics,
                    SemCameraCharacteristics.LENS_INFO_HORIZONTAL_VIEW_ANGLES);
        }
        return mLensInfoHorizontalViewAngles == null ? 0.0f : mLensInfoHorizontalViewAngles[index];
    }

    public float getSamsungLensInfoVerticalViewAngle(float imageRatio) {

        int index = getViewAngleIndex(imageRatio);
        if(index < 0){
            CLog.e(TAG, "getSamsungLensInfoVerticalViewAngle is fail - imageRatio %.3f is not supported", imageRatio);
            return 0.0f;
        }
        SizeF sensorSize = getSensorInfoPhysicalSize();
        if(sensorSize == null) {
            CLog.e(TAG, "getSamsungLensInfoVerticalViewAngle is fail - SensorInfoPhysicalSize is null.");
            return 0.0f;
        }

        // sensorDegrees holds the sensor's width-to-height ratio, not an angle.
        float sensorDegrees = sensorSize.getWidth() / sensorSize.getHeight();
        float sensorHeight = sensorSize.getHeight();

        float referenceHeight = sensorHeight;

        // An image wider than the sensor by at least 0.02 uses the full width and a shorter band
        // of height. Example: a 4.8 x 3.6 mm sensor (ratio 1.333) at 16:9 (1.778) gives
        // referenceHeight 3.6 * 0.75 = 2.7 mm. Narrower or near-equal ratios keep the full sensor
        // height.
        if (imageRatio > sensorDegrees) {
            if(Math.abs(imageRatio - sensorDegrees) >= 0.02f){
                referenceHeight = (sensorDegrees / imageRatio) * sensorHeight;
            }
        }

        float[] focalLengths = getLensInfoAvailableFocalLengths();
        if (focalLengths.length < 1) {
            CLog.e(TAG, "getSamsungLensInfoVerticalViewAngle is fail - LensInfoAvailableFocalLengths is empty.");
            return 0.0f;
        }

        // Vertical angle is 2 * atan(referenceHeight / (2 * focal)), using the shortest focal
        // length. Example: 2.7 mm height with focal length 1.35 mm gives atan(1), so 90 degrees.
        return (float) Math.toDegrees((float) Math.atan(referenceHeight / (2 * focalLengths[0])) * 2.0f);
    }

    private int[] mSamsungLensInfoAvailableOpticalStabilizationOperationModes = null;

    private CamCapabilityContainer.FocusLensInfo mLensInfoFocusLensInfo = null;

    private Float mLensInfoMinimumFocusDistance = null;

    private Boolean mLensInfoVariableLensApertureAvailable = null;

    private float[] mLensPoseRotation = null;

    private SizeF mSensorInfoPhysicalSize = null;

    public SizeF getSensorInfoPhysicalSize() {
        // Cached only once non-null; an absent key returns null and is re-read next call.
        if (mSensorInfoPhysicalSize == null) {
            mSensorInfoPhysicalSize = mCameraCharacteristics.get(
                    CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
        }
        return mSensorInfoPhysicalSize;
    }

    private float[] mLensPoseTranslation = null;

    public float[] getLensInfoAvailableApertures(@Nullable String physicalCameraId) {
        CameraCharacteristics cameraCharacteristics = null;
        if (physicalCameraId != null) {
            cameraCharacteristics = mPhysicalCameraCharacteristicsMap.get(physicalCameraId);
        }
        if (cameraCharacteristics != null) {
            // The physical camera's array is returned as read, so it is neither sorted nor cached
            // and may be null. Only the logical fallback is sorted and never null.
            return cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES);
        } else {
            return getLensInfoAvailableApertures();
        }
    }

    public float getSamsungLensInfoFoV(@Nullable String physicalCameraId) {
        // A null id returns 0.0f instead of the logical value, while an unknown id falls back to
        // the logical camera's field of view.
        if (physicalCameraId == null) {
            return 0.0f;
        }

        CameraCharacteristics cameraCharacteristics = mPhysicalCameraCharacteristicsMap.get(physicalCameraId);
        if (cameraCharacteristics == null) {
            return getSamsungLensInfoFoV();
        }

        float[] focalLengths = SemCameraCharacteristics.get(cameraCharacteristics,
                CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
        SizeF sensorSize = SemCameraCharacteristics.get(cameraCharacteristics,
                CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
        if (focalLengths == null || focalLengths.length < 1 || sensorSize == null) {
            return 0.0f;
        }
        float diagonal = (float) Math.sqrt(sensorSize.getWidth() * sensorSize.getWidth()
                + sensorSize.getHeight() * sensorSize.getHeight());
        return 2f * (float) Math.toDegrees(Math.atan(diagonal / (2f * focalLengths[0])));
    }
}
