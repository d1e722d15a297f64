package com.samsung.android.camera.core2.container;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Maps integer shot-mode values to constants, each tagged with a fixed list of properties. Values
 * are unique but not contiguous: 27 and 36 are unused, and 60 sits in the LL HDR group. Lookup
 * therefore goes by value, never by ordinal.
 */
public enum DynamicShotMode {
    // General
    UNKNOWN (-1),
    SINGLE (0),                     //!< Single

    // Photo
    HIFI_PICK (10, List.of(Property.HIFI_MERGE)),   //!< Hi-Fi 15 multi frame, pick 10 frames for still capture
    HIFI_MERGE_DEBLUR (11, List.of(Property.HIFI_MERGE)),   //!< Hi-Fi
    HIFI_MERGE_OIS (12, List.of(Property.HIFI_MERGE)),   //!< Hi-Fi
    HIFI_MERGE_SR (13, List.of(Property.HIFI_MERGE)),   //!< Hi-Fi
    HIFI_MERGE_ZSL (14, List.of(Property.HIFI_MERGE)),   //!< Hi-Fi
    HIFI_MERGE_FLASH (15, List.of(Property.HIFI_MERGE)),   //!< Hi-Fi

    MFHDR_MERGE_LZT (20, List.of(Property.MF_HDR)),   //!< MF HDR
    MFHDR_MERGE_REMOSAIC (21, List.of(Property.MF_HDR)),   //!< MF HDR
    MFHDR_MERGE_QOISM3_LOIST (22, List.of(Property.MF_HDR)),   //!< MF HDR
    MFHDR_MERGE_QOISM4_LCREMOSAIC (23, List.of(Property.MF_HDR)),   //!< MF HDR
    MFHDR_MERGE_QOISM5 (24, List.of(Property.MF_HDR)),   //!< MF HDR
    MFHDR_MERGE_QOISM6 (25, List.of(Property.MF_HDR)),   //!< MF HDR
    MFHDR_MERGE_QOISM7 (26, List.of(Property.MF_HDR)),   //!< MF HDR
    MFHDR_MERGE_QZM5 (28, List.of(Property.MF_HDR)),   //!< MF HDR
    MFHDR_MERGE_QZM7 (29, List.of(Property.MF_HDR)),   //!< MF HDR

    LLHDR_MERGE_LZT (30, List.of(Property.LL_HDR)),   //!< LL HDR
    LLHDR_MERGE_QOISM3_LOIST (31, List.of(Property.LL_HDR)),   //!< LL HDR
    LLHDR_MERGE_QOISM4 (32, List.of(Property.LL_HDR)),   //!< LL HDR
    LLHDR_MERGE_QOISM5_LCREMOSAIC (33, List.of(Property.LL_HDR)),   //!< LL HDR
    LLHDR_MERGE_QOISM6 (34, List.of(Property.LL_HDR)),   //!< LL HDR
    LLHDR_MERGE_QOISM7 (35, List.of(Property.LL_HDR)),   //!< LL HDR
    LLHDR_MERGE_QZM5 (37, List.of(Property.LL_HDR)),   //!< LL HDR
    LLHDR_MERGE_QZM7 (38, List.of(Property.LL_HDR)),   //!< LL HDR
    LLHDR_MERGE_LDEBLURVEHDR_QZM (39, List.of(Property.LL_HDR)),  //!< LL HDR + Deblur + Excessive Blur Rejection + Vision HDR
    /**
     * Value 60 falls outside the 30s block of its group; getDsMode still finds it because matching
     * is by value.
     */
    LLHDR_MERGE_LDEBLURVENR (60, List.of(Property.LL_HDR)),   //!< LL HDR + Deblur + Excessive Blur Rejection + NR

    // AED - DualBokeh HDR
    DUAL_BOKEH_LLS (40, List.of(Property.D_BOKEH)), //!< LLS
    DUAL_BOKEH_HDR (41, List.of(Property.D_BOKEH)), //!< MF HDR
    DUAL_BOKEH_LLHDR (42, List.of(Property.D_BOKEH)), //!< LL HDR

