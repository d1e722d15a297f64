/*
 * Turns one camera capture result, the camera's static capability values and the image size into a
 * DngMetadata record of raw-image tag values. getDngMetadataFromCaptureMetadata creates the
 * record, sets size and crop, then runs every executor in SET_DNG_METADATA_EXECUTOR_MAP. Each
 * executor calls a public apply method, which forwards to a private setter. That setter reads one
 * or two values, checks them, converts them to the integer or rational layout the record keeps,
 * and returns false when a required value is missing. A single false discards the record and the
 * build returns null; the apply methods and setLocation can also be called alone on an existing
 * record.
 */
package com.samsung.android.camera.core2.util;

import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.BlackLevelPattern;
import android.hardware.camera2.params.ColorSpaceTransform;
import android.location.Location;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.util.Pair;
import android.util.Rational;
import android.util.Size;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;

import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

public class DngUtils {
    private static final CLog.Tag TAG = new CLog.Tag("DngUtils");
    /**
     * Length of an int array holding one 3x3 ColorSpaceTransform: copyElements writes its nine
     * rational elements row by row as numerator and denominator pairs, so 9 x 2 = 18.
     */
    private static final int COLOR_SPACE_SIZE = 18;

    /**
     * Read once when the class loads; when true, setDngOrientation ignores the scaler flip mode
     * and always uses the plain rotation table.
     */
    private static final boolean SUPPORT_PRO_RGB_CONVERSION =
            FloatingFeatureUtils.getFeatureBoolean("SEC_FLOATING_FEATURE_CAMERA_SUPPORT_PRO_RGB_CONVERSION");

    /**
     * Maps a JPEG rotation in degrees to an ExifInterface orientation constant; SparseIntArray.get
     * returns 0 for any other key, so an angle such as 45 yields 0.
     */
    private static final SparseIntArray DNG_ORIENTATION = new SparseIntArray();
    /**
     * Used by adjustDngOrientation for flip mode 1: each angle is combined with a mirror, e.g. 90
     * degrees plus a horizontal flip becomes ORIENTATION_TRANSVERSE.
     */
    private static final SparseIntArray DNG_HORIZONTAL_FLIP_NOT_SUPPORT_REVISED_ORIENTATION = new SparseIntArray();
    /**
     * Used for flip mode 2; a vertical flip equals a horizontal flip turned by 180 degrees, so
     * each entry here matches the horizontal table's entry for the angle 180 degrees away (0 here
     * equals 180 there).
     */
    private static final SparseIntArray DNG_VERTICAL_FLIP_NOT_SUPPORT_REVISED_ORIENTATION = new SparseIntArray();
    /**
     * One shared executor per metadata field; being a HashMap, it is iterated in hash order rather
     * than the order entries were put, so no executor may rely on another having run first.
     */
    private static final Map<String, SetDngMetadataExecutor> SET_DNG_METADATA_EXECUTOR_MAP = new SetDngMetadataExecutorMap();

    static {
        // JPEG orientation in degrees to Exif orientation
        DNG_ORIENTATION.append(0, ExifInterface.ORIENTATION_NORMAL);
        DNG_ORIENTATION.append(90, ExifInterface.ORIENTATION_ROTATE_90);
        DNG_ORIENTATION.append(180, ExifInterface.ORIENTATION_ROTATE_180);
        DNG_ORIENTATION.append(270, ExifInterface.ORIENTATION_ROTATE_270);

        DNG_HORIZONTAL_FLIP_NOT_SUPPORT_REVISED_ORIENTATION.append(
                0, ExifInterface.ORIENTATION_FLIP_HORIZONTAL);

        DNG_HORIZONTAL_FLIP_NOT_SUPPORT_REVISED_ORIENTATION.append(
                90, ExifInterface.ORIENTATION_TRANSVERSE);

        DNG_HORIZONTAL_FLIP_NOT_SUPPORT_REVISED_ORIENTATION.append(
                180, ExifInterface.ORIENTATION_FLIP_VERTICAL);

        DNG_HORIZONTAL_FLIP_NOT_SUPPORT_REVISED_ORIENTATION.append(
                270, ExifInterface.ORIENTATION_TRANSPOSE);

        DNG_VERTICAL_FLIP_NOT_SUPPORT_REVISED_ORIENTATION.append(
                0, ExifInterface.ORIENTATION_FLIP_VERTICAL);

        DNG_VERTICAL_FLIP_NOT_SUPPORT_REVISED_ORIENTATION.append(
                90, ExifInterface.ORIENTATION_TRANSPOSE);

        DNG_VERTICAL_FLIP_NOT_SUPPORT_REVISED_ORIENTATION.append(
                180, ExifInterface.ORIENTATION_FLIP_HORIZONTAL);

        DNG_VERTICAL_FLIP_NOT_SUPPORT_REVISED_ORIENTATION.append(
                270, ExifInterface.ORIENTATION_TRANSVERSE);
    }

    /**
     * Immutable holder for the static camera values the setters need; any field may be null, and
     * every setter that reads one checks for null and returns false.
     */
    public static class CamCapability {
        private final BlackLevelPattern blackLevelPattern;
        private final Integer whiteLevel;
        private final ColorSpaceTransform colorTransform1;
        private final ColorSpaceTransform colorTransform2;
        private final ColorSpaceTransform calibrationTransform1;
        private final ColorSpaceTransform calibrationTransform2;
        private final Integer referenceIlluminant1;
        /**
         * Stored as Byte, unlike referenceIlluminant1; setIlluminati widens it to int when
         * storing.
         */
        private final Byte referenceIlluminant2;
        private final ColorSpaceTransform forwardMatrix1;
        private final ColorSpaceTransform forwardMatrix2;
        private final Integer colorFilterArrangement;
        private final Rational aeCompensationStep;

