/*
 * Answers device questions about form factor, region, product, and camera and drawing-pen
 * capabilities. The answers come from the platform floating feature store, system properties, the
 * package manager and CameraFeatureLoader's table. Static fields initialise in textual order:
 * first the feature store handle, then the tablet check through the loader's context, then the
 * static block, which computes every final flag once. Product name, country code, the drawing
 * library string and the pen type string are cached in static fields on first read and reused
 * afterwards.
 */
package camera.feature;

import android.os.SemSystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.feature.SemFloatingFeature;

import app.ar.drawing.CaptureStrings;

import java.util.Locale;

public abstract class RuntimeFeatures {
    public static String countryCode;
    public static String productName;
    public static String penType;
    public static final SemFloatingFeature floatingFeature = SemFloatingFeature.getInstance();
    /**
     * Requires CameraFeatureLoader.getContext() to be non-null when this class loads, or class
     * initialisation fails.
     */
    public static final boolean isTablet = CameraFeatureLoader.getContext().getPackageManager().hasSystemFeature("com.samsung.feature.device_category_tablet");
    public static final boolean isFoldable;
    public static final boolean isFlip;
    public static final boolean isUnderDisplayCamera;
    public static final boolean isSpecialModel;
    public static final boolean hasFoldOrFlip;
    public static final boolean isFoldable2;
    public static final boolean hasFoldOrFlipSupport;
    public static final String fullPreviewRatioIcon;
    public static final boolean subScreenPresentation;
    public static final String mainFullPreviewSize;
    public static final String subFullPreviewSize;
    public static final int faceLandmarkVersion;
    public static String ardoodleLib;
    public static final boolean petDetection;
    public static final boolean imgPicking;
    public static final boolean is3d;
    public static final boolean pattern;
    public static final boolean neon;
    public static final boolean regular;
    public static final boolean glassLite;
    public static final boolean glass;
    public static final boolean organic;
    public static final boolean particleLite;
    public static final boolean particle;
    public static final boolean stamp;
    public static final boolean surfaceTransition3d;
    public static final boolean proRgbConversion;

    static {
        isFoldable = floatingFeature.getBoolean("SEC_FLOATING_FEATURE_FRAMEWORK_SUPPORT_FOLDABLE_TYPE_FOLD");
        isFlip = floatingFeature.getBoolean("SEC_FLOATING_FEATURE_FRAMEWORK_SUPPORT_FOLDABLE_TYPE_FLIP");
        isUnderDisplayCamera = CameraFeatureLoader.getBooleanFeature("SUPPORT_UNDER_DISPLAY_CAMERA");
        // A prefix match on the product name. For example, "a32xyz" matches, while "sm-a32" does
        // not, because the prefix must start the name.
        isSpecialModel = getProductName().startsWith("a32") || getProductName().startsWith("a31") || getProductName().startsWith("a22") || getProductName().startsWith("f22") || getProductName().startsWith("m22") || getProductName().startsWith("a41") || getProductName().startsWith("m32") || getProductName().startsWith("a13");
        // hasFoldOrFlip and hasFoldOrFlipSupport hold the same expression, and isFoldable2 equals
        // isFoldable.
        hasFoldOrFlip = isFoldable || isFlip;
        isFoldable2 = isFoldable;
        hasFoldOrFlipSupport = isFoldable || isFlip;
        fullPreviewRatioIcon = CameraFeatureLoader.getFeatureValue("FULL_PREVIEW_RATIO_ICON", "full");
        // Short-circuits, so the SUPPORT_SUB_SCREEN_PRESENTATION entry counts only on fold devices
        // and a flip device gets false.
        subScreenPresentation = isFoldable && CameraFeatureLoader.getBooleanFeature("SUPPORT_SUB_SCREEN_PRESENTATION");
        // Holds an empty string when the table has no size entry for that screen.
        mainFullPreviewSize = CameraFeatureLoader.getFeatureValue("MAIN_FULL_PREVIEW_SIZE", "");
        subFullPreviewSize = CameraFeatureLoader.getFeatureValue("SUB_FULL_PREVIEW_SIZE", "");
        // Version 1 when the vendor library list contains face_landmark.arcsoft.v1, and 2 for any
        // other content.
        faceLandmarkVersion = floatingFeature.getString("SEC_FLOATING_FEATURE_CAMERA_CONFIG_VENDOR_LIB_INFO").contains("face_landmark.arcsoft.v1") ? 1 : 2;
        Log.d("RuntimeFeature", "FACE_LANDMARK_VERSION [" + faceLandmarkVersion + "]");
        if (ardoodleLib == null) {
            ardoodleLib = floatingFeature.getString("SEC_FLOATING_FEATURE_SAIV_CONFIG_ARDOODLE_LIB");
            Log.d("RuntimeFeature", "CONFIG_ARDOODLE_LIB [" + ardoodleLib + "]");
        }
        // Upper-casing with the root locale makes the match case-insensitive, so "pet_detection"
        // also sets the flag. The match is a substring test, not a whole-token test.
        petDetection = ardoodleLib.toUpperCase(Locale.ROOT).contains("PET_DETECTION");
        if (ardoodleLib == null) {
            ardoodleLib = floatingFeature.getString("SEC_FLOATING_FEATURE_SAIV_CONFIG_ARDOODLE_LIB");
            Log.d("RuntimeFeature", "CONFIG_ARDOODLE_LIB [" + ardoodleLib + "]");
        }
        imgPicking = ardoodleLib.toUpperCase(Locale.ROOT).contains("IMG_PICKING");
        is3d = matchesPenType("3D");
        pattern = matchesPenType("PATTERN");
        neon = matchesPenType("NEON");
        regular = matchesPenType("REGULAR");
        glassLite = matchesPenType("GLASS_LITE");
        // glass is true whenever glassLite is. Because matching is by substring, a list naming
        // "GLASS_LITE" already contains "GLASS" anyway.
        glass = matchesPenType("GLASS") || glassLite;
        // Used only to widen organic and not kept as a field.
        boolean organicLite = matchesPenType("ORGANIC_LITE");
        organic = matchesPenType("ORGANIC") || organicLite;
        particleLite = matchesPenType("PARTICLE_LITE");
        particle = matchesPenType("PARTICLE") || particleLite;
        stamp = matchesPenType("STAMP");
        surfaceTransition3d = floatingFeature.getBoolean("SEC_FLOATING_FEATURE_GRAPHICS_SUPPORT_3D_SURFACE_TRANSITION_FLAG");
        proRgbConversion = floatingFeature.getBoolean("SEC_FLOATING_FEATURE_CAMERA_SUPPORT_PRO_RGB_CONVERSION");
    }