    DUAL_BOKEH_SR (43, List.of(Property.SEPARATED_COMP_CAPTURE, Property.D_BOKEH)), //!< SR
    DUAL_BOKEH_SR_HDR (44, List.of(Property.SEPARATED_COMP_CAPTURE, Property.D_BOKEH)), //!< SR + MF HDR

    DUAL_BOKEH_NIGHT (45,
            List.of(Property.RAW_CAPTURE, Property.SEPARATED_COMP_CAPTURE, Property.D_BOKEH_NIGHT, Property.D_BOKEH)),  //!< Night
    DUAL_BOKEH_SUB_NIGHT(49,
            List.of(Property.RAW_CAPTURE,  Property.SEPARATED_COMP_CAPTURE, Property.D_BOKEH_NIGHT, Property.D_BOKEH)),  //!< Night Sub Shot

    DUAL_BOKEH_SINGLE (46, List.of(Property.D_BOKEH)), //!< Single
    DUAL_BOKEH_QM_LT (47, List.of(Property.D_BOKEH)), //!< qualcomm still capture method without Dual bokeh HAL
    DUAL_BOKEH_HDR_QM_LT (48, List.of(Property.D_BOKEH)), //!< qualcomm still capture method for MF HDR without Dual bokeh HAL

    // SR
    MF_SR_MERGE (70, List.of(Property.SEPARATED_COMP_CAPTURE)), //!< SR, Remosaic transform
    MF_SR_MERGE_HDR (71, List.of(Property.SEPARATED_COMP_CAPTURE)), //!< SR + MF HDR, Remosaic transform
    MF_SR_MERGE_REMOSAIC (75, List.of(Property.SEPARATED_COMP_CAPTURE)), //!< SR, Remosaic transform

    // Super Night
    SUPER_NIGHT_HANDHELD (80,
            List.of(Property.RAW_CAPTURE, Property.SEPARATED_COMP_CAPTURE, Property.SUPER_NIGHT)), //!< Handheld
    SUPER_NIGHT_TRIPOD (81,
            List.of(Property.RAW_CAPTURE, Property.SEPARATED_COMP_CAPTURE, Property.SUPER_NIGHT)), //!< Tripod
    SUPER_NIGHT_TRIPOD_LE (82,
            List.of(Property.RAW_CAPTURE, Property.SEPARATED_COMP_CAPTURE, Property.SUPER_NIGHT)), //!< Tripod (Live Effect Disabled)
    SUPER_NIGHT_EXTREME_DARK (83,
            List.of(Property.RAW_CAPTURE, Property.SEPARATED_COMP_CAPTURE, Property.SUPER_NIGHT)), //!< Extreme Dark
    SUPER_NIGHT_HANDHELD_MAX (84,
            List.of(Property.RAW_CAPTURE, Property.SEPARATED_COMP_CAPTURE, Property.SUPER_NIGHT)), //!< Handheld (Max)
    SUPER_NIGHT_TRIPOD_MAX (85,
            List.of(Property.RAW_CAPTURE, Property.SEPARATED_COMP_CAPTURE, Property.SUPER_NIGHT)), //!< Tripod (Max)
    SUPER_NIGHT_EXTREME_DARK_MAX (86,
            List.of(Property.RAW_CAPTURE, Property.SEPARATED_COMP_CAPTURE, Property.SUPER_NIGHT)), //!< Extreme Dark (Max)

    // High-res
    HIGHRES_MERGE (90, List.of(Property.HIGH_RESOLUTION)), //!< High-res
    HIGHRES_LLHDR_MERGE (91, List.of(Property.HIGH_RESOLUTION)), //!< High-res, LL HDR

    /**
     * The body makes this constant an anonymous subclass, so getClass() is not
     * DynamicShotMode.class; use getDeclaringClass() when comparing types. The fusion high-res
     * constants take their pictures at the sensor's maximum resolution.
     */
    FUSION_HIGHRES_MERGE (210, List.of(Property.HIGH_RESOLUTION)) { //!< d-sat + high-res, MF
        @Override
        public SensorPixelMode getSensorPixelMode(int dsExtraInfo) {
            return SensorPixelMode.MODE_MAXIMUM_RESOLUTION;
        }
    },
    FUSION_HIGHRES_LLHDR_MERGE (211, List.of(Property.HIGH_RESOLUTION)) { //!< d-sat + high-res, LLHDR
        @Override
        public SensorPixelMode getSensorPixelMode(int dsExtraInfo) {
            return SensorPixelMode.MODE_MAXIMUM_RESOLUTION;
        }
    },
    FUSION_HIGHRES_SINGLE (212) { //!< d-sat + high-res, SINGLE
        @Override
        public SensorPixelMode getSensorPixelMode(int dsExtraInfo) {
            return SensorPixelMode.MODE_MAXIMUM_RESOLUTION;
        }
    },

