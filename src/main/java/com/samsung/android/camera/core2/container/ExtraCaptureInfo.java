/*
 * Carries one capture's exposure, colour, lens, zoom and sensor details as a flat value object,
 * filled by the nested Builder from a CaptureMetadata result plus CamCapability defaults. Each
 * Builder setter reads one key with SemCaptureResult.get, replaces a missing value with a fixed
 * fallback, caps array lengths where a MAX_ constant exists, and writes through the static setter
 * forms into one private instance held by the Builder. build() then returns a copy made by the
 * copy constructor, with fresh arrays and a fresh Rect. Consumers read the copy through the
 * instance getters.
 */
package com.samsung.android.camera.core2.container;

import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.ColorSpaceTransform;
import android.hardware.camera2.params.LensShadingMap;
import android.hardware.camera2.params.RggbChannelVector;
import android.util.Rational;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

/**
 * The static setters and the static getters with a trailing 2 take the target instance as a
 * parameter and are what the Builder writes and reads through. The plain instance getters return
 * the stored values and the stored array references themselves, not copies, so a caller that
 * writes into a returned array changes this object.
 */
public class ExtraCaptureInfo {
    /**
     * Upper length limits used by the Builder with Math.min and Arrays.copyOfRange. Longer arrays
     * from the metadata are cut to their first N elements, and shorter ones keep their own length.
     * For example, a six-element black level becomes four values.
     */
    private static final int MAX_DYNAMIC_BLACK_LEVEL_LENGTH = 4;
    private static final int MAX_RAW_SENSOR_INFO_LENGTH = 3;
    private static final int MAX_SPECIAL_SCENE_AE_INFO_LENGTH = 8;
    private static final int MAX_SUN_DETECTION_INFO_LENGTH = 6;
    private static final int MAX_WDR_EXPOSURE_TIME_LENGTH = 2;
    private static final int MAX_WDR_SENSITIVITY_LENGTH = 2;

    private int liveHdrMode;
    private int sensitivity;
    /**
     * Array fields start as empty arrays rather than null, so the clone() calls in the copy
     * constructor and the Arrays.toString calls in toString work for any field the Builder never
     * set.
     */
    private int[] wdrSensitivity = new int[0];
    private int brightnessValue;
    private long exposureTime;
    private long[] wdrExposureTime = new long[0];
    private int multiFrameEv;
    private float exposureCompensation;
    /**
     * Defaults hold for fields no Builder setter touches: zoom ratio 1.0, and -1 for scene
     * detection info and noise index. The Builder setters supply their own fallbacks, which can
     * differ from these field defaults.
     */
    private float zoomRatio = 1.0f;
    private int gyroState;
    private int jpegOrientation;
    private String cameraId; // @SemCaptureResult CONTROL_RUNNING_PHYSICAL_ID else CameraCharacteristics ID
    private String sensorName;
    private int faceToneWeight;
    private long sceneDetectionInfo = -1;
    private float noiseIndex = -1f;
    private float[] blackLevel = new float[0];
    private int captureTotalGain;
    private int drcRatio;
    private float[] colorCorrectionGains = new float[0];
    private double[] colorCorrectionTransform = new double[0];
    private int colorTemperature;
    private int rowStride;
    private int heightSlice;
    private int colorFilterArrangement;
    private int[] rawSensorInfo = new int[0];
    private int[] lensShadingMapInfo = new int[0];
    private float[] lensShadingMap = new float[0];
    private int captureType;
    private int processType;
    private int captureEv;
    private float lensFocusDistance;
    private Rect cropRegion;
    private int cameraType;
    private int[] sunDetectionInfo = new int[0];
    private int postRawSensitivityBoost;
    private int personalPresetIndex;
    private int[] specialSceneAe = new int[0];

    /**
     * Only reachable from Builder, so every instance comes from the Builder's private instance or
     * from a copy of it.
     */
    private ExtraCaptureInfo() {
    }

    /**
     * Used by build() to snapshot the Builder's working instance. Later Builder calls replace or
     * mutate that working instance, but not the snapshot. The clone() calls require every array
     * field to be non-null, which the empty-array defaults and the Builder's own arrays satisfy.
     */
    private ExtraCaptureInfo(ExtraCaptureInfo rhs) {
        this.liveHdrMode = rhs.liveHdrMode;
        this.sensitivity = rhs.sensitivity;
        this.wdrSensitivity = rhs.wdrSensitivity.clone();
        this.brightnessValue = rhs.brightnessValue;
        this.exposureTime = rhs.exposureTime;
        this.wdrExposureTime = rhs.wdrExposureTime.clone();
        this.multiFrameEv = rhs.multiFrameEv;
        this.exposureCompensation = rhs.exposureCompensation;
        this.zoomRatio = rhs.zoomRatio;
        this.gyroState = rhs.gyroState;
        this.jpegOrientation = rhs.jpegOrientation;
        this.cameraId = rhs.cameraId;
        this.sensorName = rhs.sensorName;
        this.faceToneWeight = rhs.faceToneWeight;
        this.sceneDetectionInfo = rhs.sceneDetectionInfo;
        this.noiseIndex = rhs.noiseIndex;
        this.blackLevel = rhs.blackLevel.clone();
        this.captureTotalGain = rhs.captureTotalGain;
        this.drcRatio = rhs.drcRatio;
        this.colorCorrectionGains = rhs.colorCorrectionGains.clone();
        this.colorCorrectionTransform = rhs.colorCorrectionTransform.clone();
        this.colorTemperature = rhs.colorTemperature;
        this.rowStride = rhs.rowStride;
        this.heightSlice = rhs.heightSlice;
        this.colorFilterArrangement = rhs.colorFilterArrangement;
        this.rawSensorInfo = rhs.rawSensorInfo.clone();
        this.lensShadingMapInfo = rhs.lensShadingMapInfo.clone();
        this.lensShadingMap = rhs.lensShadingMap.clone();
        this.captureType = rhs.captureType;
        this.processType = rhs.processType;
        this.captureEv = rhs.captureEv;
        this.lensFocusDistance = rhs.lensFocusDistance;
        // cropRegion is copied into a new Rect, so the snapshot does not share a mutable Rect with
        // the Builder or with the metadata it came from.
        this.cropRegion = new Rect(rhs.cropRegion);
        this.cameraType = rhs.cameraType;
        this.sunDetectionInfo = rhs.sunDetectionInfo.clone();
        this.postRawSensitivityBoost = rhs.postRawSensitivityBoost;
        this.personalPresetIndex = rhs.personalPresetIndex;
        this.specialSceneAe = rhs.specialSceneAe.clone();
    }