        public CamCapability(BlackLevelPattern blackLevelPattern, Integer whiteLevel,
                ColorSpaceTransform colorTransform1, ColorSpaceTransform colorTransform2,
                ColorSpaceTransform calibrationTransform1, ColorSpaceTransform calibrationTransform2,
                Integer referenceIlluminant1, Byte referenceIlluminant2,
                ColorSpaceTransform forwardMatrix1, ColorSpaceTransform forwardMatrix2,
                Integer colorFilterArrangement, Rational aeCompensationStep) {
            this.blackLevelPattern = blackLevelPattern;
            this.whiteLevel = whiteLevel;
            this.colorTransform1 = colorTransform1;
            this.colorTransform2 = colorTransform2;
            this.calibrationTransform1 = calibrationTransform1;
            this.calibrationTransform2 = calibrationTransform2;
            this.referenceIlluminant1 = referenceIlluminant1;
            this.referenceIlluminant2 = referenceIlluminant2;
            this.forwardMatrix1 = forwardMatrix1;
            this.forwardMatrix2 = forwardMatrix2;
            this.colorFilterArrangement = colorFilterArrangement;
            this.aeCompensationStep = aeCompensationStep;
        }

        public BlackLevelPattern getBlackLevelPattern() {
            return blackLevelPattern;
        }

        public Integer getWhiteLevel() {
            return whiteLevel;
        }

        public ColorSpaceTransform getColorTransform1() {
            return colorTransform1;
        }

        public ColorSpaceTransform getColorTransform2() {
            return colorTransform2;
        }

        public ColorSpaceTransform getCalibrationTransform1() {
            return calibrationTransform1;
        }

        public ColorSpaceTransform getCalibrationTransform2() {
            return calibrationTransform2;
        }

        public Integer getReferenceIlluminant1() {
            return referenceIlluminant1;
        }

        public Byte getReferenceIlluminant2() {
            return referenceIlluminant2;
        }

        public ColorSpaceTransform getForwardMatrix1() {
            return forwardMatrix1;
        }

        public ColorSpaceTransform getForwardMatrix2() {
            return forwardMatrix2;
        }

        public Integer getColorFilterArrangement() {
            return colorFilterArrangement;
        }

        public Rational getAeCompensationStep() {
            return aeCompensationStep;
        }
    }

    /**
     * Mutable record of DNG tag values filled by the setters. Integer.MIN_VALUE and NaN mark
     * scalar fields no setter has written, zero marks unset sizes and location, and array fields
     * stay null until their setter allocates them. The static accessors take the record as first
     * argument, and the getters return the stored array itself, which is how the setters allocate
     * an array and then fill it in place.
     */
    public static class DngMetadata {
        /**
         * Holds an ExifInterface orientation constant, not an angle in degrees.
         */
        public int orientation;
        private int image_width;
        private int image_height;
        private int white_level;
        /**
         * Four black levels of the 2x2 sensor cell, in BlackLevelPattern.copyTo order.
         */
        private int[] black_level_repeat;
        /**
         * The calibration, color and forward matrix arrays each hold COLOR_SPACE_SIZE ints: nine
         * rational elements as numerator, denominator pairs.
         */
        private int[] camera_calibration1;
        private int[] camera_calibration2;
        private int[] color_matrix1;
        private int[] color_matrix2;
        private int calibration_illuminant1;
        private int calibration_illuminant2;
        /**
         * Numerator, denominator pairs, one pair per channel of SENSOR_NEUTRAL_COLOR_POINT.
         */
        private int[] as_shot_neutral;
        private int[] forward_matrix1;
        private int[] forward_matrix2;
        /**
         * Color filter arrangement code as read; only non-negative codes are ever stored.
         */
        private int cfa_pattern;
        public String deviceName;
        /**
         * Written by setCaptureTime in the form yyyy:MM:dd HH:mm:ss; sub_sec_time holds the
         * millisecond remainder as a string without zero padding.
         */
        public String date_time;
        public String sub_sec_time;
        /**
         * F-number in hundredths.
         */
        private int fnumber;
        private int iso;
        /**
         * Exposure compensation in EV; stays NaN when the compensation step has a non-positive
         * denominator.
         */
        private float exposure_compensation;
        /**
         * Two coefficients per color plane in red, green, blue order, six values in all.
         */
        private double[] noise_profile;
        /**
         * Exposure time in seconds as [numerator, denominator].
         */
        private int[] exposureTime;
        public byte[] dng_extra_metadata;
        /**
         * Focal length in hundredths of a millimetre.
         */
        private int focal_length;
        private int focal_length_35mm_film;
        /**
         * Latitude, longitude and altitude stay 0.0 unless a GPS location is applied.
         */
        private double latitude;
        private double longitude;
        private double altitude;
        // Thumbnail information
        public int thumbnail_image_width;
        /**
         * Thumbnail fields are public and nothing in DngUtils writes them after the constructor
         * zeroes them; callers set them directly.
         */
        public int thumbnail_image_height;
        public int thumbnail_size;
        public int thumbnail_jpeg_width;
        public int thumbnail_jpeg_height;
        public int thumbnail_type;

        /**
         * [width, height]; getDngMetadataFromCaptureMetadata sets it to the full image size.
         */
        private int[] crop_size;

        public DngMetadata() {
            // Starts as ORIENTATION_NORMAL, the table entry for 0 degrees; setDngOrientation
            // replaces it, with 0 when the capture result has no JPEG orientation.
            orientation = DngUtils.getDngOrientationMap().get(0);
            image_width = 0;
            image_height = 0;
            white_level = Integer.MIN_VALUE;
            calibration_illuminant1 = Integer.MIN_VALUE;
            calibration_illuminant2 = Integer.MIN_VALUE;
            cfa_pattern = Integer.MIN_VALUE;
            fnumber = Integer.MIN_VALUE;
            iso = Integer.MIN_VALUE;
            exposure_compensation = Float.NaN;
            focal_length = Integer.MIN_VALUE;
            focal_length_35mm_film = Integer.MIN_VALUE;
            thumbnail_image_width = 0;
            thumbnail_image_height = 0;
            thumbnail_size = 0;
            thumbnail_jpeg_width = 0;
            thumbnail_jpeg_height = 0;
            thumbnail_type = 0;
            latitude = 0.0;
            longitude = 0.0;
            altitude = 0.0;
        }

