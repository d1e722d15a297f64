package com.samsung.android.camera.core2.util;

import com.samsung.android.feature.SemFloatingFeature;

/**
 * Reads the device's floating feature table. An absent feature reads as "", false or 0.
 */
public final class FloatingFeatureUtils {
    private FloatingFeatureUtils() {
    }

    public static String getFeatureString(String tag) {
        return SemFloatingFeature.getInstance().getString(tag, "");
    }

    public static boolean getFeatureBoolean(String tag) {
        return SemFloatingFeature.getInstance().getBoolean(tag, false);
    }

    public static int getFeatureInt(String tag) {
        return SemFloatingFeature.getInstance().getInt(tag, 0);
    }
}