    /**
     * Plain field writes. Array arguments are stored by reference, and the Builder always passes
     * arrays it has just created.
     */
    public static void setExposureTime2(ExtraCaptureInfo extraCaptureInfo, long exposureTime) {
        extraCaptureInfo.exposureTime = exposureTime;
    }

    public static void setFaceToneWeight2(ExtraCaptureInfo extraCaptureInfo, int faceToneWeight) {
        extraCaptureInfo.faceToneWeight = faceToneWeight;
    }

    public static void setGyroState2(ExtraCaptureInfo extraCaptureInfo, int gyroState) {
        extraCaptureInfo.gyroState = gyroState;
    }

    public static void setHeightSlice(ExtraCaptureInfo extraCaptureInfo, int heightSlice) {
        extraCaptureInfo.heightSlice = heightSlice;
    }

    public static void setJpegOrientation2(ExtraCaptureInfo extraCaptureInfo, int jpegOrientation) {
        extraCaptureInfo.jpegOrientation = jpegOrientation;
    }

    public static void setLensFocusDistance2(ExtraCaptureInfo extraCaptureInfo, float lensFocusDistance) {
        extraCaptureInfo.lensFocusDistance = lensFocusDistance;
    }

    /**
     * Stores the reference as given. setLensShading then fills this same array through
     * getLensShadingMap2, so the buffer must be stored before copyGainFactors writes into it.
     */
    public static void setLensShadingMap(ExtraCaptureInfo extraCaptureInfo, float[] lensShadingMap) {
        extraCaptureInfo.lensShadingMap = lensShadingMap;
    }

    /**
     * The Builder installs a new int[4] here and then writes its slots in place through
     * getLensShadingMapInfo2. That works only because the getter returns the stored reference.
     */
    public static void setLensShadingMapInfo(ExtraCaptureInfo extraCaptureInfo, int[] lensShadingMapInfo) {
        extraCaptureInfo.lensShadingMapInfo = lensShadingMapInfo;
    }

    public static void setLiveHdrMode2(ExtraCaptureInfo extraCaptureInfo, int liveHdrMode) {
        extraCaptureInfo.liveHdrMode = liveHdrMode;
    }

    public static void setMultiFrameEv2(ExtraCaptureInfo extraCaptureInfo, int multiFrameEv) {
        extraCaptureInfo.multiFrameEv = multiFrameEv;
    }

    public static void setNoiseIndex2(ExtraCaptureInfo extraCaptureInfo, float noiseIndex) {
        extraCaptureInfo.noiseIndex = noiseIndex;
    }

    public static void setPersonalPresetIndex2(ExtraCaptureInfo extraCaptureInfo, int personalPresetIndex) {
        extraCaptureInfo.personalPresetIndex = personalPresetIndex;
    }

    public static void setPostRawSensitivityBoost2(ExtraCaptureInfo extraCaptureInfo, int postRawSensitivityBoost) {
        extraCaptureInfo.postRawSensitivityBoost = postRawSensitivityBoost;
    }

    public static void setProcessType2(ExtraCaptureInfo extraCaptureInfo, int processType) {
        extraCaptureInfo.processType = processType;
    }

    public static void setRawSensorInfo2(ExtraCaptureInfo extraCaptureInfo, int[] rawSensorInfo) {
        extraCaptureInfo.rawSensorInfo = rawSensorInfo;
    }

    public static void setRowStride(ExtraCaptureInfo extraCaptureInfo, int rowStride) {
        extraCaptureInfo.rowStride = rowStride;
    }

    public static void setSceneDetectionInfo2(ExtraCaptureInfo extraCaptureInfo, long sceneDetectionInfo) {
        extraCaptureInfo.sceneDetectionInfo = sceneDetectionInfo;
    }

    public static void setSensitivity(ExtraCaptureInfo extraCaptureInfo, int sensitivity) {
        extraCaptureInfo.sensitivity = sensitivity;
    }

    public static void setSensorName2(ExtraCaptureInfo extraCaptureInfo, String sensorName) {
        extraCaptureInfo.sensorName = sensorName;
    }

    public static void setSpecialSceneAe2(ExtraCaptureInfo extraCaptureInfo, int[] specialSceneAe) {
        extraCaptureInfo.specialSceneAe = specialSceneAe;
    }

    public static void setSunDetectionInfo2(ExtraCaptureInfo extraCaptureInfo, int[] sunDetectionInfo) {
        extraCaptureInfo.sunDetectionInfo = sunDetectionInfo;
    }

    public static void setWdrExposureTime2(ExtraCaptureInfo extraCaptureInfo, long[] wdrExposureTime) {
        extraCaptureInfo.wdrExposureTime = wdrExposureTime;
    }

    public static void setWdrSensitivity2(ExtraCaptureInfo extraCaptureInfo, int[] wdrSensitivity) {
        extraCaptureInfo.wdrSensitivity = wdrSensitivity;
    }

    public static void setZoomRatio2(ExtraCaptureInfo extraCaptureInfo, float zoomRatio) {
        extraCaptureInfo.zoomRatio = zoomRatio;
    }

    /**
     * Returns the id stored by setRunningPhysicalId, or null if that setter has not run yet.
     * setSensorName relies on that null to decide whether to look the id up itself.
     */
    public static String getCameraId(ExtraCaptureInfo extraCaptureInfo) {
        return extraCaptureInfo.cameraId;
    }

    public static int getColorFilterArrangement2(ExtraCaptureInfo extraCaptureInfo) {
        return extraCaptureInfo.colorFilterArrangement;
    }

    public static int getColorTemperature2(ExtraCaptureInfo extraCaptureInfo) {
        return extraCaptureInfo.colorTemperature;
    }

    public static Rect getCropRegion2(ExtraCaptureInfo extraCaptureInfo) {
        return extraCaptureInfo.cropRegion;
    }

    public static long getExposureTime2(ExtraCaptureInfo extraCaptureInfo) {
        return extraCaptureInfo.exposureTime;
    }

