/*
 * Decides, from capture metadata and camera capabilities, whether the beauty effect reported in
 * the result is active. It first requires the capability flag. It then reads the beauty mode and
 * the level keys that mode uses through SemCaptureResult, treating any absent key as 0.
 */
package com.samsung.android.camera.core2.local.util;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;

import java.util.Optional;

public class UnihalMetadataUtils {
    public static boolean isUnihalBeautyEffectEnabled(CaptureMetadata metadata, CamCapability camCapability) {

        if (metadata == null || camCapability == null) {
            return false;
        }

        // Without this capability the answer is false, whatever the metadata says.
        if (!camCapability.getSamsungFeatureBeautyPreviewInHal()) {
            return false;
        }

        // An absent mode reads as 0, which falls to the default branch and gives false.
        int beautyMode = Optional.ofNullable(
                SemCaptureResult.get(metadata, SemCaptureResult.UNIHAL_BEAUTY_EFFECT_MODE))
                .orElse(0);

        switch (beautyMode) {
            // individually set effect levels
            case 2: {
                // Any one level enables the effect. Soften, eye and slim-face count only when
                // positive, but brighten counts when nonzero, so brighten at -1 with the others at
                // 0 still returns true. Evaluation stops at the first match.
                return Optional.ofNullable(
                        SemCaptureResult.get(metadata, SemCaptureResult.UNIHAL_BEAUTY_EFFECT_SOFTEN_LEVEL))
                        .orElse(0) > 0 ||
                        Optional.ofNullable(
                                SemCaptureResult.get(metadata, SemCaptureResult.UNIHAL_BEAUTY_EFFECT_EYE_LEVEL))
                                .orElse(0) > 0 ||
                        Optional.ofNullable(
                                SemCaptureResult.get(metadata, SemCaptureResult.UNIHAL_BEAUTY_EFFECT_SLIMFACE_LEVEL))
                                .orElse(0) > 0 ||
                        Optional.ofNullable(
                                SemCaptureResult.get(metadata, SemCaptureResult.UNIHAL_BEAUTY_EFFECT_BRIGHTEN_LEVEL))
                                .orElse(0) != 0;
            // automatic effect level
            } case 3: {
                // Only the automatic level is checked here; a level of 0, or an absent key, gives
                // false.
                return Optional.ofNullable(
                        SemCaptureResult.get(metadata, SemCaptureResult.UNIHAL_BEAUTY_EFFECT_AUTOMATIC_LEVEL))
                        .orElse(0) > 0;
            } default: {
                return false;
            }
        }
    }
}