    /**
     * Caches the platform country code upper-cased under the default locale. The first call fixes
     * the value for the process.
     */
    public static String getCountryCode() {
        if (countryCode == null) {
            countryCode = SemSystemProperties.getCountryCode().toUpperCase(Locale.getDefault());
        }
        return countryCode;
    }

    /**
     * Read once from ro.product.name and cached. isSpecialModel calls this several times during
     * class initialisation.
     */
    public static String getProductName() {
        if (productName == null) {
            productName = SemSystemProperties.get("ro.product.name");
        }
        return productName;
    }

    public static boolean isChina() {
        return "CHINA".equals(getCountryCode());
    }

    /**
     * Unlike the other region checks, this reads the country ISO on every call and walks
     * CaptureStrings.countryValues(). It returns true at the first value that
     * CaptureStrings.countryCodeMatches accepts, and false when none does or the list is empty.
     */
    public static boolean isInRegionList() {
        String countryIso = SemSystemProperties.getCountryIso();
        for (int i : CaptureStrings.countryValues()) {
            if (CaptureStrings.countryCodeMatches(i, countryIso)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both the full name and the two-letter code count as Japan.
     */
    public static boolean isJapan() {
        return "JAPAN".equals(getCountryCode()) || "JP".equals(getCountryCode());
    }

    public static boolean isKorea() {
        return "KOREA".equals(getCountryCode());
    }

    /**
     * Reports whether the configured pen type list names the given type. The list string is loaded
     * from the feature store on the first call and cached in penType.
     */
    public static boolean matchesPenType(String str) {
        if (penType == null) {
            penType = floatingFeature.getString("SEC_FLOATING_FEATURE_CAMERA_CONFIG_ARDOODLE_PEN_TYPE");
            Log.i("RuntimeFeature", "ARDOODLE_PEN_TYPE [" + penType + "]");
        }
        // Without a configured pen type list, every type except the lite ones is supported.
        if (TextUtils.isEmpty(penType)) {
            return ("GLASS_LITE".equals(str) || "ORGANIC_LITE".equals(str) || "PARTICLE_LITE".equals(str)) ? false : true;
        }
        // A case-insensitive substring test. For example, with penType "neon,glass_lite", both
        // "GLASS" and "GLASS_LITE" match while "ORGANIC" does not.
        return penType.toUpperCase(Locale.ROOT).contains(str);
    }

    public static boolean isUsa() {
        return "USA".equals(getCountryCode());
    }
}