    public static int getHeightSlice2(ExtraCaptureInfo extraCaptureInfo) {
        return extraCaptureInfo.heightSlice;
    }

    public static float[] getLensShadingMap2(ExtraCaptureInfo extraCaptureInfo) {
        return extraCaptureInfo.lensShadingMap;
    }

    public static int[] getLensShadingMapInfo2(ExtraCaptureInfo extraCaptureInfo) {
        return extraCaptureInfo.lensShadingMapInfo;
    }

    public static int getPersonalPresetIndex2(ExtraCaptureInfo extraCaptureInfo) {
        return extraCaptureInfo.personalPresetIndex;
    }

    public static int getPostRawSensitivityBoost2(ExtraCaptureInfo extraCaptureInfo) {
        return extraCaptureInfo.postRawSensitivityBoost;
    }

    public static int getRowStride2(ExtraCaptureInfo extraCaptureInfo) {
        return extraCaptureInfo.rowStride;
    }

    public static String getSensorName2(ExtraCaptureInfo extraCaptureInfo) {
        return extraCaptureInfo.sensorName;
    }

    public static void setBlackLevel2(ExtraCaptureInfo extraCaptureInfo, float[] blackLevel) {
        extraCaptureInfo.blackLevel = blackLevel;
    }

    public static void setBrightnessValue2(ExtraCaptureInfo extraCaptureInfo, int brightnessValue) {
        extraCaptureInfo.brightnessValue = brightnessValue;
    }

    public static void setCameraId(ExtraCaptureInfo extraCaptureInfo, String cameraId) {
        extraCaptureInfo.cameraId = cameraId;
    }

    public static void setCameraType2(ExtraCaptureInfo extraCaptureInfo, int cameraType) {
        extraCaptureInfo.cameraType = cameraType;
    }

    public static void setCaptureEv2(ExtraCaptureInfo extraCaptureInfo, int captureEv) {
        extraCaptureInfo.captureEv = captureEv;
    }

    public static void setCaptureTotalGain2(ExtraCaptureInfo extraCaptureInfo, int captureTotalGain) {
        extraCaptureInfo.captureTotalGain = captureTotalGain;
    }

    public static void setCaptureType2(ExtraCaptureInfo extraCaptureInfo, int captureType) {
        extraCaptureInfo.captureType = captureType;
    }

    public static void setColorCorrectionGains2(ExtraCaptureInfo extraCaptureInfo, float[] colorCorrectionGains) {
        extraCaptureInfo.colorCorrectionGains = colorCorrectionGains;
    }

    public static void setColorCorrectionTransform2(ExtraCaptureInfo extraCaptureInfo, double[] colorCorrectionTransform) {
        extraCaptureInfo.colorCorrectionTransform = colorCorrectionTransform;
    }

    public static void setColorFilterArrangement2(ExtraCaptureInfo extraCaptureInfo, int colorFilterArrangement) {
        extraCaptureInfo.colorFilterArrangement = colorFilterArrangement;
    }

    public static void setColorTemperature2(ExtraCaptureInfo extraCaptureInfo, int colorTemperature) {
        extraCaptureInfo.colorTemperature = colorTemperature;
    }

    public static void setCropRegion2(ExtraCaptureInfo extraCaptureInfo, Rect cropRegion) {
        extraCaptureInfo.cropRegion = cropRegion;
    }

    public static void setDrcRatio2(ExtraCaptureInfo extraCaptureInfo, int drcRatio) {
        extraCaptureInfo.drcRatio = drcRatio;
    }

    public static void setExposureCompensation2(ExtraCaptureInfo extraCaptureInfo, float exposureCompensation) {
        extraCaptureInfo.exposureCompensation = exposureCompensation;
    }

    /**
     * Instance getters return the fields directly, including arrays and the Rect, without copying.
     */
    public float[] getBlackLevel() {
        return this.blackLevel;
    }

    public int getBrightnessValue() {
        return this.brightnessValue;
    }

    public int getCameraType() {
        return this.cameraType;
    }

    public int getCaptureEv() {
        return this.captureEv;
    }

    public int getCaptureTotalGain() {
        return this.captureTotalGain;
    }

    public int getCaptureType() {
        return this.captureType;
    }

    public float[] getColorCorrectionGains() {
        return this.colorCorrectionGains;
    }

    public double[] getColorCorrectionTransform() {
        return this.colorCorrectionTransform;
    }

    public int getColorFilterArrangement() {
        return this.colorFilterArrangement;
    }

    public int getColorTemperature() {
        return this.colorTemperature;
    }

    public Rect getCropRegion() {
        return this.cropRegion;
    }

    public int getDrcRatio() {
        return this.drcRatio;
    }

    public float getExposureCompensation() {
        return this.exposureCompensation;
    }

    public long getExposureTime() {
        return this.exposureTime;
    }

    public int getFaceToneWeight() {
        return this.faceToneWeight;
    }

    public int getGyroState() {
        return this.gyroState;
    }

    public int getHeightSlice() {
        return this.heightSlice;
    }

    public int getJpegOrientation() {
        return this.jpegOrientation;
    }

    public float getLensFocusDistance() {
        return this.lensFocusDistance;
    }

    public float[] getLensShadingMap() {
        return this.lensShadingMap;
    }

    public int[] getLensShadingMapInfo() {
        return this.lensShadingMapInfo;
    }

    public int getLiveHdrMode() {
        return this.liveHdrMode;
    }

    public int getMultiFrameEv() {
        return this.multiFrameEv;
    }

    public float getNoiseIndex() {
        return this.noiseIndex;
    }

    public int getPersonalPresetIndex() {
        return this.personalPresetIndex;
    }

    public int getPostRawSensitivityBoost() {
        return this.postRawSensitivityBoost;
    }

    public int getProcessType() {
        return this.processType;
    }

    public int[] getRawSensorInfo() {
        return this.rawSensorInfo;
    }

    public int getRowStride() {
        return this.rowStride;
    }

    /**
     * Returns the same cameraId field that the static getCameraId reads.
     */
    public String getRunningPhysicalId() {
        return this.cameraId;
    }

    public long getSceneDetectionInfo() {
        return this.sceneDetectionInfo;
    }

    public int getSensitivity() {
        return this.sensitivity;
    }

    public String getSensorName() {
        return this.sensorName;
    }

