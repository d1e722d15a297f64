/*
 * Freezes device, region and camera feature answers into public constants that the rest of the
 * code reads without further lookups. The static block runs on first use and takes most values
 * from RuntimeFeatures, which starts that class's own initialisation first. The rest come straight
 * from CameraFeatureLoader's table, so the loader's context and feature map must already be
 * filled. Several constants are aliases of a single source value. Nothing is recomputed
 * afterwards, so changes to the feature table or the country after first load are not seen.
 */
package camera.feature;

import android.os.SemSystemProperties;

public abstract class FeatureFlags {
    public static final int faceLandmarkVersion;
    public static final boolean foldable;
    public static final String fullPreviewRatioIcon;
    public static final boolean glass;
    public static final boolean glassLite;
    public static final boolean imgPicking;
    public static final boolean is3d;
    public static final boolean isChina;
    public static final boolean isFlip;
    public static final boolean isFoldOrFlip;
    public static final boolean isFoldOrFlipDevice;
    public static final boolean isFoldable;
    public static final boolean isFoldable2;
    public static final boolean isInRegionList;
    public static final boolean isJapan;
    public static final boolean isKorea;
    public static final boolean isNotChina;
    public static final boolean isOneUi70;
    public static final boolean isSpecialModel;
    public static final boolean isTablet;
    public static final boolean isUnderDisplayCamera;
    public static final boolean isUsa;
    public static final String mainFullPreviewSize;
    public static final boolean neon;
    public static final boolean organic;
    public static final boolean particle;
    public static final boolean particleLite;
    public static final boolean pattern;
    public static final boolean petDetection;
    public static final boolean proRgbConversion;
    public static final boolean regular;
    public static final boolean stamp;
    public static final String subFullPreviewSize;
    public static final boolean subScreenPresentation;
    public static final boolean surfaceTransition3d;
    public static final boolean isLargeScreen;
    public static final boolean SUPPORT_SUB_SCREEN;
    public static final boolean HAS_SUBSCREEN_FEATURE;
    // Flags the camera feature table holds under these names; an absent entry reads false.
    public static final boolean SUPPORT_CAPTURE_VIEW;
    public static final boolean SUPPORT_FLEXIBLE_DISPLAY;
    public static final boolean FRONT_CAMERA_FALLBACK;
    public static final boolean HIDE_LEGAL_NOTICE;
    public static final boolean USE_SCALE_UP_ANIMATION;
    public static final boolean loggingEnabled;
    public static final boolean overridePreviewRatioOnSwitch;
    public static final boolean supportsSmartViewCheck;
    static {
        // Reading RuntimeFeatures here initialises it, and its tablet check needs
        // CameraFeatureLoader's context to be set.
        isSpecialModel = RuntimeFeatures.isSpecialModel;
        isTablet = RuntimeFeatures.isTablet;
        isFoldable = RuntimeFeatures.isFoldable;
        isFlip = RuntimeFeatures.isFlip;
        isUnderDisplayCamera = RuntimeFeatures.isUnderDisplayCamera;
        // foldable and isFoldOrFlip share one value, true for either a fold or a flip device.
        // isFoldOrFlipDevice below carries the same value from a separately computed field.
        foldable = isFoldOrFlip = RuntimeFeatures.hasFoldOrFlip;
        isFoldable2 = RuntimeFeatures.isFoldable2;
        isFoldOrFlipDevice = RuntimeFeatures.hasFoldOrFlipSupport;
        fullPreviewRatioIcon = RuntimeFeatures.fullPreviewRatioIcon;
        subScreenPresentation = RuntimeFeatures.subScreenPresentation;
        mainFullPreviewSize = RuntimeFeatures.mainFullPreviewSize;
        subFullPreviewSize = RuntimeFeatures.subFullPreviewSize;
        // Either 1 or 2, chosen in RuntimeFeatures from the camera vendor library string.
        faceLandmarkVersion = RuntimeFeatures.faceLandmarkVersion;
        petDetection = RuntimeFeatures.petDetection;
        imgPicking = RuntimeFeatures.imgPicking;
        is3d = RuntimeFeatures.is3d;
        pattern = RuntimeFeatures.pattern;
        neon = RuntimeFeatures.neon;
        regular = RuntimeFeatures.regular;
        glass = RuntimeFeatures.glass;
        glassLite = RuntimeFeatures.glassLite;
        organic = RuntimeFeatures.organic;
        particle = RuntimeFeatures.particle;
        particleLite = RuntimeFeatures.particleLite;
        stamp = RuntimeFeatures.stamp;
        surfaceTransition3d = RuntimeFeatures.surfaceTransition3d;
        proRgbConversion = RuntimeFeatures.proRgbConversion;
        // The region checks are RuntimeFeatures methods evaluated once here. For example, a device
        // whose country code is "CHINA" gets isChina true and isNotChina false for the whole
        // process.
        isChina = RuntimeFeatures.isChina();
        isJapan = RuntimeFeatures.isJapan();
        isKorea = RuntimeFeatures.isKorea();
        isUsa = RuntimeFeatures.isUsa();
        isInRegionList = RuntimeFeatures.isInRegionList();
        isNotChina = !isChina;
        // Reads the system property as an int and falls back to 0 when it is unset, so a device
        // without the property counts as below 70000 and gets false.
        isOneUi70 = SemSystemProperties.getInt("ro.build.version.oneui", 0) >= 70000;
        // Large screen means tablet only here. Fold devices are not included.
        isLargeScreen = isTablet;
        // Both name the cover screen preview of fold devices.
        SUPPORT_SUB_SCREEN = HAS_SUBSCREEN_FEATURE = subScreenPresentation;
        // Each lookup goes through getBooleanFeature, so "true" in any case gives true and any
        // other text gives false.
        SUPPORT_CAPTURE_VIEW = CameraFeatureLoader.getBooleanFeature("SUPPORT_CAPTURE_VIEW");
        SUPPORT_FLEXIBLE_DISPLAY = CameraFeatureLoader.getBooleanFeature("SUPPORT_FLEXIBLE_DISPLAY");
        FRONT_CAMERA_FALLBACK = CameraFeatureLoader.getBooleanFeature("FRONT_CAMERA_FALLBACK");
        HIDE_LEGAL_NOTICE = CameraFeatureLoader.getBooleanFeature("HIDE_LEGAL_NOTICE");
        USE_SCALE_UP_ANIMATION = CameraFeatureLoader.getBooleanFeature("USE_SCALE_UP_ANIMATION");
        loggingEnabled = CameraFeatureLoader.getBooleanFeature("LOGGING_ENABLED");
        overridePreviewRatioOnSwitch = CameraFeatureLoader.getBooleanFeature("OVERRIDE_PREVIEW_RATIO_ON_SWITCH");
        supportsSmartViewCheck = CameraFeatureLoader.getBooleanFeature("SUPPORT_SMART_VIEW_CHECK");
    }
}
