/*
 * Builds a JPEG metadata record for one image from a camera capture result, from per-camera
 * capability values and from optional caller-supplied extras. loadJpegMetadata reads each
 * capture-result key through SemCaptureResult.get, converts it to the integer, fraction or string
 * form kept in JpegMetadata, and leaves the field at its constructor sentinel when the key is
 * absent. JpegCamCapability, assembled through its Builder, supplies fixed camera values: the
 * exposure-compensation step, the aperture list, the minimum digital zoom and the colour profile.
 * ExternalJpegMetadata is applied after the capture result, so its orientation replaces the
 * result's. The returned object is a plain holder filled through static setters.
 */
package com.samsung.android.camera.core2.util;

import android.hardware.camera2.CaptureResult;
import android.location.Location;
import android.os.Build;
import android.os.SystemClock;
import android.util.Rational;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

/**
 * Has no instance state; every method is static and works on its arguments plus the build and
 * clock values it reads.
 */
public class JpegUtils {
    private static final CLog.Tag TAG = new CLog.Tag("JpegUtils");

    /**
     * Returns the device name written into the metadata. When semFirstSdkInt reports TIRAMISU or
     * later, the capture result's brand-name value is used if present and non-empty, otherwise
     * Build.MODEL; the "%1$s" format only turns that value into a string.
     */
    public static String getDeviceName(CaptureMetadata result) {
        if (SemWrapper.semFirstSdkInt() >= Build.VERSION_CODES.TIRAMISU) {
            return String.format("%1$s",
                    Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.CONTROL_BRAND_NAME))
                            .filter(JpegUtils::isNonEmptyString)
                            .orElse(Build.MODEL));
        }
        // below T, the model name is cut to start at "SM-" when it also contains "SAMSUNG"
        String deviceName = Build.MODEL;
        // When both markers are present, everything before the first "SM-" is dropped. A model
        // string lacking either marker is returned whole.
        return deviceName.contains("SAMSUNG") && deviceName.contains("SM-") ? deviceName.substring(deviceName.indexOf("SM-")) : deviceName;
    }

    /**
     * Remaps the metering-mode value before it is stored. Settings 4, 5 and 6 always become 1. Any
     * other setting becomes 5 when the result's live HDR mode equals 1, and passes through
     * unchanged otherwise. Example: setting 2 gives 5 with live HDR 1, and 2 with live HDR 0 or
     * absent. Objects.equals makes an absent (null) live HDR value simply fail the first test.
     */
    private static int meteringConverter(@NonNull CaptureMetadata result, int setting) {
        if (Objects.equals(SemCaptureResult.get(result, SemCaptureResult.CONTROL_LIVE_HDR_MODE), 1)
                && !(Objects.equals(setting, 4)
                || Objects.equals(setting, 5)
                || Objects.equals(setting, 6))) {
            return 5;
        }
        if (Objects.equals(setting, 4)
                || Objects.equals(setting, 5)
                || Objects.equals(setting, 6)) {
            return 1;
        }
        return setting;
    }

    /**
     * Builds the metadata, then replaces the time and sub-second time computed from the sensor
     * timestamp with the bundle's capture date-time when one is present. A null result, returned
     * when the image has no capture metadata, is passed through unchanged. The two overloads
     * differ only in parameter order, which selects between them.
     */
    public static JpegMetadata loadJpegMetadata(
            ImageInfo imageInfo,
            JpegCamCapability camCapability,
            @Nullable ExternalJpegMetadata externalMetadata,
            @NonNull ExtraBundle extra,
            boolean addThumbnail) {
        JpegMetadata jpegMetadata = loadJpegMetadata(imageInfo, extra, camCapability, externalMetadata, addThumbnail);
        ImageUtils.CaptureDateTime captureDateTime = extra.get(ExtraBundle.INFO_CAPTURE_DATE_TIME);
        // The override has to come after the build, because the build always writes a time derived
        // from the sensor timestamp.
        if (jpegMetadata != null && captureDateTime != null) {
            JpegMetadata.setTime(jpegMetadata, captureDateTime.dateTime);
            JpegMetadata.setSubTime(jpegMetadata, captureDateTime.subSecTime);
        }
        return jpegMetadata;
    }

    /**
     * Core builder. Each key is stored only when SemCaptureResult.get returns non-null, so a
     * missing key leaves the constructor sentinel (MIN_VALUE, NaN, null or 0). Time, maker and
     * device name are always written, and zoom ratio falls back to 100. Later writes overwrite
     * earlier ones, which is how the external orientation wins over the captured one.
     */
    public static JpegMetadata loadJpegMetadata(
            ImageInfo imageInfo,
            @NonNull ExtraBundle extra, JpegCamCapability camCapability,
            @Nullable ExternalJpegMetadata externalMetadata,
            boolean addThumbnail) {

        CaptureMetadata result = imageInfo.getCaptureMetadata();
        // Without a capture result there is nothing to read, so the method returns null and
        // callers must handle that.
        if (null == result) {
            CLog.w(TAG, "result is null");
            return null;
        }
        JpegMetadata metadata = new JpegMetadata();

        // A null externalMetadata counts as a normal shot, so the exposure block below runs.
        int shotType = externalMetadata != null ? externalMetadata.shotType : ExternalJpegMetadata.SHOT_TYPE_NORMAL;

        Optional.ofNullable(SemCaptureResult.get(result, CaptureResult.JPEG_ORIENTATION))
                .ifPresent(jpegOrientation -> JpegMetadata.setOrientation(metadata, jpegOrientation));

        /**sensor timestamp(ns) since boot*/
        final long bootingTime = Optional.ofNullable(SemCaptureResult.get(result, CaptureResult.SENSOR_TIMESTAMP)).orElse(0L);
        /**get booting time(ms)*/
        final long epochToBootTimeMs = Optional.of(extra)
                .map(JpegUtils::getBootingTime).orElse(System.currentTimeMillis() - SystemClock.elapsedRealtime());
        // Adds the wall-clock time of boot in ms to the sensor timestamp converted from ns to ms;
        // the sub-millisecond part is truncated. The boot offset comes from the bundle's
        // INFO_BOOTING_TIME when getBootingTime returns non-null, and otherwise from
        // currentTimeMillis minus elapsedRealtime. Example: an offset of 1,700,000,000,000 ms and
        // a timestamp of 5,123,456,789 ns give 1,700,000,005,123 ms. A missing timestamp becomes
        // 0, which puts the time at the boot instant.
        long timeMs = epochToBootTimeMs + TimeUnit.MILLISECONDS.convert(bootingTime, TimeUnit.NANOSECONDS);
        // SimpleDateFormat uses the device's default time zone here. The fixed Locale keeps the
        // digits and separators the same whatever the device language is.
        JpegMetadata.setTime(metadata, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.UK).format(new Date(timeMs)));
        // The sub-second part is the millisecond remainder padded to three digits:
        // 1,700,000,005,123 % 1000 = 123 gives "123", and a remainder of 7 gives "007".
        long subSecTime = timeMs % TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS);
        JpegMetadata.setSubTime(metadata, String.format(Locale.UK, "%03d", subSecTime));

        Optional.ofNullable(SemCaptureResult.get(result, CaptureResult.CONTROL_AWB_MODE))
                .ifPresent(whiteBalanceMode -> JpegMetadata.setWhiteBalanceMode(metadata, whiteBalanceMode));

        Optional.ofNullable(SemCaptureResult.get(result, CaptureResult.FLASH_STATE))
                .ifPresent(flashMode -> JpegMetadata.setFlashMode(metadata, flashMode));

        // A stitching shot skips exposure time, ISO, f-number, aperture, brightness and exposure
        // compensation, which then keep their sentinels.
        if (ExternalJpegMetadata.SHOT_TYPE_STITCHING != shotType) {
            Long exposureTime = SemCaptureResult.get(result, CaptureResult.SENSOR_EXPOSURE_TIME);
            CLog.i(TAG, "exposureTime = " + exposureTime);
            if (null != exposureTime) {
                // express the exposure time (ns) as a fraction of seconds
                double multiPowF = Math.pow(10, 2);
                // The array is created first and then filled through getExposureTime. Index 0
                // holds the numerator and index 1 the denominator of the exposure in seconds.
                JpegMetadata.setExposureTime(metadata, new int[2]);
                // Exposures of one second or longer become hundredths of a second, rounded half
                // up: 2,500,000,000 ns / 10,000,000 = 250, stored as 250/100.
                if (exposureTime.longValue() >= TimeUnit.SECONDS.toNanos(1)) {
                    JpegMetadata.getExposureTime(metadata)[0] = (int) CalculationUtils.divide(exposureTime,
                            (TimeUnit.SECONDS.toNanos(1) / multiPowF), RoundingMode.HALF_UP).intValue();
                    JpegMetadata.getExposureTime(metadata)[1] = (int) multiPowF;
                } else {
                    // Shorter exposures become an exact fraction, reduced by the greatest common
                    // divisor with 1,000,000,000. Example: 10,000,000 ns has gcd 10,000,000 and
                    // gives 1/100, while 33,333,333 ns shares no factor and stays
                    // 33333333/1000000000.
                    long gcd = CalculationUtils.gcd(exposureTime.longValue(), TimeUnit.SECONDS.toNanos(1));
                    JpegMetadata.getExposureTime(metadata)[0] = (int) (exposureTime.longValue() / gcd);
                    JpegMetadata.getExposureTime(metadata)[1] = (int) (TimeUnit.SECONDS.toNanos(1) / gcd);
                }
            }

            Optional.ofNullable(SemCaptureResult.get(result, CaptureResult.SENSOR_SENSITIVITY))
                    .ifPresent(iso -> JpegMetadata.setIso(metadata, iso));

            Optional.ofNullable(SemCaptureResult.get(result, CaptureResult.LENS_APERTURE))
                    .ifPresent(lensAperture -> {
                        CLog.i(TAG, "lensAperture = " + lensAperture);
                        // The f-number is stored times 100, and intValue drops any fraction, so
                        // f/2.0 becomes 200.
                        BigDecimal fnum = CalculationUtils.multiply(lensAperture, 100);
                        JpegMetadata.setFnum(metadata, fnum.intValue());
                        // The aperture value is 2·log2(f-number), stored times 100: f/2.0 gives 2
                        // and is stored as 200, while f/1.8 gives about 1.696 and is stored as
                        // 169.
                        BigDecimal aperture = CalculationUtils.multiply(Math.log(lensAperture) * 2 / Math.log(2), 100);
                        JpegMetadata.setAperture(metadata, aperture.intValue());
                    });

            // Brightness is scaled by 100/256 with integer division that truncates toward zero:
            // 512 gives 200 and -100 gives -39.
            Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.CONTROL_BRIGHTNESS_VALUE))
                    .ifPresent(brightness -> JpegMetadata.setBrightness(metadata, brightness * 100 / 256));

            // Compensation in EV is the step count times the step fraction; for example, 2 steps
            // of 1/3 give about 0.667. Nothing is written when the capability or its step is
            // missing, or when the step's denominator is not positive.
            if (camCapability != null && camCapability.getAeCompensationStep() != null) {
                Rational aeCompensationStep = camCapability.getAeCompensationStep();
                Optional.ofNullable(SemCaptureResult.get(result, CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION))
                        .ifPresent(exposureCompensation -> {
                            CLog.i(TAG, "aeCompensationStep = %d / %d, exposureCompensation = %s",
                                    aeCompensationStep.getNumerator(), aeCompensationStep.getDenominator(), exposureCompensation);
                            if (aeCompensationStep.getDenominator() > 0) {
                                JpegMetadata.setExposureCompensation(metadata,
                                        (float) exposureCompensation * aeCompensationStep.getNumerator() / aeCompensationStep.getDenominator());
                            }
                        });
            }
        }

        // The zoom ratio is stored times 100 and falls back to 100 when the key is absent. A ratio
        // from 0.5 inclusive up to 1 exclusive is first divided by the capability's minimum
        // digital zoom, so 0.6 with a minimum of 0.5 gives 120. A ratio of 2.0 gives 200.
        Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.SCALER_ZOOM_RATIO))
                .ifPresentOrElse(zoomRatio -> {
                            // Without a capability, a ratio in that range is scaled plainly, so
                            // 0.6 becomes 60.
                            if (zoomRatio >= 0.5f && zoomRatio < 1f && camCapability != null) {
                                JpegMetadata.setZoomRatio(metadata, (int) (zoomRatio * 100 / camCapability.getMinDigitalZoom()));
                            } else {
                                JpegMetadata.setZoomRatio(metadata, (int) (zoomRatio * 100));
                            }
                        },
                        () -> JpegMetadata.setZoomRatio(metadata, 100));

        // The focal length in mm is stored times 100 with the fraction dropped, so 6.0 becomes
        // 600.
        Optional.ofNullable(SemCaptureResult.get(result, CaptureResult.LENS_FOCAL_LENGTH)).ifPresent(lensFocalLength -> {
            CLog.i(TAG, "lensFocalLength = " + lensFocalLength);
            BigDecimal bigDecimal = CalculationUtils.multiply(lensFocalLength, 100);
            JpegMetadata.setFocalLength(metadata, bigDecimal.intValue());
        });

        Optional.ofNullable(SemCaptureResult.get(result, CaptureResult.CONTROL_SCENE_MODE))
                .ifPresent(sceneCaptureType -> JpegMetadata.setSceneCaptureType(metadata, sceneCaptureType));

        // meteringConverter also reads the live HDR mode from this same result.
        Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.CONTROL_METERING_MODE))
                .ifPresent(meteringMode -> JpegMetadata.setMeteringMode(metadata, meteringConverter(result, meteringMode)));

        // The last entry of the aperture list is taken as the maximum aperture and converted like
        // the aperture value: 2·log2(1.5)·100 ≈ 116.99, stored as 116. An empty list leaves
        // maxAperture at MIN_VALUE.
        if (camCapability != null) {
            float[] availableApertures = camCapability.getAvailableApertures();
            if (availableApertures.length > 0) {
                // get the maximum aperture value first.
                Float maxAperture = availableApertures[availableApertures.length - 1];
                double aperture = Math.log(Math.pow(maxAperture, 2)) / Math.log(2);
                JpegMetadata.setMaxAperture(metadata, (int) (aperture * 100));
            }
        }

        Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.JPEG_IMAGE_UNIQUE_ID)).ifPresent(uniqueId -> {
            CLog.i(TAG, "jpeg image unique id = " + uniqueId);
            JpegMetadata.setUniqueId(metadata, uniqueId);
        });

        // The maker is always written as a fixed string, and the device name always comes from
        // getDeviceName.
        JpegMetadata.setMaker(metadata);

        JpegMetadata.setDeviceName(metadata, getDeviceName(result));
        CLog.i(TAG, "Device Name = " + JpegMetadata.getDeviceName(metadata));

        Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.LENS_INFO_FOCAL_LENGTH_IN_35MM_FILM))
                .ifPresent(focalLengthIn35mm -> JpegMetadata.setFocalLengthIn35mm(metadata, focalLengthIn35mm));

        Location jpegGpsLocation = SemCaptureResult.get(result, CaptureResult.JPEG_GPS_LOCATION);

        // Latitude, longitude and altitude are written together or not at all; without a location
        // all three stay 0.0.
        if (null != jpegGpsLocation) {
            CLog.v(TAG, "jpegGpsLocation = " + jpegGpsLocation);
            JpegMetadata.setLatitude(metadata, jpegGpsLocation.getLatitude());
            JpegMetadata.setLongitude(metadata, jpegGpsLocation.getLongitude());
            JpegMetadata.setAltitude(metadata, jpegGpsLocation.getAltitude());
        } else {
            CLog.i(TAG, "jpegGpsLocation is null");
        }

        // The colour profile is attached only when the capability lists colour-space mode 1 and
        // the result also reports mode 1. Any other combination leaves iccProfile null.
        if (camCapability != null && ArrayUtils.contains(camCapability.getAvailableColorSpaceModes(), 1)) {
            Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.CONTROL_COLOR_SPACE_MODE))
                    .ifPresent(colorSpaceMode -> {
                        if (colorSpaceMode == 1) {
                            JpegMetadata.setIccProfile(metadata, camCapability.getIccProfile());
                        }
                    });
        }

        /* Copy App4Data (JPEG_IMG + SolutionOutputBuffer) */
        byte[] jpegImgDebugInfo = SemCaptureResult.get(result, SemCaptureResult.JPEG_IMAGE_DEBUG_INFO_APP4);
        // The App4 block is the result's debug bytes followed by the image's extra debug bytes;
        // either source may be missing.
        int jpegImgDebugInfoSize = 0;
        if (jpegImgDebugInfo != null) {
            jpegImgDebugInfoSize = jpegImgDebugInfo.length;
        }

        int solutionDebugInfoSize = 0;
        byte[] solutionDebugInfo = imageInfo.getExtraDebugInfoApp4();
        if (solutionDebugInfo != null) {
            solutionDebugInfoSize = solutionDebugInfo.length;
        }

        int debugInfoApp4Size = jpegImgDebugInfoSize + solutionDebugInfoSize;
        CLog.d(TAG, "jpegImgDebugInfoSize(%d) + solutionDebugInfoSize(%d) = debugInfoApp4Size(%d)",
                jpegImgDebugInfoSize, solutionDebugInfoSize, debugInfoApp4Size);

        // Example: 100 bytes from the result and 20 from the image give a 120-byte array, with the
        // image's bytes at offsets 100 to 119. When both sources are missing or empty, the field
        // stays null.
        if (debugInfoApp4Size > 0) {
            byte[] debugInfoApp4 = new byte[debugInfoApp4Size];

            int startPos = 0;
            if (jpegImgDebugInfo != null) {
                // startPos marks where the second block begins. It stays 0 when the first block is
                // missing, so the image's bytes then start at offset 0.
                System.arraycopy(jpegImgDebugInfo, 0, debugInfoApp4, 0, jpegImgDebugInfo.length);
                startPos = jpegImgDebugInfo.length;
            }

            if (solutionDebugInfo != null) {
                System.arraycopy(solutionDebugInfo, 0, debugInfoApp4, startPos, solutionDebugInfo.length);
            }

            JpegMetadata.setDebugInfoApp4(metadata, debugInfoApp4);
        }

        // The App5 to App8 blocks are stored as given, and only when non-empty; a zero-length
        // array leaves the field null.
        Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.JPEG_IMAGE_DEBUG_INFO_APP5))
                .filter(JpegUtils::isNonEmptyBytes)
                .ifPresent(debugInfo -> JpegMetadata.setDebugInfoApp5(metadata, debugInfo));

        Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.JPEG_IMAGE_DEBUG_INFO_APP6))
                .filter(JpegUtils::isNonEmptyBytes2)
                .ifPresent(debugInfo -> JpegMetadata.setDebugInfoApp6(metadata, debugInfo));

        Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.JPEG_IMAGE_DEBUG_INFO_APP7))
                .filter(JpegUtils::isNonEmptyBytes3)
                .ifPresent(debugInfo -> JpegMetadata.setDebugInfoApp7(metadata, debugInfo));

        Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.JPEG_IMAGE_DEBUG_INFO_APP8))
                .filter(JpegUtils::isNonEmptyBytes4)
                .ifPresent(debugInfo -> JpegMetadata.setDebugInfoApp8(metadata, debugInfo));

        // These run after every capture-result field, so a non-negative extOrientation replaces
        // the JPEG_ORIENTATION stored earlier. City ID and weather are written only when positive,
        // which the ExternalJpegMetadata defaults never are.
        Optional.ofNullable(externalMetadata)
                .filter(JpegUtils::hasExtOrientation)
                .ifPresent(data -> JpegMetadata.setOrientation(metadata, data.extOrientation));
        Optional.ofNullable(externalMetadata)
                .filter(JpegUtils::hasCityId)
                .ifPresent(data -> JpegMetadata.setCityId(metadata, data.cityID));
        Optional.ofNullable(externalMetadata)
                .filter(JpegUtils::hasWeather)
                .ifPresent(data -> JpegMetadata.setWeather(metadata, data.weather));

        // Width and height come from the image info, not from the capture result.
        Optional.ofNullable(imageInfo.getSize()).ifPresent(size -> {
            CLog.i(TAG, "jpegSize = " + size);
            JpegMetadata.setJpegWidth(metadata, size.getWidth());
            JpegMetadata.setJpegHeight(metadata, size.getHeight());
        });

        // Thumbnail size is read only when addThumbnail is set; otherwise both thumbnail
        // dimensions stay 0.
        if (addThumbnail) {
            Optional.ofNullable(SemCaptureResult.get(result, CaptureResult.JPEG_THUMBNAIL_SIZE))
                    .ifPresent(jpegThumbSize -> {
                        CLog.i(TAG, "jpegThumbSize = " + jpegThumbSize);
                        JpegMetadata.setJpegThumbnailWidth(metadata, jpegThumbSize.getWidth());
                        JpegMetadata.setJpegThumbnailHeight(metadata, jpegThumbSize.getHeight());
                    });
        } else {
            CLog.w(TAG, "addThumbnail false");
        }

        return metadata;
    }

    /**
     * Used by getDeviceName so that an empty brand name falls back to Build.MODEL.
     */
    private static boolean isNonEmptyString(
            String s
    ) {
        return s.length() > 0;
    }

    /**
     * If this returns null, Optional.map yields an empty Optional and the caller falls back to the
     * system clock for the boot offset.
     */
    private static Long getBootingTime(
            ExtraBundle bundle
    ) {
        return bundle.get(ExtraBundle.INFO_BOOTING_TIME);
    }

    /**
     * Four identical filters are used, one each for the App5 to App8 blocks; each one rejects a
     * zero-length array.
     */
    private static boolean isNonEmptyBytes(
            byte[] rawBuf
    ) {
        return rawBuf.length > 0;
    }

    private static boolean isNonEmptyBytes2(
            byte[] rawBuf
    ) {
        return rawBuf.length > 0;
    }

    private static boolean isNonEmptyBytes3(
            byte[] rawBuf
    ) {
        return rawBuf.length > 0;
    }

    private static boolean isNonEmptyBytes4(
            byte[] rawBuf
    ) {
        return rawBuf.length > 0;
    }

    /**
     * Rejects the MIN_VALUE default from ExternalJpegMetadata's constructor and any other negative
     * value; 0 passes.
     */
    private static boolean hasExtOrientation(
            ExternalJpegMetadata externalMetadata
    ) {
        return externalMetadata.extOrientation >= 0;
    }

    /**
     * Zero, negative values and the MIN_VALUE default all count as no city.
     */
    private static boolean hasCityId(
            ExternalJpegMetadata externalMetadata
    ) {
        return externalMetadata.cityID > 0;
    }

    private static boolean hasWeather(
            ExternalJpegMetadata externalMetadata
    ) {
        return externalMetadata.weather > 0;
    }

    /**
     * Holds one image's metadata. Unset fields carry sentinels: MIN_VALUE for most ints and
     * cityID, NaN for exposure compensation, 0 for the sizes, zoom and coordinates, and null for
     * the arrays and strings. Readers must test for these sentinels rather than for 0. The setters
     * are static and take the instance as their first argument.
     */
    public static class JpegMetadata {
        /**
         * Set to false by the no-argument constructor, to tagOnly by the size constructor, and to
         * the given value by the full constructor.
         */
        private boolean defaultMetadata;

        private String time;
        private String subTime;
        private String uniqueId;
        private String maker;
        private String deviceName;
        private byte[] iccProfile;
        private byte[] debugInfoApp4;
        private byte[] debugInfoApp5;
        private byte[] debugInfoApp6;
        private byte[] debugInfoApp7;
        private byte[] debugInfoApp8;
        /**
         * A two-element array holding the numerator and denominator of the exposure in seconds, or
         * null when the exposure is unknown.
         */
        private int[] exposureTime;
        private double latitude;
        private double longitude;
        private double altitude;
        private long cityID;
        /**
         * Stored times 100, as are fnum, aperture, focalLength and zoomRatio, so 2.00 is held as
         * 200.
         */
        private int maxAperture;
        private int jpegWidth;
        private int jpegHeight;
        private int orientation;
        private int jpegThumbnailWidth;
        private int jpegThumbnailHeight;
        private int whiteBalanceMode;
        private int flashMode;
        private int weather;
        private int iso;
        private int fnum;
        private int aperture;
        private int focalLength;
        private int focalLengthIn35mm;
        private int sceneCaptureType;
        private int meteringMode;
        /**
         * NaN marks the value as not set, because 0 is a valid compensation.
         */
        private float exposureCompensation;
        private int brightness;
        private int zoomRatio;

        /**
         * This is the starting state used by loadJpegMetadata; every field gets its sentinel.
         */
        public JpegMetadata() {
            this.defaultMetadata = false;
            this.time = null;
            this.subTime = null;
            this.uniqueId = null;
            this.maker = null;
            this.deviceName = null;
            this.iccProfile = null;
            this.debugInfoApp4 = null;
            this.debugInfoApp5 = null;
            this.debugInfoApp6 = null;
            this.debugInfoApp7 = null;
            this.debugInfoApp8 = null;
            this.exposureTime = null;
            this.latitude = 0.0;
            this.longitude = 0.0;
            this.altitude = 0.0;
            this.cityID = Long.MIN_VALUE;
            this.maxAperture = Integer.MIN_VALUE;
            this.jpegWidth = 0;
            this.jpegHeight = 0;
            this.orientation = Integer.MIN_VALUE;
            this.jpegThumbnailWidth = 0;
            this.jpegThumbnailHeight = 0;
            this.whiteBalanceMode = Integer.MIN_VALUE;
            this.flashMode = Integer.MIN_VALUE;
            this.weather = Integer.MIN_VALUE;
            this.iso = Integer.MIN_VALUE;
            this.fnum = Integer.MIN_VALUE;
            this.aperture = Integer.MIN_VALUE;
            this.focalLength = Integer.MIN_VALUE;
            this.focalLengthIn35mm = Integer.MIN_VALUE;
            this.sceneCaptureType = Integer.MIN_VALUE;
            this.meteringMode = Integer.MIN_VALUE;
            this.exposureCompensation = Float.NaN;
            this.brightness = Integer.MIN_VALUE;
            this.zoomRatio = 0;
        }

        /**
         * Uses the same sentinels as the no-argument constructor, except that the JPEG size comes
         * from the arguments and defaultMetadata takes tagOnly.
         */
        public JpegMetadata(
                int width,
                int height,
                boolean tagOnly
        ) {
            this.time = null;
            this.subTime = null;
            this.uniqueId = null;
            this.maker = null;
            this.deviceName = null;
            this.iccProfile = null;
            this.debugInfoApp4 = null;
            this.debugInfoApp5 = null;
            this.debugInfoApp6 = null;
            this.debugInfoApp7 = null;
            this.debugInfoApp8 = null;
            this.exposureTime = null;
            this.latitude = 0.0;
            this.longitude = 0.0;
            this.altitude = 0.0;
            this.cityID = Long.MIN_VALUE;
            this.maxAperture = Integer.MIN_VALUE;
            this.orientation = Integer.MIN_VALUE;
            this.jpegThumbnailWidth = 0;
            this.jpegThumbnailHeight = 0;
            this.whiteBalanceMode = Integer.MIN_VALUE;
            this.flashMode = Integer.MIN_VALUE;
            this.weather = Integer.MIN_VALUE;
            this.iso = Integer.MIN_VALUE;
            this.fnum = Integer.MIN_VALUE;
            this.aperture = Integer.MIN_VALUE;
            this.focalLength = Integer.MIN_VALUE;
            this.focalLengthIn35mm = Integer.MIN_VALUE;
            this.sceneCaptureType = Integer.MIN_VALUE;
            this.meteringMode = Integer.MIN_VALUE;
            this.exposureCompensation = Float.NaN;
            this.brightness = Integer.MIN_VALUE;
            this.zoomRatio = 0;
            this.jpegWidth = width;
            this.jpegHeight = height;
            this.defaultMetadata = tagOnly;
        }

        @Keep
        public JpegMetadata(boolean defaultMetadata, String time, String subTime, String uniqueId, String maker,
                String deviceName, byte[] iccProfile, byte[] debugInfoApp4, byte[] debugInfoApp5, byte[] debugInfoApp6,
                byte[] debugInfoApp7, byte[] debugInfoApp8, int[] exposureTime, double latitude, double longitude,
                double altitude, long cityID, int maxAperture, int jpegWidth, int jpegHeight, int orientation,
                int jpegThumbnailWidth, int jpegThumbnailHeight, int whiteBalanceMode, int flashMode, int weather,
                int iso, int fnum, int aperture, int focalLength, int focalLengthIn35mm, int sceneCaptureType,
                int meteringMode, float exposureCompensation, int brightness, int zoomRatio) {
            this.defaultMetadata = defaultMetadata;
            this.time = time;
            this.subTime = subTime;
            this.uniqueId = uniqueId;
            this.maker = maker;
            this.deviceName = deviceName;
            this.iccProfile = iccProfile;
            this.debugInfoApp4 = debugInfoApp4;
            this.debugInfoApp5 = debugInfoApp5;
            this.debugInfoApp6 = debugInfoApp6;
            this.debugInfoApp7 = debugInfoApp7;
            this.debugInfoApp8 = debugInfoApp8;
            this.exposureTime = exposureTime;
            this.latitude = latitude;
            this.longitude = longitude;
            this.altitude = altitude;
            this.cityID = cityID;
            this.maxAperture = maxAperture;
            this.jpegWidth = jpegWidth;
            this.jpegHeight = jpegHeight;
            this.orientation = orientation;
            this.jpegThumbnailWidth = jpegThumbnailWidth;
            this.jpegThumbnailHeight = jpegThumbnailHeight;
            this.whiteBalanceMode = whiteBalanceMode;
            this.flashMode = flashMode;
            this.weather = weather;
            this.iso = iso;
            this.fnum = fnum;
            this.aperture = aperture;
            this.focalLength = focalLength;
            this.focalLengthIn35mm = focalLengthIn35mm;
            this.sceneCaptureType = sceneCaptureType;
            this.meteringMode = meteringMode;
            this.exposureCompensation = exposureCompensation;
            this.brightness = brightness;
            this.zoomRatio = zoomRatio;
        }

        /**
         * The array getters return the stored array itself, so changes made by a caller reach this
         * object.
         */
        public byte[] getIccProfile() {
            return this.iccProfile;
        }

        public byte[] getDebugInfoApp4() {
            return this.debugInfoApp4;
        }

        public byte[] getDebugInfoApp5() {
            return this.debugInfoApp5;
        }

        public byte[] getDebugInfoApp6() {
            return this.debugInfoApp6;
        }

        public byte[] getDebugInfoApp7() {
            return this.debugInfoApp7;
        }

        public byte[] getDebugInfoApp8() {
            return this.debugInfoApp8;
        }

        public static String getDeviceName(@NonNull JpegMetadata metadata) {
            return metadata.deviceName;
        }

        /**
         * Returns the live array, which loadJpegMetadata writes into right after setExposureTime.
         */
        public static int[] getExposureTime(@NonNull JpegMetadata metadata) {
            return metadata.exposureTime;
        }

        public static void setOrientation(@NonNull JpegMetadata metadata, int orientation) {
            metadata.orientation = orientation;
        }

        public static void setTime(@NonNull JpegMetadata metadata, String time) {
            metadata.time = time;
        }

        public static void setSubTime(@NonNull JpegMetadata metadata, String subTime) {
            metadata.subTime = subTime;
        }

        public static void setWhiteBalanceMode(@NonNull JpegMetadata metadata, int whiteBalanceMode) {
            metadata.whiteBalanceMode = whiteBalanceMode;
        }

        public static void setFlashMode(@NonNull JpegMetadata metadata, int flashMode) {
            metadata.flashMode = flashMode;
        }

        public static void setExposureTime(@NonNull JpegMetadata metadata, int[] exposureTime) {
            metadata.exposureTime = exposureTime;
        }

        public static void setIso(@NonNull JpegMetadata metadata, int iso) {
            metadata.iso = iso;
        }

        public static void setBrightness(@NonNull JpegMetadata metadata, int brightness) {
            metadata.brightness = brightness;
        }

        public static void setExposureCompensation(@NonNull JpegMetadata metadata, float exposureCompensation) {
            metadata.exposureCompensation = exposureCompensation;
        }

        public static void setZoomRatio(@NonNull JpegMetadata metadata, int zoomRatio) {
            metadata.zoomRatio = zoomRatio;
        }

        public static void setFocalLength(@NonNull JpegMetadata metadata, int focalLength) {
            metadata.focalLength = focalLength;
        }

        public static void setSceneCaptureType(@NonNull JpegMetadata metadata, int sceneCaptureType) {
            metadata.sceneCaptureType = sceneCaptureType;
        }

        public static void setMeteringMode(@NonNull JpegMetadata metadata, int meteringMode) {
            metadata.meteringMode = meteringMode;
        }

        public static void setMaxAperture(@NonNull JpegMetadata metadata, int maxAperture) {
            metadata.maxAperture = maxAperture;
        }

        public static void setUniqueId(@NonNull JpegMetadata metadata, String uniqueId) {
            metadata.uniqueId = uniqueId;
        }

        /**
         * Always writes the same fixed maker string, so it takes no value argument.
         */
        public static void setMaker(@NonNull JpegMetadata metadata) {
            metadata.maker = "samsung";
        }

        public static void setDeviceName(@NonNull JpegMetadata metadata, String deviceName) {
            metadata.deviceName = deviceName;
        }

        public static void setFocalLengthIn35mm(@NonNull JpegMetadata metadata, int focalLengthIn35mm) {
            metadata.focalLengthIn35mm = focalLengthIn35mm;
        }

        public static void setLatitude(@NonNull JpegMetadata metadata, double latitude) {
            metadata.latitude = latitude;
        }

        public static void setLongitude(@NonNull JpegMetadata metadata, double longitude) {
            metadata.longitude = longitude;
        }

        public static void setAltitude(@NonNull JpegMetadata metadata, double altitude) {
            metadata.altitude = altitude;
        }

        public static void setCityId(@NonNull JpegMetadata metadata, long cityID) {
            metadata.cityID = cityID;
        }

        public static void setWeather(@NonNull JpegMetadata metadata, int weather) {
            metadata.weather = weather;
        }

        public static void setJpegWidth(@NonNull JpegMetadata metadata, int jpegWidth) {
            metadata.jpegWidth = jpegWidth;
        }

        public static void setJpegHeight(@NonNull JpegMetadata metadata, int jpegHeight) {
            metadata.jpegHeight = jpegHeight;
        }

        public static void setJpegThumbnailWidth(@NonNull JpegMetadata metadata, int jpegThumbnailWidth) {
            metadata.jpegThumbnailWidth = jpegThumbnailWidth;
        }

        public static void setJpegThumbnailHeight(@NonNull JpegMetadata metadata, int jpegThumbnailHeight) {
            metadata.jpegThumbnailHeight = jpegThumbnailHeight;
        }

        public static void setAperture(@NonNull JpegMetadata metadata, int aperture) {
            metadata.aperture = aperture;
        }

        public static void setFnum(@NonNull JpegMetadata metadata, int fnum) {
            metadata.fnum = fnum;
        }

        public static void setIccProfile(@NonNull JpegMetadata metadata, byte[] iccProfile) {
            metadata.iccProfile = iccProfile;
        }

        public static void setDebugInfoApp4(@NonNull JpegMetadata metadata, byte[] debugInfoApp4) {
            metadata.debugInfoApp4 = debugInfoApp4;
        }

        public static void setDebugInfoApp5(@NonNull JpegMetadata metadata, byte[] debugInfoApp5) {
            metadata.debugInfoApp5 = debugInfoApp5;
        }

        public static void setDebugInfoApp6(@NonNull JpegMetadata metadata, byte[] debugInfoApp6) {
            metadata.debugInfoApp6 = debugInfoApp6;
        }

        public static void setDebugInfoApp7(@NonNull JpegMetadata metadata, byte[] debugInfoApp7) {
            metadata.debugInfoApp7 = debugInfoApp7;
        }

        public static void setDebugInfoApp8(@NonNull JpegMetadata metadata, byte[] debugInfoApp8) {
            metadata.debugInfoApp8 = debugInfoApp8;
        }
    }

    /**
     * Holds caller-supplied values that loadJpegMetadata applies after the capture result. The
     * fields are public and written directly. The constructor's MIN_VALUE defaults make the has*
     * filters treat each value as not provided.
     */
    public static class ExternalJpegMetadata {

        /**
         * A source-only annotation that limits shotType to the two constants for lint checks; it
         * has no runtime effect.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({
                SHOT_TYPE_NORMAL,
                SHOT_TYPE_STITCHING
        })
        public @interface ShotType {
        }

        public static final int SHOT_TYPE_NORMAL = 0;
        /**
         * A stitching shot makes loadJpegMetadata skip its exposure-related fields.
         */
        public static final int SHOT_TYPE_STITCHING = 1;

        public int extOrientation;
        public int weather;
        public long cityID;
        public @ShotType
        int shotType;

        public ExternalJpegMetadata() {
            extOrientation = Integer.MIN_VALUE;
            cityID = Long.MIN_VALUE;
            weather = Integer.MIN_VALUE;
            shotType = SHOT_TYPE_NORMAL;
        }
    }

    /**
     * Holds the capability values that loadJpegMetadata needs, copied from a Builder at
     * construction and not changed afterwards. A field whose builder setter was never called stays
     * null, or 0f for minDigitalZoom.
     */
    public static class JpegCamCapability {
        private final int[] availableColorSpaceModes;
        private final Rational aeCompensationStep;
        private final float[] availableApertures;
        private final byte[] iccProfile;
        /**
         * This is 1f when the capability lists no minimum zoom, and 0f when setMinDigitalZoom was
         * never called.
         */
        private final float minDigitalZoom;

        /**
         * Arrays are taken from the builder by reference.
         */
        public JpegCamCapability(Builder builder) {
            this.availableColorSpaceModes = builder.availableColorSpaceModes;
            this.aeCompensationStep = builder.aeCompensationStep;
            this.availableApertures = builder.availableApertures;
            this.iccProfile = builder.iccProfile;
            this.minDigitalZoom = builder.minDigitalZoom;
        }

        public int[] getAvailableColorSpaceModes() {
            return availableColorSpaceModes;
        }

        public Rational getAeCompensationStep() {
            return aeCompensationStep;
        }

        public float[] getAvailableApertures() {
            return availableApertures;
        }

        public byte[] getIccProfile() {
            return iccProfile;
        }

        public float getMinDigitalZoom() {
            return minDigitalZoom;
        }

        /**
         * Each setter pulls one value from the wrapped CamCapability and returns this for
         * chaining. build() copies whatever has been set so far, so it must come after the wanted
         * setters.
         */
        public static final class Builder {
            private final CamCapability camCapability;
            private int[] availableColorSpaceModes;
            private Rational aeCompensationStep;
            private float[] availableApertures;
            private byte[] iccProfile;
            private float minDigitalZoom;

            public Builder(CamCapability camCapability) {
                this.camCapability = camCapability;
            }

            public Builder setAvailableColorSpaceModes() {
                this.availableColorSpaceModes = camCapability.getSamsungControlColorSpaceAvailableModes();
                return this;
            }

            /**
             * The per-camera variant; unlike the no-argument form, it does not pass the step to
             * checkDenominator.
             */
            public Builder setAeCompensationStep(String cameraId) {
                this.aeCompensationStep = camCapability.getControlAeCompensationStep(cameraId);
                return this;
            }

            /**
             * Reads the step without a camera ID, stores it, and then passes it to
             * ConditionChecker.checkDenominator.
             */
            public Builder setAeCompensationStep() {
                this.aeCompensationStep = camCapability.getControlAeCompensationStep();
                ConditionChecker.checkDenominator(this.aeCompensationStep, "aeCompensationStep");
                return this;
            }

            public Builder setAvailableApertures(String cameraId) {
                this.availableApertures = camCapability.getLensInfoAvailableApertures(cameraId);
                return this;
            }

            public Builder setAvailableApertures() {
                this.availableApertures = camCapability.getLensInfoAvailableApertures();
                return this;
            }

            public Builder setIccProfile() {
                this.iccProfile = camCapability.getSamsungJpegIccProfile();
                return this;
            }

            /**
             * Uses the first entry of the minimum-digital-zoom list, or 1f when the list is empty.
             * loadJpegMetadata divides zoom ratios from 0.5 up to 1 by this value.
             */
            public Builder setMinDigitalZoom() {
                if (camCapability.getSamsungScalerAvailableMinDigitalZoomList().length > 0) {
                    this.minDigitalZoom = camCapability.getSamsungScalerAvailableMinDigitalZoomList()[0];
                } else {
                    this.minDigitalZoom = 1f;
                }
                return this;
            }

            public JpegCamCapability build() {
                return new JpegCamCapability(this);
            }
        }
    }

}