    public int[] getSpecialSceneAe() {
        return this.specialSceneAe;
    }

    public int[] getSunDetectionInfo() {
        return this.sunDetectionInfo;
    }

    public long[] getWdrExposureTime() {
        return this.wdrExposureTime;
    }

    public int[] getWdrSensitivity() {
        return this.wdrSensitivity;
    }

    public float getZoomRatio() {
        return this.zoomRatio;
    }

    @Override
    public String toString() {
        // Splits the output into three lines, each starting with the class name, so long log lines
        // stay readable.
        final String CRLF = "\n";
        return "ExtraCaptureInfo: " + "liveHdrMode=" + liveHdrMode +
                ", sensitivity=" + sensitivity + ", wdrSensitivity=" + Arrays.toString(wdrSensitivity) +
                ", brightnessValue=" + brightnessValue + ", exposureTime=" + exposureTime +
                ", wdrExposureTime=" + Arrays.toString(wdrExposureTime) +
                ", multiFrameEv=" + multiFrameEv + ", exposureCompensation=" + exposureCompensation +

                CRLF + "ExtraCaptureInfo: " + "zoomRatio=" + zoomRatio + ", gyroState=" + gyroState +
                ", jpegOrientation=" + jpegOrientation + ", cameraId='" + cameraId + '\'' +
                ", sensorName='" + sensorName + '\'' + ", faceToneWeight=" + faceToneWeight +
                ", sceneDetectionInfo=" + sceneDetectionInfo + ", noiseIndex=" + noiseIndex +

                CRLF + "ExtraCaptureInfo: " + "blackLevel=" + Arrays.toString(blackLevel) +
                ", captureTotalGain=" + captureTotalGain + ", drcRatio=" + drcRatio +
                ", colorCorrectionGains=" + Arrays.toString(colorCorrectionGains) +
                ", colorCorrectionTransform=" + Arrays.toString(colorCorrectionTransform) +
                ", colorTemperature=" + colorTemperature +
                ", rowStride=" + rowStride + ", heightSlice=" + heightSlice +
                ", colorFilterArrangement=" + colorFilterArrangement +
                ", rawSensorInfo=" + Arrays.toString(rawSensorInfo) +
                ", lensShadingMapInfo=" + Arrays.toString(lensShadingMapInfo) +
                ", lensShadingMap=" + Arrays.toString(lensShadingMap) +
                ", captureType=" + captureType + ", processType=" + processType + ", captureEv=" + captureEv +
                ", lensFocusDistance=" + lensFocusDistance + ", cropRegion=" + cropRegion +
                ", cameraType=" + cameraType + ", sunDetectionInfo=" + Arrays.toString(sunDetectionInfo) +
                ", postRawSensitivityBoost=" + postRawSensitivityBoost + ", personalPresetIndex=" + personalPresetIndex +
                ", specialSceneAe=" + Arrays.toString(specialSceneAe);
    }

    /**
     * Collects values from one CaptureMetadata result into a private ExtraCaptureInfo. Each setter
     * is optional and may run in any order, with one exception: setSensorName reuses the id from
     * setRunningPhysicalId when that ran first. Setters return this for chaining. Calling a setter
     * again overwrites the earlier value.
     */
    public static final class Builder {
        private final CLog.Tag tag;
        private final CaptureMetadata captureMetadata;
        private final ExtraBundle bundle;
        private final CamCapability camCapability;
        /**
         * Working instance mutated by every setter. Only build() exposes it, and only as a copy.
         */
        private final ExtraCaptureInfo extraCaptureInfo;

        /**
         * Uses the given capability directly and leaves bundle null. With this constructor,
         * setProcessType fails its requireNonNull check.
         */
        public Builder(CLog.Tag tag, CaptureMetadata captureMetadata, CamCapability camCapability) {
            this.tag = tag;
            this.captureMetadata = captureMetadata;
            this.bundle = null;
            this.camCapability = camCapability;
            this.extraCaptureInfo = new ExtraCaptureInfo();
        }

        public Builder setColorFilterArrangement(int colorFilterArrangement) {
            CLog.i(tag, "colorFilterArrangement = %d", colorFilterArrangement);
            setColorFilterArrangement2(extraCaptureInfo, colorFilterArrangement);
            return this;
        }

