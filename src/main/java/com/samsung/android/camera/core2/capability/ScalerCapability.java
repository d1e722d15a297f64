/*
 * Answers size and stream-configuration questions about a camera. Most public getters name a
 * vendor key and go through read, directly or via readSizes and readStreamConfigs. On a cache
 * miss, read fetches the key from the logical characteristics, converts it to an unmodifiable list
 * or keeps the array, and caches the result per key. Two getters skip the cache and read on every
 * call: the tetra first-picture getter, which picks a physical camera's characteristics and a key
 * by stream type, and the platform max digital zoom.
 */
package com.samsung.android.camera.core2.capability;

import android.hardware.camera2.CameraCharacteristics;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapabilityContainer.SecStreamConfig;
import com.samsung.android.camera.core2.CamCapabilityContainer.VideoStreamConfig;
import com.samsung.android.camera.core2.local.vendorkey.SemCameraCharacteristics;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * The vendor scaler characteristics of a camera device: picture and preview sizes, the stream
 * configurations of its special capture modes, video configurations and zoom limits. Lists the
 * device doesn't report are empty; each value is read once and cached.
 */
public class ScalerCapability {
    /**
     * The logical camera's characteristics, from which every cached value is read.
     */
    private final CameraCharacteristics mCameraCharacteristics;
    /**
     * Keyed by physical camera id; an id not in the map reads the logical camera.
     */
    private final Map<String, CameraCharacteristics> mPhysicalCameraCharacteristicsMap;
    /**
     * Holds one entry per key: the converted value, or the absent default. The map is keyed by the
     * key alone, so each key must be read with one converter and one result type; otherwise a
     * later caller gets the earlier type back and fails at its cast.
     */
    private final Map<CameraCharacteristics.Key<?>, Object> mCache = new ConcurrentHashMap<>();

    /**
     * Both arguments are kept as given. The physical map is consulted only by the tetra getter,
     * and only when the id passed in is non-null.
     */
    public ScalerCapability(CameraCharacteristics characteristics,
            Map<String, CameraCharacteristics> physicalCameraCharacteristicsMap) {
        mCameraCharacteristics = characteristics;
        mPhysicalCameraCharacteristicsMap = physicalCameraCharacteristicsMap;
    }

    /**
     * On a cache miss, reads the key and stores absent when the device has nothing, or the
     * converter's result otherwise. Because absent is stored, it is the same object on every later
     * call. The cast to R is unchecked since the cache holds Object; the one-converter-per-key
     * rule is what keeps R correct.
     */
    @SuppressWarnings("unchecked")
    private <T, R> R read(CameraCharacteristics.Key<T> key, Function<T, R> converter, R absent) {
        return (R) mCache.computeIfAbsent(key, k -> {
            // The lambda reads key rather than k; they are the same key, since computeIfAbsent
            // passes the key it was called with.
            T value = SemCameraCharacteristics.get(mCameraCharacteristics, key);
            return value == null ? absent : converter.apply(value);
        });
    }

    /**
     * Wraps the reported array in an unmodifiable list view. An absent key gives the shared
     * immutable empty list.
     */
    private List<Size> readSizes(CameraCharacteristics.Key<Size[]> key) {
        return read(key, sizes -> Collections.unmodifiableList(Arrays.asList(sizes)), Collections.emptyList());
    }

    /**
     * Decodes the reported int array into SecStreamConfig entries with SecStreamConfig.unMarshal
     * and caches them as an unmodifiable list. An absent key gives an empty list.
     */
    private List<SecStreamConfig> readStreamConfigs(CameraCharacteristics.Key<int[]> key) {
        return read(key, values -> Collections.unmodifiableList(SecStreamConfig.unMarshal(values)), Collections.emptyList());
    }

    public List<Size> getSamsungScalerAvailableJpegPictureSizes() {
        return readSizes(SemCameraCharacteristics.SCALER_AVAILABLE_JPEG_PICTURE_SIZES);
    }

    public List<Size> getSamsungScalerAvailablePreviewSizes() {
        return readSizes(SemCameraCharacteristics.SCALER_AVAILABLE_PREVIEW_SIZES);
    }

    public List<Size> getSamsungScalerAvailableCropJpegPictureSizes() {
        return readSizes(SemCameraCharacteristics.SCALER_AVAILABLE_CROP_JPEG_PICTURE_SIZES);
    }

    public List<Size> getSamsungScalerAvailableCropPreviewSizes() {
        return readSizes(SemCameraCharacteristics.SCALER_AVAILABLE_CROP_PREVIEW_SIZES);
    }

    public List<Size> getSamsungScalerAvailableFullJpegPictureSizes() {
        return readSizes(SemCameraCharacteristics.SCALER_AVAILABLE_FULL_JPEG_PICTURE_SIZES);
    }

    public List<Size> getSamsungScalerAvailableFullPreviewSizes() {
        return readSizes(SemCameraCharacteristics.SCALER_AVAILABLE_FULL_PREVIEW_SIZES);
    }

    public List<Size> getSamsungScalerAvailableSubJpegPictureSizes() {
        return readSizes(SemCameraCharacteristics.SCALER_AVAILABLE_SUB_JPEG_PICTURE_SIZES);
    }

    public List<Size> getSamsungScalerAvailableThumbnailSizes() {
        return readSizes(SemCameraCharacteristics.SCALER_AVAILABLE_THUMBNAIL_SIZES);
    }

