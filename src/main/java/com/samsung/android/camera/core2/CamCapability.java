/*
 * Wraps the camera2 characteristics of one camera id and answers capability queries for it. The
 * constructor loads the characteristics of the given id and, when that camera reports the logical
 * multi-camera capability, the characteristics of each physical id into a shared map. It then
 * passes both to a set of per-area helper objects. Most public getters forward to one of those
 * helpers, while a few pick a full or crop variant by sensorCropMode and fall back to the default
 * value. The capability array, the logical multi-camera flag, the sensor names and the rear dual
 * calibration are computed on first request and kept in fields, so construction must complete
 * before any getter runs.
 */
package com.samsung.android.camera.core2;

import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.BlackLevelPattern;
import android.hardware.camera2.params.ColorSpaceTransform;
import android.util.Range;
import android.util.Rational;
import android.util.Size;

import com.samsung.android.camera.core2.capability.Capability;
import com.samsung.android.camera.core2.capability.ControlCapability;
import com.samsung.android.camera.core2.capability.DepthCapability;
import com.samsung.android.camera.core2.capability.FeatureCapability;
import com.samsung.android.camera.core2.capability.LensCapability;
import com.samsung.android.camera.core2.capability.ScalerCapability;
import com.samsung.android.camera.core2.capability.SensorCapability;
import com.samsung.android.camera.core2.capability.UnihalCapability;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.local.vendorkey.SemCameraCharacteristics;
import com.samsung.android.camera.core2.util.ArrayUtils;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.sec.android.app.TraceWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CamCapability {
    /**
     * The tag includes the camera id, so log lines from several instances can be told apart.
     */
    private final CLog.Tag TAG;

    /**
     * After construction this is used only by getSamsungRearDualPortraitSecondDualCalibration, for
     * its late lookup of another camera id.
     */
    private final CameraManager mCameraManager;

    private final String mCameraId;

    /**
     * These are the characteristics of the id passed to the constructor. Every helper and every
     * lazily read field draws on them.
     */
    private final CameraCharacteristics mCameraCharacteristics;

    /**
     * These are the physical ids as the characteristics of the constructor's id report them. Their
     * own characteristics are loaded only when that camera advertises the logical multi-camera
     * capability.
     */
    private final Set<String> mPhysicalCameraIds;

    /**
     * Maps each physical id to its characteristics. It is filled completely in the constructor
     * before the helpers are created, and the same map object is handed to six of them, so all six
     * see every loaded physical camera.
     */
    private final Map<String, CameraCharacteristics> mPhysicalCameraCharacteristicsMap = new ConcurrentHashMap<>();

    private final Capability mCapability;

    private final FeatureCapability mFeatureCapability;

    private final ControlCapability mControlCapability;

    private final ScalerCapability mScalerCapability;

    private final SensorCapability mSensorCapability;

    private final LensCapability mLensCapability;

    private final DepthCapability mDepthCapability;

    private final UnihalCapability mUnihalCapability;

    /**
     * Null means the value has not been found or does not apply. While it stays null, every call
     * re-checks the conditions and may try the lookup again.
     */
    private byte[] mSamsungRearDualPortraitSecondDualCalibration = null;

    /**
     * These four fields are lazy caches in which null means "not computed yet". Once computed,
     * each holds a non-null value and is never recomputed.
     */
    private Boolean mCapabilityLogicalMultiCamera = null;
    private String[] mSamsungSensorInfoSensorName = null;
    private Map<String, String> mSamsungSensorInfoSensorNameMap = null;
    private int[] mRequestAvailableCapabilities = null;

    /**
     * A missing vendor key is turned into an empty array, so callers only need a length check and
     * never a null check. For example, getSamsungSensorInfoSensorName(String) tests length > 0
     * before reading element 0.
     */
    private String[] getSamsungSensorInfoSensorName() {
        if (null == mSamsungSensorInfoSensorName)
            mSamsungSensorInfoSensorName = Optional.ofNullable(SemCameraCharacteristics.get(mCameraCharacteristics, SemCameraCharacteristics.SENSOR_INFO_SENSOR_NAME)).orElse(new String[0]);
        return mSamsungSensorInfoSensorName;
    }

    /**
     * The no-argument getters read values for the logical camera. The overloads taking a physical
     * id further down pass that id to the same helper.
     */
    public Rational getControlAeCompensationStep() {
        return mControlCapability.getControlAeCompensationStep();
    }

    public float[] getLensInfoAvailableApertures() {
        return mLensCapability.getLensInfoAvailableApertures();
    }

    public List<Size> getSamsungDepthAvailableDepthSizes(int format) {
        return mDepthCapability.getSamsungDepthAvailableDepthSizes(format);
    }

    /**
     * When the sensor-crop or dynamic-FOV flag is set, mode 0 selects the full list and mode 1
     * selects the crop list. Objects.equals lets a null mode fail both tests without throwing. In
     * every other case, and when the chosen list is null or empty, the default JPEG list is
     * returned. For example, with crop available, mode 1 and an empty crop list, the result is the
     * default list. Both flags are unboxed by ||, so each must be non-null.
     */
    public List<Size> getSamsungScalerAvailableJpegPictureSizes(final Integer sensorCropMode) {
        List<Size> sizes = null;
        if (getSamsungFeatureSensorCropAvailable() || getSamsungFeatureDynamicFovAvailable()) {
            if (Objects.equals(sensorCropMode, 0)) {
                sizes = getSamsungScalerAvailableFullJpegPictureSizes();
            } else if (Objects.equals(sensorCropMode, 1)) {
                sizes = getSamsungScalerAvailableCropJpegPictureSizes();
            }
        }
        if (null == sizes || sizes.isEmpty()) {
            sizes = getSamsungScalerAvailableJpegPictureSizes();
        }
        return sizes;
    }

    /**
     * This uses the same mode selection as the JPEG overload above, but over the full and crop
     * preview lists, falling back to the default preview list.
     */
    public List<Size> getSamsungScalerAvailablePreviewSizes(final Integer sensorCropMode) {
        List<Size> sizes = null;
        if (getSamsungFeatureSensorCropAvailable() || getSamsungFeatureDynamicFovAvailable()) {
            if (Objects.equals(sensorCropMode, 0)) {
                sizes = getSamsungScalerAvailableFullPreviewSizes();
            } else if (Objects.equals(sensorCropMode, 1)) {
                sizes = getSamsungScalerAvailableCropPreviewSizes();
            }
        }
        if (null == sizes || sizes.isEmpty()) {
            sizes = getSamsungScalerAvailablePreviewSizes();
        }
        return sizes;
    }

    public Rect getSensorInfoActiveArraySize() {
        return mSensorCapability.getSensorInfoActiveArraySize();
    }

    public Integer getSensorInfoColorFilterArrangement() {
        return mSensorCapability.getSensorInfoColorFilterArrangement();
    }

    /**
     * The physical-id overloads hand the id to helpers that were built with the physical
     * characteristics map. How an id missing from that map is handled is decided inside those
     * helpers.
     */
    public Rational getControlAeCompensationStep(String physicalCameraId) {
        return mControlCapability.getControlAeCompensationStep(physicalCameraId);
    }

    public float[] getLensInfoAvailableApertures(String physicalCameraId) {
        return mLensCapability.getLensInfoAvailableApertures(physicalCameraId);
    }

    public List<Size> getSamsungDepthAvailableDepthSizes(String physicalCameraId, int format) {
        return mDepthCapability.getSamsungDepthAvailableDepthSizes(physicalCameraId, format);
    }

    /**
     * Unlike the size lists, only a null Rect triggers the fallback, because a Rect has no
     * emptiness test here. For example, a mode of 2 matches neither branch, so the standard active
     * array size is returned.
     */
    public Rect getSensorInfoActiveArraySize(final Integer sensorCropMode) {
        Rect rect = null;
        if (getSamsungFeatureSensorCropAvailable() || getSamsungFeatureDynamicFovAvailable()) {
            if (Objects.equals(sensorCropMode, 0)) {
                rect = getSamsungSensorInfoFullActiveArraySize();
            } else if (Objects.equals(sensorCropMode, 1)) {
                rect = getSamsungSensorInfoCropActiveArraySize();
            }
        }
        if (null == rect) {
            rect = getSensorInfoActiveArraySize();
        }
        return rect;
    }

    public Integer getSensorInfoColorFilterArrangement(String physicalCameraId) {
        return mSensorCapability.getSensorInfoColorFilterArrangement(physicalCameraId);
    }

    /**
     * On the first call this builds a map from id to the first element of each sensor-name array,
     * and every later call only reads that map. For a logical multi-camera the keys are the
     * physical ids; otherwise the only possible key is this camera's own id, so any other id
     * returns null. An id whose name array is missing or empty gets no entry, and looking it up
     * returns null.
     */
    public String getSamsungSensorInfoSensorName(String physicalCameraId) {
        if (null == mSamsungSensorInfoSensorNameMap) {
            HashMap<String, String> map = new HashMap<>();
            // This depends on the flag computed in the constructor, so the map and the physical
            // characteristics map follow the same branch.
            if (getCapabilityLogicalMultiCamera()) {
                for (String physicalId : mPhysicalCameraIds) {
                    // Each physical id was loaded into this map in the constructor under the same
                    // flag, so the lookup finds the stored characteristics.
                    CameraCharacteristics characteristics = mPhysicalCameraCharacteristicsMap.get(physicalId);
                    String[] strings = SemCameraCharacteristics.get(characteristics, SemCameraCharacteristics.SENSOR_INFO_SENSOR_NAME);
                    if (strings != null && strings.length > 0) {
                        map.put(physicalId, strings[0]);
                    }
                }
            } else {
                // Uses the cached array, which is never null, so only its length needs checking.
                String[] strings = getSamsungSensorInfoSensorName();
                if (strings.length > 0) {
                    map.put(mCameraId, strings[0]);
                }
            }
            // The map is assigned only after it is fully built, so a caller never sees a partly
            // filled map through this field.
            mSamsungSensorInfoSensorNameMap = map;
        }
        return mSamsungSensorInfoSensorNameMap.get(physicalCameraId);
    }

    public List<Size> getSamsungScalerAvailableJpegPictureSizes() {
        return mScalerCapability.getSamsungScalerAvailableJpegPictureSizes();
    }

    public List<Size> getSamsungScalerAvailablePreviewSizes() {
        return mScalerCapability.getSamsungScalerAvailablePreviewSizes();
    }

    /**
     * Rejects a null manager or id through ConditionChecker before any camera access. It wraps
     * CameraAccessException and SecurityException into CamAccessException, so a failure on the
     * main id or on any physical id aborts construction.
     */
    public CamCapability(CameraManager cameraManager, String cameraId) throws CamAccessException {
        TraceWrapper.traceBegin("CreateCamCapability");
        this.TAG = new CLog.Tag("CamCapability-" + cameraId);
        CLog.i(TAG, "[CAMFWKPI] CamCapability E - " + cameraId);
        // Start time for the elapsed-milliseconds value logged at the end of the constructor.
        long pref = System.currentTimeMillis();
        ConditionChecker.checkNotNull(cameraManager, "cameraManager");
        ConditionChecker.checkNotNull(cameraId, "cameraId");
        mCameraId = cameraId;
        mCameraManager = cameraManager;
        try {
            mCameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
            CLog.i(TAG, "CamCapability - getCameraCharacteristics is done");
            // The set must be read before the loop below, which iterates it to load each physical
            // camera.
            mPhysicalCameraIds = mCameraCharacteristics.getPhysicalCameraIds();
            // getCapabilityLogicalMultiCamera reads only mCameraCharacteristics, which is assigned
            // just above, so it can run here. This call also fills the cached flag used by later
            // calls.
            if (getCapabilityLogicalMultiCamera()) {
                for (String physicalId : mPhysicalCameraIds) {
                    // Every physical id from the set is fetched from the manager. An exception
                    // from any one of them propagates to the catch blocks below.
                    CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(physicalId);
                    mPhysicalCameraCharacteristicsMap.put(physicalId, characteristics);
                }
            }

            // The helpers are created only after the physical map is complete. Capability and
            // FeatureCapability take the logical characteristics alone, while the other six also
            // receive the physical map.
            mCapability = new Capability(mCameraCharacteristics);
            mFeatureCapability = new FeatureCapability(mCameraCharacteristics);
            mControlCapability = new ControlCapability(mCameraCharacteristics, mPhysicalCameraCharacteristicsMap);
            mScalerCapability = new ScalerCapability(mCameraCharacteristics, mPhysicalCameraCharacteristicsMap);
            mSensorCapability = new SensorCapability(mCameraCharacteristics, mPhysicalCameraCharacteristicsMap);
            mLensCapability = new LensCapability(mCameraCharacteristics, mPhysicalCameraCharacteristicsMap);
            mDepthCapability = new DepthCapability(mCameraCharacteristics, mPhysicalCameraCharacteristicsMap);
            mUnihalCapability = new UnihalCapability(mCameraCharacteristics, mPhysicalCameraCharacteristicsMap);
            TraceWrapper.traceEnd();
        } catch (CameraAccessException e) {
            throw new CamAccessException(e);
        } catch (SecurityException e) {
            throw new CamAccessException(e);
        }
        // Logs the total time since the constructor started, for example 35 ms if the start was 35
        // ms before this line.
        CLog.i(TAG, "[CAMFWKPI] CamCapability X - %s - %d ms", cameraId, (System.currentTimeMillis() - pref));
    }

    /**
     * Each of these private crop and full getters is called only from the sensorCropMode overloads
     * above, which add the feature-flag check and the fallback.
     */
    private List<Size> getSamsungScalerAvailableCropJpegPictureSizes() {
        return mScalerCapability.getSamsungScalerAvailableCropJpegPictureSizes();
    }

    private List<Size> getSamsungScalerAvailableCropPreviewSizes() {
        return mScalerCapability.getSamsungScalerAvailableCropPreviewSizes();
    }

    private List<Size> getSamsungScalerAvailableFullJpegPictureSizes() {
        return mScalerCapability.getSamsungScalerAvailableFullJpegPictureSizes();
    }

    private List<Size> getSamsungScalerAvailableFullPreviewSizes() {
        return mScalerCapability.getSamsungScalerAvailableFullPreviewSizes();
    }

    private Rect getSamsungSensorInfoCropActiveArraySize() {
        return mSensorCapability.getSamsungSensorInfoCropActiveArraySize();
    }

    private Rect getSamsungSensorInfoFullActiveArraySize() {
        return mSensorCapability.getSamsungSensorInfoFullActiveArraySize();
    }

    /**
     * Capability was built from the logical camera's characteristics only, so its values carry no
     * physical-id variant here.
     */
    public List<String> getAvailableSamsungSessionKeyNames() {
        return mCapability.getAvailableSamsungSessionKeyNames();
    }

    /**
     * Every call logs at verbose level before returning the id given to the constructor.
     */
    public String getCameraId() {
        CLog.v(TAG, "getCameraId : " + mCameraId);
        return mCameraId;
    }

    /**
     * Computed once from the cached capability array. It is true only when that array contains
     * REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA, so a missing key, which yields an empty
     * array, gives false.
     */
    public Boolean getCapabilityLogicalMultiCamera() {
        if (null == mCapabilityLogicalMultiCamera) {
            mCapabilityLogicalMultiCamera = ArrayUtils.contains(getRequestAvailableCapabilities(), CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA);
        }
        return mCapabilityLogicalMultiCamera;
    }

    public int[] getControlAfAvailableModes() {
        return mControlCapability.getControlAfAvailableModes();
    }

    public List<Size> getJpegAvailableThumbnailSizes() {
        return mCapability.getJpegAvailableThumbnailSizes();
    }

    public Integer getLensFacing() {
        return mLensCapability.getLensFacing();
    }

    /**
     * Logs at verbose level and returns the stored set object itself.
     */
    public Set<String> getPhysicalCameraIds() {
        CLog.v(TAG, "getPhysicalCameraIds : " + mPhysicalCameraIds);
        return mPhysicalCameraIds;
    }

    public List<Size> getRawPictureSizes() {
        return mCapability.getRawPictureSizes();
    }

    public int[] getRawSensorInfo() {
        return mCapability.getRawSensorInfo();
    }

    /**
     * Read once from the logical characteristics. A missing key becomes an empty int[], so
     * getCapabilityLogicalMultiCamera always passes a non-null array to ArrayUtils.contains. The
     * cached array itself is returned, so any change a caller makes to it is seen by later calls,
     * including the multi-camera check if that has not run yet.
     */
    public int[] getRequestAvailableCapabilities() {
        if (null == mRequestAvailableCapabilities) {
            mRequestAvailableCapabilities = mCameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
            mRequestAvailableCapabilities = Optional.ofNullable(mRequestAvailableCapabilities).orElse(new int[0]);
        }
        return mRequestAvailableCapabilities;
    }

    public Boolean getRequestPartialResultAvailable() {
        return mCapability.getRequestPartialResultAvailable();
    }

    /**
     * The control getters below forward to ControlCapability, which was also given the physical
     * characteristics map.
     */
    public int[] getSamsungControlAvailableHalFrcFps() {
        return mControlCapability.getSamsungControlAvailableHalFrcFps();
    }

    public Integer getSamsungControlAvailableSMPreviewCallbackStreamFps() {
        return mControlCapability.getSamsungControlAvailableSMPreviewCallbackStreamFps();
    }

    public int[] getSamsungControlColorSpaceAvailableModes() {
        return mControlCapability.getSamsungControlColorSpaceAvailableModes();
    }

    public List<Range<Integer>> getSamsungControlEffectAeAvailableTargetFpsRanges() {
        return mControlCapability.getSamsungControlEffectAeAvailableTargetFpsRanges();
    }

    public Boolean getSamsungControlLiveHdrAvailable() {
        return mControlCapability.getSamsungControlLiveHdrAvailable();
    }

    public Boolean getSamsungControlPafAvailable() {
        return mControlCapability.getSamsungControlPafAvailable();
    }

    public CamCapabilityContainer.SpecialFunctionsFpsRange getSamsungControlSMPreviewAvailableFpsRange() {
        return mControlCapability.getSamsungControlSMPreviewAvailableFpsRange();
    }

    /**
     * The depth calibration is looked up by physical id inside DepthCapability.
     */
    public byte[] getSamsungDepthCalibration(String physicalCameraId) {
        return mDepthCapability.getSamsungDepthCalibration(physicalCameraId);
    }

    /**
     * The feature flags from here to the end of the feature group come from FeatureCapability,
     * which holds only the logical camera's characteristics, so none of them has a physical-id
     * overload.
     */
    public Boolean getSamsungFeature3aExtraInfoAvailable() {
        return mFeatureCapability.getSamsungFeature3aExtraInfoAvailable();
    }

    public Boolean getSamsungFeatureActionShotResultAvailable() {
        return mFeatureCapability.getSamsungFeatureActionShotResultAvailable();
    }

    public Boolean getSamsungFeatureAePriorityModeAvailable() {
        return mFeatureCapability.getSamsungFeatureAePriorityModeAvailable();
    }

    public Boolean getSamsungFeatureAutoFramingAvailable() {
        return mFeatureCapability.getSamsungFeatureAutoFramingAvailable();
    }

    public Boolean getSamsungFeatureBeautyPreviewInHal() {
        return mFeatureCapability.getSamsungFeatureBeautyPreviewInHal();
    }

    public Boolean getSamsungFeatureBokehAvailable() {
        return mFeatureCapability.getSamsungFeatureBokehAvailable();
    }

    public Boolean getSamsungFeatureBokehNightAvailable() {
        return mFeatureCapability.getSamsungFeatureBokehNightAvailable();
    }

    public Boolean getSamsungFeatureBokehRelightAvailable() {
        return mFeatureCapability.getSamsungFeatureBokehRelightAvailable();
    }

    public Boolean getSamsungFeatureBokehSpecialEffectAvailable() {
        return mFeatureCapability.getSamsungFeatureBokehSpecialEffectAvailable();
    }

    public Boolean getSamsungFeatureChsDisablePreviewCb() {
        return mFeatureCapability.getSamsungFeatureChsDisablePreviewCb();
    }

    public Boolean getSamsungFeatureDocumentDetectionInHal() {
        return mFeatureCapability.getSamsungFeatureDocumentDetectionInHal();
    }

    public Boolean getSamsungFeatureDsInfoSupportPartialResult() {
        return mFeatureCapability.getSamsungFeatureDsInfoSupportPartialResult();
    }

    public Boolean getSamsungFeatureDualZoomAvailable() {
        return mFeatureCapability.getSamsungFeatureDualZoomAvailable();
    }

    /**
     * Besides being public, this flag is one of the two that enable the sensorCropMode selection
     * in the size and active-array getters above.
     */
    public Boolean getSamsungFeatureDynamicFovAvailable() {
        return mFeatureCapability.getSamsungFeatureDynamicFovAvailable();
    }

    public Boolean getSamsungFeatureDynamicShotDeviceInfoAvailable() {
        return mFeatureCapability.getSamsungFeatureDynamicShotDeviceInfoAvailable();
    }

    public Boolean getSamsungFeatureDynamicShotInfoAvailable() {
        return mFeatureCapability.getSamsungFeatureDynamicShotInfoAvailable();
    }

    public Boolean getSamsungFeatureEventFinderAvailable() {
        return mFeatureCapability.getSamsungFeatureEventFinderAvailable();
    }

    public Boolean getSamsungFeatureExtendedAfInfo() {
        return mFeatureCapability.getSamsungFeatureExtendedAfInfo();
    }

    public Boolean getSamsungFeatureFoldable() {
        return mFeatureCapability.getSamsungFeatureFoldable();
    }

    public Boolean getSamsungFeatureFrcSsmAvailable() {
        return mFeatureCapability.getSamsungFeatureFrcSsmAvailable();
    }

    public Boolean getSamsungFeatureHandGestureAvailable() {
        return mFeatureCapability.getSamsungFeatureHandGestureAvailable();
    }

    public Boolean getSamsungFeatureLensSuggestionAvailable() {
        return mFeatureCapability.getSamsungFeatureLensSuggestionAvailable();
    }

    public Boolean getSamsungFeatureMaxRawSizeOnly() {
        return mFeatureCapability.getSamsungFeatureMaxRawSizeOnly();
    }

    public Boolean getSamsungFeatureNaturalBlurAvailable() {
        return mFeatureCapability.getSamsungFeatureNaturalBlurAvailable();
    }

    public Boolean getSamsungFeatureNeedRecordPreAlloc() {
        return mFeatureCapability.getSamsungFeatureNeedRecordPreAlloc();
    }

    public Boolean getSamsungFeatureNoFirstSetParam() {
        return mFeatureCapability.getSamsungFeatureNoFirstSetParam();
    }

    public Boolean getSamsungFeatureObjectDetectorAvailable() {
        return mFeatureCapability.getSamsungFeatureObjectDetectorAvailable();
    }

    public Boolean getSamsungFeaturePersonalPresetAvailable() {
        return mFeatureCapability.getSamsungFeaturePersonalPresetAvailable();
    }

    public Boolean getSamsungFeaturePetDetectionInfoAvailable() {
        return mFeatureCapability.getSamsungFeaturePetDetectionInfoAvailable();
    }

    public Boolean getSamsungFeatureQrCodeDetectionInHal() {
        return mFeatureCapability.getSamsungFeatureQrCodeDetectionInHal();
    }

    public Boolean getSamsungFeatureRapidMomentScore() {
        return mFeatureCapability.getSamsungFeatureRapidMomentScore();
    }

    public Boolean getSamsungFeatureRawSuperResolutionAvailable() {
        return mFeatureCapability.getSamsungFeatureRawSuperResolutionAvailable();
    }

    public Boolean getSamsungFeatureRunningPhysicalIdSupportPartialResult() {
        return mFeatureCapability.getSamsungFeatureRunningPhysicalIdSupportPartialResult();
    }

    public Boolean getSamsungFeatureSecondPictureConfigAvailable() {
        return mFeatureCapability.getSamsungFeatureSecondPictureConfigAvailable();
    }

    /**
     * The other flag that enables the full or crop selection. Its Boolean is unboxed there, as is
     * the dynamic-FOV flag.
     */
    public Boolean getSamsungFeatureSensorCropAvailable() {
        return mFeatureCapability.getSamsungFeatureSensorCropAvailable();
    }

    public Boolean getSamsungFeatureShutterNotiTimestampAvailable() {
        return mFeatureCapability.getSamsungFeatureShutterNotiTimestampAvailable();
    }

    public Boolean getSamsungFeatureShutterNotificationAvailable() {
        return mFeatureCapability.getSamsungFeatureShutterNotificationAvailable();
    }

    public Boolean getSamsungFeatureSingleBokehPreviewInHal() {
        return mFeatureCapability.getSamsungFeatureSingleBokehPreviewInHal();
    }

    public Boolean getSamsungFeatureSingleCamSupportMultiRawStream() {
        return mFeatureCapability.getSamsungFeatureSingleCamSupportMultiRawStream();
    }

    public Boolean getSamsungFeatureStillCaptureAnalysisAvailable() {
        return mFeatureCapability.getSamsungFeatureStillCaptureAnalysisAvailable();
    }

    /**
     * True when the device delivers the STP (single take photo) capture only as YUV, without JPEG.
     */
    public Boolean getSamsungFeatureStpSupportYuvCaptureOnly() {
        return mFeatureCapability.getSamsungFeatureStpSupportYuvCaptureOnly();
    }

    public Boolean getSamsungFeatureSubPreviewCbAvailable() {
        return mFeatureCapability.getSamsungFeatureSubPreviewCbAvailable();
    }

    public Boolean getSamsungFeatureSubPreviewCbUseRequestSampling() {
        return mFeatureCapability.getSamsungFeatureSubPreviewCbUseRequestSampling();
    }

    public Boolean getSamsungFeatureSunDetectionAvailable() {
        return mFeatureCapability.getSamsungFeatureSunDetectionAvailable();
    }

    public Boolean getSamsungFeatureSuperNightPPPAvailable() {
        return mFeatureCapability.getSamsungFeatureSuperNightPPPAvailable();
    }

    public Boolean getSamsungFeatureSuperNightShotAvailable() {
        return mFeatureCapability.getSamsungFeatureSuperNightShotAvailable();
    }

    public Boolean getSamsungFeatureSuperSlowMotionAvailable() {
        return mFeatureCapability.getSamsungFeatureSuperSlowMotionAvailable();
    }

    public Boolean getSamsungFeatureSupportLiteNightInAutoMode() {
        return mFeatureCapability.getSamsungFeatureSupportLiteNightInAutoMode();
    }

    public Boolean getSamsungFeatureSupportLiteNightInSelfieMode() {
        return mFeatureCapability.getSamsungFeatureSupportLiteNightInSelfieMode();
    }

    public Boolean getSamsungFeatureThirdPictureConfigAvailable() {
        return mFeatureCapability.getSamsungFeatureThirdPictureConfigAvailable();
    }

    public Boolean getSamsungFeatureUdcAvailable() {
        return mFeatureCapability.getSamsungFeatureUdcAvailable();
    }

    public Boolean getSamsungFeatureValidImageRegionPriority() {
        return mFeatureCapability.getSamsungFeatureValidImageRegionPriority();
    }

    public Boolean getSamsungFeatureVideoBeautySnapNotSupport() {
        return mFeatureCapability.getSamsungFeatureVideoBeautySnapNotSupport();
    }

    public Boolean getSamsungFeatureVideoBokehAvailable() {
        return mFeatureCapability.getSamsungFeatureVideoBokehAvailable();
    }

    public Boolean getSamsungFeatureVideoPreviewCb() {
        return mFeatureCapability.getSamsungFeatureVideoPreviewCb();
    }

    public Boolean getSamsungFeatureZoomLockAvailable() {
        return mFeatureCapability.getSamsungFeatureZoomLockAvailable();
    }

    /**
     * The ICC profile and the two logical multi-camera values below all come from Capability,
     * which was built from the logical characteristics alone.
     */
    public byte[] getSamsungJpegIccProfile() {
        return mCapability.getSamsungJpegIccProfile();
    }

    /**
     * The field of view is looked up per physical id in LensCapability. The two angle getters
     * below take a fov value from the caller and convert it inside LensCapability.
     */
    public float getSamsungLensInfoFoV(String physicalCameraId) {
        return mLensCapability.getSamsungLensInfoFoV(physicalCameraId);
    }

    public float getSamsungLensInfoHorizontalViewAngle(float fov) {
        return mLensCapability.getSamsungLensInfoHorizontalViewAngle(fov);
    }

    public float getSamsungLensInfoVerticalViewAngle(float fov) {
        return mLensCapability.getSamsungLensInfoVerticalViewAngle(fov);
    }

    public byte[] getSamsungLogicalMultiCameraDualCalibration() {
        return mCapability.getSamsungLogicalMultiCameraDualCalibration();
    }

    public String getSamsungLogicalMultiCameraMainPhysicalId() {
        return mCapability.getSamsungLogicalMultiCameraMainPhysicalId();
    }

    /**
     * The lookup is attempted only while the cache is null and the camera is a logical
     * multi-camera with dual zoom but without bokeh. All three flags are unboxed, so each must be
     * non-null. It reads the dual-calibration vendor key from another camera's characteristics.
     * Any exception, including an unknown id, leaves the cache null, so the lookup is tried again
     * on each later call until it yields a value.
     */
    public byte[] getSamsungRearDualPortraitSecondDualCalibration() {
        if (mSamsungRearDualPortraitSecondDualCalibration == null
                && getCapabilityLogicalMultiCamera() && getSamsungFeatureDualZoomAvailable() && !getSamsungFeatureBokehAvailable()) {
            try {
                // The id is built from the integer 23 rather than from mCameraId, and it is not
                // checked against mPhysicalCameraIds.
                CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(String.valueOf(23));
                mSamsungRearDualPortraitSecondDualCalibration = SemCameraCharacteristics.get(characteristics, SemCameraCharacteristics.LOGICAL_MULTI_CAMERA_DUAL_CALIBRATION);
            } catch (Exception e) {
                // ignore
            }
            // Only a successful lookup is logged, with this camera's id and the calibration length
            // in bytes.
            if (mSamsungRearDualPortraitSecondDualCalibration != null) {
                CLog.i(TAG, "getSamsungRearDualPortraitSecondDualCalibration %s %d", mCameraId, mSamsungRearDualPortraitSecondDualCalibration.length);
            }
        }
        return mSamsungRearDualPortraitSecondDualCalibration;
    }

    /**
     * The scaler getters from here on return what ScalerCapability produces, unchanged. Only the
     * sensorCropMode overloads above add selection or fallback.
     */
    public List<CamCapabilityContainer.SecStreamConfig> getSamsungScalerAvailableExpertRawHighresRawStreamConfigs() {
        return mScalerCapability.getSamsungScalerAvailableExpertRawHighresRawStreamConfigs();
    }

    public List<CamCapabilityContainer.SecStreamConfig> getSamsungScalerAvailableFusionHighresStreamConfigs() {
        return mScalerCapability.getSamsungScalerAvailableFusionHighresStreamConfigs();
    }

    public List<CamCapabilityContainer.SecStreamConfig> getSamsungScalerAvailableHighresRawStreamConfigs() {
        return mScalerCapability.getSamsungScalerAvailableHighresRawStreamConfigs();
    }

    public List<CamCapabilityContainer.SecStreamConfig> getSamsungScalerAvailableHighresYuvStreamConfigs() {
        return mScalerCapability.getSamsungScalerAvailableHighresYuvStreamConfigs();
    }

    public float[] getSamsungScalerAvailableMinDigitalZoomList() {
        return mScalerCapability.getSamsungScalerAvailableMinDigitalZoomList();
    }

    public List<CamCapabilityContainer.SecStreamConfig> getSamsungScalerAvailableProRawStreamConfigs() {
        return mScalerCapability.getSamsungScalerAvailableProRawStreamConfigs();
    }

    public List<Size> getSamsungScalerAvailableSubJpegPictureSizes() {
        return mScalerCapability.getSamsungScalerAvailableSubJpegPictureSizes();
    }

    public List<CamCapabilityContainer.SecStreamConfig> getSamsungScalerAvailableSuperNightRawStreamConfigs() {
        return mScalerCapability.getSamsungScalerAvailableSuperNightRawStreamConfigs();
    }

    public List<CamCapabilityContainer.SecStreamConfig> getSamsungScalerAvailableSuperResolutionRawStreamConfigs() {
        return mScalerCapability.getSamsungScalerAvailableSuperResolutionRawStreamConfigs();
    }

    /**
     * Unlike the other scaler lists, this one is selected by physical id and by the stall format
     * passed in.
     */
    public List<Size> getSamsungScalerAvailableTetraFirstJpegPictureSizes(String physicalCameraId, Integer yuvStallFormat) {
        return mScalerCapability.getSamsungScalerAvailableTetraFirstJpegPictureSizes(physicalCameraId, yuvStallFormat);
    }

    public List<Size> getSamsungScalerAvailableThumbnailSizes() {
        return mScalerCapability.getSamsungScalerAvailableThumbnailSizes();
    }

    public List<CamCapabilityContainer.SecStreamConfig> getSamsungScalerAvailableUdcRawStreamConfigs() {
        return mScalerCapability.getSamsungScalerAvailableUdcRawStreamConfigs();
    }

    public List<CamCapabilityContainer.VideoStreamConfig> getSamsungScalerAvailableVideoConfigurations() {
        return mScalerCapability.getSamsungScalerAvailableVideoConfigurations();
    }

    public int[] getSamsungScalerFlipAvailableModes() {
        return mScalerCapability.getSamsungScalerFlipAvailableModes();
    }

    /**
     * This getter and getSensorBlackLevelPattern further down are separate SensorCapability
     * getters. The standard sensor values that follow are all read through that same helper.
     */
    public BlackLevelPattern getSamsungSensorBlackLevelPattern() {
        return mSensorCapability.getSamsungSensorBlackLevelPattern();
    }

    public Integer getSamsungSensorInfoWhiteLevel() {
        return mSensorCapability.getSamsungSensorInfoWhiteLevel();
    }

    /**
     * The binning sizes come from UnihalCapability, which was also built with the physical
     * characteristics map.
     */
    public List<Size> getSamsungUnihalBinningSizes() {
        return mUnihalCapability.getSamsungUnihalBinningSizes();
    }

    /**
     * The maximum digital zoom comes from ScalerCapability, like the minimum digital zoom list
     * above.
     */
    public Float getScalerAvailableMaxDigitalZoom() {
        return mScalerCapability.getScalerAvailableMaxDigitalZoom();
    }

    public BlackLevelPattern getSensorBlackLevelPattern() {
        return mSensorCapability.getSensorBlackLevelPattern();
    }

    public ColorSpaceTransform getSensorCalibrationTransform1() {
        return mSensorCapability.getSensorCalibrationTransform1();
    }

    public ColorSpaceTransform getSensorCalibrationTransform2() {
        return mSensorCapability.getSensorCalibrationTransform2();
    }

    public ColorSpaceTransform getSensorColorTransform1() {
        return mSensorCapability.getSensorColorTransform1();
    }

    public ColorSpaceTransform getSensorColorTransform2() {
        return mSensorCapability.getSensorColorTransform2();
    }

    public ColorSpaceTransform getSensorForwardMatrix1() {
        return mSensorCapability.getSensorForwardMatrix1();
    }

    public ColorSpaceTransform getSensorForwardMatrix2() {
        return mSensorCapability.getSensorForwardMatrix2();
    }

    /**
     * This getter and getSamsungSensorInfoWhiteLevel above are separate SensorCapability getters,
     * so either may be present without the other.
     */
    public Integer getSensorInfoWhiteLevel() {
        return mSensorCapability.getSensorInfoWhiteLevel();
    }

    public Integer getSensorOrientation() {
        return mSensorCapability.getSensorOrientation();
    }

    public Integer getSensorReferenceIlluminant1() {
        return mSensorCapability.getSensorReferenceIlluminant1();
    }

    public Byte getSensorReferenceIlluminant2() {
        return mSensorCapability.getSensorReferenceIlluminant2();
    }

    /**
     * The face-detect modes are served by SensorCapability, not by a separate statistics helper.
     */
    public int[] getStatisticsInfoAvailableFaceDetectModes() {
        return mSensorCapability.getStatisticsInfoAvailableFaceDetectModes();
    }
}