    // Lite
    LITE_MERGE (100), //!< Lite
    LITE_LLHDR_MERGE (101), //!< Lite, LL HDR

    AIF_MERGE (110), //!< Selfie Focus

    // Super Motion Freeze
    SIE_MERGE (120), //!< SIE, Single
    SIE_LLHDR_MERGE (121), //!< SIE, LL HDR
    SIE_MFHDR_MERGE (122), //!< SIE, MF HDR

    MF_UW_SR_MERGE (130, List.of(Property.SEPARATED_COMP_CAPTURE)), //!< MF, UW Super Resolution

    UDC_RAW_MERGE (140,
            List.of(Property.RAW_CAPTURE, Property.SEPARATED_COMP_CAPTURE, Property.UDC_RAW)), //!< UDC RAW
    UDC_RAW_HDR_MERGE (141,
            List.of(Property.RAW_CAPTURE, Property.SEPARATED_COMP_CAPTURE, Property.UDC_RAW)), //!< UDC RAW HDR
    UDC_SAQE (142), //!< UDC SAQE
    UDC_SAQE_QMLT (143), //!< UDC SAQE by Qualcomm

    SS_HDR_MERGE (150, List.of(Property.SEPARATED_COMP_CAPTURE)), //!< Central HDR

    RAW_SR_MERGE (160, List.of(Property.RAW_CAPTURE, Property.SEPARATED_COMP_CAPTURE)), //!< RAW SR
    GALAXY_RAW (170, List.of(Property.RAW_CAPTURE, Property.SEPARATED_COMP_CAPTURE, Property.EXPERT_RAW)), //!< Galaxy Raw

    AI_HIGHRES_MAX_RESOLUTION_SINGLE (180, List.of(Property.RAW_CAPTURE, Property.SEPARATED_COMP_CAPTURE, Property.AI_HIGH_RESOLUTION)) { //!< AI High Res MAX resolution
        @Override
        public SensorPixelMode getSensorPixelMode(int dsExtraInfo) {
            return SensorPixelMode.MODE_MAXIMUM_RESOLUTION;
        }
    },
    AI_HIGHRES_MAX_RESOLUTION_HDR (181, List.of(Property.RAW_CAPTURE, Property.SEPARATED_COMP_CAPTURE, Property.AI_HIGH_RESOLUTION)) { //!< AI High Res MAX resolution (HDR)
        @Override
        public SensorPixelMode getSensorPixelMode(int dsExtraInfo) {
            return SensorPixelMode.MODE_MAXIMUM_RESOLUTION;
        }
    },
    AI_HIGHRES_SINGLE (182, List.of(Property.RAW_CAPTURE, Property.SEPARATED_COMP_CAPTURE, Property.AI_HIGH_RESOLUTION)), //!< AI High Res
    AI_HIGHRES_HDR (183, List.of(Property.RAW_CAPTURE, Property.SEPARATED_COMP_CAPTURE, Property.AI_HIGH_RESOLUTION)), //!< AI High Res (HDR)
    // hybrid manual pro
    HYBRID_MFHDR_MERGE_LZ (190, List.of(Property.SEPARATED_COMP_CAPTURE, Property.HYBRID_CAPTURE)),   //!< hybrid manual pro shotmode(tele is not used)
    HYBRID_MFHDR_MERGE_LOIS (191, List.of(Property.SEPARATED_COMP_CAPTURE, Property.HYBRID_CAPTURE)), //!< hybrid manual pro shotmode(tele is used)
    HYBRID_MFHDR_MERGE_QZ (192, List.of(Property.HYBRID_CAPTURE)),                                    //!< hybrid manual pro shotmode(tele is not used for SRAW hybrid)
    HYBRID_MFHDR_MERGE_QOIS (193, List.of(Property.HYBRID_CAPTURE)),                                  //!< hybrid manual pro shotmode(tele is used for SRAW hybrid)

