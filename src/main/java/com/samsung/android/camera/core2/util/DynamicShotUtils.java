/*
 * Decodes two packed capture integers. In bayerCnt the low bits are single-feature flags and the
 * upper 16 bits hold a shot-mode field. In ds the upper 16 bits hold a mode number, bits 8 to 15 a
 * sub picture count and bits 0 to 7 a main picture count. The getDsExtraInfo methods test or mask
 * bayerCnt, the getDs methods split ds, and getDsProcessingMode merges both into one value whose
 * non-zero state isDsProcessingMode reports. The is...DsMode checks hand ds to
 * DynamicShotMode.getDsMode and test one property on the result.
 */
package com.samsung.android.camera.core2.util;

import com.samsung.android.camera.core2.container.DynamicShotMode;

public final class DynamicShotUtils {
    private DynamicShotUtils() {}

    public static boolean getDsExtraInfoNeedFaceRestoration(int bayerCnt) {
        return (bayerCnt & 0x20) != 0;
    }

    public static boolean getDsExtraInfoNeedLTM(int bayerCnt) {
        return (bayerCnt & 0x2) != 0;
    }

    public static boolean getDsExtraInfoNeedPreviewTarget(int bayerCnt) {
        return (bayerCnt & 0x1) != 0;
    }

    public static boolean getDsExtraInfoNeedSingleBokeh(int bayerCnt) {
        return (bayerCnt & 0x20000) != 0;
    }

    public static boolean getDsExtraInfoNeedDualBokeh(int bayerCnt) {
        return (bayerCnt & 0x10000) != 0;
    }

    public static boolean getDsExtraInfoSingleUdc(int bayerCnt) {
        return (bayerCnt & 0x40) != 0;
    }

    public static boolean getDsExtraInfoNeedFilter(int bayerCnt) {
        return (bayerCnt & 0x100000) != 0;
    }

    /**
     * Bit 0x40000 (DynamicShotExtraInfo.STAR_EFFECT).
     */
    public static boolean getDsExtraInfoNeedStarEffect(int bayerCnt) {
        return (bayerCnt & 0x40000) != 0;
    }

    public static boolean getDsExtraInfoNeedUwDistortion(int bayerCnt) {
        return (bayerCnt & 0x80000) != 0;
    }

    public static boolean getDsExtraInfoNeedWideDistortion(int bayerCnt) {
        return (bayerCnt & 0x400000) != 0;
    }

    public static boolean getDsExtraInfoNeedSuperHdr(int bayerCnt) {
        return (bayerCnt & 0x800000) != 0;
    }

    /**
     * Keeps only bits 0x2, 0x20 and 0x40 plus the whole upper half; the preview-target bit 0x1 and
     * all other low bits are dropped. Example: 0x00010063 gives 0x00010062.
     */
    public static int getDsExtraInfoProcessingMode(int bayerCnt) {
        int processingMode = 0;
        //not bayer plane but ds specific information (needLTM)
        processingMode |= (bayerCnt & 0x2);
        //not bayer plane but ds specific information (facerestoration)
        processingMode |= (bayerCnt & 0x20);
        //not bayer plane but ds specific information (needSingleUdc)
        processingMode |= (bayerCnt & 0x40);
        //not bayer plane but ds specific information (shot mode)
        processingMode |= (bayerCnt & 0xFFFF0000);
        return processingMode;
    }

    /**
     * The upper half also holds the bokeh, star effect, distortion, filter and super HDR flag bits
     * tested above, so those flags are part of the returned value.
     */
    public static int getDsExtraInfoShotMode(int bayerCnt) {
        return (bayerCnt & 0xffff0000);
    }

    /**
     * Unsigned shift, so a negative ds still gives a mode from 0 to 65535; null counts as mode 0.
     */
    public static int getDsMode(Integer ds) {
        if (ds == null) {
            return 0;
        }
        return ds >>> 16;
    }

    /**
     * Mode 0, including a null ds, and mode 900 report one main picture; this also keeps a null ds
     * from reaching the unboxing in the mask. Otherwise the low byte is used, e.g. 0x00020305
     * gives 5.
     */
    public static int getDsPicMainCount(Integer ds) {
        int dsMode = getDsMode(ds);
        if (dsMode == 0 || dsMode == 900) {
            return 1;
        }
        return ds & 0xff;
    }

