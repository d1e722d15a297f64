/*
 * Holds one camera device setup as a mutable value: the main preview, recorder and extra preview
 * surfaces, the preview and picture callback size configs, a usage type, an encode format, a
 * bitmask of extra shot flags, and a nested Parameters of session capture-request keys. Getters
 * read the fields, and the main preview surface getters unwrap them from the held SurfaceData.
 * equals and hashCode compare and hash field values, so two separately built configurations with
 * the same contents match. toString joins the non-null fields into one comma-separated line
 * through the static append helpers. Parameters seeds a concurrent map of vendor session keys with
 * defaults and keeps each mirrored field in step with its map entry.
 */
package com.samsung.android.camera.core2.container;

import android.hardware.camera2.CaptureRequest;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceConfiguration {
    /**
     * Marker annotation with SOURCE retention and no elements: the compiler discards it, so
     * nothing reads it at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceUsageType {
    }

    /**
     * Kept in source only, like DeviceUsageType, so it has no effect on the int field it may mark.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PictureEncodeFormat {
    }

    /**
     * Bit flags packed into extraShotInfo, bit 0 and bit 1. With extraShotInfo = 3 both getters
     * below return true; with 2 only the no-thumbnail getter does.
     */
    private static final int EXTRA_SHOT_INFO_NEED_FUSION_HIGHRES = 1 << 0;
    private static final int EXTRA_SHOT_INFO_NEED_NO_THUMBNAIL_STREAM = 1 << 1;

    // region : surfaceData
    private SurfaceData mainPreviewSurfaceData;
    private Size mainPreviewSurfaceSize;
    private Class<?> mainPreviewSurfaceSource;
    private Surface firstRecorderSurface;
    private Surface secondRecorderSurface;
    private Surface firstExtraPreviewSurface;
    private Surface secondExtraPreviewSurface;

    /**
     * Each helper formats one labelled value with String.format under Locale.UK. This one writes
     * no leading separator because toString emits it first, while every other helper prefixes ",
     * ".
     */
    public static void appendMainPreviewSurfaceData(StringBuilder builder, SurfaceData value) {
        builder.append(String.format(Locale.UK, "mainPreviewSurfaceData = %s", value));
    }

    public static void appendMainPreviewSurfaceSize(StringBuilder builder, Size value) {
        builder.append(String.format(Locale.UK, ", mainPreviewSurfaceSize = %s", value));
    }

    public static void appendMainPreviewSurfaceSource(StringBuilder builder, Class<?> value) {
        builder.append(String.format(Locale.UK, ", mainPreviewSurfaceSource = %s", value));
    }

    public static void appendFirstRecorderSurface(StringBuilder builder, Surface value) {
        builder.append(String.format(Locale.UK, ", firstRecorderSurface = %s", value));
    }

    public static void appendSecondRecorderSurface(StringBuilder builder, Surface value) {
        builder.append(String.format(Locale.UK, ", secondRecorderSurface = %s", value));
    }

    public static void appendFirstExtraPreviewSurface(StringBuilder builder, Surface value) {
        builder.append(String.format(Locale.UK, ", firstExtraPreviewSurface = %s", value));
    }

    public static void appendSecondExtraPreviewSurface(StringBuilder builder, Surface value) {
        builder.append(String.format(Locale.UK, ", secondExtraPreviewSurface = %s", value));
    }

    /**
     * Null-safe comparison of the seven surface fields through Objects.equals: two nulls match,
     * and null against non-null does not.
     */
    private boolean isSameSurface(DeviceConfiguration other) {
        return Objects.equals(mainPreviewSurfaceData, other.mainPreviewSurfaceData)
                && Objects.equals(mainPreviewSurfaceSize, other.mainPreviewSurfaceSize)
                && Objects.equals(mainPreviewSurfaceSource, other.mainPreviewSurfaceSource)
                && Objects.equals(firstRecorderSurface, other.firstRecorderSurface)
                && Objects.equals(secondRecorderSurface, other.secondRecorderSurface)
                && Objects.equals(firstExtraPreviewSurface, other.firstExtraPreviewSurface)
                && Objects.equals(secondExtraPreviewSurface, other.secondExtraPreviewSurface);
    }
    // endregion

    private int deviceUsageType = 0;
    /**
     * Starting values for a freshly built configuration; deviceUsageType likewise starts at 0.
     */
    private int pictureEncodeFormat = 256;

    // region : Callback
    private PreviewCbImgSizeConfig mainPreviewCbImgSizeConfig;
    private PreviewCbImgSizeConfig subPreviewCbImgSizeConfig;
    private PicCbImgSizeConfig firstPicCbImgSizeConfig;
    private PicCbImgSizeConfig secondPicCbImgSizeConfig;
    private PicCbImgSizeConfig thirdPicCbImgSizeConfig;
    private PicCbImgSizeConfig fourthPicCbImgSizeConfig;

    public static void appendMainPreviewCbImgSizeConfig(StringBuilder builder, PreviewCbImgSizeConfig value) {
        builder.append(String.format(Locale.UK, ", mainPreviewCbImgSizeConfig = %s", value));
    }

    public static void appendSubPreviewCbImgSizeConfig(StringBuilder builder, PreviewCbImgSizeConfig value) {
        builder.append(String.format(Locale.UK, ", subPreviewCbImgSizeConfig = %s", value));
    }

    public static void appendFirstPicCbImgSizeConfig(StringBuilder builder, PicCbImgSizeConfig value) {
        builder.append(String.format(Locale.UK, ", firstPicCbImgSizeConfig = %s", value));
    }

    public static void appendSecondPicCbImgSizeConfig(StringBuilder builder, PicCbImgSizeConfig value) {
        builder.append(String.format(Locale.UK, ", secondPicCbImgSizeConfig = %s", value));
    }

    public static void appendThirdPicCbImgSizeConfig(StringBuilder builder, PicCbImgSizeConfig value) {
        builder.append(String.format(Locale.UK, ", thirdPicCbImgSizeConfig = %s", value));
    }

    /**
     * Compares the two preview callback configs and the first three picture callback configs in
     * the same null-safe way; equals combines it with isSameSurface.
     */
    private boolean isSameConfig(DeviceConfiguration other) {
        return Objects.equals(mainPreviewCbImgSizeConfig, other.mainPreviewCbImgSizeConfig)
                && Objects.equals(subPreviewCbImgSizeConfig, other.subPreviewCbImgSizeConfig)
                && Objects.equals(firstPicCbImgSizeConfig, other.firstPicCbImgSizeConfig)
                && Objects.equals(secondPicCbImgSizeConfig, other.secondPicCbImgSizeConfig)
                && Objects.equals(thirdPicCbImgSizeConfig, other.thirdPicCbImgSizeConfig);
    }
    // endregion

    private int extraShotInfo;
    /**
     * Held by reference: setParameters stores the caller's instance, so later edits to its session
     * keys show through this configuration.
     */
    private Parameters parameters;

    public DeviceConfiguration() {
    }

    public int getDeviceUsageType() {
        return this.deviceUsageType;
    }

    public int getPictureEncodeFormat() {
        return pictureEncodeFormat;
    }

    /**
     * Tests bit 0 of extraShotInfo; for example 0x1 gives true and 0x2 gives false.
     */
    public boolean getExtraShotInfoNeedFusionHighres() {
        return (extraShotInfo & EXTRA_SHOT_INFO_NEED_FUSION_HIGHRES) != 0;
    }

    /**
     * Tests bit 1 of extraShotInfo; for example 0x2 or 0x3 gives true.
     */
    public boolean getExtraShotInfoNeedNoThumbnailStream() {
        return (extraShotInfo & EXTRA_SHOT_INFO_NEED_NO_THUMBNAIL_STREAM) != 0;
    }

    /**
     * Returns null when no main preview surface data has been set, instead of dereferencing it.
     */
    public Surface getMainPreviewSurface() {
        return mainPreviewSurfaceData != null ? mainPreviewSurfaceData.getSurface() : null;
    }

    public Size getMainPreviewSurfaceSize() {
        return mainPreviewSurfaceSize;
    }

    /**
     * Falls back to 0 when mainPreviewSurfaceData is null, so callers cannot tell an unset surface
     * from one whose usage type is 0.
     */
    public int getMainPreviewSurfaceUsageType() {
        return this.mainPreviewSurfaceData != null ? this.mainPreviewSurfaceData.getSurfaceUsageType() : 0;
    }

    public Class<?> getMainPreviewSurfaceSource() {
        return this.mainPreviewSurfaceSource;
    }

    public Surface getFirstRecorderSurface() {
        return firstRecorderSurface;
    }

    public Surface getSecondRecorderSurface() {
        return secondRecorderSurface;
    }

    public Surface getFirstExtraPreviewSurface() {
        return firstExtraPreviewSurface;
    }

    public Surface getSecondExtraPreviewSurface() {
        return secondExtraPreviewSurface;
    }

    public PreviewCbImgSizeConfig getMainPreviewCbImgSizeConfig() {
        return mainPreviewCbImgSizeConfig;
    }

    public PreviewCbImgSizeConfig getSubPreviewCbImgSizeConfig() {
        return subPreviewCbImgSizeConfig;
    }

    public PicCbImgSizeConfig getFirstPicCbImgSizeConfig() {
        return firstPicCbImgSizeConfig;
    }

    public PicCbImgSizeConfig getSecondPicCbImgSizeConfig() {
        return secondPicCbImgSizeConfig;
    }

    public PicCbImgSizeConfig getThirdPicCbImgSizeConfig() {
        return thirdPicCbImgSizeConfig;
    }

    public PicCbImgSizeConfig getFourthPicCbImgSizeConfig() {
        return fourthPicCbImgSizeConfig;
    }

    public Parameters getParameters() {
        return this.parameters;
    }

    public void setMainPreviewSurfaceData(SurfaceData mainPreviewSurfaceData) {
        this.mainPreviewSurfaceData = mainPreviewSurfaceData;
    }

    public void setMainPreviewSurfaceSize(Size mainPreviewSurfaceSize) {
        this.mainPreviewSurfaceSize = mainPreviewSurfaceSize;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    @Override
    public String toString() {
        // Writes the fields in a fixed order and skips each null object field via Optional; the
        // int fields pictureEncodeFormat and extraShotInfo are written whatever their value.
        StringBuilder builder = new StringBuilder();

        // Only this first entry lacks the ", " prefix, so when mainPreviewSurfaceData is null the
        // result begins with ", ".
        Optional.ofNullable(mainPreviewSurfaceData).ifPresent(surfaceData -> {
            appendMainPreviewSurfaceData(builder, surfaceData);
        });

        Optional.ofNullable(mainPreviewSurfaceSize).ifPresent(size -> {
            appendMainPreviewSurfaceSize(builder, size);
        });

        Optional.ofNullable(mainPreviewSurfaceSource).ifPresent(source -> {
            appendMainPreviewSurfaceSource(builder, source);
        });

        Optional.ofNullable(firstRecorderSurface).ifPresent(surface -> {
            appendFirstRecorderSurface(builder, surface);
        });

        Optional.ofNullable(secondRecorderSurface).ifPresent(surface -> {
            appendSecondRecorderSurface(builder, surface);
        });

        Optional.ofNullable(firstExtraPreviewSurface).ifPresent(surface -> {
            appendFirstExtraPreviewSurface(builder, surface);
        });

        Optional.ofNullable(secondExtraPreviewSurface).ifPresent(surface -> {
            appendSecondExtraPreviewSurface(builder, surface);
        });

        // Printed in decimal, so the default reads "pictureEncodeFormat = 256".
        builder.append(String.format(Locale.UK, ", pictureEncodeFormat = %d", pictureEncodeFormat));

        Optional.ofNullable(mainPreviewCbImgSizeConfig).ifPresent(config -> {
            appendMainPreviewCbImgSizeConfig(builder, config);
        });

        Optional.ofNullable(subPreviewCbImgSizeConfig).ifPresent(config -> {
            appendSubPreviewCbImgSizeConfig(builder, config);
        });

        Optional.ofNullable(firstPicCbImgSizeConfig).ifPresent(config -> {
            appendFirstPicCbImgSizeConfig(builder, config);
        });

        Optional.ofNullable(secondPicCbImgSizeConfig).ifPresent(config -> {
            appendSecondPicCbImgSizeConfig(builder, config);
        });

        Optional.ofNullable(thirdPicCbImgSizeConfig).ifPresent(config -> {
            appendThirdPicCbImgSizeConfig(builder, config);
        });

        // Printed as upper-case hex; with both flags set this reads "extraShotInfo = 0x3".
        builder.append(String.format(Locale.UK, ", extraShotInfo = 0x%X", extraShotInfo));

        // Parameters is shown only by its identity hash (see appendParameters), not by its session
        // keys.
        Optional.ofNullable(parameters).ifPresent(value -> {
            appendParameters(builder, value);
        });

        return builder.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Identity shortcut before the field-by-field comparison.
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so a subclass instance never equals a
        // DeviceConfiguration and equals stays symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DeviceConfiguration config = (DeviceConfiguration) o;

        // Parameters has no equals override, so the last check matches only the same Parameters
        // instance or two nulls.
        return isSameSurface(config)
                && isSameConfig(config)
                && deviceUsageType == config.deviceUsageType
                && this.pictureEncodeFormat == config.pictureEncodeFormat
                && this.extraShotInfo == config.extraShotInfo
                && Objects.equals(this.parameters, config.parameters);
    }

    @Override
    public int hashCode() {

        // Hashes the same fields that equals compares, so equal configurations get equal hash
        // codes; the argument order changes only the hash value.
        return Objects.hash(
                mainPreviewSurfaceData,
                mainPreviewSurfaceSize,
                mainPreviewSurfaceSource,
                firstRecorderSurface,
                secondRecorderSurface,
                firstExtraPreviewSurface,
                secondExtraPreviewSurface,
                deviceUsageType,
                pictureEncodeFormat,
                mainPreviewCbImgSizeConfig,
                subPreviewCbImgSizeConfig,
                firstPicCbImgSizeConfig,
                secondPicCbImgSizeConfig,
                thirdPicCbImgSizeConfig,
                parameters,
                extraShotInfo
        );
    }

    /**
     * Writes System.identityHashCode in hex, for example ", parameters = 1b6d3586", which tells
     * instances apart but shows none of their contents.
     */
    public static void appendParameters(StringBuilder builder, Parameters parameters) {
        builder.append(String.format(Locale.UK, ", parameters = %s",
                Integer.toHexString(System.identityHashCode(parameters))));
    }

    /**
     * Session-level request settings: each field with a vendor key has its current value
     * duplicated in sessionKeys, and enum settings are stored there as their int code rather than
     * as the enum. Fields left null at construction (flip mode, client, zoom ratio, AE target FPS
     * range) get no map entry.
     */
    public static class Parameters {
        /**
         * ConcurrentHashMap allows concurrent reads and writes but rejects null keys and values,
         * so every value put here must be non-null.
         */
        private final Map<CaptureRequest.Key<?>, Object> sessionKeys = new ConcurrentHashMap<>();

        private SensorFlipMode sensorFlipMode = null;
        private CameraClient cameraClient = null;
        private Float initialZoomRatio = null;
        private Range<Integer> aeTargetFpsRange = null;
        private Integer fastCaptureOption;
        private Integer maxFps;
        private RecordingDrMode recordingDrMode;
        private SsmShotMode ssmShotMode;
        private StreamType streamType;
        private Byte swVdis;
        private Boolean swSuperVdis;
        private Boolean videoBeautyFace;
        private ExternalDeviceConnected externalDeviceConnected;
        private ColorSpaceMode colorSpaceMode;
        private Long specialImageQualityPolicy;
        private AdaptivePixelMode adaptivePixelMode;
        private Integer externalLensType;

        /**
         * Each put assigns the field and stores the same value in one expression, keeping field
         * and map in step. For example, recordingDrMode becomes MODE_SDR and the map holds its id
         * 0; streamType becomes TYPE_FULL and the map holds 0.
         */
        public Parameters() {
            sessionKeys.put(SemCaptureRequest.CONTROL_FAST_CAPTURE_OPTION, fastCaptureOption = 0);
            sessionKeys.put(SemCaptureRequest.CONTROL_RECORDING_MAX_FPS, maxFps = 0);
            sessionKeys.put(SemCaptureRequest.CONTROL_SW_VIDEO_STABILIZATION, swVdis = 0);
            sessionKeys.put(SemCaptureRequest.CONTROL_SW_SUPER_VIDEO_STABILIZATION, swSuperVdis = false);
            sessionKeys.put(SemCaptureRequest.CONTROL_VIDEO_BEAUTY_FACE, videoBeautyFace = false);
            sessionKeys.put(SemCaptureRequest.CONTROL_RECORDING_DR_MODE,
                    (recordingDrMode = RecordingDrMode.MODE_SDR).getId());
            sessionKeys.put(SemCaptureRequest.CONTROL_SSM_SHOT_MODE,
                    (ssmShotMode = SsmShotMode.MODE_UNKNOWN).getValue());
            sessionKeys.put(SemCaptureRequest.SENSOR_STREAM_TYPE, (streamType = StreamType.TYPE_FULL).getValue());
            sessionKeys.put(SemCaptureRequest.CONTROL_EXTERNAL_DEVICE_CONNECTED, (externalDeviceConnected
                    = ExternalDeviceConnected.EXTERNAL_DEVICE_CONNECTED_NONE).getValue());
            sessionKeys.put(SemCaptureRequest.CONTROL_COLOR_SPACE_MODE,
                    (colorSpaceMode = ColorSpaceMode.MODE_SRGB).getValue());
            sessionKeys.put(SemCaptureRequest.CONTROL_SPECIAL_IMAGE_QUALITY_POLICY, specialImageQualityPolicy = 0L);
            sessionKeys.put(SemCaptureRequest.CONTROL_ADAPTIVE_PIXEL_MODE,
                    (adaptivePixelMode = AdaptivePixelMode.MODE_ON).getValue());
            sessionKeys.put(SemCaptureRequest.CONTROL_EXTERNAL_LENS_TYPE, externalLensType = 0);
        }

        /**
         * Returns the live map, not a copy: writes through it change this Parameters but leave the
         * mirrored fields as they were.
         */
        public Map<CaptureRequest.Key<?>, Object> getSessionKeys() {
            return sessionKeys;
        }

        public StreamType getStreamType() {
            return streamType;
        }

        public RecordingDrMode getRecordingDrMode() {
            return recordingDrMode;
        }

        public Integer getMaxFps() {
            return maxFps;
        }

        public Byte getSwVdis() {
            return swVdis;
        }

        public Boolean getSwSuperVdis() {
            return swSuperVdis;
        }

        public Boolean getVideoBeautyFace() {
            return videoBeautyFace;
        }

        public SsmShotMode getSsmShotMode() {
            return ssmShotMode;
        }

        public SensorFlipMode getSensorFlipMode() {
            return sensorFlipMode;
        }

        public ColorSpaceMode getColorSpaceMode() {
            return colorSpaceMode;
        }

        /**
         * Updates the field and the map entry together. A null argument is first assigned to the
         * field and then throws NullPointerException at getValue, so the map keeps its previous
         * value.
         */
        public void setStreamType(StreamType streamType) {
            sessionKeys.put(SemCaptureRequest.SENSOR_STREAM_TYPE, (this.streamType = streamType).getValue());
        }

        /**
         * Codes 1 and 2 are separate bits, and FLIP_MODE_HORIZONTAL_VERTICAL's 3 is their OR; the
         * two physical modes use the further values 4 and 8.
         */
        public enum SensorFlipMode {
            FLIP_MODE_NONE(0), FLIP_MODE_HORIZONTAL(1), FLIP_MODE_VERTICAL(2), FLIP_MODE_HORIZONTAL_VERTICAL(3),
            FLIP_MODE_PHYSICAL_HORIZONTAL(4),
            FLIP_MODE_PHYSICAL_VERTICAL(8);
            final int value;

            SensorFlipMode(int value) {
                this.value = value;
            }
        }

        /**
         * The client codes are not contiguous: 1 is unused, and the allow-list and executor
         * clients sit at 100, 101 and 200.
         */
        public enum CameraClient {
            CAMERA_CLIENT_SAMSUNG_DEFAULT(0),
            CAMERA_CLIENT_3RD_UNIHAL_DEFAULT(2),
            CAMERA_CLIENT_CAMERA_X(3),
            CAMERA_CLIENT_SAMSUNG_VIP_SDK(4),
            CAMERA_CLIENT_SAMSUNG_ATTACH(5),
            CAMERA_CLIENT_3RD_UNIHAL_VIP(6),
            CAMERA_CLIENT_3RD_UNIHAL_VIDEO(7),
            CAMERA_CLIENT_SAMSUNG_QR(8),
            CAMERA_CLIENT_3RD_UNIHAL_ALLOWLIST(100),
            CAMERA_CLIENT_3RD_UNIHAL_ALLOWLIST_LITE(101),
            CAMERA_CLIENT_EXECUTOR(200);

            private final int value;

            CameraClient(int value) {
                this.value = value;
            }
        }

        /**
         * id is the int stored under the recording DR mode session key; value is a lower-case text
         * name for the same mode.
         */
        public enum RecordingDrMode {
            MODE_SDR(0, "sdr"),
            MODE_HDR10(1, "hdr10"),
            MODE_3HDR(2, "3hdr");

            private final int id;
            private final String value;

            RecordingDrMode(int id, String value) {
                this.id = id;
                this.value = value;
            }

            public int getId() {
                return id;
            }

            public String getValue() {
                return value;
            }
        }

        /**
         * getValue is what Parameters stores under the SSM shot mode key, and MODE_UNKNOWN (0) is
         * the constructor's default.
         */
        public enum SsmShotMode {
            MODE_UNKNOWN(0),
            MODE_MULTI(1),
            MODE_SINGLE(2),
            MODE_MULTI_FRC(3),
            MODE_SINGLE_FRC(4);

            private final int value;

            SsmShotMode(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }

        /**
         * setStreamType stores getValue under the sensor stream type key; TYPE_FULL (0) is the
         * constructor's default.
         */
        public enum StreamType {
            TYPE_FULL(0), TYPE_CROP(1);

            private final int value;

            StreamType(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }

        /**
         * The constructor stores EXTERNAL_DEVICE_CONNECTED_NONE, code 0, as its default.
         */
        public enum ExternalDeviceConnected {
            EXTERNAL_DEVICE_CONNECTED_NONE(0), EXTERNAL_DEVICE_CONNECTED_SMART_VIEW(1);

            private final int value;

            ExternalDeviceConnected(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }

        /**
         * The constructor stores MODE_SRGB, code 0, as its default.
         */
        public enum ColorSpaceMode {
            MODE_SRGB(0), MODE_DISPLAY_P3_PHOTO(1), MODE_DISPLAY_P3_VIDEO(2);

            private final int value;

            ColorSpaceMode(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }

        /**
         * MODE_ON has code 0 and MODE_OFF has code 1, the reverse of a boolean reading; the
         * constructor's default is MODE_ON.
         */
        public enum AdaptivePixelMode {
            MODE_ON(0), MODE_OFF(1);

            private final int value;

            AdaptivePixelMode(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }
    }
}
