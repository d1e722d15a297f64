/*
 * Builds lists of depth-stream sizes for a requested format, from either the logical camera's
 * characteristics or a physical camera's characteristics looked up by id, and returns a physical
 * camera's depth calibration bytes. Both size methods unmarshal the vendor depth configuration
 * array into StreamConfig entries, keep the distinct sizes whose format matches, and pass them
 * through ArrayUtils.sortSizeList. Only the logical-camera result is cached, per format. A missing
 * id, unknown id or absent key gives an empty list or null rather than an exception.
 */
package com.samsung.android.camera.core2.capability;

import android.hardware.camera2.CameraCharacteristics;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.camera.core2.CamCapabilityContainer.StreamConfig;
import com.samsung.android.camera.core2.local.vendorkey.SemCameraCharacteristics;
import com.samsung.android.camera.core2.util.ArrayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DepthCapability {
    private final CameraCharacteristics mCameraCharacteristics;
    private final Map<String, CameraCharacteristics> mPhysicalCameraCharacteristicsMap;

    /**
     * Per-format cache for the logical camera. Two threads missing the same format at once may
     * both compute and put, and the later put replaces the earlier.
     */
    private final Map<Integer, List<Size>> mSamsungDepthAvailableDepthSizes = new ConcurrentHashMap<>();

    public DepthCapability(@NonNull CameraCharacteristics cameraCharacteristics,
                           @NonNull Map<String, CameraCharacteristics> physicalCameraCharacteristicsMap) {
        mCameraCharacteristics = cameraCharacteristics;
        mPhysicalCameraCharacteristicsMap = physicalCameraCharacteristicsMap;
    }

    @NonNull
    public List<Size> getSamsungDepthAvailableDepthSizes(int depthFormat) {
        // An empty list is cached as well, so a format with no matching configurations is not
        // looked up again.
        List<Size> availableDepthSizes = mSamsungDepthAvailableDepthSizes.get(depthFormat);
        if (availableDepthSizes == null) {
            int[] configSet = SemCameraCharacteristics.get(mCameraCharacteristics,
                    SemCameraCharacteristics.DEPTH_AVAILABLE_DEPTH_STREAM_CONFIGURATIONS);
            if (configSet != null) {
                List<StreamConfig> streamConfigList = StreamConfig.unMarshal(configSet, true);
                // A set keeps one entry when the same size appears in several configurations of
                // the requested format.
                Set<Size> availableDepthSizeSet = new HashSet<>();
                for (StreamConfig streamConfig : streamConfigList) {
                    if (streamConfig.getFormat() == depthFormat) {
                        availableDepthSizeSet.add(streamConfig.getSize());
                    }
                }
                // Made unmodifiable because the same cached instance is handed to every caller.
                availableDepthSizes = Collections.unmodifiableList(ArrayUtils.sortSizeList(
                                                new ArrayList<>(availableDepthSizeSet), 0));
            } else {
                availableDepthSizes = Collections.emptyList();
            }
            mSamsungDepthAvailableDepthSizes.put(depthFormat, availableDepthSizes);
        }
        return availableDepthSizes;
    }

    @Nullable
    public byte[] getSamsungDepthCalibration(@Nullable String physicalCameraId) {
        // There is no fallback to the logical camera: a null or unknown id returns null.
        if (physicalCameraId == null) {
            return null;
        }

        CameraCharacteristics physicalCameraCharacteristics = mPhysicalCameraCharacteristicsMap.get(physicalCameraId);
        if (physicalCameraCharacteristics == null) {
            return null;
        }

        return SemCameraCharacteristics.get(physicalCameraCharacteristics, SemCameraCharacteristics.DEPTH_CALIBRATION);
    }

    @NonNull
    public List<Size> getSamsungDepthAvailableDepthSizes(@Nullable String physicalCameraId, int depthFormat) {
        // Unlike the single-argument overload, this result is recomputed on every call, and an
        // unknown id gives an empty list instead of the logical camera's sizes.
        CameraCharacteristics physicalCameraCharacteristics = null;
        if (physicalCameraId != null) {
            physicalCameraCharacteristics = mPhysicalCameraCharacteristicsMap.get(physicalCameraId);
        }

        if (physicalCameraCharacteristics == null) {
            return Collections.emptyList();
        }

        List<Size> availableDepthSizes;
        int[] configSet = SemCameraCharacteristics.get(physicalCameraCharacteristics,
                SemCameraCharacteristics.DEPTH_AVAILABLE_DEPTH_STREAM_CONFIGURATIONS);
        if (configSet != null) {
            List<StreamConfig> streamConfigList = StreamConfig.unMarshal(configSet, true);
            Set<Size> availableDepthSizeSet = new HashSet<>();
            for (StreamConfig streamConfig : streamConfigList) {
                if (streamConfig.getFormat() == depthFormat) {
                    availableDepthSizeSet.add(streamConfig.getSize());
                }
            }
            availableDepthSizes = Collections.unmodifiableList(ArrayUtils.sortSizeList(
                    new ArrayList<>(availableDepthSizeSet), 0));
        } else {
            availableDepthSizes = Collections.emptyList();
        }
        return availableDepthSizes;
    }

    private Boolean mDepthDepthIsExclusive = null;

    private byte[] mSamsungDepthCalibration = null;
}
