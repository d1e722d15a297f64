/*
 * Reads static camera characteristics on demand and caches them in fields, so each lookup normally
 * runs once per instance. Each getter checks whether its field is still null, queries the wrapped
 * CameraCharacteristics, either through the standard key or through SemCameraCharacteristics
 * vendor keys, stores the result and returns it. Some getters replace a missing value with an
 * empty list or FALSE, so they never return null. Others keep null, and those query again on every
 * call until a value appears. Derived values, such as partial-result availability and session key
 * names, are built on top of other getters rather than read directly.
 */
package com.samsung.android.camera.core2.capability;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;

import com.samsung.android.camera.core2.local.vendorkey.SemCameraCharacteristics;
import com.samsung.android.camera.core2.util.ArrayUtils;
import com.samsung.android.camera.core2.util.CLog;

import app.ar.drawing.CaptureStrings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Contains base static camera characteristics.
 */
public class Capability {

    /**
     * Log tag used when reading the vendor session keys fails.
     */
    private static final CLog.Tag TAG = new CLog.Tag(Capability.class.getSimpleName());

    private final CameraCharacteristics mCameraCharacteristics;
    /**
     * Read once in the constructor and may be null when the key is absent; getRawPictureSizes
     * checks for that before using it.
     */
    private final StreamConfigurationMap mStreamConfigurationMap;

    /**
     * Each of these fields stays null until its getter first runs, and a null field means "not yet
     * read".
     */
    private Boolean mFlashInfoAvailable = null;
    private Integer mInfoSupportedHardwareLevel = null;
    private List<Size> mRawPictureSizes = null;
    private int[] mRawSensorInfo = null;
    private int[] mNoiseReductionAvailableNoiseReductionModes = null;
    private Integer mReprocessMaxCaptureStall = null;
    private Integer mRequestMaxNumInputStreams = null;
    private Integer mRequestMaxNumOutputProc = null;
    private Integer mRequestMaxNumOutputProcStalling = null;
    private Integer mRequestMaxNumOutputRaw = null;
    private Boolean mRequestPartialResultAvailable = null;
    private Integer mRequestPartialResultCount = null;
    private Byte mRequestPipelineMaxDepth = null;
    private byte[] mSamsungJpegIccProfile = null;
    private byte[] mSamsungLogicalMultiCameraDualCalibration = null;
    private String mSamsungLogicalMultiCameraMainPhysicalId = null;
    private String[] mSamsungLogicalMultiCameraPhysicalDevices = null;
    private List<Size> mJpegAvailableThumbnailSizes = null;
    private List<String> mAvailableSamsungSessionKeyNames;
    private List<CaptureRequest.Key<?>> mAvailableSamsungSessionKeys;

    public Capability(CameraCharacteristics characteristics) {
        mCameraCharacteristics = characteristics;
        mStreamConfigurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
    }

    /**
     * Builds the name list once from getAvailableSamsungSessionKeys, in the same order as the
     * keys; an empty key list gives an empty name list, never null.
     */
    public List<String> getAvailableSamsungSessionKeyNames() {
        if (mAvailableSamsungSessionKeyNames == null) {
            ArrayList<String> names = new ArrayList<>();
            List<CaptureRequest.Key<?>> sessionKeys = getAvailableSamsungSessionKeys();
            for (CaptureRequest.Key<?> key : sessionKeys) {
                names.add(key.getName());
            }

            mAvailableSamsungSessionKeyNames = names;
        }
        return mAvailableSamsungSessionKeyNames;
    }

    /**
     * Any exception from the vendor lookup is logged and swallowed, and a null result becomes an
     * empty list. The field is then non-null, so a failed lookup is not retried on later calls.
     */
    private List<CaptureRequest.Key<?>> getAvailableSamsungSessionKeys() {
        if (mAvailableSamsungSessionKeys == null) {
            try {
                mAvailableSamsungSessionKeys = SemCameraCharacteristics.getAvailableSessionKeys(mCameraCharacteristics);
            } catch (Exception e) {
                CaptureStrings.logError("getAvailableSamsungSessionKeys err", e, TAG);
            }

            if (mAvailableSamsungSessionKeys == null) {
                mAvailableSamsungSessionKeys = Collections.emptyList();
            }
        }
        return mAvailableSamsungSessionKeys;
    }