        /**
         * Resolves the physical id the same way setRunningPhysicalId does, but does not store it.
         * The capability must report an arrangement for that id, otherwise requireNonNull throws a
         * NullPointerException.
         */
        public Builder setColorFilterArrangement() {
            // Optional.orElse evaluates its argument first, so camCapability.getCameraId() runs
            // even when the result carries a running physical id.
            String runningPhysicalId = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID))
                    .orElse(camCapability.getCameraId());
            setColorFilterArrangement2(extraCaptureInfo, Objects.requireNonNull(camCapability.getSensorInfoColorFilterArrangement(runningPhysicalId)));
            CLog.i(tag, "colorFilterArrangement = %d", getColorFilterArrangement2(extraCaptureInfo));
            return this;
        }

        /**
         * Takes the capability from the bundle under INFO_CAMCAPABILITY and keeps the bundle for
         * setProcessType.
         */
        public Builder(CLog.Tag tag, CaptureMetadata captureMetadata, ExtraBundle bundle) {
            this.tag = tag;
            this.captureMetadata = captureMetadata;
            this.bundle = bundle;
            this.camCapability = bundle.get(ExtraBundle.INFO_CAMCAPABILITY);
            this.extraCaptureInfo = new ExtraCaptureInfo();
        }

        /**
         * Converts the 3x3 Rational matrix to doubles in the order copyElements writes them.
         * transformElements must hold at least nine entries; setColorCorrectionTransform passes a
         * double[9].
         */
        private static void copyTransformElements(double[] transformElements, ColorSpaceTransform colorSpaceTransform) {
            final int ELEMENT_SIZE = 3 * 3;
            Rational[] tmp = new Rational[ELEMENT_SIZE];
            colorSpaceTransform.copyElements(tmp, 0);
            for (int i = 0; i < ELEMENT_SIZE; i++) {
                transformElements[i] = tmp[i].doubleValue();
            }
        }

        /**
         * Filter for setSceneDetectionInfo. It guarantees that index 1 exists before
         * storeSceneDetectionValue reads it, so arrays of length 0 or 1 are ignored.
         */
        private static boolean hasMultipleSceneValues(long[] sceneDetectionInfo) {
            return sceneDetectionInfo.length > 1;
        }

        /**
         * Shifts the capture EV by a fixed 1280. For example, an EV of 1500 gives a brightness of
         * 220, and 1000 gives -280.
         */
        private static Integer toBrightnessValue(Integer captureEv) {
            return captureEv - 1280;
        }

        /**
         * A missing dynamic black level becomes four zeros, and longer arrays are cut to four. The
         * stored array is always a fresh copy and never the metadata's own array.
         */
        public Builder setBlackLevel() {
            float[] blackLevel = SemCaptureResult.get(captureMetadata, CaptureResult.SENSOR_DYNAMIC_BLACK_LEVEL);
            blackLevel = Optional.ofNullable(blackLevel).orElse(new float[]{0F, 0F, 0F, 0F});
            CLog.i(tag, "setBlackLevel: blackLevel = " + Arrays.toString(blackLevel));
            int blackLevelLength = Math.min(blackLevel.length, MAX_DYNAMIC_BLACK_LEVEL_LENGTH);
            setBlackLevel2(extraCaptureInfo, Arrays.copyOfRange(blackLevel, 0, blackLevelLength));
            return this;
        }

        public Builder setBrightnessValue() {
            Integer brightnessValue = SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_BRIGHTNESS_VALUE);
            setBrightnessValue2(extraCaptureInfo, Optional.ofNullable(brightnessValue).orElse(0));
            return this;
        }

        /**
         * SENSOR_CAPTURE_EV wins when present and is converted by toBrightnessValue. Otherwise
         * CONTROL_BRIGHTNESS_VALUE is used, and 0 if both are missing. For example, capture EV
         * 1400 with brightness 50 stores 120.
         */
        public Builder setBrightnessValueFromCaptureEv() {
            Integer brightnessValue = SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_BRIGHTNESS_VALUE);
            brightnessValue = Optional.ofNullable(brightnessValue).orElse(0);
            // set the value from SENSOR_CAPTURE_EV,
            brightnessValue = Optional.ofNullable(SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_CAPTURE_EV))
                    .map(Builder::toBrightnessValue).orElse(brightnessValue);
            setBrightnessValue2(extraCaptureInfo, brightnessValue);

            return this;
        }

        public Builder setCameraType() {
            Integer cameraType = SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_CAMERA_TYPE);
            setCameraType2(extraCaptureInfo, Optional.ofNullable(cameraType).orElse(0));
            return this;
        }

        public Builder setCaptureEv() {
            Integer captureEv = SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_CAPTURE_EV);
            setCaptureEv2(extraCaptureInfo, Optional.ofNullable(captureEv).orElse(0));
            return this;
        }

        public Builder setCaptureTotalGain() {
            Integer captureTotalGain = SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_CAPTURE_TOTAL_GAIN);
            setCaptureTotalGain2(extraCaptureInfo, Optional.ofNullable(captureTotalGain).orElse(0));
            return this;
        }

        public Builder setCaptureType(int captureType) {
            setCaptureType2(extraCaptureInfo, captureType);

            return this;
        }

        /**
         * Starts from four zeros. These stay in place when the result has no gains, so the stored
         * array always has four entries and the log line can always index 0..3.
         */
        public Builder setColorCorrectionGains() {
            // setup default value
            float[] colorCorrectionGains = new float[4];

            // read from result
            RggbChannelVector rggbChannelVector = SemCaptureResult.get(captureMetadata, CaptureResult.COLOR_CORRECTION_GAINS);
            Optional.ofNullable(rggbChannelVector).ifPresent(vector -> {
                copyGainValues(colorCorrectionGains, vector);
            });

            CLog.i(tag, "colorCorrectionGains[%f, %f, %f, %f]", colorCorrectionGains[0], colorCorrectionGains[1], colorCorrectionGains[2], colorCorrectionGains[3]);
            setColorCorrectionGains2(extraCaptureInfo, colorCorrectionGains);
            return this;
        }

        /**
         * RggbChannelVector.copyTo writes its four channel gains into the array starting at offset
         * 0.
         */
        private static void copyGainValues(float[] colorCorrectionGains, RggbChannelVector rggbChannelVector) {
            rggbChannelVector.copyTo(colorCorrectionGains, 0);
        }

        /**
         * Like setColorCorrectionGains, the nine-element array stays all zeros when the transform
         * is missing, so its length is the same whether or not the key is present.
         */
        public Builder setColorCorrectionTransform() {
            double[] colorCorrectionTransform = new double[9];
            ColorSpaceTransform colorSpaceTransform = SemCaptureResult.get(captureMetadata, CaptureResult.COLOR_CORRECTION_TRANSFORM);
            Optional.ofNullable(colorSpaceTransform).ifPresent(transform -> copyTransformElements(colorCorrectionTransform, transform));
            CLog.i(tag, "colorCorrectionTransform = " + Arrays.toString(colorCorrectionTransform));
            setColorCorrectionTransform2(extraCaptureInfo, colorCorrectionTransform);

            return this;
        }

        public Builder setColorTemperature() {
            Integer colorTemperature = SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_COLOR_TEMPERATURE);
            setColorTemperature2(extraCaptureInfo, Optional.ofNullable(colorTemperature).orElse(0));
            CLog.i(tag, "colorTemperature = %d", getColorTemperature2(extraCaptureInfo));

            return this;
        }

        /**
         * Chooses between deriving the crop from the Android zoom ratio and taking a crop
         * rectangle reported in the result. Each missing zoom ratio counts as 1.
         */
        public Builder setCropRegion() {
            float samsungScaler = Optional.ofNullable((Float) SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_ZOOM_RATIO)).orElse(1f);
            float androidScaler = Optional.ofNullable((Float) SemCaptureResult.get(captureMetadata, CaptureResult.CONTROL_ZOOM_RATIO)).orElse(1f);
            // The derived crop is used only when the Samsung ratio is exactly 1 or missing and the
            // Android ratio differs from 1. For example, Samsung missing with Android 2.0 derives
            // a crop, while Samsung 2.0 with any Android value falls through to the reported crop
            // regions.
            if (Float.compare(samsungScaler, 1f) == 0 && Float.compare(androidScaler, 1f) != 0) {
                // Needs the capability's active array size and throws a NullPointerException if it
                // is absent.
                final Rect activeArray = Objects.requireNonNull(camCapability.getSensorInfoActiveArraySize());
                final Rect cropRegionFromZoomRatio = CalculationUtils.getScalerCropRegion(androidScaler, activeArray);
                setCropRegion2(extraCaptureInfo, cropRegionFromZoomRatio);
                CLog.i(tag, "setCropRegion - using android zoom ratio %f, crop region %s, active array %s", androidScaler, getCropRegion2(extraCaptureInfo), activeArray);

                return this;
            }

            final Rect samsung = SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_CROP_REGION);
            final Rect android = SemCaptureResult.get(captureMetadata, CaptureResult.SCALER_CROP_REGION);
            // The Samsung crop region is preferred over the Android one. If both are missing,
            // cropRegion becomes null.
            final Rect cropRegion = Optional.ofNullable(samsung)
                    .orElse(android);
            setCropRegion2(extraCaptureInfo, cropRegion);
            CLog.i(tag, "setCropRegion - crop region %s", getCropRegion2(extraCaptureInfo));

            return this;
        }

        public Builder setDrcRatio() {
            Integer drcRatio = SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_DRC_RATIO);
            setDrcRatio2(extraCaptureInfo, Optional.ofNullable(drcRatio).orElse(0));
            return this;
        }

        /**
         * Converts the compensation index into EV units by multiplying by the capability's step.
         * For example, index 3 with a step of 1/3 gives 1.0. The step is read through
         * requireNonNull before the result is checked, so a capability without a step throws even
         * when the result has no compensation. A missing index stores 0.
         */
        public Builder setExposureCompensation() {
            float aeCompStep = Objects.requireNonNull(camCapability.getControlAeCompensationStep()).floatValue();
            Integer aeExposureCompensation = SemCaptureResult.get(captureMetadata, CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION);

            CLog.i(tag, "setExposureCompensation: aeExposureCompensation = " + aeExposureCompensation + ", aeCompStep = " + aeCompStep);

            setExposureCompensation2(extraCaptureInfo, Optional.ofNullable(aeExposureCompensation)
                    .map(exposureCompensation -> exposureCompensation * aeCompStep).orElse(0f));

            return this;
        }

        public Builder setExposureTime() {
            Long exposureTime = SemCaptureResult.get(captureMetadata, CaptureResult.SENSOR_EXPOSURE_TIME);
            setExposureTime2(extraCaptureInfo, Optional.ofNullable(exposureTime).orElse(0L));
            CLog.i(tag, "exposureTime = " + getExposureTime2(extraCaptureInfo));

            return this;
        }

        /**
         * Falls back to -1 rather than 0 when the key is missing. setGyroState, setNoiseIndex and
         * setPersonalPresetIndex use the same fallback.
         */
        public Builder setFaceToneWeight() {
            Integer faceToneWeight = SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_FACE_TONE_WEIGHT);
            setFaceToneWeight2(extraCaptureInfo, Optional.ofNullable(faceToneWeight).orElse(-1));

            return this;
        }

        public Builder setGyroState() {
            Integer gyroState = SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_GYRO_STATE);
            setGyroState2(extraCaptureInfo, Optional.ofNullable(gyroState).orElse(-1));

            return this;
        }

        public Builder setJpegOrientation() {
            Integer jpegOrientation = SemCaptureResult.get(captureMetadata, CaptureResult.JPEG_ORIENTATION);
            setJpegOrientation2(extraCaptureInfo, Optional.ofNullable(jpegOrientation).orElse(0));

            return this;
        }

        /**
         * A missing focus distance stores 1, not 0.
         */
        public Builder setLensFocusDistance() {
            Float lensFocusDistance = SemCaptureResult.get(captureMetadata, CaptureResult.LENS_FOCUS_DISTANCE);
            setLensFocusDistance2(extraCaptureInfo, Optional.ofNullable(lensFocusDistance).orElse(1F));

            return this;
        }

        /**
         * The info array holds the shading map mode, gain factor count, column count and row
         * count, in that order. Only mode 1 with a present map fills slots 1 to 3. Otherwise they
         * stay 0, and the lens shading map field is left as it was.
         */
        public Builder setLensShading() {
            // Each call installs a fresh int[4], so a second call does not keep counts from the
            // first.
            setLensShadingMapInfo(extraCaptureInfo, new int[4]);
            getLensShadingMapInfo2(extraCaptureInfo)[0] = Optional.ofNullable(SemCaptureResult.get(captureMetadata, CaptureResult.STATISTICS_LENS_SHADING_MAP_MODE)).orElse(0);
            if ((getLensShadingMapInfo2(extraCaptureInfo)[0] == 1)) {
                LensShadingMap lensShadingMap = SemCaptureResult.get(captureMetadata, CaptureResult.STATISTICS_LENS_SHADING_CORRECTION_MAP);
                // Mode 1 without a correction map returns with only the mode recorded in the info
                // array.
                if (lensShadingMap == null) {
                    return this;
                }

                getLensShadingMapInfo2(extraCaptureInfo)[1] = lensShadingMap.getGainFactorCount();
                getLensShadingMapInfo2(extraCaptureInfo)[2] = lensShadingMap.getColumnCount();
                getLensShadingMapInfo2(extraCaptureInfo)[3] = lensShadingMap.getRowCount();
                CLog.i(tag, "lensShadingMapInfo = " + Arrays.toString(getLensShadingMapInfo2(extraCaptureInfo)));

                // Fixed capacity for the float buffer. The copy happens only when the gain factor
                // count is between 1 and this capacity, so copyGainFactors cannot write past the
                // end. A count of 884 fits exactly; 0 or 885 leaves the map unchanged.
                final int MAX_LENS_SHADING_MAP_LENGTH = 221 * 4;
                if (0 < getLensShadingMapInfo2(extraCaptureInfo)[1] && getLensShadingMapInfo2(extraCaptureInfo)[1] <= MAX_LENS_SHADING_MAP_LENGTH) {
                    // The buffer always has the full capacity, whatever the count. Entries beyond
                    // the copied gain factors stay 0, and slot 1 of the info array tells how many
                    // are valid.
                    setLensShadingMap(extraCaptureInfo, new float[MAX_LENS_SHADING_MAP_LENGTH]);
                    lensShadingMap.copyGainFactors(getLensShadingMap2(extraCaptureInfo), 0);
                }
            }

            return this;
        }

        public Builder setLiveHdrMode() {
            Integer liveHdrMode = SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_LIVE_HDR_MODE);
            setLiveHdrMode2(extraCaptureInfo, Optional.ofNullable(liveHdrMode).orElse(0));

            return this;
        }

        /**
         * The log shows the raw value, which can be null, before the 0 fallback is stored.
         */
        public Builder setMultiFrameEv() {
            Integer multiFrameEv = SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_MULTI_FRAME_EV);
            CLog.i(tag, "setMultiFrameEv: multiFrameEv = " + multiFrameEv);
            setMultiFrameEv2(extraCaptureInfo, Optional.ofNullable(multiFrameEv).orElse(0));

            return this;
        }

        public Builder setNoiseIndex() {
            Float noiseIndex = SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_NOISE_INDEX);
            setNoiseIndex2(extraCaptureInfo, Optional.ofNullable(noiseIndex).orElse(-1F));

            return this;
        }

        public Builder setPersonalPresetIndex() {
            Integer personalPresetIndex = SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_PERSONAL_PRESET_INDEX);
            setPersonalPresetIndex2(extraCaptureInfo, Optional.ofNullable(personalPresetIndex).orElse(-1));
            CLog.i(tag, "personalPresetIndex = " + getPersonalPresetIndex2(extraCaptureInfo));

            return this;
        }

        /**
         * A missing boost stores 100 instead of 0.
         */
        public Builder setPostRawSensitivityBoost() {
            Integer postRawSensitivityBoost = SemCaptureResult.get(captureMetadata, CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST);
            setPostRawSensitivityBoost2(extraCaptureInfo, Optional.ofNullable(postRawSensitivityBoost).orElse(100));
            CLog.i(tag, "postRawSensitivityBoost = " + getPostRawSensitivityBoost2(extraCaptureInfo));

            return this;
        }

        /**
         * Reads the process type from the bundle and falls back to PROCESS_TYPE_IMMEDIATE_PROCESS.
         * It works only with a Builder made from an ExtraBundle; with the CamCapability
         * constructor the bundle is null and requireNonNull throws.
         */
        public Builder setProcessType() {
            Objects.requireNonNull(bundle);
            int processType = Optional.ofNullable((Integer) bundle.get(ExtraBundle.PROCESSOR_INFO_PROCESS_TYPE))
                    .orElse(ExtraBundle.PROCESS_TYPE_IMMEDIATE_PROCESS);
            setProcessType2(extraCaptureInfo, processType);

            return this;
        }

        /**
         * Fallback order: the result's raw sensor info, then the capability's, then three zeros.
         * The stored copy is at most three long. Because orElse evaluates its argument,
         * camCapability.getRawSensorInfo() is called even when the result has a value.
         */
        public Builder setRawSensorInfo() {
            int[] rawSensorInfo = SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_RAW_SENSOR_INFO);
            rawSensorInfo = Optional.ofNullable(rawSensorInfo)
                    .orElse(Optional.ofNullable(camCapability.getRawSensorInfo()).orElse(new int[]{0, 0, 0}));
            CLog.i(tag, "setRawSensorInfo: rawSensorInfo = " + Arrays.toString(rawSensorInfo));
            int rawSensorInfoLength = Math.min(rawSensorInfo.length, MAX_RAW_SENSOR_INFO_LENGTH);
            setRawSensorInfo2(extraCaptureInfo, Arrays.copyOfRange(rawSensorInfo, 0, rawSensorInfoLength));

            return this;
        }

        /**
         * Stores the running physical id from the result, or the capability's camera id when it is
         * missing. The log prints the raw result value, which may be null, next to the device id.
         */
        public Builder setRunningPhysicalId() {
            String cameraId = SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID);
            setCameraId(extraCaptureInfo, Optional.ofNullable(cameraId).orElse(camCapability.getCameraId()));
            CLog.i(tag, "RunningPhysicalId = %s, CameraDevice Id = %s", cameraId, camCapability.getCameraId());

            return this;
        }

        /**
         * Stores only element 1 of the scene detection array. Callers must ensure the length is at
         * least 2, as the hasMultipleSceneValues filter does.
         */
        private static void storeSceneDetectionValue(Builder builder, long[] sceneDetectionInfo) {
            setSceneDetectionInfo2(builder.extraCaptureInfo, sceneDetectionInfo[1]);
        }

        /**
         * When the key is missing or has fewer than two values, nothing is written and the field
         * keeps its current value, which is -1 for a fresh Builder.
         */
        public Builder setSceneDetectionInfo() {
            long[] sceneDetectionInfo = SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_SCENE_DETECTION_INFO);

            Optional.ofNullable(sceneDetectionInfo)
                    .filter(Builder::hasMultipleSceneValues)
                    .ifPresent((scene) -> storeSceneDetectionValue(this, scene));

            return this;
        }

        public Builder setSensitivity() {
            Integer sensitivity = SemCaptureResult.get(captureMetadata, CaptureResult.SENSOR_SENSITIVITY);
            ExtraCaptureInfo.setSensitivity(extraCaptureInfo, Optional.ofNullable(sensitivity).orElse(0));

            return this;
        }

        /**
         * Looks up the sensor name for the physical id. When setRunningPhysicalId ran earlier, the
         * stored id is reused. Otherwise the id is resolved again from the result or the
         * capability, but cameraId itself stays unset.
         */
        public Builder setSensorName() {
            String cameraId = getCameraId(extraCaptureInfo);

            if (cameraId == null) {
                cameraId = Optional.ofNullable((String) SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID))
                        .orElse(camCapability.getCameraId());
            }

            // Stores "UNKNOWN" when the capability has no name for the id.
            setSensorName2(extraCaptureInfo, Optional.ofNullable(camCapability.getSamsungSensorInfoSensorName(cameraId)).orElse("UNKNOWN"));
            CLog.i(tag, "sensorName = %s", getSensorName2(extraCaptureInfo));

            return this;
        }

        /**
         * A missing value becomes eight zeros, and longer arrays are cut to eight.
         */
        public Builder setSpecialSceneAe() {
            int[] specialSceneAe = SemCaptureResult.get(captureMetadata, SemCaptureResult.STATISTICS_SPECIAL_SCENE_AE);
            specialSceneAe = Optional.ofNullable(specialSceneAe)
                    .orElse(new int[MAX_SPECIAL_SCENE_AE_INFO_LENGTH]);
            CLog.i(tag, "setSpecialSceneAe: specialSceneAe = " + Arrays.toString(specialSceneAe));
            int specialSceneAeLength = Math.min(specialSceneAe.length, MAX_SPECIAL_SCENE_AE_INFO_LENGTH);
            setSpecialSceneAe2(extraCaptureInfo, Arrays.copyOfRange(specialSceneAe, 0, specialSceneAeLength));

            return this;
        }

        /**
         * Copies row stride and height slice from the given StrideInfo, which must be non-null.
         * These are the only buffer-layout fields, and no metadata key is read for them.
         */
        public Builder setStrideInfo(StrideInfo strideInfo) {
            setRowStride(extraCaptureInfo, strideInfo.getRowStride());
            setHeightSlice(extraCaptureInfo, strideInfo.getHeightSlice());
            CLog.i(tag, "rowStride = %d, heightSlice = %d", getRowStride2(extraCaptureInfo), getHeightSlice2(extraCaptureInfo));

            return this;
        }

        /**
         * Does nothing unless the capability reports sun detection support. Without it, the field
         * stays at its empty-array default rather than six zeros.
         */
        public Builder setSunDetectionInfo() {
            if (camCapability.getSamsungFeatureSunDetectionAvailable()) {
                int[] sunDetectionInfo = SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_SUN_DETECTION_INFO);
                sunDetectionInfo = Optional.ofNullable(sunDetectionInfo)
                        .orElse(new int[MAX_SUN_DETECTION_INFO_LENGTH]);
                CLog.i(tag, "setSunDetectionInfo: sunDetectionInfo = " + Arrays.toString(sunDetectionInfo));
                int sunDetectionInfoLength = Math.min(sunDetectionInfo.length, MAX_SUN_DETECTION_INFO_LENGTH);
                setSunDetectionInfo2(extraCaptureInfo, Arrays.copyOfRange(sunDetectionInfo, 0, sunDetectionInfoLength));
            }
            return this;
        }

        /**
         * Both fallbacks here (two exposure times of 9999999, and sensitivities of 99 in
         * setWdrSensitivity) are fixed values stored when the key is missing. Results are capped
         * at two elements.
         */
        public Builder setWdrExposureTime() {
            long[] wdrExposureTime = SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_WDR_EXPOSURE_TIME);
            wdrExposureTime = Optional.ofNullable(wdrExposureTime).orElse(new long[]{9999999L, 9999999L});
            CLog.i(tag, "wdrExposureTime = " + Arrays.toString(wdrExposureTime));
            int wdrExposureTimeLength = Math.min(wdrExposureTime.length, MAX_WDR_EXPOSURE_TIME_LENGTH);
            setWdrExposureTime2(extraCaptureInfo, Arrays.copyOfRange(wdrExposureTime, 0, wdrExposureTimeLength));

            return this;
        }

        public Builder setWdrSensitivity() {
            int[] wdrSensitivity = SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_WDR_SENSITIVITY);
            wdrSensitivity = Optional.ofNullable(wdrSensitivity).orElse(new int[]{99, 99});
            CLog.i(tag, "wdrSensitivity = " + Arrays.toString(wdrSensitivity));
            int wdrSensitivityLength = Math.min(wdrSensitivity.length, MAX_WDR_SENSITIVITY_LENGTH);
            setWdrSensitivity2(extraCaptureInfo, Arrays.copyOfRange(wdrSensitivity, 0, wdrSensitivityLength));

            return this;
        }

        /**
         * Priority order: a Samsung zoom ratio of any value, then an Android ratio that is not
         * exactly 1, then a ratio derived from the crop region, and finally 1.
         */
        public Builder setZoomRatio() {
            final Rect samsungCropRegion = SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_CROP_REGION);
            final Rect androidCropRegion = SemCaptureResult.get(captureMetadata, CaptureResult.SCALER_CROP_REGION);

            // The crop region is resolved the same way as in setCropRegion's non-derived branch
            // and is used only by the third branch below.
            final Rect cropRegion = Optional.ofNullable(samsungCropRegion)
                    .orElse(androidCropRegion);

            final Float samsungZoomRatio = SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_ZOOM_RATIO);
            final Float androidZoomRatio = SemCaptureResult.get(captureMetadata, CaptureResult.CONTROL_ZOOM_RATIO);

            if (samsungZoomRatio != null) {
                setZoomRatio2(extraCaptureInfo, samsungZoomRatio);
                CLog.i(tag, "setZoomRatio - using samsung zoom ratio %f", samsungZoomRatio);
            } else if (androidZoomRatio != null && Float.compare(androidZoomRatio, 1f) != 0) {
                setZoomRatio2(extraCaptureInfo, androidZoomRatio);
                CLog.i(tag, "setZoomRatio - using android zoom ratio %f", androidZoomRatio);
            } else if (cropRegion != null) {
                // SENSOR_STREAM_TYPE is read only when the sensor crop feature is available.
                // Otherwise null is passed to getSensorInfoActiveArraySize.
                final boolean secondaryCameraIdCondition = camCapability.getSamsungFeatureSensorCropAvailable();
                final Integer rotatedType = secondaryCameraIdCondition ? SemCaptureResult.get(captureMetadata, SemCaptureResult.SENSOR_STREAM_TYPE) : null;
                final Rect activeArray = camCapability.getSensorInfoActiveArraySize(rotatedType);
                // The float cast avoids integer division. An active width of 4000 with a crop
                // width of 3000 gives 1.333 rather than 1, and 4000 over 2000 gives 2.0. The
                // active array must be non-null, or requireNonNull throws.
                setZoomRatio2(extraCaptureInfo, (float) Objects.requireNonNull(activeArray).width() / cropRegion.width());
            } else {
                setZoomRatio2(extraCaptureInfo, 1f);
            }

            return this;
        }

        /**
         * Returns a deep-enough copy: arrays are cloned and the Rect is copied. Calling build()
         * again after more setter calls yields a separate instance, and earlier results are not
         * affected.
         */
        public ExtraCaptureInfo build() {
            return new ExtraCaptureInfo(extraCaptureInfo);
        }
    }
}