    /**
     * JPEG sizes of the first picture of a physical camera (the logical camera for an unknown
     * id), chosen by sensor stream type as CamCapability does for the logical camera: 0 (FULL)
     * the full-sensor sizes, 1 (CROP) the crop sizes, falling back to the default JPEG sizes.
     */
    public List<Size> getSamsungScalerAvailableTetraFirstJpegPictureSizes(String physicalCameraId, Integer streamType) {
        // Neither lookup below is cached, so each call reads the chosen characteristics again.
        CameraCharacteristics characteristics = physicalCameraId == null ? null
                : mPhysicalCameraCharacteristicsMap.get(physicalCameraId);
        if (characteristics == null) {
            characteristics = mCameraCharacteristics;
        }
        Size[] sizes = null;
        // Objects.equals lets streamType be null. Null, or any value other than 0 or 1, skips both
        // branches and goes straight to the default key. Example: streamType 1 on a camera that
        // reports an empty crop list gets an empty array here, which the length check below
        // replaces with the default JPEG sizes.
        if (Objects.equals(streamType, 0)) {
            sizes = SemCameraCharacteristics.get(characteristics, SemCameraCharacteristics.SCALER_AVAILABLE_FULL_JPEG_PICTURE_SIZES);
        } else if (Objects.equals(streamType, 1)) {
            sizes = SemCameraCharacteristics.get(characteristics, SemCameraCharacteristics.SCALER_AVAILABLE_CROP_JPEG_PICTURE_SIZES);
        }
        // An empty array counts as missing, just like null.
        if (sizes == null || sizes.length == 0) {
            sizes = SemCameraCharacteristics.get(characteristics, SemCameraCharacteristics.SCALER_AVAILABLE_JPEG_PICTURE_SIZES);
        }
        // The result is empty only when the default key is missing as well.
        return sizes == null ? Collections.emptyList() : Collections.unmodifiableList(Arrays.asList(sizes));
    }

    public List<SecStreamConfig> getSamsungScalerAvailableExpertRawHighresRawStreamConfigs() {
        return readStreamConfigs(SemCameraCharacteristics.SCALER_AVAILABLE_EXPERT_RAW_HIGHRES_RAW_STREAM_CONFIGURATIONS);
    }

    public List<SecStreamConfig> getSamsungScalerAvailableFusionHighresStreamConfigs() {
        return readStreamConfigs(SemCameraCharacteristics.SCALER_AVAILABLE_FUSION_HIGHRES_STREAM_CONFIGURATIONS);
    }

    public List<SecStreamConfig> getSamsungScalerAvailableHighresRawStreamConfigs() {
        return readStreamConfigs(SemCameraCharacteristics.SCALER_AVAILABLE_HIGHRES_RAW_STREAM_CONFIGURATIONS);
    }

    public List<SecStreamConfig> getSamsungScalerAvailableHighresYuvStreamConfigs() {
        return readStreamConfigs(SemCameraCharacteristics.SCALER_AVAILABLE_HIGHRES_YUV_STREAM_CONFIGURATIONS);
    }

    public List<SecStreamConfig> getSamsungScalerAvailableProRawStreamConfigs() {
        return readStreamConfigs(SemCameraCharacteristics.SCALER_AVAILABLE_PRO_RAW_STREAM_CONFIGURATIONS);
    }

    public List<SecStreamConfig> getSamsungScalerAvailableSuperNightRawStreamConfigs() {
        return readStreamConfigs(SemCameraCharacteristics.SCALER_AVAILABLE_SUPER_NIGHT_RAW_STREAM_CONFIGURATIONS);
    }

    public List<SecStreamConfig> getSamsungScalerAvailableSuperResolutionRawStreamConfigs() {
        return readStreamConfigs(SemCameraCharacteristics.SCALER_AVAILABLE_SUPER_RESOLUTION_RAW_STREAM_CONFIGURATIONS);
    }

    public List<SecStreamConfig> getSamsungScalerAvailableUdcRawStreamConfigs() {
        return readStreamConfigs(SemCameraCharacteristics.SCALER_AVAILABLE_UDC_RAW_STREAM_CONFIGURATIONS);
    }

    /**
     * Decoded once by VideoStreamConfig.unMarshal and cached as an unmodifiable list; an absent
     * key gives an empty list.
     */
    public List<VideoStreamConfig> getSamsungScalerAvailableVideoConfigurations() {
        return read(SemCameraCharacteristics.SCALER_AVAILABLE_VIDEO_CONFIGURATIONS,
                values -> Collections.unmodifiableList(VideoStreamConfig.unMarshal(values)), Collections.emptyList());
    }

    /**
     * The array is cached as it was read, with no copy made here, so every caller gets the same
     * array object and writing into it changes what later callers see. An absent key gives one
     * cached empty array.
     */
    public float[] getSamsungScalerAvailableMinDigitalZoomList() {
        return read(SemCameraCharacteristics.SCALER_AVAILABLE_MIN_DIGITAL_ZOOM, Function.identity(), new float[0]);
    }

    /**
     * The same sharing as the zoom list applies: one array object per capability, empty when the
     * key is absent.
     */
    public int[] getSamsungScalerFlipAvailableModes() {
        return read(SemCameraCharacteristics.SCALER_FLIP_AVAILABLE_MODES, Function.identity(), new int[0]);
    }

    /**
     * The platform key; null when the device doesn't report it.
     */
    public Float getScalerAvailableMaxDigitalZoom() {
        // Read on every call and not cached, unlike the vendor getters. It goes through the
        // characteristics' own get rather than SemCameraCharacteristics.
        return mCameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
    }
}