    HYBRID_LLHDR_MERGE_LZ (195, List.of(Property.SEPARATED_COMP_CAPTURE, Property.HYBRID_CAPTURE)),  //!< hybrid manual pro shotmode(tele is not used)
    HYBRID_LLHDR_MERGE_LOIS (196, List.of(Property.SEPARATED_COMP_CAPTURE, Property.HYBRID_CAPTURE)),//!< hybrid manual pro shotmode(tele is used)
    HYBRID_LLHDR_MERGE_QZ (197, List.of(Property.HYBRID_CAPTURE)),                                   //!< hybrid manual pro shotmode(tele is not used for SRAW hybrid)
    HYBRID_LLHDR_MERGE_QOIS (198, List.of(Property.HYBRID_CAPTURE)),                                 //!< hybrid manual pro shotmode(tele is used for SRAW hybrid)

    AEB_HDR (200),
    AEB_HYBRID_HDR (201);


    /**
     * Must stay unique across constants; with a duplicate, getDsMode returns only the first one
     * declared.
     */
    private final int dsMode;
    /**
     * Fixed per constant and never null, since it is either List.of or Collections.emptyList, both
     * unmodifiable.
     */
    private final List<Property> propertyList;


    /**
     * static method
     */
    public static DynamicShotMode getDsMode(int value) {
        // Linear scan in declaration order; values() copies the array on every call.
        for (DynamicShotMode dsMode : values()) {
            if (Objects.equals(value, dsMode.dsMode)) {
                return dsMode;
            }
        }
        // Any unmatched value, including negatives and gaps such as 27, maps to UNKNOWN.
        return UNKNOWN;
    }

    /**
     * Returns the constant name, or "Unknown(value)" for unmatched input; for example, 27 gives
     * "Unknown(27)". Because UNKNOWN holds -1, an input of -1 also yields "Unknown(-1)" rather
     * than "UNKNOWN".
     */
    public static String getDsModeName(int value) {
        DynamicShotMode dynamicShotMode = getDsMode(value);
        return (UNKNOWN == dynamicShotMode
                ? String.format(Locale.UK, "Unknown(%d)", value)
                : dynamicShotMode.name());
    }

    /**
     * Constants built this way have no properties, so contains is always false for them.
     */
    DynamicShotMode (int dsMode) {
        this(dsMode, Collections.emptyList());
    }

    DynamicShotMode (int dsMode, List<Property> propertyList) {
        this.dsMode = dsMode;
        this.propertyList = propertyList;
    }


    /**
     * True only if the property was listed in this constant's declaration.
     */
    public boolean contains(Property property) {
        return this.propertyList.contains(property);
    }

    /**
     * The sensor pixel mode this mode's pictures are delivered in. It is MODE_DEFAULT unless a
     * constant overrides it (the fusion high-res and AI high-res MAX resolution modes use
     * MODE_MAXIMUM_RESOLUTION); none of them depends on dsExtraInfo yet.
     */
    public SensorPixelMode getSensorPixelMode(int dsExtraInfo) {
        return SensorPixelMode.MODE_DEFAULT;
    }

    /**
     * The 1-based input frame whose metadata is the reference (face and crop info) for a
     * multi-frame merge. Every mode uses its first frame.
     */
    public int getReferenceAnchorPosition() {
        return 1;
    }


    /**
     * Capability tags; one tag such as RAW_CAPTURE spans several shot modes, so a single contains
     * check covers all of them.
     */
    public enum Property {
        RAW_CAPTURE,
        SEPARATED_COMP_CAPTURE,
        MF_HDR,
        LL_HDR,
        HIFI_MERGE,
        SUPER_NIGHT,
        HIGH_RESOLUTION,
        D_BOKEH_NIGHT,
        UDC_RAW,
        D_BOKEH,
        AI_HIGH_RESOLUTION,
        HYBRID_CAPTURE,
        EXPERT_RAW,
        // No mode is tagged with these yet.
        RECOVERY_MERGE,
        PPP_FILE_ONLY,
        PENDING_REQUEST
    }
}
