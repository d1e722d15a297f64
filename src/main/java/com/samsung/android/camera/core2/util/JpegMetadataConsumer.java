/*
 * Wraps one JPEG metadata object into a Consumer whose selector, fixed at construction, picks one
 * of nineteen JpegUtils helpers. accept casts its argument to the type that helper takes and
 * passes it along with the stored metadata. The selector and the value type must match. A mismatch
 * shows up only when accept runs, as a ClassCastException.
 */
package com.samsung.android.camera.core2.util;

import android.util.Size;

import java.util.function.Consumer;

public final class JpegMetadataConsumer implements Consumer {
    public final int selector;
    public final JpegUtils.JpegMetadata metadata;

    public JpegMetadataConsumer(JpegUtils.JpegMetadata metadata, int selector) {
        this.selector = selector;
        this.metadata = metadata;
    }

    @Override
    public final void accept(final Object param) {
        // Selectors 0 to 17 each have their own case. Every other value, negatives included, falls
        // to applyBrightness and so expects an Integer.
        switch (selector) {
            case 0:
                JpegUtils.applyOrientation(metadata, (Integer) param);
                break;
            case 1:
                JpegUtils.applyFocalLength(metadata, (Float) param);
                break;
            case 2:
                JpegUtils.applySceneCaptureType(metadata, (Integer) param);
                break;
            case 3:
                JpegUtils.applyUniqueId(metadata, (String) param);
                break;
            case 4:
                JpegUtils.applyFocalLengthIn35mm(metadata, (Integer) param);
                break;
            // Cases 5 to 8 all take raw byte arrays. Case 7 calls setDebugInfoApp7, not an apply
            // method.
            case 5:
                JpegUtils.applyDebugInfoApp5(metadata, (byte[]) param);
                break;
            case 6:
                JpegUtils.applyDebugInfoApp6(metadata, (byte[]) param);
                break;
            case 7:
                JpegUtils.setDebugInfoApp7(metadata, (byte[]) param);
                break;
            case 8:
                JpegUtils.applyDebugInfoApp8(metadata, (byte[]) param);
                break;
            // Cases 9 to 11 take a whole ExternalJpegMetadata as the source to copy from, where
            // the other cases take a single value.
            case 9:
                JpegUtils.copyOrientation(metadata, (JpegUtils.ExternalJpegMetadata) param);
                break;
            case 10:
                JpegUtils.copyCityId(metadata, (JpegUtils.ExternalJpegMetadata) param);
                break;
            case 11:
                JpegUtils.copyWeather(metadata, (JpegUtils.ExternalJpegMetadata) param);
                break;
            case 12:
                JpegUtils.applyWhiteBalanceMode(metadata, (Integer) param);
                break;
            case 13:
                // Cases 13 and 14 take an android.util.Size for the image and thumbnail dimensions
                // respectively.
                JpegUtils.applyJpegSize(metadata, (Size) param);
                break;
            case 14:
                JpegUtils.applyThumbnailSize(metadata, (Size) param);
                break;
            case 15:
                JpegUtils.applyFlashMode(metadata, (Integer) param);
                break;
            case 16:
                JpegUtils.applyIso(metadata, (Integer) param);
                break;
            case 17:
                JpegUtils.applyLensAperture(metadata, (Float) param);
                break;
            default:
                JpegUtils.applyBrightness(metadata, (Integer) param);
                break;
        }
    }
}