    /**
     * Prefers the vendor thumbnail-size key and falls back to the standard key only when the
     * vendor value is null. Both arrays are sorted with ArrayUtils.sortSizeArray before wrapping,
     * and missing data gives an empty list.
     */
    public List<Size> getJpegAvailableThumbnailSizes() {
        if (mJpegAvailableThumbnailSizes == null) {
            Size[] samsungSizes = SemCameraCharacteristics.get(mCameraCharacteristics,
                    SemCameraCharacteristics.JPEG_AVAILABLE_THUMBNAIL_SIZES);
            if (samsungSizes == null) {
                Size[] sizes = mCameraCharacteristics.get(CameraCharacteristics.JPEG_AVAILABLE_THUMBNAIL_SIZES);
                if (sizes == null) {
                    mJpegAvailableThumbnailSizes = Collections.emptyList();
                } else {
                    // Arrays.asList returns a fixed-size list backed by the sorted array, so
                    // callers cannot add or remove entries.
                    mJpegAvailableThumbnailSizes = Arrays.asList(ArrayUtils.sortSizeArray(sizes, 0));
                }
            } else {
                mJpegAvailableThumbnailSizes = Arrays.asList(ArrayUtils.sortSizeArray(samsungSizes, 0));
            }
        }
        return mJpegAvailableThumbnailSizes;
    }

    public List<Size> getRawPictureSizes() {
        if (mRawPictureSizes == null) {
            // A null stream configuration map, or a null result from getOutputSizes (Optional.map
            // turns that into an empty Optional), both end up as an empty array, so the cached
            // list is never null.
            Size[] sizes = Optional.ofNullable(mStreamConfigurationMap).map(Capability::queryRawOutputSizes).orElse(new Size[] {});
            mRawPictureSizes = Arrays.asList(ArrayUtils.sortSizeArray(sizes, 0));
        }
        return mRawPictureSizes;
    }

    private static Size[] queryRawOutputSizes(StreamConfigurationMap map) {
        return map.getOutputSizes(ImageFormat.RAW_SENSOR);
    }

    /**
     * Returned unconverted; if the vendor key is absent the field stays null and the lookup
     * repeats on the next call.
     */
    public int[] getRawSensorInfo() {
        if (mRawSensorInfo == null) {
            mRawSensorInfo = SemCameraCharacteristics.get(mCameraCharacteristics,
                    SemCameraCharacteristics.SCALER_RAW_SENSOR_INFO);
        }
        return mRawSensorInfo;
    }

    /**
     * The field is set to FALSE before the count is checked, so a missing count still yields a
     * non-null FALSE. With a count of 1 the result stays false, and with a count of 3
     * setPartialResultAvailable sets it to true.
     */
    public Boolean getRequestPartialResultAvailable() {
        if (mRequestPartialResultAvailable == null) {
            mRequestPartialResultAvailable = Boolean.FALSE;
            Optional.ofNullable(getRequestPartialResultCount()).ifPresent(i -> setPartialResultAvailable(i));
        }
        return mRequestPartialResultAvailable;
    }

    private void setPartialResultAvailable(Integer partialResultCount) {
        // Only counts above 1 mean results arrive in parts; a count of exactly 1 is a single
        // complete result.
        mRequestPartialResultAvailable = partialResultCount > 1;
    }

    /**
     * May return null when the key is absent, and then the read repeats on each call.
     */
    public Integer getRequestPartialResultCount() {
        if (mRequestPartialResultCount == null) {
            mRequestPartialResultCount = mCameraCharacteristics.get(CameraCharacteristics.REQUEST_PARTIAL_RESULT_COUNT);
        }
        return mRequestPartialResultCount;
    }

    /**
     * The cached array itself is returned, so a caller that writes into it changes what later
     * callers see.
     */
    public byte[] getSamsungJpegIccProfile() {
        if (mSamsungJpegIccProfile == null) {
            mSamsungJpegIccProfile = SemCameraCharacteristics.get(mCameraCharacteristics,
                    SemCameraCharacteristics.JPEG_ICC_PROFILE);
        }
        return mSamsungJpegIccProfile;
    }

    public byte[] getSamsungLogicalMultiCameraDualCalibration() {
        if (mSamsungLogicalMultiCameraDualCalibration == null) {
            mSamsungLogicalMultiCameraDualCalibration = SemCameraCharacteristics.get(mCameraCharacteristics,
                    SemCameraCharacteristics.LOGICAL_MULTI_CAMERA_DUAL_CALIBRATION);
        }
        return mSamsungLogicalMultiCameraDualCalibration;
    }

    /**
     * Stays null when the key is absent, which causes a fresh lookup on the next call.
     */
    public String getSamsungLogicalMultiCameraMainPhysicalId() {
        if (mSamsungLogicalMultiCameraMainPhysicalId == null) {
            mSamsungLogicalMultiCameraMainPhysicalId = SemCameraCharacteristics.get(mCameraCharacteristics,
                    SemCameraCharacteristics.LOGICAL_MULTI_CAMERA_MAIN_PHYSICAL_ID);
        }
        return mSamsungLogicalMultiCameraMainPhysicalId;
    }
}