    /**
     * Takes bits 8 to 15, e.g. 0x00020305 gives 3.
     */
    public static int getDsPicSubCount(Integer ds) {
        if (ds == null) {
            return 0;
        }
        return (ds & 0xff00) >> 8;
    }

    /**
     * The ds mode lands in the low 16 bits and mode 900 adds nothing. Example: ds 0x00030101 and
     * bayerCnt 0x00010022 give 3 | 0x22 | 0x10000 = 0x10023.
     */
    public static int getDsProcessingMode(int ds, int bayerCnt) {
        int processingMode = 0;

        int dsMode = getDsMode(ds);
        if (dsMode != 900) {
            processingMode |= dsMode;
        }

        processingMode |= getDsExtraInfoProcessingMode(bayerCnt);
        return processingMode;
    }

    public static boolean isAiHighResolutionDsMode(int ds) {
        return DynamicShotMode.getDsMode(ds).contains(DynamicShotMode.Property.AI_HIGH_RESOLUTION);
    }

    public static boolean isDsProcessingMode(int ds, int bayerCnt) {
        return getDsProcessingMode(ds, bayerCnt) != 0;
    }

    public static boolean isDualBokehDsMode(int ds) {
        return DynamicShotMode.getDsMode(ds).contains(DynamicShotMode.Property.D_BOKEH);
    }

    public static boolean isDualBokehNightDsMode(int ds) {
        return DynamicShotMode.getDsMode(ds).contains(DynamicShotMode.Property.D_BOKEH_NIGHT);
    }

    public static boolean isExpertRawDsMode(int ds) {
        return DynamicShotMode.getDsMode(ds).contains(DynamicShotMode.Property.EXPERT_RAW);
    }

    public static boolean isHifiDsMode(int ds) {
        return DynamicShotMode.getDsMode(ds).contains(DynamicShotMode.Property.HIFI_MERGE);
    }

    /**
     * Also true for AI_HIGH_RESOLUTION, so any ds that passes isAiHighResolutionDsMode passes here
     * too.
     */
    public static boolean isHighResolutionDsMode(int ds) {
        DynamicShotMode dsMode = DynamicShotMode.getDsMode(ds);
        return dsMode.contains(DynamicShotMode.Property.HIGH_RESOLUTION)
                || dsMode.contains(DynamicShotMode.Property.AI_HIGH_RESOLUTION);
    }

    public static boolean isHybridCaptureDsMode(int ds) {
        return DynamicShotMode.getDsMode(ds).contains(DynamicShotMode.Property.HYBRID_CAPTURE);
    }

    public static boolean isLlHdrDsMode(int ds) {
        return DynamicShotMode.getDsMode(ds).contains(DynamicShotMode.Property.LL_HDR);
    }

    public static boolean isMfHdrDsMode(int ds) {
        return DynamicShotMode.getDsMode(ds).contains(DynamicShotMode.Property.MF_HDR);
    }

    public static boolean isPendingRequestDsMode(int ds) {
        return DynamicShotMode.getDsMode(ds).contains(DynamicShotMode.Property.PENDING_REQUEST);
    }

    public static boolean isPppFileOnlyDsMode(int ds) {
        return DynamicShotMode.getDsMode(ds).contains(DynamicShotMode.Property.PPP_FILE_ONLY);
    }

    public static boolean isRawCaptureDsMode(int ds) {
        return DynamicShotMode.getDsMode(ds).contains(DynamicShotMode.Property.RAW_CAPTURE);
    }

    public static boolean isRecoveryMergeDsMode(int ds) {
        return DynamicShotMode.getDsMode(ds).contains(DynamicShotMode.Property.RECOVERY_MERGE);
    }

    public static boolean isSeparatedCompCaptureDsMode(int ds) {
        return DynamicShotMode.getDsMode(ds).contains(DynamicShotMode.Property.SEPARATED_COMP_CAPTURE);
    }

    public static boolean isSuperNightDsMode(int ds) {
        return DynamicShotMode.getDsMode(ds).contains(DynamicShotMode.Property.SUPER_NIGHT);
    }

    public static boolean isUdcRawDsMode(int ds) {
        return DynamicShotMode.getDsMode(ds).contains(DynamicShotMode.Property.UDC_RAW);
    }
}