        public static void setImageWidth(DngMetadata dngMetadata, int imageWidth) {
            dngMetadata.image_width = imageWidth;
        }

        public static void setImageHeight(DngMetadata dngMetadata, int imageHeight) {
            dngMetadata.image_height = imageHeight;
        }

        public static void setCropSize(DngMetadata dngMetadata, int[] cropSize) {
            dngMetadata.crop_size = cropSize;
        }

        public static void setWhiteLevel2(DngMetadata dngMetadata, int whiteLevel) {
            dngMetadata.white_level = whiteLevel;
        }

        public static void setBlackLevelRepeat2(DngMetadata dngMetadata, int[] blackLevelRepeat) {
            dngMetadata.black_level_repeat = blackLevelRepeat;
        }

        public static int[] getBlackLevelRepeat(DngMetadata dngMetadata) {
            return dngMetadata.black_level_repeat;
        }

        public static void setCameraCalibration1(DngMetadata dngMetadata, int[] cameraCalibration1) {
            dngMetadata.camera_calibration1 = cameraCalibration1;
        }

        public static int[] getCameraCalibration1(DngMetadata dngMetadata) {
            return dngMetadata.camera_calibration1;
        }

        public static void setCameraCalibration2(DngMetadata dngMetadata, int[] cameraCalibration2) {
            dngMetadata.camera_calibration2 = cameraCalibration2;
        }

        public static int[] getCameraCalibration2(DngMetadata dngMetadata) {
            return dngMetadata.camera_calibration2;
        }

        public static void setColorMatrix1(DngMetadata dngMetadata, int[] colorMatrix1) {
            dngMetadata.color_matrix1 = colorMatrix1;
        }

        public static int[] getColorMatrix1(DngMetadata dngMetadata) {
            return dngMetadata.color_matrix1;
        }

        public static void setColorMatrix2(DngMetadata dngMetadata, int[] colorMatrix2) {
            dngMetadata.color_matrix2 = colorMatrix2;
        }

        public static int[] getColorMatrix2(DngMetadata dngMetadata) {
            return dngMetadata.color_matrix2;
        }

        public static void setCalibrationIlluminant1(DngMetadata dngMetadata, int calibrationIlluminant1) {
            dngMetadata.calibration_illuminant1 = calibrationIlluminant1;
        }

        public static void setCalibrationIlluminant2(DngMetadata dngMetadata, int calibrationIlluminant2) {
            dngMetadata.calibration_illuminant2 = calibrationIlluminant2;
        }

        public static void setAsShotNeutral(DngMetadata dngMetadata, int[] asShotNeutral) {
            dngMetadata.as_shot_neutral = asShotNeutral;
        }

        public static int[] getAsShotNeutral(DngMetadata dngMetadata) {
            return dngMetadata.as_shot_neutral;
        }

        public static void setForwardMatrix1(DngMetadata dngMetadata, int[] forwardMatrix1) {
            dngMetadata.forward_matrix1 = forwardMatrix1;
        }

        public static int[] getForwardMatrix12(DngMetadata dngMetadata) {
            return dngMetadata.forward_matrix1;
        }

        public static void setForwardMatrix2(DngMetadata dngMetadata, int[] forwardMatrix2) {
            dngMetadata.forward_matrix2 = forwardMatrix2;
        }

        public static int[] getForwardMatrix22(DngMetadata dngMetadata) {
            return dngMetadata.forward_matrix2;
        }

        public static void setCfaPattern(DngMetadata dngMetadata, int cfaPattern) {
            dngMetadata.cfa_pattern = cfaPattern;
        }

        public static void setFnumber2(DngMetadata dngMetadata, int fnumber) {
            dngMetadata.fnumber = fnumber;
        }

        public static void setIso(DngMetadata dngMetadata, int iso) {
            dngMetadata.iso = iso;
        }

        public static void setExposureCompensation3(DngMetadata dngMetadata, float exposureCompensation) {
            dngMetadata.exposure_compensation = exposureCompensation;
        }

        public static float getExposureCompensation(DngMetadata dngMetadata) {
            return dngMetadata.exposure_compensation;
        }

        public static void setFocalLength2(DngMetadata dngMetadata, int focalLength) {
            dngMetadata.focal_length = focalLength;
        }

        public static void setFocalLength35mmFilm2(DngMetadata dngMetadata, int focalLength35mmFilm) {
            dngMetadata.focal_length_35mm_film = focalLength35mmFilm;
        }

        public static void setNoiseProfile2(DngMetadata dngMetadata, double[] noiseProfile) {
            dngMetadata.noise_profile = noiseProfile;
        }

        public static double[] getNoiseProfile(DngMetadata dngMetadata) {
            return dngMetadata.noise_profile;
        }

        public static void setExposureTime3(DngMetadata dngMetadata, int[] exposureTime) {
            dngMetadata.exposureTime = exposureTime;
        }

        public static int[] getExposureTime(DngMetadata dngMetadata) {
            return dngMetadata.exposureTime;
        }

        public static void setLatitude2(DngMetadata dngMetadata, double latitude) {
            dngMetadata.latitude = latitude;
        }

        public static void setLongitude(DngMetadata dngMetadata, double longitude) {
            dngMetadata.longitude = longitude;
        }

        public static void setAltitude(DngMetadata dngMetadata, double altitude) {
            dngMetadata.altitude = altitude;
        }
    }

    // Thumbnail type
    public enum ThumbnailType {
        /**
         * getValue exposes the int code; DEFAULT is 0, the same thumbnail_type value the
         * DngMetadata constructor sets.
         */
        DEFAULT(0),
        FULL_RESOLUTION_JPEG(1);

        private final int mValue;

