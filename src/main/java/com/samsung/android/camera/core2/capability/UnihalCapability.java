/*
 * Reads the vendor binning-size array from the logical camera's characteristics once and exposes
 * it as a list, substituting an empty list when the key is absent.
 */
package com.samsung.android.camera.core2.capability;

import android.hardware.camera2.CameraCharacteristics;
import android.util.Size;

import androidx.annotation.NonNull;

import com.samsung.android.camera.core2.local.vendorkey.SemCameraCharacteristics;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class UnihalCapability {
    private final CameraCharacteristics mCameraCharacteristics;
    private final Map<String, CameraCharacteristics> mPhysicalCameraCharacteristicsMap;

    public UnihalCapability(@NonNull CameraCharacteristics cameraCharacteristics,
                            @NonNull Map<String, CameraCharacteristics> physicalCameraCharacteristicsMap) {
        mCameraCharacteristics = cameraCharacteristics;
        mPhysicalCameraCharacteristicsMap = physicalCameraCharacteristicsMap;
    }

    private List<Size> mSamsungUnihalBinningSizes = null;

    /**
     * @return the binning sizes the camera supports
     */
    @NonNull
    public List<Size> getSamsungUnihalBinningSizes() {
        if (mSamsungUnihalBinningSizes == null) {
            // Because an absent key is cached as an empty list, the vendor key is read at most
            // once.
            Size[] binningSizes = SemCameraCharacteristics.get(mCameraCharacteristics,
                    SemCameraCharacteristics.UNIHAL_BINNING_SIZE);
            if (binningSizes == null) {
                mSamsungUnihalBinningSizes = Collections.emptyList();
            } else {
                // Arrays.asList gives a fixed-size view backed by binningSizes: add or remove
                // throws UnsupportedOperationException, while set writes through to the array.
                mSamsungUnihalBinningSizes = Arrays.asList(binningSizes);
            }
        }
        return mSamsungUnihalBinningSizes;
    }

    private int[] mSamsungUnihalStatisticsBeautyAvailableFaceDetectModes = null;
}