        ThumbnailType(int v) {
            mValue = v;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Copies all three coordinates from the Location; the Location must be non-null because its
     * getters are called directly.
     */
    private static void applyLocation(DngMetadata dngMetadata, Location location) {
        DngMetadata.setLatitude2(dngMetadata, location.getLatitude());
        DngMetadata.setLongitude(dngMetadata, location.getLongitude());
        DngMetadata.setAltitude(dngMetadata, location.getAltitude());
    }

    /**
     * Overwrites orientation from a flip table for modes 1 and 2; any other mode leaves the
     * existing value untouched. The Integer angle is unboxed for the lookup, and an angle outside
     * 0, 90, 180 and 270 gives 0.
     */
    private static void adjustDngOrientation(int scalerFlipMode, DngMetadata dngMetadata, Integer jpegOrientation) {
        switch (scalerFlipMode) {
            case 1: // horizontal flip
                dngMetadata.orientation =
                        DNG_HORIZONTAL_FLIP_NOT_SUPPORT_REVISED_ORIENTATION.get(jpegOrientation);
                break;
            case 2: // vertical flip
                dngMetadata.orientation =
                        DNG_VERTICAL_FLIP_NOT_SUPPORT_REVISED_ORIENTATION.get(jpegOrientation);
                break;
        }

    }

    /**
     * Flattens the neutral point rationals into numerator, denominator pairs: the three rationals
     * 1/2, 1/1 and 2/3 become [1, 2, 1, 1, 2, 3]. Returns false when the result lacks the key.
     */
    private static boolean setNeutralColorPoint(@NonNull CaptureMetadata result, @NonNull DngMetadata dngMetadata) {
        Rational[] neutralColorPoint = SemCaptureResult.get(result, CaptureResult.SENSOR_NEUTRAL_COLOR_POINT);

        if (neutralColorPoint == null) {
            CLog.e(TAG, "SENSOR_NEUTRAL_COLOR_POINT is null");
            return false;
        }

        // Allocate first, then fill through the getter, which returns this same array.
        DngMetadata.setAsShotNeutral(dngMetadata, new int[neutralColorPoint.length * 2]);

        for (int i = 0; i < neutralColorPoint.length; i++) {
            // Entry i fills slots 2i and 2i+1.
            DngMetadata.getAsShotNeutral(dngMetadata)[2 * i] = neutralColorPoint[i].getNumerator();
            DngMetadata.getAsShotNeutral(dngMetadata)[2 * i + 1] = neutralColorPoint[i].getDenominator();
        }
        return true;
    }

    /**
     * Stores both reference illuminants. illuminant1 is written before illuminant2 is checked, so
     * on a false return the record may hold only the first.
     */
    private static boolean setIlluminati(@NonNull CamCapability camCapability, @NonNull DngMetadata dngMetadata) {
        Integer illuminant1 = camCapability.getReferenceIlluminant1();
        if (illuminant1 == null) {
            CLog.e(TAG, "SENSOR_REFERENCE_ILLUMINANT1 is null");
            return false;
        }
        DngMetadata.setCalibrationIlluminant1(dngMetadata, illuminant1);

        Byte illuminant2 = camCapability.getReferenceIlluminant2();
        if (illuminant2 == null) {
            CLog.e(TAG, "SENSOR_REFERENCE_ILLUMINANT2 is null");
            return false;
        }
        DngMetadata.setCalibrationIlluminant2(dngMetadata, illuminant2);
        return true;
    }

    /**
     * Copies both forward matrices into fresh 18-int arrays; a missing second matrix returns false
     * after the first has already been stored.
     */
    private static boolean setForwardTransform(@NonNull CamCapability camCapability, @NonNull DngMetadata dngMetadata) {
        ColorSpaceTransform forwardTransform1 = camCapability.getForwardMatrix1();
        if (forwardTransform1 == null) {
            CLog.e(TAG, "SENSOR_FORWARD_MATRIX1 is null");
            return false;
        }
        DngMetadata.setForwardMatrix1(dngMetadata, new int[COLOR_SPACE_SIZE]);
        // copyElements writes all nine elements from offset 0, filling the array exactly.
        forwardTransform1.copyElements(DngMetadata.getForwardMatrix12(dngMetadata), 0);

        ColorSpaceTransform forwardTransform2 = camCapability.getForwardMatrix2();
        if (forwardTransform2 == null) {
            CLog.e(TAG, "SENSOR_FORWARD_MATRIX2 is null");
            return false;
        }
        DngMetadata.setForwardMatrix2(dngMetadata, new int[COLOR_SPACE_SIZE]);
        forwardTransform2.copyElements(DngMetadata.getForwardMatrix22(dngMetadata), 0);

        return true;
    }

    /**
     * Always returns true; whatever JpegUtils.getDeviceName returns is stored unchecked.
     */
    private static boolean setDeviceName(@NonNull CaptureMetadata result, @NonNull DngMetadata dngMetadata) {
        dngMetadata.deviceName = JpegUtils.getDeviceName(result);
        return true;
    }

    /**
     * Builds the date and sub-second strings from the sensor timestamp added to the booting time.
     * The timestamp is converted from nanoseconds to milliseconds by truncation: a booting time of
     * 1,000,000 ms and a timestamp of 5,250,000,000 ns give 1,005,250 ms, formatted in the default
     * time zone, with sub_sec_time "250".
     */
    private static boolean setCaptureTime(@NonNull CaptureMetadata result,
            @NonNull ExtraBundle extraBundle, @NonNull DngMetadata dngMetadata) {
        Long sensorTimestamp = SemCaptureResult.get(result, CaptureResult.SENSOR_TIMESTAMP);

        if (sensorTimestamp == null) {
            CLog.e(TAG, "SENSOR_TIMESTAMP is null");
            return false;
        }

        // Uses the booting time from the ExtraBundle when present. When getBootingTime returns
        // null, map yields an empty Optional and the fallback of wall clock minus time since boot
        // is used; that fallback expression is evaluated on every call either way.
        long bootingTime = Optional.of(extraBundle)
                .map(DngUtils::getBootingTime)
                .orElse(System.currentTimeMillis() - SystemClock.elapsedRealtime());

        // A fixed Locale keeps the digits and formatting independent of the device locale, and the
        // formatter is created per call, so no instance is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.UK);
        long timeMillis = bootingTime + TimeUnit.MILLISECONDS.convert(sensorTimestamp, TimeUnit.NANOSECONDS);
        dngMetadata.date_time = format.format(new Date(timeMillis));
        // Remainder modulo 1000 ms, not zero padded: 1,005,007 ms gives "7", not "007".
        dngMetadata.sub_sec_time =
                String.valueOf(timeMillis % TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS));

        return true;
    }

    /**
     * Chooses the plain rotation table when pro RGB conversion is supported or the flip mode is 0,
     * with a missing flip mode counted as 0; otherwise adjustDngOrientation uses the flip tables.
     * Without a JPEG orientation it stores 0, which is ExifInterface.ORIENTATION_UNDEFINED, rather
     * than the constructor's ORIENTATION_NORMAL. Always returns true.
     */
    private static boolean setDngOrientation(@NonNull CaptureMetadata result, @NonNull DngMetadata dngMetadata) {
        Integer jpegOrientation = SemCaptureResult.get(result, CaptureResult.JPEG_ORIENTATION);

        if (jpegOrientation != null) {
            int scalerFlipMode = Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.SCALER_FLIP_MODE))
                    .orElse(0);
            if (SUPPORT_PRO_RGB_CONVERSION || scalerFlipMode == 0) {
                dngMetadata.orientation = DngUtils.getDngOrientationMap().get(jpegOrientation);
            } else {
                adjustDngOrientation(scalerFlipMode, dngMetadata, jpegOrientation);
            }
        } else {
            dngMetadata.orientation = 0;
        }
        return true;
    }

    /**
     * Prefers the per-capture CFA vendor key and falls back to the static capability value; a null
     * or negative result returns false, and any other value is stored as is.
     */
    private static boolean setColorFilterArrangement(@NonNull CaptureMetadata result,
                                                     @NonNull CamCapability camCapability,
                                                     @NonNull DngMetadata dngMetadata) {
        // orElse can itself yield null when the capability has no arrangement; the check below
        // catches that.
        Integer cfa = Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.SENSOR_INFO_DYNAMIC_COLOR_FILTER_ARRANGEMENT))
                .orElse(camCapability.getColorFilterArrangement());
        CLog.i(TAG, "setColorFilterArrangement: cfa = " + cfa);

        if (!(cfa == null || cfa < 0)) {
            DngMetadata.setCfaPattern(dngMetadata, cfa);
            return true;
        }

        return false;
    }

    /**
     * Expands an arrangement code into the color index of each pixel of the 2x2 Bayer cell, row by
     * row, with 0 red, 1 green and 2 blue; GRBG gives [1, 0, 2, 1]. Codes other than 0 to 3 return
     * null.
     */
    private static byte[] convertCFA(int colorFilterArrangement) {
        byte[] cfa = new byte[4];
        switch (colorFilterArrangement) {
            case 0: // RGGB
                cfa[0] = (byte) 0;
                cfa[1] = (byte) 1;
                cfa[2] = (byte) 1;
                cfa[3] = (byte) 2;
                break;
            case 1: // GRBG
                cfa[0] = (byte) 1;
                cfa[1] = (byte) 0;
                cfa[2] = (byte) 2;
                cfa[3] = (byte) 1;
                break;
            case 2: // GBRG
                cfa[0] = (byte) 1;
                cfa[1] = (byte) 2;
                cfa[2] = (byte) 0;
                cfa[3] = (byte) 1;
                break;
            case 3: // BGGR
                cfa[0] = (byte) 2;
                cfa[1] = (byte) 1;
                cfa[2] = (byte) 1;
                cfa[3] = (byte) 0;
                break;
            default:
                return null;
        }
        return cfa;
    }

    /**
     * Requires a positive aperture, and the negated comparison also rejects NaN. The value is
     * stored times 100 via intValue, so f/2.0 becomes 200.
     */
    private static boolean setFnumber(@NonNull CaptureMetadata result, @NonNull DngMetadata dngMetadata) {
        Float lensAperture = SemCaptureResult.get(result, CaptureResult.LENS_APERTURE);
        if (lensAperture == null || !(lensAperture > 0)) {
            CLog.e(TAG, "LENS_APERTURE is null");
            return false;
        }
        DngMetadata.setFnumber2(dngMetadata, CalculationUtils.multiply(lensAperture, 100).intValue());
        return true;
    }

    private static boolean setSensorSensitivity(@NonNull CaptureMetadata result,
                                                @NonNull DngMetadata dngMetadata) {

        // SENSOR_SENSITIVITY
        Integer sensorSensitivity = SemCaptureResult.get(result, CaptureResult.SENSOR_SENSITIVITY);
        // A zero or negative sensitivity is rejected as well as a missing one.
        if (sensorSensitivity == null || sensorSensitivity <= 0) {
            CLog.e(TAG, "SENSOR_SENSITIVITY is null");
            return false;
        }
        DngMetadata.setIso(dngMetadata, sensorSensitivity);
        return true;
    }

    /**
     * Converts the compensation index to EV as index x step: index 3 with step 1/3 gives 1.0, and
     * index -2 with step 1/2 gives -1.0. With a non-positive step denominator nothing is written,
     * the field keeps NaN, and the method still returns true.
     */
    private static boolean setExposureCompensation(@NonNull CamCapability camCapability,
                                                   @NonNull CaptureMetadata result,
                                                   @NonNull DngMetadata dngMetadata) {
        Integer exposureCompensation = SemCaptureResult.get(result, CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION);

        if (exposureCompensation == null) {
            CLog.e(TAG, "CONTROL_AE_EXPOSURE_COMPENSATION is null");
            return false;
        }

        Rational aeCompensationStep = camCapability.getAeCompensationStep();
        if (aeCompensationStep == null) {
            CLog.e(TAG, "CONTROL_AE_COMPENSATION_STEP is null");
            return false;
        }

        if (aeCompensationStep.getDenominator() > 0) {
            DngMetadata.setExposureCompensation3(dngMetadata,
                    ((float) exposureCompensation) * aeCompensationStep.getNumerator()
                            / aeCompensationStep.getDenominator());

            CLog.i(TAG, "aeCompensationStep = %d / %d, exposureCompensation = %s, metadata.exposure_compensation(%f)",
                    aeCompensationStep.getNumerator(),
                    aeCompensationStep.getDenominator(),
                    exposureCompensation,
                    DngMetadata.getExposureCompensation(dngMetadata));
        }

        return true;
    }

    /**
     * Same scaling as the f-number, so 4.25 mm is stored as 425; non-positive or NaN lengths
     * return false.
     */
    private static boolean setFocalLength(@NonNull CaptureMetadata result, @NonNull DngMetadata dngMetadata) {
        Float focalLength = SemCaptureResult.get(result, CaptureResult.LENS_FOCAL_LENGTH);
        if (focalLength == null || !(focalLength > 0)) {
            CLog.e(TAG, "LENS_FOCAL_LENGTH is null");
            return false;
        }
        DngMetadata.setFocalLength2(dngMetadata, CalculationUtils.multiply(focalLength, 100).intValue());
        return true;
    }

    /**
     * Reads a vendor key; only positive values are stored.
     */
    private static boolean setFocalLength35mmFilm(@NonNull CaptureMetadata result, @NonNull DngMetadata dngMetadata) {
        Integer focalLength35mmFilm = SemCaptureResult.get(result, SemCaptureResult.LENS_INFO_FOCAL_LENGTH_IN_35MM_FILM);
        if (focalLength35mmFilm == null || focalLength35mmFilm <= 0) {
            CLog.e(TAG, "LENS_INFO_FOCAL_LENGTH_IN_35MM_FILM is null");
            return false;
        }
        DngMetadata.setFocalLength35mmFilm2(dngMetadata, focalLength35mmFilm);
        return true;
    }

    /**
     * Sets all three coordinates, not only latitude, from the JPEG GPS location. With no location
     * the 0.0 defaults stay and it still returns true.
     */
    private static boolean setLatitude(@NonNull CaptureMetadata result, @NonNull DngMetadata dngMetadata) {
        Optional.ofNullable(SemCaptureResult.get(result, CaptureResult.JPEG_GPS_LOCATION)).ifPresent(location -> {
            applyLocation(dngMetadata, location);
        });
        return true;
    }

    /**
     * Uses the static CFA from the capability, not the per-capture key that
     * setColorFilterArrangement prefers. The six-entry array is attached to the record before the
     * CFA is checked, so an unknown CFA returns false with that array left all zero.
     */
    private static boolean setNoiseProfile(@NonNull CaptureMetadata result, @NonNull CamCapability camCapability,
                                           @NonNull DngMetadata dngMetadata) {
        Pair<Double, Double>[] noiseProfile = SemCaptureResult.get(result, CaptureResult.SENSOR_NOISE_PROFILE);
        Integer colorFilterArrangement = camCapability.getColorFilterArrangement();

        if (noiseProfile == null || colorFilterArrangement == null) {
            CLog.e(TAG, "SENSOR_NOISE_PROFILE or SENSOR_INFO_COLOR_FILTER_ARRANGEMENT is null");
            return false;
        }

        int numberOfColorPlanes = 3;
        int cfaLength = 4;
        double[] coefficientsOfNoiseProfile = new double[2 * numberOfColorPlanes];
        DngMetadata.setNoiseProfile2(dngMetadata, coefficientsOfNoiseProfile);
        byte[] cfa = convertCFA(colorFilterArrangement);
        if (cfa == null) {
            CLog.e(TAG, "Can not get CFA");
            return false;
        }
        generateNoiseProfile(noiseProfile, cfa, cfaLength, numberOfColorPlanes, coefficientsOfNoiseProfile);
        return true;
    }

    /**
     * For each color plane, picks, among the CFA positions of that color, the source pair with the
     * largest first coefficient. The source array needs at least cfaLength entries in CFA position
     * order. For RGGB the green plane compares positions 1 and 2 and keeps (2e-5, 1e-7) over
     * (1e-5, 3e-7). A plane whose positions all have a first coefficient of 0 or less keeps (0, 0)
     * and is logged.
     */
    private static void generateNoiseProfile(Pair<Double, Double>[] srcNoiseProfile,
                                             byte[] cfa,
                                             int cfaLength,
                                             int numberOfColorPlanes,
                                             double[] dstNoiseProfile) {
        // Plane indices in the same 0 red, 1 green, 2 blue coding that convertCFA produces.
        final byte colorPlanes[] = { 0, 1, 2 };
        for (int colorIndex = 0; colorIndex < numberOfColorPlanes; ++colorIndex) {
            int coeffIndex = 2 * colorIndex;
            int coeffIndex2 = coeffIndex + 1;
            dstNoiseProfile[coeffIndex] = 0;
            dstNoiseProfile[coeffIndex2] = 0;
            boolean needReportNoProfileInput = true;

            for (int i = 0; i < cfaLength; ++i) {
                if ((cfa[i] == colorPlanes[colorIndex]) &&
                        (srcNoiseProfile[i].first > dstNoiseProfile[coeffIndex])) {
                    dstNoiseProfile[coeffIndex] = srcNoiseProfile[i].first;
                    dstNoiseProfile[coeffIndex2] = srcNoiseProfile[i].second;
                    needReportNoProfileInput = false;
                }
            }

            if (needReportNoProfileInput) {
                CLog.e(TAG, "No valid NoiseProfile coefficients for color plane");
            }
        }
    }

    /**
     * Writes the exposure as a rational of seconds. At 1 s or more it uses hundredths:
     * 2,500,000,000 ns / 10,000,000 = 250, giving 250/100. Below 1 s it uses 1/n with n = 10^9 /
     * exposure rounded half up, so 16,666,667 ns gives 59.99999... and therefore 1/60.
     */
    private static boolean setExposureTime(@NonNull CaptureMetadata result, @NonNull DngMetadata dngMetadata) {
        Long exposureTime = SemCaptureResult.get(result, CaptureResult.SENSOR_EXPOSURE_TIME);
        if (exposureTime == null) {
            CLog.e(TAG, "SENSOR_EXPOSURE_TIME is null");
            return false;
        }
        int numerator = 1;
        int denominator;

        // 10^2 = 100, the denominator for long exposures, which gives a resolution of 0.01 s.
        double finePixel = Math.pow(10, 2);

        DngMetadata.setExposureTime3(dngMetadata, new int[2]);
        if (exposureTime >= 1000000000L) { // 1000000000L is NSECS_PER_SEC
            numerator = CalculationUtils.divide(exposureTime, 1000000000L / finePixel, RoundingMode.HALF_UP).intValue();
            denominator = (int) finePixel;
        } else {
            // The numerator stays 1 on this branch.
            denominator = CalculationUtils.divide(1000000000L, exposureTime, RoundingMode.HALF_UP).intValue();
        }
        DngMetadata.getExposureTime(dngMetadata)[0] = numerator;
        DngMetadata.getExposureTime(dngMetadata)[1] = denominator;
        return true;
    }

    /**
     * Copies the four pattern values into a new array in the order BlackLevelPattern.copyTo
     * produces, row by row over the 2x2 cell.
     */
    private static boolean setBlackLevelRepeat(@NonNull CamCapability camCapability,
                                               @NonNull DngMetadata dngMetadata) {
        BlackLevelPattern blackLevelPattern = camCapability.getBlackLevelPattern();
        if (blackLevelPattern == null) {
            CLog.e(TAG, "SENSOR_BLACK_LEVEL_PATTERN is null");
            return false;
        }
        DngMetadata.setBlackLevelRepeat2(dngMetadata, new int[4]);
        blackLevelPattern.copyTo(DngMetadata.getBlackLevelRepeat(dngMetadata), 0);
        return true;
    }

    private static boolean setWhiteLevel(@NonNull CamCapability camCapability, @NonNull DngMetadata dngMetadata) {
        Integer whiteLevel = camCapability.getWhiteLevel();
        if (whiteLevel == null) {
            CLog.e(TAG, "SENSOR_INFO_WHITE_LEVEL is null");
            return false;
        }
        DngMetadata.setWhiteLevel2(dngMetadata, whiteLevel);
        return true;
    }

    /**
     * Stores both color transforms as 18-int numerator, denominator arrays; the first is already
     * stored when a missing second causes the false return.
     */
    private static boolean setColorMatrix(@NonNull CamCapability camCapability, @NonNull DngMetadata dngMetadata) {
        ColorSpaceTransform colorTransform1 = camCapability.getColorTransform1();
        if (colorTransform1 == null) {
            CLog.e(TAG, "SENSOR_COLOR_TRANSFORM1 is null");
            return false;
        }
        DngMetadata.setColorMatrix1(dngMetadata, new int[COLOR_SPACE_SIZE]);
        colorTransform1.copyElements(DngMetadata.getColorMatrix1(dngMetadata), 0);

        ColorSpaceTransform colorTransform2 = camCapability.getColorTransform2();
        if (colorTransform2 == null) {
            CLog.e(TAG, "SENSOR_COLOR_TRANSFORM2 is null");
            return false;
        }
        DngMetadata.setColorMatrix2(dngMetadata, new int[COLOR_SPACE_SIZE]);
        colorTransform2.copyElements(DngMetadata.getColorMatrix2(dngMetadata), 0);
        return true;
    }

    /**
     * Same layout and failure order as setColorMatrix, applied to the two calibration transforms.
     */
    private static boolean setColorCalibration(@NonNull CamCapability camCapability, @NonNull DngMetadata dngMetadata) {
        ColorSpaceTransform calibrationTransform1 = camCapability.getCalibrationTransform1();
        if (calibrationTransform1 == null) {
            CLog.e(TAG, "SENSOR_CALIBRATION_TRANSFORM1 is null");
            return false;
        }
        DngMetadata.setCameraCalibration1(dngMetadata, new int[COLOR_SPACE_SIZE]);
        calibrationTransform1.copyElements(DngMetadata.getCameraCalibration1(dngMetadata), 0);

        ColorSpaceTransform calibrationTransform2 = camCapability.getCalibrationTransform2();
        if (calibrationTransform2 == null) {
            CLog.e(TAG, "SENSOR_CALIBRATION_TRANSFORM2 is null");
            return false;
        }
        DngMetadata.setCameraCalibration2(dngMetadata, new int[COLOR_SPACE_SIZE]);
        calibrationTransform2.copyElements(DngMetadata.getCameraCalibration2(dngMetadata), 0);
        return true;
    }

    /**
     * Returns whatever the ExtraBundle holds under the booting time key; setCaptureTime treats a
     * null result as absent.
     */
    private static Long readBootingTime(ExtraBundle extraBundle) {
        return extraBundle.get(ExtraBundle.INFO_BOOTING_TIME);
    }

    /**
     * Returns the shared table itself, not a copy, so any change to it alters every later
     * orientation lookup, including the DngMetadata constructor's default.
     */
    public static SparseIntArray getDngOrientationMap() {
        return DNG_ORIENTATION;
    }

    /**
     * Builds a record sized to imageSize, with the crop equal to the full image, then runs every
     * executor on it. The first executor that returns false ends the build with null and the
     * partly filled record is dropped. Because the map is a HashMap, the failure reached and
     * logged first depends on hash order.
     */
    public static DngUtils.DngMetadata getDngMetadataFromCaptureMetadata(
            @NonNull CaptureMetadata result,
            @NonNull ExtraBundle extraBundle,
            @NonNull CamCapability camCapability,
            @NonNull Size imageSize) {

        CLog.d(TAG, "getDngMetadataFromCaptureMetadata - " + result);

        DngMetadata dngMetadata = new DngMetadata();

        DngMetadata.setImageWidth(dngMetadata, imageSize.getWidth());
        DngMetadata.setImageHeight(dngMetadata, imageSize.getHeight());
        DngMetadata.setCropSize(dngMetadata, new int[] {imageSize.getWidth(), imageSize.getHeight()});

        // Every executor receives the same record and writes its own fields.
        for (Map.Entry<String, SetDngMetadataExecutor> m : SET_DNG_METADATA_EXECUTOR_MAP.entrySet()) {
            if (!m.getValue().execute(result, extraBundle, camCapability, dngMetadata)) {
                return null;
            }
        }
        return dngMetadata;
    }

    /**
     * Common signature for every map entry; each implementation uses only the arguments its setter
     * needs and returns false to abort the build.
     */
    @FunctionalInterface
    public interface SetDngMetadataExecutor {
        boolean execute(@NonNull CaptureMetadata result,
                        @NonNull ExtraBundle extraBundle,
                        @NonNull CamCapability camCapability,
                        @NonNull DngMetadata dngMetadata);
    }

    /**
     * The apply methods below expose each private setter unchanged, so a caller can fill or
     * refresh one field of an existing record; each returns the setter's result.
     */
    public static boolean applyCaptureTime(@NonNull CaptureMetadata result,
                                           @NonNull ExtraBundle extraBundle,
                                           @NonNull DngMetadata dngMetadata) {
        return setCaptureTime(result, extraBundle, dngMetadata);
    }

    public static boolean applyFnumber(@NonNull CaptureMetadata result, @NonNull DngMetadata dngMetadata) {
        return setFnumber(result, dngMetadata);
    }

    public static boolean applySensorSensitivity(@NonNull CaptureMetadata result, @NonNull DngMetadata dngMetadata) {
        return setSensorSensitivity(result, dngMetadata);
    }

    /**
     * Argument order differs from setExposureCompensation, which takes the capability first.
     */
    public static boolean applyExposureCompensation(@NonNull CaptureMetadata result,
                                                    @NonNull CamCapability camCapability,
                                                    @NonNull DngUtils.DngMetadata dngMetadata) {
        return setExposureCompensation(camCapability, result, dngMetadata);
    }

    public static boolean applyFocalLength(@NonNull CaptureMetadata result, @NonNull DngUtils.DngMetadata dngMetadata) {
        return setFocalLength(result, dngMetadata);
    }

    public static boolean applyFocalLength35mmFilm(@NonNull CaptureMetadata result,
                                                   @NonNull DngUtils.DngMetadata dngMetadata) {
        return setFocalLength35mmFilm(result, dngMetadata);
    }

    public static boolean applyLatitude(@NonNull CaptureMetadata result,
                                        @NonNull DngUtils.DngMetadata dngMetadata) {
        return setLatitude(result, dngMetadata);
    }

    public static boolean applyColorFilterArrangement(@NonNull CaptureMetadata result,
                                                      @NonNull CamCapability camCapability,
                                                      @NonNull DngUtils.DngMetadata dngMetadata) {
        return setColorFilterArrangement(result, camCapability, dngMetadata);
    }

    public static boolean applyNoiseProfile(@NonNull CaptureMetadata result,
                                            @NonNull CamCapability camCapability,
                                            @NonNull DngUtils.DngMetadata dngMetadata) {
        return setNoiseProfile(result, camCapability, dngMetadata);
    }

    public static boolean applyExposureTime(@NonNull CaptureMetadata result,
                                            @NonNull DngUtils.DngMetadata dngMetadata) {
        return setExposureTime(result, dngMetadata);
    }

    public static boolean applyBlackLevelRepeat(@NonNull CamCapability camCapability,
                                                @NonNull DngUtils.DngMetadata dngMetadata) {
        return setBlackLevelRepeat(camCapability, dngMetadata);
    }

    public static boolean applyWhiteLevel(@NonNull CamCapability camCapability,
                                          @NonNull DngUtils.DngMetadata dngMetadata) {
        return setWhiteLevel(camCapability, dngMetadata);
    }

    public static boolean applyColorMatrix(@NonNull CamCapability camCapability,
                                           @NonNull DngUtils.DngMetadata dngMetadata) {
        return setColorMatrix(camCapability, dngMetadata);
    }

    public static boolean applyColorCalibration(@NonNull CamCapability camCapability,
                                                @NonNull DngUtils.DngMetadata dngMetadata) {
        return setColorCalibration(camCapability, dngMetadata);
    }

    /**
     * Forwards to setIlluminati, which stores both reference illuminants.
     */
    public static boolean applyIlluminant(@NonNull CamCapability camCapability,
                                          @NonNull DngUtils.DngMetadata dngMetadata) {
        return setIlluminati(camCapability, dngMetadata);
    }

    public static boolean applyForwardTransform(@NonNull CamCapability camCapability,
                                                @NonNull DngUtils.DngMetadata dngMetadata) {
        return setForwardTransform(camCapability, dngMetadata);
    }

    public static boolean applyDeviceName(@NonNull CaptureMetadata result,
                                          @NonNull DngUtils.DngMetadata dngMetadata) {
        return setDeviceName(result, dngMetadata);
    }

    public static boolean applyDngOrientation(@NonNull CaptureMetadata result,
                                          @NonNull DngUtils.DngMetadata dngMetadata) {
        return setDngOrientation(result, dngMetadata);
    }

    public static boolean applyNeutralColorPoint(@NonNull CaptureMetadata result,
                                                 @NonNull DngUtils.DngMetadata dngMetadata) {
        return setNeutralColorPoint(result, dngMetadata);
    }

    /**
     * Overwrites the three coordinates from a caller's Location and returns nothing, unlike
     * applyLatitude, which reads the location from the capture result.
     */
    public static void setLocation(@NonNull DngUtils.DngMetadata dngMetadata,
                                        @NonNull Location location) {
        applyLocation(dngMetadata, location);
    }

    /**
     * Public name for readBootingTime; setCaptureTime passes it as a method reference to
     * Optional.map.
     */
    public static Long getBootingTime(ExtraBundle extraBundle) {
        return readBootingTime(extraBundle);
    }
}
